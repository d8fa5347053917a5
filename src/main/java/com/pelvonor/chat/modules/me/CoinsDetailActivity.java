/*
 * Shows coin transaction details in three swipeable pages (all, spent, earned) tied to a tab bar,
 * with a back button and a recharge button. The intent extra "flow" picks the start page, and the
 * title bar is pushed below the status bar because hideStatusBar is called before the views are
 * set up.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.DetailCoinsAllFragment;
import com.pelvonor.chat.modules.me.fragment.DetailCoinsEarnFragment;
import com.pelvonor.chat.modules.me.fragment.DetailCoinsPayFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class CoinsDetailActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;

    private XiaMiTabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        hideStatusBar();
        initView();
    }

    private void initView() {
        View titleBar = findViewById(R.id.title_bar);
        // From KitKat on, the top margin equals the status bar height so the title bar is not
        // drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(CoinsDetailActivity.this), 0, 0);
            titleBar.setLayoutParams(layoutParams);
        }
        mViewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        mTabLayout = (XiaMiTabLayout) findViewById(R.id.detail_tab);

        // Fragments and titles are added in the same order, so each tab label matches the page at
        // its index.
        IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new DetailCoinsAllFragment());
        fragments.add(new DetailCoinsPayFragment());
        fragments.add(new DetailCoinsEarnFragment());
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.detail_all));
        titles.add(getResources().getString(R.string.detail_pay));
        titles.add(getResources().getString(R.string.detail_earn));
        adapter.setTitles(titles);
        adapter.setFragments(fragments);

        mViewPager.setAdapter(adapter);
        mTabLayout.setDataList(titles);
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps one page on each side alive, so the spent page stays loaded while viewing all or
        // earned.
        mViewPager.setOffscreenPageLimit(1);
        String flow = getIntent().getStringExtra("flow");
        // "in" in any letter case opens page 2, the earned list; a missing or other value opens
        // page 0, all entries.
        mViewPager.setCurrentItem((flow != null && flow.equalsIgnoreCase("in")) ? 2 : 0);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.recharge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.recharge:
                Intent intent = new Intent(CoinsDetailActivity.this, RechargeActivity.class);
                // Tells RechargeActivity it was opened from coin details, along with a type value
                // of 2.
                intent.putExtra("from", CreateInType.COINS_DETAIL.getValue());
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }

}
