/*
 * Pages through a list of image strings, building a new PhotoViewFragment from each position's
 * string. The list is kept by reference, and a null list yields zero pages.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.modules.me.PhotoViewFragment;

import java.util.ArrayList;

/**
 * 图片查看pager的adapter
 */
public class PhotoViewerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mDatas;

    public PhotoViewerAdapter(FragmentManager fm, ArrayList<String> data) {
        super(fm);
        this.mDatas = data;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(mDatas.get(position));
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

}
