/*
 * Shows the user's withdrawable balance and the withdrawal rules, and starts a withdrawal. Each
 * onResume calls initData, which requests the user's info and stores it in the inherited user
 * field; the balance, the rule text and the verification reminder are drawn from it. The withdraw
 * button and the verification link read that user. Without verification data they open the reused
 * AuthDialogFragment; otherwise initExcharge sends the withdrawal request. A successful
 * withdrawal, a network error and the dialog's refreshData callback all call initData again, so
 * the screen shows the new state.
 */
package com.pelvonor.chat.modules.me;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Auth;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.fragment.AuthDialogFragment;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderListActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 提现界面
 */
public class ExchargeActivity extends BaseActivity implements View.OnClickListener, AuthDialogFragment.RefreshDataListener {
    private ImageView mMenu;
    /**
     * Only the first load shows the loading popup; later refreshes from onResume, a withdrawal or
     * the dialog update the views without it.
     */
    private boolean isFirstLoad = true;
    private TextView mTv_goto_authname, mTv_remind;
    private TextView mRecharge_rule_info;

    /**
     * Created on first use and reused for every later showing of the verification dialog.
     */
    private AuthDialogFragment mAuthDialogFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_excharge_activity);
        hideStatusBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.rightBtn).setOnClickListener(this);
        // On KitKat and later the title bar becomes 44 dp plus the status bar height, and is
        // padded by that height at the top so its content sits below the status bar. For example,
        // at density 2 with a 48 px status bar, 88 + 48 gives a 136 px bar with 48 px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            View topContainer_v = findViewById(R.id.rl_title);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer_v.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(44) + statusBarHeight;
            topContainer_v.setLayoutParams(layoutParams);
            topContainer_v.setPadding(0, statusBarHeight, 0, 0);
        }

        mTv_goto_authname = (TextView) findViewById(R.id.tv_goto_authname);
        mTv_goto_authname.setOnClickListener(this);

        mTv_remind = (TextView) findViewById(R.id.tv_remind);

        mRecharge_rule_info = (TextView) findViewById(R.id.recharge_rule_info);
        mMenu = (ImageView)findViewById(R.id.rightBtn);
        findViewById(R.id.getsmsBtn).setOnClickListener(this);
        findViewById(R.id.exchargeCoinsBtn).setOnClickListener(this);
    }


    private void initData() {
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(this);
            isFirstLoad = false;
        }
        // Only these user fields are requested. Parsed as a User, rmb supplies the balance,
        // withdraw_info the rule text and auth the verification state.
        String api = ApiUtils.getApiUserInfo("avatar|nickname|rmb|money|withdraw_info|auth|staff_uid");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(ExchargeActivity.this);
                    // Replaces the user that onClick and initExcharge check, so they see the
                    // verification state from the latest response.
                    user = JSON.parseObject(response.toString(), User.class);
                    ((ThinTextView) findViewById(R.id.tv_money_num)).setText(OtherUtils.format3Num(user.getRmb()));
                    mRecharge_rule_info.setText(user.getWithdraw_info().getInfo());

                    // A non-null auth means verification data exists, so the reminder and the link
                    // are hidden. INVISIBLE keeps their space, so the layout does not shift.
                    if (user.getAuth() != null) {
                        mTv_remind.setVisibility(View.INVISIBLE);
                        mTv_goto_authname.setVisibility((View.INVISIBLE));
                    } else {
                        mTv_remind.setVisibility(View.VISIBLE);
                        mTv_goto_authname.setVisibility((View.VISIBLE));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed load only the popup is hidden; the views keep whatever an earlier
                // load showed.
                PopLoading.getInstance().hide(ExchargeActivity.this);
            }
        });

        // A read-only request, so it is allowed 3 retries with a 5 s first timeout, doubled on
        // each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.exchargeCoinsBtn:
                Intent intent = new Intent(this, ExchargeCoinsActivity.class);
                startActivity(intent);
                break;
            case R.id.getsmsBtn:
                initExcharge();
                break;
            // This row and contact_us belong to the overflow popup, whose click listeners
            // popupOverflowMenu points at this activity.
            case R.id.jifen_detail:
                Intent intent_jifen = new Intent(this, MoneyDetailActivity.class);
                startActivity(intent_jifen);
                break;
            case R.id.contact_us:
                startActivity(new Intent(this, WorkOrderListActivity.class));
                break;
            case R.id.rightBtn:
                popupOverflowMenu();
                break;
            // The link opens the dialog only while the user has no verification data; otherwise
            // the click does nothing.
            case R.id.tv_goto_authname:
                if (user.getAuth() == null) {
                    showAuthDialog(null);
                }
                break;
        }
    }

    private void initExcharge() {
        // Without verification data no request is sent; the dialog gets this activity as its
        // refresh listener instead.
        if (user.getAuth() == null) {
            showAuthDialog(null);
            return;
        }
        String api = ApiUtils.getApiWithdrawCreate();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Missing fields become empty strings rather than null, which keeps the switch
                    // on err_code from throwing on a null string. An absent status therefore
                    // counts as a failure.
                    String err_code = response.has("err_code") ? response.getString("err_code") : "";
                    String err_msg = response.has("err_msg") ? response.getString("err_msg") : "";
                    String ok_status = response.has("status") ? response.getString("status") : "";
                    String ok_msg = response.has("msg") ? response.getString("msg") : "";
                    // On "ok" the server message is shown if it has text, and the user is reloaded
                    // so the balance reflects the withdrawal.
                    if (ok_status.equals("ok")) {
                        if (ok_msg != null && !ok_msg.trim().isEmpty()) {
                            PopInfoView.getInstance().setText(ok_msg).show(ExchargeActivity.this);
                        }
                        initData();
                        return;
                    }

                    switch (err_code) {
                        case "no_auth":
                            // The auth passed here is used only when the fragment is first
                            // created; an existing fragment is shown again as it is.
                            showAuthDialog(user.getAuth());
                            break;
                        default:
                            if (err_msg != null)
                                PopInfoView.getInstance().setText(err_msg).show(ExchargeActivity.this);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves it unknown whether the withdrawal was made, so the
                // message asks the user to check later and the balance is reloaded.
                PopInfoView.getInstance().setText("网络异常，请稍后查看提现结果").show(ExchargeActivity.this);
                initData();
            }
        });
        // No retries, so a timed-out withdrawal request is not sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void popupOverflowMenu() {

        // The menu view is inflated fresh with no parent on each opening, so its rows' listeners
        // are set again every time.
        View view = getLayoutInflater().inflate(R.layout.menu_excharge, null);
        view.findViewById(R.id.jifen_detail).setOnClickListener(this);
        view.findViewById(R.id.contact_us).setOnClickListener(this);

        // The popup sizes to its content. Being focusable and outside-touchable, it closes on a
        // touch outside it.
        PopupWindow pw = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        // 设置点击窗口外边窗口消失
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(android.R.style.Animation_Dialog);

        // Placed at the top end of the window that holds the menu button, with no offset; mMenu
        // only supplies that window.
        pw.showAtLocation(mMenu, Gravity.TOP|Gravity.END, 0, 0);

    }

    /**
     * Called by AuthDialogFragment through the listener set in showAuthDialog. It reloads the user
     * info, so the reminder and the withdrawal check see the new verification data.
     */
    @Override
    public void refreshData() {
        initData();
    }

    /**
     * 初始化身份验证DialogFragment(重复使用DialogShow)
     *
     * @param auth
     */
    private void showAuthDialog(Auth auth) {
        if (mAuthDialogFragment == null)
            mAuthDialogFragment = new AuthDialogFragment(auth);
        mAuthDialogFragment.setRefreshListener(this);
        // The listener is set again on every call, and this class's canonical name serves as the
        // fragment tag.
        mAuthDialogFragment.show(getSupportFragmentManager(), getClass().getCanonicalName());
    }

}
