/*
 * Overlay panel that InviteActivity places in its dialog container. It inflates its layout once
 * and returns that same view on later onCreateView calls. Pages come from a tabbed ViewPager whose
 * adapter runs on the child fragment manager. setType chooses the starting page: before the view
 * exists the index is stored, and afterwards it is applied directly. Tapping the background or the
 * close button asks the hosting InviteActivity to hide the panel.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fy.tablayout.SlidingTabLayout;
import com.fy.tablayout.listener.OnTabSelectListener;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class InviteDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached inflated view, reused across onCreateView calls so the pager and its pages are built
     * only once.
     */
    private View rootView;
    private View mRoot;
    private View mBtnClose;
    private SlidingTabLayout mTab;
    private ViewPager mVp;
    private InviteDetailFragmentPagerAdapter mInviteDetailAdapter;
    /**
     * Page index requested through setType. It defaults to 0 and is applied in initPager.
     */
    private int mCurItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflated without a parent, so the root element's layout_ attributes are not applied.
            rootView = inflater.inflate(R.layout.fragment_invite_detail, null);
            initView();
        }

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        mRoot = rootView.findViewById(R.id.root);
        mBtnClose = rootView.findViewById(R.id.btn_close);
        mTab = (SlidingTabLayout) rootView.findViewById(R.id.tab);
        mVp = (ViewPager) rootView.findViewById(R.id.vp);

        initListener();
        initPager();
    }

    private void initListener() {
        mRoot.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    private void initPager() {
        // The child fragment manager ties the pages to this fragment rather than to the activity.
        mInviteDetailAdapter = new InviteDetailFragmentPagerAdapter(getChildFragmentManager());

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new InviteUserFragment());

        List<String> titles = new ArrayList<>();
        // The title means "my disciples". Titles are indexed by position, so this list must match
        // the fragment list in length and order.
        titles.add("我的徒弟");

        mInviteDetailAdapter.setTitles(titles);
        mInviteDetailAdapter.setFragments(fragmentList);
        mVp.setAdapter(mInviteDetailAdapter);
        mTab.setViewPager(mVp);

        // The pager clamps the index to the last page. With the single page here, setType(1) lands
        // on page 0.
        mVp.setCurrentItem(mCurItem);

        mTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {
                // The cast requires every page to be a BaseLazyFragment. Reselecting a tab asks
                // that page to refresh.
                BaseLazyFragment item = (BaseLazyFragment) mInviteDetailAdapter.getItem(position);
                item.onFragmentRefresh();
            }
        });
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setType(int type) {

        mCurItem = type;

        // Before onCreateView the pager is null, so the index is only stored and initPager applies
        // it later.
        if (mVp != null) {
            mVp.setCurrentItem(mCurItem);
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_close:
                close();
                break;
            // Clicks on the root view close the panel the same way as the close button.
            case R.id.root:
                close();
                break;
        }

    }

    private void close() {

        // The panel closes only when it is hosted by InviteActivity. Under any other activity the
        // click does nothing.
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).hideDetailFragment();
        }

    }

    public class InviteDetailFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;
        private List<String> mTitles;

        public InviteDetailFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setTitles(List<String> titles) {
            this.mTitles = titles;
        }

        public void setFragments(List<Fragment> fragments) {
            this.mFragments = fragments;
        }


        @Override
        public int getCount() {

            // Reports zero pages until setFragments has been called.
            return mFragments == null ? 0 : mFragments.size();

        }

        @Override
        public Fragment getItem(int position) {

            return mFragments == null ? null : mFragments.get(position);

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Without titles, it falls back to "title" plus the 1-based position, so position 0
            // gives "标题1".
            return mTitles == null ? "标题" + (position + 1) : mTitles.get(position);

        }

    }
}
