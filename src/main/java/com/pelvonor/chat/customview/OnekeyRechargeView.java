/*
 * Shows a full-screen recharge dialog, loads the coin amounts and payment types from the server,
 * and starts a payment with the chosen pair. Callers call getInstance, then the chained setters,
 * then show. show builds the dialog views only when none exist, starts the Volley request in
 * initData, and shows the dialog at once. The parsed response replaces `user`, and setData binds
 * both lists from it. The OK button goes through checkAgreement and then doPay_type, which
 * dismisses the dialog, runs the yes listener and picks a payment helper from the selected type's
 * client string. All of this state lives on one static instance, so each use should start from
 * getInstance.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.adapter.RechargeCoinsAdapter;
import com.pelvonor.chat.customview.adapter.RechargePayAdapter;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.thridparty.pay.AibeiPayHelper;
import com.pelvonor.chat.thridparty.pay.AliPayHelper;
import com.pelvonor.chat.thridparty.pay.H5PayHelper;
import com.pelvonor.chat.thridparty.pay.QWalletPayHelper;
import com.pelvonor.chat.thridparty.pay.WeChatPayHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click handler for the dialog's own views, routing by view id in onClick.
 */
public class OnekeyRechargeView implements View.OnClickListener {

    /**
     * Shared instance; the dialog, context and loaded data stay on it between uses.
     */
    private static OnekeyRechargeView _instance;
    private Context context;
    private Dialog mDialog;
    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onDismissClickListener;
    private RecyclerView mCoinsRecyclerview;
    private RechargeCoinsAdapter mRechargeCoinsAdapter;
    private RecyclerView mRechargeRecyclerview;
    private RechargePayAdapter mRechargePayAdapter;
    private TextView tv_no_money, tv_tip;
    private String title;
    private CheckBox cb_agreement;
    private PayConfig payConfig;
    /**
     * Sent to the server as the created_in query value; cleared to "" whenever the dialog is
     * dismissed.
     */
    private String created_in = "";
    /**
     * Replaced by the object parsed from each server response in initData; doPay_type reads the
     * pay types from it.
     */
    private User user = new User();

    /**
     * Resets only the title and the two listeners; the dialog, context, created_in and loaded data
     * carry over, so listeners must be set again after every getInstance call.
     */
    public static OnekeyRechargeView getInstance() {
        if (_instance == null) {
            _instance = new OnekeyRechargeView();
        }
        _instance.title = "";
        _instance.onYesClickListener = null;
        _instance.onDismissClickListener = null;
        return _instance;
    }

