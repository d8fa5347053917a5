/*
 * Hosts the cover chooser. onCreate sets up the top bar with the back button as its only action
 * and adds HomepageConverFragment into fragment_container, where the choosing happens.
 */
package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

/**
 * 选择推荐封面: hosts HomepageConverFragment. HomepageConverAdapter sets RESULT_OK and finishes this
 * activity once a cover has been saved.
 */
public class HomepageConverActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_conver_activity);
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("选择推荐封面");
        // Both right-hand top bar buttons are hidden.
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.GONE);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            HomepageConverFragment homepageConverFragment = new HomepageConverFragment();
            ft.add(R.id.fragment_container, homepageConverFragment);
            // commitAllowingStateLoss lets the commit go through even if the activity's state was
            // already saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
        }
    }
}
