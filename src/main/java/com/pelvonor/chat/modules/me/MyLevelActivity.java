/*
 * Level screen with a wealth page and a live level page in a ViewPager, driven by two radio
 * buttons with an indicator line under them. initLine must run before initViewPager because it
 * computes the half screen width that the page listener uses to slide the line. Tapping a button
 * selects the matching page, and selecting a page checks the matching button.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.MyLiveLevelFragment;
import com.pelvonor.chat.modules.me.fragment.MyWealthLevelFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class MyLevelActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private RadioButton mWealth, mCharm;
    private View mLine;
    /**
     * Half the screen width in pixels once initLine has run. The value -1 means not measured yet
     * and stops the scroll listener from moving the line.
     */
    private int mRadioButtonWidth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_level);
        initTitle();
        findView();
        initLine();
        initViewPager();
    }

    private void initTitle() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("我的等级");
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    private void findView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_my_level);
        mWealth = (RadioButton) findViewById(R.id.me_wealth_level);
        mCharm = (RadioButton) findViewById(R.id.me_charm_level);
        mLine = findViewById(R.id.top_line);
        mWealth.setOnClickListener(this);
        mCharm.setOnClickListener(this);
    }

    private void initLine() {
        int mScreenWidth = OtherUtils.getScreenWidth(this);
        mRadioButtonWidth = mScreenWidth / 2;
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mLine.getLayoutParams();
        // The left margin centres a 20 dp wide line under the first half. Example: on a 1080 px
        // screen the half is 540, and if dpToPx(20) gives 60 px the margin is (540 - 60) / 2 = 240
        // px.
        mParams.setMargins((mRadioButtonWidth - OtherUtils.dpToPx(20)) / 2, 0, 0, 0);
        mLine.setLayoutParams(mParams);
    }

    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new MyWealthLevelFragment());
        fragmentList.add(new MyLiveLevelFragment());
        IndexFragmentStatePagerAdapter mViewpagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        mViewpagerAdapter.setFragments(fragmentList);
        mViewPager.setAdapter(mViewpagerAdapter);
        // The limit is size - 1, here 1, so both pages stay created.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (mRadioButtonWidth != -1) {
                    mLine.setTranslationX((mRadioButtonWidth * i) + (mRadioButtonWidth * v));
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Only two pages exist, so any index other than 0 checks the charm button.
                if (i == 0) {
                    mWealth.setChecked(true);
                } else {
                    mCharm.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_wealth_level:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.me_charm_level:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
