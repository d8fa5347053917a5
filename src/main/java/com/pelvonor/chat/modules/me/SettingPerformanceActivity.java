/*
 * Hosts SettingPerformanceFragment in fragment_container, below a title bar with a back button
 * that finishes the activity.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.fragment.SettingPerformanceFragment;
import com.quezhao.huakui.R;

public class SettingPerformanceActivity extends BaseActivity implements View.OnClickListener {

    private SettingPerformanceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_performance);
        initView();
        initFragment();
    }

    private void initView() {
        TextView title = findViewById(skin.support.R.id.title);
        title.setText(getResources().getString(R.string.setting_performance_setting));

        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    private void initFragment() {
        // After the activity is recreated, the FragmentManager has already restored the fragment,
        // so it is reused and not added a second time.
        fragment = (SettingPerformanceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new SettingPerformanceFragment();
        transaction.add(R.id.fragment_container, fragment);
        // Commits even when the activity state has already been saved; in that case the add may be
        // lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
