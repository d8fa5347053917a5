/*
 * Points statistics screen: a ViewPager holds two IntegralCountFragment pages, built for "day" and
 * "month", and is tied to an XiaMiTabLayout with matching titles. The title bar's right button and
 * bottom line are hidden, and back finishes the activity.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.IntegralCountFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class IntegralCountActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_count);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("积分统计");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.integral_viewpager);
        XiaMiTabLayout mTabLayout = (XiaMiTabLayout) findViewById(R.id.integral_tab);
        // Fragments and titles are added in the same order, so index 0 is the daily page and its
        // tab and index 1 is the monthly one. The two lists must stay aligned.
        IndexFragmentStatePagerAdapter mFragmentStatePagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(IntegralCountFragment.getInstance("day"));
        mFragmentList.add(IntegralCountFragment.getInstance("month"));
        ArrayList<String> mTitleList = new ArrayList<>();
        mTitleList.add("日赚");
        mTitleList.add("月赚");
        mFragmentStatePagerAdapter.setTitles(mTitleList);
        mFragmentStatePagerAdapter.setFragments(mFragmentList);
        mViewPager.setAdapter(mFragmentStatePagerAdapter);
        mTabLayout.setDataList(mTitleList);
        mTabLayout.setupWithViewPager(mViewPager);
        // An offscreen limit of 1 keeps the single neighbour page alive, so with two pages both
        // fragments stay created while the user switches tabs.
        mViewPager.setOffscreenPageLimit(1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
