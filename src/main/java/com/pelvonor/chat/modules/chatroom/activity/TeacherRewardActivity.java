/*
 * Shows a full-screen page that hosts a TeacherRewardFragment under a custom top bar. onCreate
 * hides the status bar, pushes the bar down, wires the back button, sets the title text and then
 * attaches the fragment.
 */
package com.pelvonor.chat.modules.chatroom.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.modules.chatroom.fragment.TeacherRewardFragment;
import com.quezhao.huakui.R;

public class TeacherRewardActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_reward_layout);
        hideStatusBar();
        // With the status bar hidden, the layout can reach the top edge. So from KitKat on, the
        // top bar gets a top margin equal to the status bar height. The cast assumes floatTop sits
        // inside a LinearLayout.
        View floatTop = findViewById(R.id.floatTop);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            params.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            floatTop.setLayoutParams(params);
        }
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getResources().getString(R.string.teacher_draw_history_title));
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TeacherRewardFragment teacherRewardFragment = new TeacherRewardFragment();
        // replace removes any fragment already in fragment_container before adding the new one.
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        transaction.replace(R.id.fragment_container, teacherRewardFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Writes to the TextView with the skin library's title id, not to the window title.
     */
    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(skin.support.R.id.title);
        titleView.setText(title);
    }

}
