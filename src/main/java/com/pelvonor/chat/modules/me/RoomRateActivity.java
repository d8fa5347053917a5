/*
 * Shows two rate pages, today and tomorrow, in a ViewPager, with two RadioButtons as tabs and a
 * cursor line that slides under the current tab. Tapping a tab sets the pager's page, and a page
 * change checks the matching button and moves the cursor by half the screen width per page. The
 * fragments pass their rule text through setRule, and the right title button shows the current
 * page's text in a RankRuleDialog. Two more buttons open a voice room, after a permission check,
 * or the invite screen.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.me.fragment.RoomRateTodayFragment;
import com.pelvonor.chat.modules.me.fragment.RoomRateTomorrowFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomRateActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private RadioButton mRateToday, mRateTomorrow;
    private View mLine;
    private TextView tv_rule;

    /**
     * Stays -1 until initLine sets it to half the screen width; while it is -1, onPageScrolled
     * does not move the cursor.
     */
    private int mRadioButtonWidth = -1;

    private String mTodayIntro;
    private String mTomorrowIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_rate);
        initView();
        // initLine sets mRadioButtonWidth before initViewPager attaches the scroll listener that
        // uses it.
        initLine();
        initViewPager();
    }

    private void initView(){
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.tv_enter_room).setOnClickListener(this);
        findViewById(R.id.tv_go_invite).setOnClickListener(this);
        mViewPager = findViewById(R.id.rate_fragment_viewpager);
        mRateToday = findViewById(R.id.rate_today);
        mRateTomorrow = findViewById(R.id.rate_tomorrow);
        mLine = findViewById(R.id.top_line);
        tv_rule = findViewById(R.id.rightBtn);
        tv_rule.setOnClickListener(this);

        mRateToday.setOnClickListener(this);
        mRateTomorrow.setOnClickListener(this);
    }

    private void initLine() {
        mRadioButtonWidth = OtherUtils.getScreenWidth(this) / 2;
        //底部游标居中于第一个选项下方
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mLine.getLayoutParams();
        // Example: a 1080 px screen at density 3 gives a tab width of 540 and a 20 dp line of 60
        // px, so the margin is (540 - 60) / 2 = 240 px.
        layoutParams.setMargins((mRadioButtonWidth - OtherUtils.dpToPx(20)) / 2, 0, 0, 0);
        mLine.setLayoutParams(layoutParams);
    }

    private void initViewPager(){
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new RoomRateTodayFragment());
        fragmentList.add(new RoomRateTomorrowFragment());

        IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragmentList);
        mViewPager.setAdapter(adapter);
        // With two pages the limit is 1, so both fragments stay alive and neither is rebuilt on a
        // swipe.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (mRadioButtonWidth != -1) {
                    // The shift equals width times (position + offset). Halfway from page 0 to
                    // page 1 with a width of 540 gives 270 px, added to the starting margin.
                    mLine.setTranslationX(mRadioButtonWidth * i + mRadioButtonWidth * v);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 checks the today button; any other index checks the tomorrow button.
                if (i == 0) {
                    mRateToday.setChecked(true);
                } else {
                    mRateTomorrow.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backBtn:{
                finish();
            }
                break;
            case R.id.rate_today:{
                mViewPager.setCurrentItem(0);
            }
            break;
            case R.id.rate_tomorrow:{
                mViewPager.setCurrentItem(1);
            }
            break;
            case R.id.rightBtn:{
                // Uses the intro of the current page, which is still null if that page has not
                // called setRule.
                new RankRuleDialog(this, mViewPager.getCurrentItem() == 0 ? mTodayIntro : mTomorrowIntro, "规则").show();
            }
            break;
            case R.id.tv_enter_room:{
                // The voice room starts only when checkPushVoicePermissions returns true.
                if (RoomController.checkPushVoicePermissions(this)) {
                    RoomController.getInstance().startVoiceRoom(this);
                }
            }
            break;
            case R.id.tv_go_invite:{
                Intent intent = new Intent(this, InviteActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * The button's visibility follows the last call from either page. An empty intro from one page
     * hides it even when the other page has stored text.
     */
    public void setRule(int position, String intro) {
        tv_rule.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
        if (position == 0) {
            mTodayIntro = intro;
        } else {
            mTomorrowIntro = intro;
        }
    }
}
