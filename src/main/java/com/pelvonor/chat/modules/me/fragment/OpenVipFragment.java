/*
 * Shows the VIP purchase and renewal screen. It picks a layout from the globally cached user's VIP
 * level, fetches the user's VIP, price and payment data on every resume, fills a benefit table for
 * three tiers and four durations, and starts a payment through the helper that matches the chosen
 * payment code. Volley delivers the response into the user field, and setData then updates the
 * cached global user, fills the pay-type grid through TypeAdapter and preselects the tier from the
 * current level. The selected tier (type_id), the duration index (time_id) and the adapter's
 * selected position are shared state: the price label and doPay both read them. Payment starts
 * only once the agreement checkbox is checked, either directly or through the confirmation popup.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Vip_level_data;
import com.pelvonor.chat.thridparty.pay.AibeiPayHelper;
import com.pelvonor.chat.thridparty.pay.AliPayHelper;
import com.pelvonor.chat.thridparty.pay.PullMiPayHelper;
import com.pelvonor.chat.thridparty.pay.QWalletPayHelper;
import com.pelvonor.chat.thridparty.pay.QfWxPayHelper;
import com.pelvonor.chat.thridparty.pay.ShengWxPayHelper;
import com.pelvonor.chat.thridparty.pay.TongLePayHelper;
import com.pelvonor.chat.thridparty.pay.WeChatPayHelper;
import com.pelvonor.chat.thridparty.pay.Xqt2PayHelper;
import com.pelvonor.chat.thridparty.pay.XqtWebWXPayHelper;
import com.pelvonor.chat.thridparty.pay.XzPayHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * All handlers here, including the Volley listeners, which Volley delivers on the main thread by
 * default, read and write the fields below without locking.
 */
