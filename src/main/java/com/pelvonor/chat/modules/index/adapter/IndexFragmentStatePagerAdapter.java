/*
 * Pages through a fragment list supplied by the caller, reporting 0 pages until setFragments is
 * called. Titles fall back to "标题" plus the 1-based position, so position 0 reads "标题1". Setters
 * do not notify the pager, so lists must be set before the adapter is attached.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class IndexFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;

    public IndexFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitles(List<String> titles) {
        mTitles = titles;
    }

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // If no list is set, getCount returns 0, so the pager never asks for an item and the null
        // branch is not reached.
        return mFragments == null ? null : mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles == null ? "标题" + (position + 1) : mTitles.get(position);
    }
}
