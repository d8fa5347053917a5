/*
 * Hosts the invite rankings as two tabbed pages in a ViewPager, built once when the view is first
 * inflated and reused afterwards. mCurItem tracks the page on screen: setType sets it from outside
 * and moves the pager once the pager exists, and page swipes update it. Rule text arrives through
 * setTv_rule and is kept only for the page on screen. The rule button and the close and background
 * clicks are handed to the hosting InviteActivity.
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

// 邀请排行页
public class InviteRankFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private View mRoot;
    private View mBtnClose;
    private View mBtnRuleDetail;
    private SlidingTabLayout mTab;
    private ViewPager mVp;
    private int mCurItem; // 页面位置 0 桃李榜 1 日榜
    private InviteDetailFragmentPagerAdapter mInviteDetailAdapter;
    /**
     * Rule text for the current page, set by setTv_rule and passed to the rule dialog on click;
     * null until set.
     */
    private String mRuleContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and the pager are set up only on the first inflation; later calls return the
        // cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_rank, null);
            initView();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mRoot = rootView.findViewById(R.id.root);
        mBtnClose = rootView.findViewById(R.id.btn_close);
        mBtnRuleDetail = rootView.findViewById(R.id.btn_rule_detail);
        mTab = rootView.findViewById(R.id.tab);
        mVp = rootView.findViewById(R.id.vp);

        initListener();
        initPager();
    }

    private void initListener() {
        // A click on the root background closes the ranking, just like the close button.
        mRoot.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnRuleDetail.setOnClickListener(this);
    }

    private void initPager() {
        // The child fragment manager keeps the page fragments nested in this fragment. Titles and
        // fragments are matched by index, so both lists must keep the same order and length.
        mInviteDetailAdapter = new InviteDetailFragmentPagerAdapter(getChildFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new InviteTeacherRankFragment());
        fragments.add(new InviteDayRankFragment());
        List<String> titles = new ArrayList<>();
        titles.add("桃李榜");
        titles.add("日榜");

        mInviteDetailAdapter.setTitles(titles);
        mInviteDetailAdapter.setFragments(fragments);
        mVp.setAdapter(mInviteDetailAdapter);
        mTab.setViewPager(mVp);
        // Applies any page chosen by setType before the pager existed.
        mVp.setCurrentItem(mCurItem);
        mTab.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab asks that page to reload; the cast requires every
                // page fragment to be a BaseLazyFragment.
                BaseLazyFragment itemFrament = (BaseLazyFragment) mInviteDetailAdapter.getItem(position);
                itemFrament.onFragmentRefresh();
            }
        });
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurItem in step with swipes, so setTv_rule compares against the page
                // actually shown.
                mCurItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setType(int type) {
        mCurItem = type;
        // Before the view is built, only the field changes; initPager applies it later.
        if (mVp != null) {
            mVp.setCurrentItem(mCurItem);
        }
    }

    public void setTv_rule(int visible, String ruleContent, int curItem) {
        // Updates from a page that is not on screen are dropped: with mCurItem 0, a call with
        // curItem 1 changes neither the button nor the stored rule text.
        if (mCurItem != curItem) {
            return;
        }
        if (mBtnRuleDetail != null) {
            mBtnRuleDetail.setVisibility(visible);
        }
        mRuleContent = ruleContent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
            case R.id.btn_close:
                close();
                break;
            case R.id.btn_rule_detail:
                showRuleContent(mRuleContent);
                break;
        }
    }

    private void close() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).hideRankFragment();
        }
    }

    private void showRuleContent(String ruleContent) {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRuleDetailDialog(ruleContent);
        }
    }

    /**
     * Serves the fixed fragment list by position; with no list set it reports zero pages.
     */
    public class InviteDetailFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;// Fragment集合
        private List<String> mTitles;

        public void setTitles(List<String> titles) {
            this.mTitles = titles;
        }

        public void setFragments(List<Fragment> fragments) {
            this.mFragments = fragments;
        }

        public InviteDetailFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments == null ? null : mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to a generated title when no titles were set; for example, position 0
            // gives 标题1.
            return mTitles == null ? "标题" + (position + 1) : mTitles.get(position);
        }
    }

}
