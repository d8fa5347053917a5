/*
 * Shows a screen titled 提现 on the withdrawal layout, and handles only the back button. The
 * needRefresh flag makes initData run when the window first gains focus, and again after an
 * activity started from here returns RESULT_OK.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

public class ExchargeHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts true so the first focused window loads data; initData runs and clears it, and a
     * RESULT_OK result sets it again.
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
        // Requiring hasFocus delays the load until the window is actually shown, and clearing the
        // flag stops later focus changes from loading again.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            needRefresh = true;
        }
    }

    private void initView() {
        ((TextView)findViewById(skin.support.R.id.title)).setText("提现");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
    }

    private void initData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
