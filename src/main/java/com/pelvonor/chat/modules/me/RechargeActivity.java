/*
 * Coin recharge screen that hosts a single RechargeCoinsFragment in a non-scrolling pager, passing
 * it the caller's "from" extra. On creation it fetches user info with a loading popup and keeps
 * the parsed User. The rightBtn branch uses that user's staff_uid to open either an in-app chat or
 * QQ. Results that come back to this activity are read from a "resultCode" extra and reported as a
 * paid or unpaid toast.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.fragment.RechargeCoinsFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager viewPagerVipRecharge;
    private User mUser;
    /**
     * Stays empty when the intent has no "from" extra, and is passed on to the fragment either
     * way.
     */
    private String created_in = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        if (getIntent()!=null && getIntent().getStringExtra("from")!=null){
            created_in = getIntent().getStringExtra("from");
        }
        initView();
        initPager();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("充值金币");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.rightBtn).setVisibility(View.GONE);
        viewPagerVipRecharge = (NoScrollViewPager) findViewById(R.id.vp_charge);
    }

    private void initPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(RechargeCoinsFragment.newInstance(created_in));

        MyFragmentPageAdapter myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPagerVipRecharge.setAdapter(myFragmentPageAdapter);
        viewPagerVipRecharge.setCurrentItem(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides the loading popup, even while the user-info request is still pending.
        PopLoading.getInstance().hide(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rightBtn:
                if (mUser != null && mUser.getStaff_uid() != null && !mUser.getStaff_uid().isEmpty()){
                    // IDs shorter than nine characters open the in-app chat, longer ones open QQ:
                    // "12345" goes to chat, "123456789" to QQ.
                    if (mUser.getStaff_uid().length()<9){
                        ChatActivity.navToChat(this, mUser.getStaff_uid(), "官方客服", ApiUtils.getAssetHost() + "assets/logo/512.png");
                    }else{
                        OtherUtils.openQQ(this, mUser.getStaff_uid());
                    }
                }
                break;
            default:
                break;
        }
    }

    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // A null or empty list gives a count of 0, so getItem is not reached for it.
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            if (fragmentList == null || fragmentList.size() == 0) {
                return 0;
            }
            return fragmentList.size();
        }


        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged and rebuild it.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data no toast is shown and the superclass call below is skipped as well.
        if (data == null) {
            return;
        }
        String msg = "";
        String code = data.getExtras().getString("resultCode");
        // The comparison ignores case, so "SUCCESS" also counts as paid; a missing or any other
        // code shows the unpaid message.
        if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase("success")) {
            msg = "支付成功";
        } else {
            msg = "未支付";
        }
        ToastUtils.getInstance().showToast(this, msg, Toast.LENGTH_LONG);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        // The request URL comes from ApiUtils with "staff_uid" as its argument; the response is
        // parsed as a whole User.
        String url = ApiUtils.getApiUserInfo("staff_uid");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The popup is hidden before parsing, so a parse failure cannot leave it
                    // showing; mUser then stays null and the rightBtn branch does nothing.
                    PopLoading.getInstance().hide(RechargeActivity.this);
                    mUser = JSON.parseObject(jsonObject.toString(), User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(RechargeActivity.this);
                MySingleton.showVolleyError(RechargeActivity.this, volleyError);
            }
        });
        // 5000 ms timeout, no retries, backoff multiplier 1.0: a single attempt that fails into
        // the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
