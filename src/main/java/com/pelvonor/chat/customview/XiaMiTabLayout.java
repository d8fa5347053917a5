/*
 * Keeps a private copy of the titles and writes them onto the tabs whenever the list is set. It
 * does so again after setupWithViewPager, which repopulates tabs from the adapter. The two calls
 * work in either order.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * TabLayout whose tab titles come from setDataList rather than from the pager's adapter.
 */
public class XiaMiTabLayout extends TabLayout {
    private final List<String> dataList = new ArrayList<>();

    public XiaMiTabLayout(Context context) {
        super(context);
    }

    public XiaMiTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XiaMiTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDataList(List<String> titles) {
        // Copied so later changes to the caller's list do not reach the tabs.
        dataList.clear();
        if (titles != null) {
            dataList.addAll(titles);
        }
        applyTitles();
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        applyTitles();
    }

    private void applyTitles() {
        // With no tabs yet, for example before any pager is attached, one tab is created per
        // title.
        if (getTabCount() == 0) {
            for (String title : dataList) {
                addTab(newTab().setText(title));
            }
            return;
        }
        // Existing tabs are renamed by index and extras on either side are left alone. With 3 tabs
        // and 2 titles, the third tab keeps its adapter title.
        for (int i = 0; i < getTabCount() && i < dataList.size(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.setText(dataList.get(i));
            }
        }
    }
}