public class OpenVipFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "OpenVipFragment";

    /**********
     * 购买vip
     *******************/
    private ImageView iv_avatar, iv_vip_level;
    private TextView tv_nickname, tv_vip_name, tv_vip_end_at, tv_sure_openVip;
    /**
     * Root view, inflated once and returned again on later onCreateView calls, so the widget
     * fields bound in initView stay tied to it.
     */
    private View view;
    /**
     * Host activity captured in onAttach and used as the context for the loading popup, dialogs,
     * the web view popup and the payment helpers.
     */
    private Activity mActivity;
    private TypeAdapter typeAdapter;
    private CheckBox cb_agreement;
    /**
     * Parsed result of the latest successful request. It is null until the first response arrives,
     * which is why the selection handlers return before computing a price.
     */
    private User user;
    private ScrollGrideView grideViewVip;
    private TextView tv_coins_top, tv_coins_middle, tv_coins_bottom;
    private TextView tv_coins_rmb_top, tv_coins_rmb_middle, tv_coins_rmb_bottom;
    private TextView tv_diamond_top, tv_diamond_middle, tv_diamond_bottom;
    private TextView tv_diamond_rmb_top, tv_diamond_rmb_middle, tv_diamond_rmb_bottom;
    private TextView tv_room_bullet_top, tv_room_bullet_middle, tv_room_bullet_bottom;
    private TextView tv_room_bullet_rmb_top, tv_room_bullet_rmb_middle, tv_room_bullet_rmb_bottom;
    private TextView tv_broadcast_bullet_top, tv_broadcast_bullet_middle, tv_broadcast_bullet_bottom;
    private TextView tv_broadcast_bullet_rmb_top, tv_broadcast_bullet_rmb_middle, tv_broadcast_bullet_rmb_bottom;
    private TextView tv_broadcast_bullet_horn_top, tv_broadcast_bullet_horn_middle, tv_broadcast_bullet_horn_bottom;
    private TextView tv_broadcast_bullet_horn_rmb_top, tv_broadcast_bullet_horn_rmb_middle, tv_broadcast_bullet_horn_rmb_bottom;
    private TextView tv_num1, tv_num2, tv_num3, tv_price;
    private TextView tv_time1, tv_time2, tv_time3, tv_time4;
    private String created_in = "";
    /**
     * One-based tier id ("1", "2" or "3") passed to the payment helpers. onSelectVipType sets it
     * to position + 1, and the price code subtracts one to get a list index again.
     */
    private String type_id = "1";
    /**
     * Zero-based index into pay_config's vip month list, set by onSelecteTime. Its initial value
     * "0" means the first duration is used until the user taps another.
     */
    private String time_id = "0";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because the fragment's own context is needed after attach for popups and
        // requests.
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls reuse the cached view, so initView runs only once per fragment instance. The
        // layout choice is therefore fixed by the level known when the view was first created.
        if (view == null) {
            // Reads the globally cached user, not the response fetched in onResume. With no cached
            // user, membership data or level, the not-yet-opened layout is used.
            if (UserHelper.getInstance().getUser() != null
                    && UserHelper.getInstance().getUser().getVip_data() != null
                    && UserHelper.getInstance().getUser().getVip_data().getLevel() != null) {
                // Level "0" means no membership. Both layouts must define every id that initView
                // binds, because the bound views are used without null checks.
                if ("0".equals(UserHelper.getInstance().getUser().getVip_data().getLevel())){
                    view = inflater.inflate(R.layout.item_fragment_not_opened_vip, null);//未开通
                }else {
                    view = inflater.inflate(R.layout.item_fragment_open_vip, null);
                }
            } else {
                view = inflater.inflate(R.layout.item_fragment_not_opened_vip, null);//未开通
            }
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to this screen refreshes the level, the expiry
        // date, the prices and the pay-type list.
        initData();
    }

    private void initView() {
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_vip_name = (TextView) view.findViewById(R.id.tv_vip_name);
        tv_vip_end_at = (TextView) view.findViewById(R.id.tv_vip_end_at);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        iv_vip_level = (ImageView) view.findViewById(R.id.iv_vip_level);
        tv_sure_openVip = (TextView) view.findViewById(R.id.tv_sure_openVip);
        // Nickname and avatar come from stored preferences rather than from the network response,
        // so they appear before the request finishes.
        tv_nickname.setText(PreferenceManager.getInstance().getUserNickName());
        OtherUtils.displayImage(getContext(), PreferenceManager.getInstance().getUserAvatar(), iv_avatar);

        RelativeLayout rlAgreement = (RelativeLayout) view.findViewById(R.id.rl_pay_agreement);
        cb_agreement = (CheckBox) view.findViewById(R.id.cb_agreement);
        // Tapping anywhere on the agreement row toggles the checkbox, while the underlined link
        // text opens the agreement page instead.
        rlAgreement.setOnClickListener(this);
        TextView tv_agreement = (TextView) view.findViewById(R.id.tv_agreement);
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tv_agreement.setOnClickListener(this);
        view.findViewById(R.id.vip_type_normal).setOnClickListener(this);
        view.findViewById(R.id.vip_type_senior).setOnClickListener(this);
        view.findViewById(R.id.vip_type_diamond).setOnClickListener(this);
        view.findViewById(R.id.tv_sure_openVip).setOnClickListener(this);

        grideViewVip = (ScrollGrideView) view.findViewById(R.id.gridView_open_vip_type);
        grideViewVip.setFocusable(false);

        tv_coins_top = (TextView) view.findViewById(R.id.tv_coins_top);
        tv_coins_middle = (TextView) view.findViewById(R.id.tv_coins_middle);
        tv_coins_bottom = (TextView) view.findViewById(R.id.tv_coins_bottom);
        tv_coins_rmb_top = (TextView) view.findViewById(R.id.tv_coins_rmb_top);
        tv_coins_rmb_middle = (TextView) view.findViewById(R.id.tv_coins_rmb_middle);
        tv_coins_rmb_bottom = (TextView) view.findViewById(R.id.tv_coins_rmb_bottom);
        tv_diamond_top = (TextView) view.findViewById(R.id.tv_diamond_top);
        tv_diamond_middle = (TextView) view.findViewById(R.id.tv_diamond_middle);
        tv_diamond_bottom = (TextView) view.findViewById(R.id.tv_diamond_bottom);
        tv_diamond_rmb_top = (TextView) view.findViewById(R.id.tv_diamond_rmb_top);
        tv_diamond_rmb_middle = (TextView) view.findViewById(R.id.tv_diamond_rmb_middle);
        tv_diamond_rmb_bottom = (TextView) view.findViewById(R.id.tv_diamond_rmb_bottom);
        tv_room_bullet_top = (TextView) view.findViewById(R.id.tv_room_bullet_top);
        tv_room_bullet_middle = (TextView) view.findViewById(R.id.tv_room_bullet_middle);
        tv_room_bullet_bottom = (TextView) view.findViewById(R.id.tv_room_bullet_bottom);
        tv_room_bullet_rmb_top = (TextView) view.findViewById(R.id.tv_room_bullet_rmb_top);
        tv_room_bullet_rmb_middle = (TextView) view.findViewById(R.id.tv_room_bullet_rmb_middle);
        tv_room_bullet_rmb_bottom = (TextView) view.findViewById(R.id.tv_room_bullet_rmb_bottom);
        tv_broadcast_bullet_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_top);
        tv_broadcast_bullet_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_middle);
        tv_broadcast_bullet_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_bottom);
        tv_broadcast_bullet_rmb_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_rmb_top);
        tv_broadcast_bullet_rmb_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_rmb_middle);
        tv_broadcast_bullet_rmb_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_rmb_bottom);
        tv_broadcast_bullet_horn_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_top);
        tv_broadcast_bullet_horn_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_middle);
        tv_broadcast_bullet_horn_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_bottom);
        tv_broadcast_bullet_horn_rmb_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_rmb_top);
        tv_broadcast_bullet_horn_rmb_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_rmb_middle);
        tv_broadcast_bullet_horn_rmb_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_rmb_bottom);
        tv_num1 = (TextView) view.findViewById(R.id.tv_num1);
        tv_num2 = (TextView) view.findViewById(R.id.tv_num2);
        tv_num3 = (TextView) view.findViewById(R.id.tv_num3);

        // These four duration buttons map to month-list indexes 0 to 3 in onClick.
        tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
        tv_time2 = (TextView) view.findViewById(R.id.tv_time2);
        tv_time3 = (TextView) view.findViewById(R.id.tv_time3);
        tv_time4 = (TextView) view.findViewById(R.id.tv_time4);
        tv_time1.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
        tv_time3.setOnClickListener(this);
        tv_time4.setOnClickListener(this);
        tv_price = (TextView) view.findViewById(R.id.textView_price);//会员价格
    }

    private void initData() {
        // Both the success and the error listeners hide this popup.
        PopLoading.getInstance().setText("加载中").show(mActivity);
        // Requests several user fields in one call, joined with '|'. setData and the price code
        // read pay_type_list, vip_data, vip_level_data and pay_config from the result.
        String url = ApiUtils.getApiUserInfo("wealth_level|live_level|coins|pay_type_list|vip_data|vip_level_data|pay_config");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        // Any exception thrown while parsing or inside setData is caught and
                        // printed here, for example a non-numeric end date or a list shorter than
                        // setTextData expects. The screen then stays partly filled.
                        try {
                            PopLoading.getInstance().hide(mActivity);
                            user = JSON.parseObject(response.toString(), User.class);
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the popup is hidden. The user field keeps the result of the
                // previous load, or stays null on the first load.
                PopLoading.getInstance().hide(mActivity);
            }
        });

        // Sets a 5000 ms initial timeout and up to 3 retries; Volley's default backoff multiplier
        // lengthens the timeout on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }



    /**
     * Applies a fresh response to the screen. The caller guarantees a non-null user, because it
     * assigns the parsed result just before this call.
     */
    private void setData() {
        if (user.getPay_config() != null) {
            String agree = user.getPay_config().getAgree();
            // A server value of "1" pre-checks the agreement box, and any other value, including
            // null, unchecks it.
            cb_agreement.setChecked(TextUtils.equals("1", agree));
        }

        //支付列表
        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            // A new adapter is built on each load, so the selected payment type resets to the
            // first entry after every resume.
            typeAdapter = new TypeAdapter(mActivity, user.getPay_type_list());
            grideViewVip.setAdapter(typeAdapter);
            grideViewVip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tapped entry as selected; doPay later reads this index to pick the
                    // payment entry.
                    typeAdapter.setType(position);
                    typeAdapter.notifyDataSetChanged();
                }
            });
            typeAdapter.notifyDataSetChanged();
        }
        if (user.getVip_level_data() != null) {
            // If setTextData throws, the membership section below is not reached, because the
            // exception leaves setData and is caught in onResponse.
            setTextData();
        }

        if (user.getVip_data() != null) {
            Vip_data vipData = user.getVip_data();
            if (UserHelper.getInstance().getUser() != null) {
                // Copies the fresh membership data into the globally cached user, which
                // onCreateView reads when it next chooses a layout.
                UserHelper.getInstance().getUser().setVip_data(vipData);
            }
        }

        if (user.getVip_data() != null) {
            Vip_data vip_data = user.getVip_data();
            if (vip_data.getLevel() != null) {
                //会员类型
                if ("0".equals(vip_data.getLevel()) || "1".equals(vip_data.getLevel())) {
                    onSelectVipType(0);
                } else if ("2".equals(vip_data.getLevel())) {
                    onSelectVipType(1);
                } else if ("3".equals(vip_data.getLevel())) {
                    onSelectVipType(2);
                }

                //已开通会员显示续费
                if (!"0".equals(vip_data.getLevel())) {
                    // Any level other than "0", including unknown ones, switches the button to the
                    // renew label.
                    tv_sure_openVip.setText("立即续费");
                }

                //会员等级
                iv_vip_level.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
            }

            if (vip_data.getName() != null) {
                tv_vip_name.setText(vip_data.getName());
            }

            // Skips null, "0" and blank values. Otherwise end_at must be a whole number of Unix
            // seconds.
            if (vip_data.getEnd_at() != null && !"0".equalsIgnoreCase(vip_data.getEnd_at()) && !TextUtils.isEmpty(vip_data.getEnd_at().trim())) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // A non-numeric value throws NumberFormatException here, which the catch in
                // onResponse handles.
                long time = Long.valueOf(vip_data.getEnd_at());
                // Date expects milliseconds, so the seconds are multiplied by 1000; for example,
                // 86400 becomes 86400000. The result is formatted in the device's default time
                // zone.
                Date date = new Date(time * 1000);
                String timeStr = simpleDateFormat.format(date);
                tv_vip_end_at.setText("(有效期至" + timeStr + ")");
            }
        }
    }

    /**
     * Fills the duration labels and the benefit table: vip_level_data entries 0, 1 and 2 feed the
     * top, middle and bottom rows. It needs a non-null pay_config with at least four month values
     * and at least three level entries; otherwise it throws.
     */
    private void setTextData() {
        Vip_level_data.DayBean dayBean1 = user.getVip_level_data().get(0).getDay();
        Vip_level_data.DayBean dayBean2 = user.getVip_level_data().get(1).getDay();
        Vip_level_data.DayBean dayBean3 = user.getVip_level_data().get(2).getDay();

        // Each label is the month count followed by the months suffix, so "3" becomes "3个月".
        tv_time1.setText(user.getPay_config().getVip().get(0)+"个月");
        tv_time2.setText(user.getPay_config().getVip().get(1)+"个月");
        tv_time3.setText(user.getPay_config().getVip().get(2)+"个月");
        tv_time4.setText(user.getPay_config().getVip().get(3)+"个月");

        // Each benefit cell shows an X-prefixed quantity, and the matching rmb cell shows its
        // value in yuan from the same DayBean.
        tv_coins_top.setText("X" + OtherUtils.format3Num(dayBean1.getCoins()));
        tv_coins_middle.setText("X" + OtherUtils.format3Num(dayBean2.getCoins()));
        tv_coins_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getCoins()));
        tv_coins_rmb_top.setText("(价值" + dayBean1.getCoins_rmb() + "元)");
        tv_coins_rmb_middle.setText("(价值" + dayBean2.getCoins_rmb() + "元)");
        tv_coins_rmb_bottom.setText("(价值" + dayBean3.getCoins_rmb() + "元)");
        tv_diamond_top.setText("X" + OtherUtils.format3Num(dayBean1.getDiamond()));
        tv_diamond_middle.setText("X" + OtherUtils.format3Num(dayBean2.getDiamond()));
        tv_diamond_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getDiamond()));
        tv_diamond_rmb_top.setText("(价值" + dayBean1.getDiamond_rmb() + "元)");
        tv_diamond_rmb_middle.setText("(价值" + dayBean2.getDiamond_rmb() + "元)");
        tv_diamond_rmb_bottom.setText("(价值" + dayBean3.getDiamond_rmb() + "元)");
        tv_room_bullet_top.setText("X" + OtherUtils.format3Num(dayBean1.getRoom_bullet()));
        tv_room_bullet_middle.setText("X" + OtherUtils.format3Num(dayBean2.getRoom_bullet()));
        tv_room_bullet_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getRoom_bullet()));
        tv_room_bullet_rmb_top.setText("(价值" + dayBean1.getRoom_bullet_rmb() + "元)");
        tv_room_bullet_rmb_middle.setText("(价值" + dayBean2.getRoom_bullet_rmb() + "元)");
        tv_room_bullet_rmb_bottom.setText("(价值" + dayBean3.getRoom_bullet_rmb() + "元)");
        tv_broadcast_bullet_top.setText("X" + OtherUtils.format3Num(dayBean1.getBroadcast_bullet()));
        tv_broadcast_bullet_middle.setText("X" + OtherUtils.format3Num(dayBean2.getBroadcast_bullet()));
        tv_broadcast_bullet_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getBroadcast_bullet()));
        tv_broadcast_bullet_rmb_top.setText("(价值" + dayBean1.getBroadcast_bullet_rmb() + "元)");
        tv_broadcast_bullet_rmb_middle.setText("(价值" + dayBean2.getBroadcast_bullet_rmb() + "元)");
        tv_broadcast_bullet_rmb_bottom.setText("(价值" + dayBean3.getBroadcast_bullet_rmb() + "元)");
        tv_broadcast_bullet_horn_top.setText("X" + OtherUtils.format3Num(dayBean1.getSpeaker()));
        tv_broadcast_bullet_horn_middle.setText("X" + OtherUtils.format3Num(dayBean2.getSpeaker()));
        tv_broadcast_bullet_horn_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getSpeaker()));
        tv_broadcast_bullet_horn_rmb_top.setText("(价值" + dayBean1.getSpeaker_rmb() + "元)");
        tv_broadcast_bullet_horn_rmb_middle.setText("(价值" + dayBean2.getSpeaker_rmb() + "元)");
        tv_broadcast_bullet_horn_rmb_bottom.setText("(价值" + dayBean3.getSpeaker_rmb() + "元)");
        // The free private-photo count for each tier is substituted into a shared string-resource
        // format.
        tv_num1.setText(String.format(getResources().getString(R.string.vip_free_private_photo), dayBean1.getFree_photo()));
        tv_num2.setText(String.format(getResources().getString(R.string.vip_free_private_photo), dayBean2.getFree_photo()));
        tv_num3.setText(String.format(getResources().getString(R.string.vip_free_private_photo), dayBean3.getFree_photo()));
    }

    @Override
    public void onClick(View view) {
        // Tier buttons map to positions 0 to 2 and duration buttons to indexes 0 to 3. Unknown ids
        // fall through to the default branch and do nothing.
        switch (view.getId()) {
            case R.id.rl_pay_agreement:
                // performClick on a CheckBox toggles its checked state, just as a direct tap on
                // the box would.
                cb_agreement.performClick();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            case R.id.tv_sure_openVip:
                // The pay button goes through the agreement check and never calls doPay directly.
                checkAgreement();

                break;
            case R.id.vip_type_normal:
                onSelectVipType(0);//普通
                break;
            case R.id.vip_type_senior:
                onSelectVipType(1);//高级
                break;
            case R.id.vip_type_diamond:
                onSelectVipType(2);//钻石
                break;
            case R.id.tv_time1:
                onSelecteTime(0);
                break;
            case R.id.tv_time2:
                onSelecteTime(1);
                break;
            case R.id.tv_time3:
                onSelecteTime(2);
                break;
            case R.id.tv_time4:
                onSelecteTime(3);
                break;
            default:
                break;
        }
    }


    /**
     * Shows the payment agreement URL in the shared web view popup, titled from a string resource.
     */
    private void openAgreement(){
        MyWebView.getInstance()
                .setTitle(mActivity.getResources().getString(R.string.pay_agreement_line))
                .setUrl(ApiUtils.getApiUserAgreementPay())
                .show(mActivity);
    }

    /**
     * Calls doPay when the box is checked. Otherwise it shows a popup: its "reread" button opens
     * the agreement, and its "agree" button checks the box and calls this method again. That
     * repeat call reaches doPay at once, so the recursion stops after one step.
     */
    private void checkAgreement() {
        if (cb_agreement.isChecked()) {
            doPay();
        } else {
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText("请确认已阅读并同意\n《用户充值协议》")
                    .setNoText("重新阅读")
                    .setYesText("已阅读并同意")
                    .setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAgreement();
                        }
                    })
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_agreement.setChecked(true);
                            checkAgreement();
                        }
                    })
                    .show(mActivity);
        }
    }

    /**
     * Highlights the chosen duration, stores its index and shows the unit price times the months
     * for the current tier. For example, with type_id "2" it reads vip_level_data.get(1); a price
     * of "30" and a month entry of "6" at this index give 180.
     */
    private void onSelecteTime(int id) {
        TextView[] views = {tv_time1, tv_time2, tv_time3, tv_time4};
        for (int i = 0; i < views.length; i++) {
            TextView textView = views[i];
            if (i == id) {
                textView.setTextColor(getResources().getColor(R.color.colorControlNormal));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cz_vip_shijian_selected));
            } else {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cz_vip_shijian_default));
            }
        }
        // Stored before the null check, so a tap made before data arrives is still used by later
        // price updates and by doPay.
        this.time_id = id + "";
        if (user == null) {
            return;
        }

        //价格计算(单价*月数)
        Vip_level_data level_data = user.getVip_level_data().get(Integer.valueOf(type_id) - 1);
        // The price and month strings must both parse as integers, or Integer.valueOf throws
        // NumberFormatException.
        int price = Integer.valueOf(level_data.getPrice()) * Integer.valueOf(user.getPay_config().getVip().get(id));
        tv_price.setText(price + "");
    }

    /**
     * Gives only the tapped tier the selected background, stores the one-based tier id and
     * recomputes the price with the current duration. For example, position 2 sets type_id to "3"
     * and multiplies vip_level_data.get(2)'s price by the month count at time_id.
     */
    private void onSelectVipType(int buy_vip_position) {
        view.findViewById(R.id.vip_type_normal).setBackgroundResource(buy_vip_position == 0 ? R.drawable.cz_vip_selected : R.drawable.cz_vip_default);
        view.findViewById(R.id.vip_type_senior).setBackgroundResource(buy_vip_position == 1 ? R.drawable.cz_vip_selected : R.drawable.cz_vip_default);
        view.findViewById(R.id.vip_type_diamond).setBackgroundResource(buy_vip_position == 2 ? R.drawable.cz_vip_selected : R.drawable.cz_vip_default);
        // Stored before the null check for the same reason as time_id: a tap made before the
        // response arrives is kept.
        this.type_id = (buy_vip_position + 1) + "";
        if (user == null) {
            return;
        }

        //价格计算(单价*月数)
        Vip_level_data level_data = user.getVip_level_data().get(buy_vip_position);
        int price = Integer.valueOf(level_data.getPrice()) * Integer.valueOf(user.getPay_config().getVip().get(Integer.valueOf(time_id)));
        tv_price.setText(price + "");
    }

    /**
     * Helpers receive the unit price and the month count separately, not the product shown in the
     * price label.
     */
    private void doPay() {
        // Returns without any feedback until a response with pay_config has arrived.
        if (user == null || user.getPay_config() == null) {
            return;
        }
        // The price and month strings must parse as integers, and both lists must reach the
        // indexes given by type_id and time_id. These two lines sit before the try block below.
        int price = Integer.parseInt(user.getVip_level_data().get(Integer.valueOf(type_id) - 1).getPrice());//会员单价
        int month = Integer.parseInt(user.getPay_config().getVip().get(Integer.valueOf(time_id)));//月数
        // typeAdapter is only created when this list is non-empty, so this check also keeps
        // getType from being called on an adapter that was never built.
        if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
            return;
        }

        try {
            // The adapter's selected index picks the entry. Codes are compared case-insensitively,
            // and a code with no branch below does nothing.
            User.PayTypeListBean payTypeListBean = user.getPay_type_list().get(typeAdapter.getType());
            if (payTypeListBean.getCode().equalsIgnoreCase("xqt_wx_wap")) {
                XqtWebWXPayHelper helper = new XqtWebWXPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("qf_wx_qr")) {
                QfWxPayHelper helper = new QfWxPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("sheng_wx_wap")) {
                ShengWxPayHelper helper = new ShengWxPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("alipay")) {
                AliPayHelper helper = new AliPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("qpay")) {
                QWalletPayHelper helper = new QWalletPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei")) {
                AibeiPayHelper helper = new AibeiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_wx")) {
                // For aibei_wx, pullmi_wx, xqt2_wx_wap, wx and xz_wx, payment stops here when
                // WeChat is missing or too old; isWXAppInstalled has already shown the toast.
                if (isWXAppInstalled()) {
                    return;
                }
                AibeiPayHelper helper = new AibeiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_ali")) {
                AibeiPayHelper helper = new AibeiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_tenpay")) {
                AibeiPayHelper helper = new AibeiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_bank")) {
                AibeiPayHelper helper = new AibeiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_jd")) {
                AibeiPayHelper helper = new AibeiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_qpay")) {
                AibeiPayHelper helper = new AibeiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("pullmi_wx")) {
                if (isWXAppInstalled()) {
                    return;
                }
                PullMiPayHelper helper = new PullMiPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("pullmi_ali")) {
                PullMiPayHelper helper = new PullMiPayHelper();
                helper.startVipPay(mActivity,price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("tongle_wx")) {
                TongLePayHelper helper = new TongLePayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                if (isWXAppInstalled()) {
                    return;
                }
                Xqt2PayHelper helper = new Xqt2PayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("wx")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper helper = new WeChatPayHelper();
                helper.startVipPay(mActivity, price, type_id, month, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("xz_wx")) {
                if (isWXAppInstalled()) {
                    return;
                }
                XzPayHelper helper = new XzPayHelper();
                // This branch calls startPay with only the unit price, the pay config id, the
                // constant 1 and the entry; type_id and month are not passed.
                helper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            }
        } catch (Exception e) {
            // Exceptions thrown by a helper are printed, and the tap has no further effect.
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter over the pay-type list from the response. It keeps the selected position in
     * type, and getView draws a label, an icon and a radio image for each entry.
     */
    class TypeAdapter extends BaseAdapter {
        private List<User.PayTypeListBean> typeList;
        private Context context;
        /**
         * Starts at 0, so the first payment method is preselected whenever a new adapter is built.
         */
        private int type = 0;

        TypeAdapter(Context context, List<User.PayTypeListBean> typeList) {
            this.typeList = typeList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // This is the same list that doPay indexes, so grid positions match doPay's indexes
            // one for one.
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (typeList.get(position) != null) {
                // Uses the holder pattern: child views are found once per inflated row and then
                // fetched from the tag when a row is recycled.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.recharge_type_item, null);
                    holder = new ViewHolder();
                    holder.radioButton = (ImageView) convertView.findViewById(R.id.btn_type);
                    holder.imageView_type = (ImageView) convertView.findViewById(R.id.imageView_type);
                    holder.textView_type = (TextView) convertView.findViewById(R.id.textView_type);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Maps each payment code to a label and an icon. A code with no branch keeps
                // whatever label and icon the recycled row last showed, so a new code needs a
                // branch here as well as in doPay.
                if (typeList.get(position).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qf_wx_qr")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt_ali_app")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qpay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_ali")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_tenpay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_bank")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_jd")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_qpay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_ali")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("tongle_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xz_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                }

                // Only the row whose position equals type gets the selected radio image.
                holder.radioButton.setImageDrawable(context.getResources().getDrawable(type == position ? R.drawable.cz_vip_zffs_selected : R.drawable.icon_chongzhi_gouxuan_normal));
                return convertView;
            }
            return null;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Does not redraw the grid by itself, so callers follow it with notifyDataSetChanged.
         */
        public void setType(int type) {
            this.type = type;
        }

        class ViewHolder {
            /**
             * Holds the selection indicator image, named radioButton even though it is an
             * ImageView.
             */
            ImageView radioButton;
            ImageView imageView_type;
            TextView textView_type;
        }
    }

    /**
     * 微信未安装或版本不支持时提示并返回true
     */
    private boolean isWXAppInstalled() {
        // The third argument, true, asks the SDK to check the app signature. Callers abort the
        // payment whenever this method returns true.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, Constants._WE_CHAT_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
            return true;
        } else if (!api.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(mActivity, "请先更新微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * No-break spaces keep a TextView from breaking the line inside the padding. For example, 5
     * becomes two no-break spaces followed by "5", while 12 stays "12". Negative values are also
     * below 10, so they get padded too.
     */
    private String getOrderlyFreePhotoText(int value){
        //不足两位数，前面补两个不间断空格
        if(value < 10){
            // The leading empty string makes this string concatenation. Without it, the two chars
            // and the int would be added as numbers, so 5 would give 160 + 160 + 5 = 325.
            return "" + '\u00a0' + '\u00a0' + value;
        }
        return value + "";
    }
}
