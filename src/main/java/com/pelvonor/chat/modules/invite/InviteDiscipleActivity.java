/*
 * Hosts InviteDiscipleFragment under a titled top bar whose right button and bottom line are
 * hidden. initFragment reuses a fragment the manager already holds, for example after the activity
 * is recreated, and adds a new one only when none exists, so no duplicates stack up. Activity
 * results are passed on to that fragment while it is attached, and back finishes the screen.
 */
package com.pelvonor.chat.modules.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

public class InviteDiscipleActivity extends BaseActivity implements View.OnClickListener {

    private InviteDiscipleFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviter_disciple);

        initView();
        initFragment();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText(getResources().getString(R.string.invite_disciple));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
    }

    private void initFragment() {
        // After recreation the fragment manager has already restored the fragment into the
        // container. Picking it up here keeps the field pointing at the live instance.
        fragment = (InviteDiscipleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment = new InviteDiscipleFragment();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the fragment is attached, so none are passed on before
        // initFragment has added it or after it is removed.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
