/*
 * Shows a coin top-up screen with the user's avatar, nickname and coin balance, a grid of price
 * tiers and a grid of payment methods. It starts a payment through the helper that matches the
 * chosen method. Each resume fetches the user record with Volley, parses it with fastjson into the
 * shared user field, and setData rebuilds both adapters from it. The two inner adapters hold the
 * selection state: the tier index in PayAdapter and the method index in TypeAdapter. doPay reads
 * both when the pay button is tapped, but only after the agreement box is ticked, either directly
 * or through the confirm pop-up in checkAgreement.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.CoinsDetailActivity;
import com.pelvonor.chat.thridparty.pay.AibeiPayHelper;
import com.pelvonor.chat.thridparty.pay.AliPayHelper;
import com.pelvonor.chat.thridparty.pay.H5PayHelper;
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

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick routes taps from the header, the agreement row, the
 * agreement link and the pay button.
 */
public class RechargeCoinsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept across onCreateView calls, so the views and adapters survive when the
     * fragment's view is recreated.
     */
    private View rootView;

    private SimpleDraweeView sdv_avatar;

    private TextView tv_nickname, tv_money;

    /**
     * gridView_recharge gets its click listener once in initView, and that listener casts the
     * grid's adapter to PayAdapter, so only a PayAdapter may be set on it.
     */
    private ScrollGrideView gridView_recharge, gridView_type;

    private CheckBox cb_agreement;

    private PayAdapter payAdapter;

    private TypeAdapter typeAdapter;

    /**
     * Last user record parsed by initData; it is null until the first response arrives, which is
     * why doPay checks it first.
     */
    private User user;

    /**
     * Activity captured in onAttach; used as the context for pop-ups, toasts, the web view and the
     * payment helpers.
     */
    private Activity mActivity;

    /**
     * Source tag forwarded in the user-info query; stays "" when the fragment has no arguments.
     */
    private String created_in = "";

    /**
     * Stores the source tag in the arguments bundle so it survives fragment re-creation; onCreate
     * reads it back under the same "created_in" key.
     */
    public static RechargeCoinsFragment newInstance(String sourceAction) {
        RechargeCoinsFragment rechargeCoinsFragment = new RechargeCoinsFragment();
        Bundle args = new Bundle();
        args.putString("created_in", sourceAction);
        rechargeCoinsFragment.setArguments(args);
        return rechargeCoinsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            created_in = args.getString("created_in");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and view lookup happen only the first time; later calls reuse rootView and its
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_fragment_charge_coins, null);
            initView();
        }
        // A View can have only one parent, so a cached root still attached to the previous
        // container must be detached, or the framework's addView would throw.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only once, so the balance and lists match the server after
        // coming back from the coins detail screen or a payment flow; the adapters are rebuilt
        // each time.
        initData();
    }

    private void initView() {
        rootView.findViewById(R.id.rl_head).setOnClickListener(this);
        sdv_avatar = (SimpleDraweeView) rootView.findViewById(R.id.sdv_avatar);
        tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        tv_money = (TextView) rootView.findViewById(R.id.tv_money);
        gridView_recharge = (ScrollGrideView) rootView.findViewById(R.id.gridView_recharge);
        // The tier selection lives in the adapter; tapping stores the position and redraws, so
        // only that cell shows the selected background.
        gridView_recharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((PayAdapter) parent.getAdapter()).setSelected(position);
                ((PayAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });

        gridView_type = (ScrollGrideView) rootView.findViewById(R.id.gridView_type);
        RelativeLayout rl_agreement = (RelativeLayout) rootView.findViewById(R.id.rl_pay_agreement);
        cb_agreement = (CheckBox) rootView.findViewById(R.id.cb_agreement);
        rl_agreement.setOnClickListener(this);
        TextView tv_agreement = (TextView) rootView.findViewById(R.id.tv_agreement);
        // Underlines the agreement link by setting the text paint flags.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.setOnClickListener(this);
        rootView.findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    private void initData() {
        // The loading pop-up stays up until one of the two callbacks hides it.
        PopLoading.getInstance().setText("加载中").show(mActivity);
        // The field list is joined with "|", and the page and source parameters are appended to
        // the same string, so created_in ends up in the query.
        String url = ApiUtils.getApiUserInfo("avatar|nickname|coins|pay_type_list|pay_config&created_in_action=page&created_in=" + created_in);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hidden before parsing, so a parse failure or an exception in setData cannot
                    // leave the pop-up on screen; such exceptions are only printed.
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
                PopLoading.getInstance().hide(mActivity);
                MySingleton.showVolleyError(mActivity, error);
            }
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1.0 so every retry also waits 5000
        // ms; a request that keeps failing can take four attempts of about 5 seconds each before
        // onErrorResponse runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData() {
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        tv_nickname.setText(user.getNickname());
        tv_money.setText(OtherUtils.format3Num(user.getCoins()));
        // Without a pay config no tier adapter is created, so payAdapter keeps its previous value,
        // which is null on the first load.
        if (user.getPay_config() != null) {
            String agreement = user.getPay_config().getAgree();
            // The server decides the starting agreement state on each reload: "1" ticks the box,
            // and anything else, including null, clears it.
            cb_agreement.setChecked(TextUtils.equals("1", agreement));
            // A new adapter per load recomputes the selected tier from checked_id and the saved
            // preference.
            payAdapter = new PayAdapter(mActivity, user.getPay_config());
            gridView_recharge.setAdapter(payAdapter);
            payAdapter.notifyDataSetChanged();
        }
        // A missing or empty method list leaves whatever type grid was set before.
        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            // A new TypeAdapter starts at index 0, so each reload resets the method selection to
            // the first entry.
            typeAdapter = new TypeAdapter(mActivity, user.getPay_type_list());
            gridView_type.setAdapter(typeAdapter);
            // The listener is set here rather than in initView because it calls the typeAdapter
            // field, which exists only after data arrives.
            gridView_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    typeAdapter.setType(position);
                    typeAdapter.notifyDataSetChanged();
                }
            });
            typeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head:
                startActivity(new Intent(mActivity, CoinsDetailActivity.class));
                break;
            case R.id.rl_pay_agreement:
                // performClick toggles the checkbox, so the whole row acts as its tap target.
                cb_agreement.performClick();
                break;
            case R.id.btn_pay://点击支付
                checkAgreement();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
        }
    }

    /**
     * Opens the payment agreement page in the shared web view pop-up; used both by the link and by
     * the re-read button of the confirm pop-up.
     */
    private void openAgreement() {
        MyWebView.getInstance()
                .setTitle(mActivity.getResources().getString(R.string.pay_agreement_line))
                .setUrl(ApiUtils.getApiUserAgreementPay())
                .show(mActivity);
    }

    /**
     * 检测是否勾选充值协议
     */
    private void checkAgreement() {
        if (cb_agreement.isChecked()) {
            doPay();
        } else {
            // Box unticked: ask the user to confirm reading the agreement before paying.
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText(mActivity.getResources().getString(R.string.pay_agreement_line_toast))
                    .setNoText(mActivity.getResources().getString(R.string.agreement_re_read))
                    .setYesText(mActivity.getResources().getString(R.string.agreement_read))
                    .setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-read opens the agreement without ticking the box, so the user has
                            // to tap pay again afterwards.
                            openAgreement();
                        }
                    })
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ticking first makes the recursive call take the doPay branch, so the
                            // recursion goes only one level deep.
                            cb_agreement.setChecked(true);
                            checkAgreement();
                        }
                    })
                    .show(mActivity);
        }
    }

    /**
     * Reads the tier and method selections and hands the tier's amount to the helper for the
     * chosen method code; returns without feedback when data is missing.
     */
    private void doPay() {
        // 第一步：用户选择充值档次
        if (user == null || user.getPay_config() == null
                || user.getPay_config().getList() == null
                || user.getPay_config().getList().size() <= payAdapter.getSelected()) {
            // The tier list is missing or the saved index no longer fits it, so nothing is paid.
            return;
        }
        // Saves the tier index before paying, whether or not the payment completes, so PayAdapter
        // preselects it on the next load.
        PreferenceManager.getInstance().setRechargePreSelected(payAdapter.getSelected());

        PayConfig payConfigBean = user.getPay_config();
        // rmb is the chosen tier's price from the config list; for example, with selected 2 the
        // third tier's rmb goes to the helper.
        int rmb = payConfigBean.getList().get(payAdapter.getSelected()).getRmb();

        // 第二步：用户选择支付方式
        List<User.PayTypeListBean> payTypeList = user.getPay_type_list();
        // No methods were loaded, so there is nothing to dispatch.
        if (payTypeList == null || payTypeList.size() == 0) {
            return;
        }

        // Codes are compared case-insensitively in a fixed order and the first match wins. A code
        // that matches none of them falls through to the client check, and if the client is not
        // "h5" the tap does nothing. Exceptions thrown here, including from a helper, are printed
        // and swallowed.
        try {
            // 判断支付方式。不同的支付方式，调用不同的sdk。
            User.PayTypeListBean payType = payTypeList.get(typeAdapter.getType());
            if (payType.getCode().equalsIgnoreCase("xqt_wx_wap")) {
                // Every helper gets the same arguments: the activity, the tier's rmb, the config
                // id, 1 and the method bean.
                new XqtWebWXPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("qf_wx_qr")) {
                new QfWxPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("sheng_wx_wap")) {
                // This method refuses amounts of 5000 or more: rmb 4999 proceeds, while 5000 shows
                // a toast and returns.
                if (rmb >= 5000) {
                    ToastUtils.getInstance().showToast(mActivity, "当前数额太大,请选择其他支付方式");
                    return;
                }
                new ShengWxPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("alipay")) {
                new AliPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("qpay")) {
                new QWalletPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("aibei")) {
                new AibeiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("aibei_wx")) {
                // isWXAppInstalled returns true when its check fails, after it has already shown a
                // toast, so true here stops the payment.
                if (isWXAppInstalled()) return;
                new AibeiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("aibei_ali")) {
                // Several aibei codes all go to the same helper; which one was chosen travels in
                // the payType bean passed along.
                new AibeiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("aibei_tenpay")) {
                new AibeiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("aibei_bank")) {
                new AibeiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("aibei_jd")) {
                new AibeiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("aibei_qpay")) {
                new AibeiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("pullmi_wx")) {
                if (isWXAppInstalled()) return;
                new PullMiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("pullmi_ali")) {
                new PullMiPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("tongle_wx")) {
                new TongLePayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                if (isWXAppInstalled()) return;
                new Xqt2PayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("wx")) {
                if (isWXAppInstalled()) return;
                new WeChatPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getCode().equalsIgnoreCase("xz_wx")) {
                if (isWXAppInstalled()) return;
                new XzPayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            } else if (payType.getClient().equalsIgnoreCase("h5")) {
                new H5PayHelper().startPay(mActivity, rmb, payConfigBean.getId(), 1, payType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an IWXAPI from the WeChat open SDK with the app id from Constants; it returns true
     * and shows a toast when the check fails, and false when the app is present and supports the
     * API.
     */
    private boolean isWXAppInstalled() {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, Constants._WE_CHAT_APP_ID_, true);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mActivity, "请先安装微信", 0).show();
            return true;
        }

        // Installed but unable to serve the open API: this also counts as a failure and shows a
        // toast asking the user to update.
        if (!iwxapi.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(mActivity, "请先更新微信", 0).show();
            return true;
        }
        return false;
    }

    /**
     * Grid adapter for the price tiers; keeps the selected position, which the fragment's click
     * listener updates and doPay reads.
     */
    class PayAdapter extends BaseAdapter {

        private Context context;
        private PayConfig payConfig;
        /**
         * -1 means nothing selected; the constructor replaces it right away.
         */
        private int selected = -1;

        PayAdapter(Context context, PayConfig payConfig) {
            this.context = context;
            this.payConfig = payConfig;
            // checked_id from the server is used directly as a list position.
            this.selected = payConfig.getChecked_id();
            // 取得上一次 preference selected 并匹配当前列表
            int preSelected = PreferenceManager.getInstance().getRechargePreSelect();
            // A saved selection wins when it fits the current list: with 6 tiers, a saved 2
            // selects the third tier, while a saved 7 or -1 keeps checked_id.
            if (preSelected != -1 && preSelected < payConfig.getList().size()) {
                selected = preSelected;
            }
        }

        @Override
        public int getCount() {
            // Returns 0 when the config or its list is null, so the grid renders empty instead of
            // failing.
            return payConfig != null && payConfig.getList() != null ? payConfig.getList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // View holder pattern: each inflated cell looks up its views once and caches them
                // in its tag for reuse when recycled.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_recharge_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView_rmb = (TextView) convertView.findViewById(R.id.textView_rmb);
                viewHolder.textView_coin = (TextView) convertView.findViewById(R.id.textView_coin);
                viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                viewHolder.textView_rmb.setText(payConfig.getList().get(position).getRmb() + "元");
                long coin = payConfig.getList().get(position).getCoin();
                String coinstr = coin + "金币";
                // Counts of 10000 or more are shown in units of 10000 with a "w" suffix: 30000
                // gives 3.0, floor matches, so "3w金币"; 25000 gives 2.5, so "2.5w金币"; 9999 stays
                // "9999金币".
                if (coin >= 10000L) {
                    float min = coin / 10000.0F;
                    if (Math.floor(min) == min) {
                        coinstr = (int) min + "w金币";
                    } else {
                        coinstr = min + "w金币";
                    }
                }

                viewHolder.textView_coin.setText(coinstr);
                // Both branches set the background and both text colours, so a recycled cell never
                // keeps the previous cell's selected look.
                if (position == selected) {
                    viewHolder.ll_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_chongzhi_chose_selected));
                    viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    viewHolder.ll_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_chongzhi_chose_normal));
                    viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.mainTextColor90));
                    viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.mainTextColor));
                }
            } catch (Exception e) {
                // Exceptions while binding are printed and the cell is returned with whatever it
                // already showed.
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            TextView textView_rmb, textView_coin;
            LinearLayout ll_root;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public int getSelected() {
            return selected;
        }
    }

    /**
     * Grid adapter for the payment methods; maps each bean's code to a label and icon and tracks
     * the chosen index.
     */
    class TypeAdapter extends BaseAdapter {

        private Context context;
        private List<User.PayTypeListBean> typeList;
        /**
         * Starts at 0 so the first method is preselected; setData creates a new adapter on each
         * load, which resets it.
         */
        private int type = 0;

        TypeAdapter(Context context, List<User.PayTypeListBean> typeList) {
            this.typeList = typeList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // setData only builds this adapter for a non-empty list, so typeList is not null here.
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
            ViewHolder viewHolder = null;
            if (typeList.get(position) == null) {
                return null;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.recharge_type_item, null);
                viewHolder = new ViewHolder();
                viewHolder.radioButton = (ImageView) convertView.findViewById(R.id.btn_type);
                viewHolder.imageView_type = (ImageView) convertView.findViewById(R.id.iv_type);
                viewHolder.textView_type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Labels depend only on the code, and several codes share a label and icon, so the
            // grid shows the same label more than once if the server sends several such codes.
            if (typeList.get(position).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("qf_wx_qr")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt_ali_app")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("qpay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_ali")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_tenpay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));

            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_bank")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_jd")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));

            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_qpay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));

            } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_ali")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("tongle_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xz_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("h5")) {
                if ("tmall".equalsIgnoreCase(typeList.get(position).getCode())) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_tmall));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_zhifu_tianmao));
                } else if ("jd".equalsIgnoreCase(typeList.get(position).getCode())) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_zhifu_jingdong));
                }
            }

            // Set on every bind so a recycled view shows the checked icon only at the selected
            // index.
            viewHolder.radioButton.setImageDrawable(context.getResources().getDrawable(type == position ? R.drawable.icon_chongzhi_gouxuan : R.drawable.icon_chongzhi_weigouxuan));
            return convertView;
        }

        class ViewHolder {
            ImageView radioButton, imageView_type;
            TextView textView_type;
        }

        /**
         * doPay uses this as an index into the user's pay_type_list, which is the same list this
         * adapter displays.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
