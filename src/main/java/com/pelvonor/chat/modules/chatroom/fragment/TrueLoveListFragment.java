/*
 * Hosts the active and the full list pages in a ViewPager under two text tabs and keeps the tab
 * styling in step with the selected page. onCreateView builds the view and the pager once, then
 * reuses them on later calls. Swiping restyles the tabs through the page-change listener. Tapping
 * a tab switches the page, restyles the tabs and asks that page's fragment to reload.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.BaseLazyFragmentForDialog;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class TrueLoveListFragment extends BaseFragment implements View.OnClickListener {

    private TextView textLeft;
    private TextView textRight;
    private ViewPager mIndexVp;

    private IndexFragmentStatePagerAdapter mIndexAdapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so initView, and with it the pager and its two child fragments, runs
        // only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_true_love_list, null);
            initView();
        }

        // A reused view may still be attached to the container from an earlier call. A view can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        textLeft = rootView.findViewById(R.id.text_left);
        textRight = rootView.findViewById(R.id.text_right);
        mIndexVp = rootView.findViewById(R.id.vp_index);
        initPager();
    }

    private void initPager() {
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        mIndexAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        ArrayList<String> stringList = new ArrayList<String>();
        list.add(new SeeActiveTrueLoveListFragment());
        list.add(new SeeAllTrueLoveListFragment());
        stringList.add("活跃列表");
        stringList.add("全部列表");
        mIndexAdapter.setTitles(stringList);
        mIndexAdapter.setFragments(list);
        mIndexVp.setAdapter(mIndexAdapter);
        // With two pages the limit is 1, so the page next to the current one stays created and
        // both list fragments stay alive.
        mIndexVp.setOffscreenPageLimit(list.size() - 1);
        mIndexVp.setCurrentItem(0);
        textLeft.setOnClickListener(TrueLoveListFragment.this);
        textRight.setOnClickListener(TrueLoveListFragment.this);
        mIndexVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 0 styles the left tab, and any other index styles the right tab, which
                // covers both pages.
                if (i == 0) {
                    choseLeft();
                } else {
                    choseRight();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left:
                // choseLeft is called directly because setCurrentItem on the page already shown
                // does not fire onPageSelected. The refresh runs even when the page does not
                // change.
                choseLeft();
                mIndexVp.setCurrentItem(0);
                ((BaseLazyFragmentForDialog)mIndexAdapter.getItem(0)).onFragmentRefresh();
                break;
            case R.id.text_right:
                // This branch switches the page before styling, while the left branch styles
                // first. Both end with the right tab selected.
                mIndexVp.setCurrentItem(1);
                choseRight();
                ((BaseLazyFragmentForDialog)mIndexAdapter.getItem(1)).onFragmentRefresh();
                break;
        }
    }

    /**
     * The selected tab gets white text and its "choose" shape, and the other tab gets mainColor
     * text and its "normal" shape. choseRight is the mirror of this.
     */
    private void choseLeft() {
        textLeft.setTextColor(getResources().getColor(R.color.white));
        textLeft.setBackgroundResource(R.drawable.shape_left_choose);
        textRight.setTextColor(getResources().getColor(R.color.mainColor));
        textRight.setBackgroundResource(R.drawable.shape_right_normal);
    }

    private void choseRight() {
        textRight.setTextColor(getResources().getColor(R.color.white));
        textRight.setBackgroundResource(R.drawable.shape_right_choose);
        textLeft.setTextColor(getResources().getColor(R.color.mainColor));
        textLeft.setBackgroundResource(R.drawable.shape_left_normal);
    }
}
