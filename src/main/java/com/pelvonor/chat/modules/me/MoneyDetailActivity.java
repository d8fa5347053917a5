/*
 * Wallet spending detail screen: it hides the status bar, moves the title bar below it, and pages
 * between all, pay and earn detail fragments in a ViewPager tied to an XiaMiTabLayout. The
 * statistics button opens IntegralCountActivity, and the back icon finishes the activity.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.DetailMoneyAllFragment;
import com.pelvonor.chat.modules.me.fragment.DetailMoneyEarnFragment;
import com.pelvonor.chat.modules.me.fragment.DetailMoneyPayFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包 花销明细
 * */
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private XiaMiTabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        hideStatusBar();
        initView();
    }

    private void initView() {
        View mTitleView =  findViewById(R.id.title_bar);
        // On KitKat and later the title bar gets a top margin equal to the status bar height, so
        // its content starts below the status bar area. The cast requires the title bar's parent
        // to be a LinearLayout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();
            mParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            mTitleView.setLayoutParams(mParams);
        }

        mViewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        mTabLayout = (XiaMiTabLayout) findViewById(R.id.detail_tab);
        IndexFragmentStatePagerAdapter mFragmentStatePagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        // Pages and tab titles are added in matching order: all, pay, earn. The tab text comes
        // from string resources.
        List<Fragment> mFragmentList = new ArrayList<>();
        mFragmentList.add(new DetailMoneyAllFragment());
        mFragmentList.add(new DetailMoneyPayFragment());
        mFragmentList.add(new DetailMoneyEarnFragment());
        ArrayList<String> mTitleList = new ArrayList<String>();
        mTitleList.add(getResources().getString(R.string.detail_all));
        mTitleList.add(getResources().getString(R.string.detail_pay));
        mTitleList.add(getResources().getString(R.string.detail_earn));
        mFragmentStatePagerAdapter.setTitles(mTitleList);
        mFragmentStatePagerAdapter.setFragments(mFragmentList);
        mViewPager.setAdapter(mFragmentStatePagerAdapter);
        mTabLayout.setDataList(mTitleList);
        mTabLayout.setupWithViewPager(mViewPager);
        // With three pages and a limit of 1, only the current page and its neighbours are kept.
        // The middle tab keeps all three, while the first tab leaves the earn page outside the
        // limit.
        mViewPager.setOffscreenPageLimit(1);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.money_statistic).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.money_statistic:
                // Opens points statistics as a plain start and does not wait for a result.
                startActivity(new Intent(this, IntegralCountActivity.class));
                break;
        }
    }

}
