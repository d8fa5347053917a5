/*
 * Hosts InviteUserFragment in fragment_container below a title bar whose back button closes the
 * screen and whose right button and bottom line are hidden. onCreate sets the layout, then the
 * bar, then the fragment, and activity results are handed on to that fragment.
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

public class InviteUserActivity extends BaseActivity implements View.OnClickListener {
    private InviteUserFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        initView();
        initFragment();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("我的徒弟");

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);

        ImageView top_left_back_img = (ImageView) findViewById(R.id.top_left_back_img);
        top_left_back_img.setImageResource(R.drawable.icon_back_red);
    }

    private void initFragment() {
        // After recreation the fragment manager has already restored the fragment here, so
        // returning early avoids stacking a second copy.
        fragment = (InviteUserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new InviteUserFragment();
        transaction.add(R.id.fragment_container, fragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // at the cost that such a transaction may be lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed on only while the fragment is attached to this activity.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
