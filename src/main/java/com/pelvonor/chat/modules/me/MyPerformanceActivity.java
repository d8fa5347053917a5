/*
 * Performance screen that hosts one MyPerformanceFragment in its container, with a title and a
 * back button. The fragment field is taken from the fragment manager after recreation or set to a
 * new instance. onActivityResult forwards every result to it while it is added.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.fragment.MyPerformanceFragment;
import com.quezhao.huakui.R;

public class MyPerformanceActivity extends BaseActivity implements View.OnClickListener{
    public static final int INTENT_REQUESTCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_performance);
        initView();
        initFragment();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText(getResources().getString(R.string.setting_performance_mine));
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    private void initFragment() {
        // Reading back the restored fragment keeps the field on the instance the manager shows.
        // Results are then forwarded to that instance, and no duplicate is added.
        fragment = (MyPerformanceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new MyPerformanceFragment();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private MyPerformanceFragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code; a null or detached fragment is skipped.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
