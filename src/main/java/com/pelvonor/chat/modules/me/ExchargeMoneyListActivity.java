/*
 * Withdrawal detail screen: creation sets the title and the back button, and data is loaded
 * through initData on a window focus gain. The needRefresh flag links onActivityResult to
 * onWindowFocusChanged, so a load runs only on the first focus after start or the first focus
 * after a child screen returns RESULT_OK.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

/**
 * 钱包 提现明细
 * */
public class ExchargeMoneyListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Starts true so the first focus gain loads data, and is cleared after each load so later
     * focus changes do not repeat it.
     */
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_excharge_activity);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            needRefresh = true;
        }
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("提现");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
    }

    private void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

}
