/*
 * Rate screen with two pages, today and tomorrow, kept in sync with a pair of radio buttons and a
 * thin underline that slides under the active tab as the pager scrolls. Each page's fragment
 * reports its rule text through setRule, and the rule button shows the text of the page currently
 * displayed. Further buttons open the invite screen or start a live room after a permission check.
 * onCreate runs initView first, because initLine and initViewPager use the views it finds.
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
import com.pelvonor.chat.modules.me.fragment.RateTodayFragment;
import com.pelvonor.chat.modules.me.fragment.RateTomorrowFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RateActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private RadioButton mRateToday;
    private RadioButton mRateTomorrow;
    private View mLine;

    private String mTodayIntro;
    private String mTomorrowIntro;
    private TextView tv_rule;

    /**
     * -1 means the tab width is not yet known; the scroll listener moves the line only once
     * initLine has set it.
     */
    private int mRadioButtonWidth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        initView();
        initLine();
        initViewPager();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.tv_start_live).setOnClickListener(this);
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

    /**
     * 横线
     */
    private void initLine() {
        // Each tab takes half the screen, e.g. 540 px on a 1080 px wide screen.
        mRadioButtonWidth = OtherUtils.getScreenWidth(this) / 2;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mLine.getLayoutParams();
        // The left margin centers a 20 dp span inside the first tab: with 540 px tabs and 20 dp =
        // 60 px, the margin is (540 - 60) / 2 = 240 px.
        layoutParams.setMargins((mRadioButtonWidth - OtherUtils.dpToPx(20)) / 2, 0, 0, 0);
        mLine.setLayoutParams(layoutParams);
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RateTodayFragment());
        fragments.add(new RateTomorrowFragment());

        IndexFragmentStatePagerAdapter indexPageFragmentPagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        indexPageFragmentPagerAdapter.setFragments(fragments);

        mViewPager.setAdapter(indexPageFragmentPagerAdapter);
        // With two pages the limit is 1, so both fragments stay alive and both can report their
        // rules.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mRadioButtonWidth != -1) {
                    // The offset equals tab width times (position + offset): halfway from page 0
                    // to page 1 with 540 px tabs gives 270 px, and page 1 at rest gives 540 px.
                    mLine.setTranslationX(mRadioButtonWidth * position + mRadioButtonWidth * positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep the radio buttons matched to the page; taps on the buttons drive the
                // pager the other way through onClick.
                if (position == 0) {
                    mRateToday.setChecked(true);
                } else {
                    mRateTomorrow.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rightBtn:
                // The intro stays null if that page's fragment has not yet called setRule.
                String intro;
                if (mViewPager.getCurrentItem() == 0) {
                    intro = mTodayIntro;
                } else {
                    intro = mTomorrowIntro;
                }
                new RankRuleDialog(this, intro, "规则").show();
                break;
            case R.id.rate_today:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rate_tomorrow:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_go_invite:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.tv_start_live:
                // A live room starts only when the permission check returns true; otherwise the
                // tap does nothing further here.
                boolean hasPermission = RoomController.checkPushVoicePermissions(this);
                if (hasPermission) {
                    /**开启一个直播房间*/
                    RoomController.getInstance().startLiveRoom(this);
                }
                break;
        }
    }

    /**
     * Type 0 stores today's rule and any other type stores tomorrow's, but visibility follows the
     * latest call of either type: if today sets text and tomorrow then passes an empty string, the
     * button is hidden even on the today page.
     */
    public void setRule(int type, String intro) {
        if (TextUtils.isEmpty(intro)) {
            tv_rule.setVisibility(View.GONE);
        } else {
            tv_rule.setVisibility(View.VISIBLE);
        }
        if (type == 0) {
            mTodayIntro = intro;
        } else {
            mTomorrowIntro = intro;
        }
    }

}