    public OnekeyRechargeView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    /**
     * The context must be an Activity, because showDialog, dismiss and doPay_type cast it. A null
     * created_in keeps the current value, which is "" after a dismiss.
     */
    public void show(Context context, String created_in) {
        this.context = context;
        if (created_in != null) {
            this.created_in = created_in;
        }
        // Views are inflated and wired only when no dialog exists; the dismiss paths clear
        // mDialog, so the next show after a dismiss rebuilds everything.
        if (mDialog == null) {
            // With no dialog and no context nothing happens: no request, no dialog.
            if (context == null)return;
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.onekey_recharge_layout, null);
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            // The transparent window background lets the layout's own shapes show through the
            // full-screen dialog.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(vg);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            tv_no_money = (TextView) mDialog.findViewById(R.id.tv_no_money);
            RelativeLayout rl_pay_agreement = (RelativeLayout) mDialog.findViewById(R.id.rl_pay_agreement);
            cb_agreement = (CheckBox) mDialog.findViewById(R.id.cb_agreement);
            rl_pay_agreement.setOnClickListener(this);
            TextView tv_agreement = (TextView) mDialog.findViewById(R.id.tv_agreement);
            TextPaint paint = tv_agreement.getPaint();
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_agreement.setOnClickListener(this);
            // The outer layout is the tap-outside area; onClick treats it as a close request.
            mDialog.findViewById(R.id.layout).setOnClickListener(this);
            mDialog.findViewById(R.id.textView_ok).setOnClickListener(this);

            mCoinsRecyclerview = (RecyclerView) mDialog.findViewById(R.id.recyclerView_coins);
            // Change animations are turned off so that notifyDataSetChanged on a selection redraws
            // items without a cross-fade; the cast assumes the default animator is in use.
            SimpleItemAnimator imAnimator = (SimpleItemAnimator) mCoinsRecyclerview.getItemAnimator();
            imAnimator.setSupportsChangeAnimations(false);
            imAnimator.setChangeDuration(0);
            mCoinsRecyclerview.setHasFixedSize(true);
            // Coin amounts are laid out three per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            mCoinsRecyclerview.setLayoutManager(gridLayoutManager);

            mRechargeRecyclerview = (RecyclerView) mDialog.findViewById(R.id.RecyclerView_charge_type);
            SimpleItemAnimator imAnimator1 = (SimpleItemAnimator) mRechargeRecyclerview.getItemAnimator();
            imAnimator1.setSupportsChangeAnimations(false);
            imAnimator1.setChangeDuration(0);
            mRechargeRecyclerview.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
            mRechargeRecyclerview.setLayoutManager(linearLayoutManager1);

        }
        // An empty title leaves tv_no_money with whatever text it already has, such as the
        // layout's default.
        if (!"".equals(title)) {
            tv_no_money.setText(title);
        }
        // Installed on every show. It clears the same state as dismiss() so that closing with the
        // back key also forces a rebuild and resets title and created_in.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                title = "";
                OnekeyRechargeView.this.created_in = "";
            }
        });

        // Data is fetched again on every show, even when the existing dialog is reused.
        initData();
        // The dialog appears before the response arrives; the lists fill in once setData runs.
        showDialog();
    }


    private void initData() {
        PopLoading.getInstance().setText("加载中").show(context);

        // A single request asks for both pay_type_list and pay_config, tagged with the current
        // created_in; for example, created_in "vip" ends the query with "&created_in=vip".
        String url = ApiUtils.getApiUserInfo("pay_type_list|pay_config&created_in_action=page&created_in=" + created_in);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loading popup is hidden before parsing, so a parse failure still clears
                    // it. On failure the catch leaves `user` and the bound lists as they were.
                    PopLoading.getInstance().hide(context);
                    user = JSON.parseObject(response.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the loading popup closes and the dialog keeps any lists bound
                // earlier.
                PopLoading.getInstance().hide(context);
            }
        });

        // The first attempt has a 5000 ms timeout, followed by up to 3 retries; Volley grows the
        // timeout on each retry using the 1.0 multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * payConfig keeps the server's amount list for checkAgreement and for the config id passed to
     * the payment helpers.
     */
    private void setData() {
        payConfig = user.getPay_config();
        if (user.getPay_config() != null && user.getPay_config().getList() != null) {

            String agree = user.getPay_config().getAgree();
            // Only the exact value "1" pre-checks the agreement box; null or any other value
            // unchecks it.
            if (TextUtils.equals("1", agree)) {
                cb_agreement.setChecked(true);
            } else {
                cb_agreement.setChecked(false);
            }


            List<PayConfig.PayItem> list = user.getPay_config().getList();
            // A new adapter is created for each response, so the amount selection restarts with
            // every load.
            mRechargeCoinsAdapter = new RechargeCoinsAdapter(context, list, user.getPay_config());
            mCoinsRecyclerview.setAdapter(mRechargeCoinsAdapter);
            mCoinsRecyclerview.addOnItemTouchListener(new OnItemTouchListener(mCoinsRecyclerview) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // A tap stores the position in the adapter and redraws every item so the
                    // previous selection is cleared.
                    mRechargeCoinsAdapter.setSelected(position);
                    mRechargeCoinsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });
            mRechargeCoinsAdapter.notifyDataSetChanged();
        }

        // The payment-type list is rebound only when the response has at least one type; otherwise
        // the previous adapter stays in place.
        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {

            mRechargePayAdapter = new RechargePayAdapter(context, user.getPay_type_list());
            mRechargeRecyclerview.setAdapter(mRechargePayAdapter);
            mRechargeRecyclerview.addOnItemTouchListener(new OnItemTouchListener(mRechargeRecyclerview) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    mRechargePayAdapter.setSelected(position);
                    mRechargePayAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });
            mRechargePayAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the dialog only when it exists and the owning Activity is not finishing.
     */
    public void showDialog() {
        if (mDialog != null && !((Activity) context).isFinishing()) {
            mDialog.show();
        }
    }


    /**
     * The fields are cleared even when the Activity is finishing and dismiss() is skipped, so the
     * next show always builds a fresh dialog.
     */
    private void dismiss() {
        if (mDialog != null && !((Activity) context).isFinishing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        title = "";
        this.created_in = "";
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout:
                // The dialog is closed before the dismiss callback runs, so the callback sees it
                // already gone.
                dismiss();
                if (onDismissClickListener != null) {
                    onDismissClickListener.onClick(v);
                }
                break;
            case R.id.textView_ok:
                checkAgreement(v);
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            case R.id.rl_pay_agreement:
                // Tapping anywhere on the agreement row toggles the checkbox.
                cb_agreement.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the payment agreement in a web view on top of the dialog; the recharge dialog stays
     * open.
     */
    private void openAgreement() {
        String url = ApiUtils.getApiUserAgreementPay();
        MyWebView.getInstance().setTitle(context.getResources().getString(R.string.pay_agreement_line)).setUrl(url).show(context);
    }

    /**
     * With the box checked, payment goes ahead for the selected amount. Otherwise a confirm popup
     * appears: "No" reopens the agreement, and "Yes" checks the box and calls this method again
     * with the original OK view, so the second pass reaches doPay_type.
     */
    private void checkAgreement(final View v) {
        if (cb_agreement.isChecked()) {
            // Returns silently when no amount list was loaded or the selected index is outside it;
            // for example, with 3 amounts, index 3 stops here.
            if (payConfig == null || payConfig.getList() == null || payConfig.getList().size() == 0 ||
                    mRechargeCoinsAdapter.getSelected() >= payConfig.getList().size()) {
                return;
            }
            // The amount value sent to the payment helper comes from the selected amount item.
            int Rmb = payConfig.getList().get(mRechargeCoinsAdapter.getSelected()).getRmb();

            doPay_type(Rmb, v);
        } else {
            // PopConfirmView.getInstance does not reset the layout id, so this pay-agreement
            // layout stays in effect for later confirm popups on the same instance.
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
                        public void onClick(View yesView) {
                            cb_agreement.setChecked(true);
                            checkAgreement(v);
                        }
                    })
                    .show(context);
        }
    }

    /**
     * Requires at least one payment type. After those checks the dialog is dismissed before
     * dispatch, so it closes even when no client string matches. Each helper gets the Activity,
     * the amount, the pay config id, the constant 1 and the selected type.
     */
    private void doPay_type(int Rmb, View view) {
        if (user == null) return;
        if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) return;
        try {
            dismiss();
            if (onYesClickListener != null) {
                onYesClickListener.onClick(view);
            }
            // The index comes from the payment adapter's selection. Any exception from here on
            // lands in the catch below, after the dialog is already closed and the yes listener
            // has run.
            User.PayTypeListBean payTypeListBean = user.getPay_type_list().get(mRechargePayAdapter.getSelected());
            // Client strings are compared ignoring case; a client that matches no branch starts no
            // payment.
            if (payTypeListBean.getClient().equalsIgnoreCase("weixin_h5")) {

                if (OtherUtils.isWXAppInstalled(context)) { //是否安装微信

                } else {
                    new AibeiPayHelper().startPay((Activity) context, Rmb, payConfig.getId(), 1, payTypeListBean);
                }
            } else if (payTypeListBean.getClient().equalsIgnoreCase("qpay_h5")) {
                new QWalletPayHelper().startPay((Activity) context, Rmb, payConfig.getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getClient().equalsIgnoreCase("weixin_app")) {

                if (OtherUtils.isWXAppInstalled(context)) { //是否安装微信
                    return;
                }

                new WeChatPayHelper().startPay((Activity) context, Rmb, payConfig.getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getClient().equalsIgnoreCase("alipay")) {
                new AliPayHelper().startPay((Activity) context, Rmb, payConfig.getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getClient().equalsIgnoreCase("ali_h5")) {
                new AibeiPayHelper().startPay((Activity) context, Rmb, payConfig.getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getClient().equalsIgnoreCase("h5")) {
                new H5PayHelper().startPay((Activity) context, Rmb, payConfig.getId(), 1, payTypeListBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener runs after the dialog is dismissed and before any payment helper starts.
     */
    public OnekeyRechargeView setYesClickListener(View.OnClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
        return _instance;
    }

    /**
     * Called only for a tap on the outer area, not for the back key or the OK path.
     */
    public OnekeyRechargeView setDismissClickListener(View.OnClickListener onDismissClickListener) {
        this.onDismissClickListener = onDismissClickListener;
        return _instance;
    }
}
