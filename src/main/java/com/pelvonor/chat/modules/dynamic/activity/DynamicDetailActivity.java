/*
 * Shows the detail screen. The activity adds a DynamicDetailFragment to its container, hides the
 * right title button and turns taps on the comment bar into calls on the fragment's comment
 * method.
 */
package com.pelvonor.chat.modules.dynamic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicDetailFragment;
import com.quezhao.huakui.R;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private DynamicDetailFragment dynamicDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_activity);
        // A fragment restored after recreation is reused; a new one is added only when the
        // container is empty.
        dynamicDetailFragment = (DynamicDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (dynamicDetailFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            dynamicDetailFragment = new DynamicDetailFragment();
            fragmentTransaction.add(R.id.fragment_container, dynamicDetailFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        initView();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("详情");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        // The comment bar sits in the activity layout, but the commenting itself is done by the
        // fragment, see onClick.
        findViewById(R.id.rl_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                //返回
                finish();
                break;
            case R.id.rl_comment:
                // All commenting work is delegated to the fragment; the activity only relays the
                // tap.
                if (dynamicDetailFragment != null) {
                    dynamicDetailFragment.comment();
                }
                break;
        }
    }
}
