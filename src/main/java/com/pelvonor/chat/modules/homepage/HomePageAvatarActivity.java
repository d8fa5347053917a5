/*
 * Hosts HomePageAvatarFragment, which shows a grid of recommended avatars, under a top bar with
 * back and "new batch" buttons. The batch button does not touch the fragment directly. It
 * broadcasts an intent with action "flag" and extra data "refresh", which the fragment's local
 * receiver turns into a reload from the first page.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

public class HomePageAvatarActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_conver_activity);
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("选择推荐头像");
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("换一批");
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setTextColor(ContextCompat.getColor(this, R.color.mainColor));
        findViewById(R.id.topBarRightBtnTxt).setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragment is already in the container, so adding another
        // would stack a second copy.
        if (fm.findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        HomePageAvatarFragment homepageConverFragment = new HomePageAvatarFragment();
        ft.add(R.id.fragment_container, homepageConverFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.topBarRightBtnTxt: //换一批头像
                // Sent both through LocalBroadcastManager, which the fragment listens on, and as
                // an app-wide broadcast. The action and extra value must match the fragment's
                // IntentFilter and its check exactly.
                Intent localIntent = new Intent("flag");
                localIntent.putExtra("data", "refresh");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                sendBroadcast(localIntent);
                break;
        }
    }
}
