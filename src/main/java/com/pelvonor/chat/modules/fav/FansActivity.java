/*
 * Shows the fans screen. It is a title bar whose back button closes the activity, plus a
 * FansFragment in the fragment container that does all loading. onCreate sets the layout before
 * initView and initFragment, because both look up views by id. Results from activities started
 * here are handed on to that fragment.
 */
package com.pelvonor.chat.modules.fav;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

public class FansActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initFragment, either to the restored instance or to a new one, so that
     * onActivityResult can reach it.
     */
    private FansFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        initView();
        initFragment();
    }

    private void initView() {
        ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.fans));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);

    }

    /**
     * After a recreation the fragment manager has already restored the old fragment into the
     * container. Reusing it avoids stacking a second FansFragment on top. commitAllowingStateLoss
     * does not throw if state was already saved, but the add may then be lost on restore.
     */
    private void initFragment(){
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.fragment_container);
        if (existing instanceof FansFragment) {
            fragment = (FansFragment) existing;
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        fragment = new FansFragment();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                FansActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips forwarding while the fragment is not attached, for example before the add
        // transaction has run.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
