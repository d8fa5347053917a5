/*
 * Shows two rate pages, today and tomorrow, in a ViewPager under two radio buttons with a sliding
 * underline. initView wires the click targets and then runs initLine and initViewPager. initLine
 * makes each tab half the screen wide and centres the underline under the first tab. The pager's
 * scroll callback then slides the underline, and its selection callback checks the matching
 * button. Two more buttons open the invite screen or close a parent RoomTaskFragmentDialog.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.me.fragment.RateTodayFragment;
import com.pelvonor.chat.modules.me.fragment.RateTomorrowFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomRateFragment extends BaseLazyFragment implements View.OnClickListener {

    private RadioButton mRateToday;
    private RadioButton mRateTomorrow;
    private ViewPager mViewPager;
    private View mLine;
    /**
     * -1 means no width has been set yet; the scroll callback does not move the line until
     * initLine replaces it.
     */
    private int mRadioButtonWidth = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_room_rate, inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.tv_start_live_continue).setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_invite).setOnClickListener(this);
        mViewPager = (ViewPager) rootView.findViewById(R.id.rate_fragment_viewpager);
        mRateToday = (RadioButton) rootView.findViewById(R.id.rate_today);
        mRateTomorrow = (RadioButton) rootView.findViewById(R.id.rate_tomorrow);
        mLine = rootView.findViewById(R.id.top_line);
        mRateToday.setOnClickListener(this);
        mRateTomorrow.setOnClickListener(this);
        // initLine must run before initViewPager so that the tab width is known when scroll
        // callbacks start arriving.
        initLine();
        initViewPager();
    }

    private void initLine() {
        int width = OtherUtils.getScreenWidth(getActivity());
        mRadioButtonWidth = width / 2;
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
        // Example: on a 1080 px screen each tab is 540 px. If 20 dp is 60 px, the margin is (540 -
        // 60) / 2 = 240, which centres a 20 dp wide line under the first tab.
        int marginLeft2 = (mRadioButtonWidth - OtherUtils.dpToPx(20)) / 2;
        layoutParams2.setMargins(marginLeft2, 0, 0, 0);
        mLine.setLayoutParams(layoutParams2);
    }

    private void initViewPager() {
        List<Fragment> list = new ArrayList<>();
        list.add(new RateTodayFragment());
        list.add(new RateTomorrowFragment());
        IndexFragmentStatePagerAdapter indexFragmentStatePagerAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        indexFragmentStatePagerAdapter.setFragments(list);
        mViewPager.setAdapter(indexFragmentStatePagerAdapter);
        // With two pages the limit is 1, so both pages stay built.
        mViewPager.setOffscreenPageLimit(list.size() - 1);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mRadioButtonWidth != -1) {
                    // The shift is tab width × (position + offset). Halfway from page 0 to page 1
                    // with 540 px tabs, that is 540 × 0 + 540 × 0.5 = 270 px.
                    mLine.setTranslationX(mRadioButtonWidth * position + mRadioButtonWidth * positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 checks the tomorrow button; there are only two pages here.
                if (position == 0) {
                    mRateToday.setChecked(true);
                } else {
                    mRateTomorrow.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_today:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rate_tomorrow:
                mViewPager.setCurrentItem(1);
                break;

            case R.id.tv_go_invite:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.tv_start_live_continue: {
                // Closes the parent only when it is a RoomTaskFragmentDialog; with any other
                // parent, or none, the tap does nothing.
                if (getParentFragment() instanceof RoomTaskFragmentDialog) {
                    ((RoomTaskFragmentDialog) getParentFragment()).dismiss();
                }
            }
            break;
        }
    }
}
