package com.pelvonor.chat.modules.me.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.me.VideoSetCoverBigImgFragment;

import java.util.List;

public class BigImgVpagerAdp extends FragmentStatePagerAdapter {

    private List<Image> imgList;
    public BigImgVpagerAdp(FragmentManager fm,List<Image> _imgList) {
        super(fm);
        imgList = _imgList;
    }

    @Override
    public int getCount() {
        return imgList == null ? 0 : imgList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return VideoSetCoverBigImgFragment.newInstance("file://"+imgList.get(position).getFilename());
    }


    /**
     * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged. imgList is held by
     * reference, so changes the caller makes show up after a notify.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
