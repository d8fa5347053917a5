/*
 * Hosts the room's message area as swipeable pages: messages, favourites and, when allowed, a
 * third true-love page. The radio buttons and the ViewPager are kept in step by setTitleStatus,
 * called on swipes and on button taps. The fragment also passes refresh and load-finished signals
 * on to its child pages, and hides the room message view when the root is tapped. The message list
 * view is found through RoomController, which picks the voice or live presenter.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomCommunicateFragment extends BaseFragment implements View.OnClickListener {

    private RoomMessageFragment mRoomMessageFragment;
    private RoomFavFragment mRoomFavFragment;
    private RoomTrueLoveFragment mRoomTrueLoveFragment;

    private ViewPager mViewpager;
    private RadioButton mChat;
    private RadioButton mFav;
    private RadioButton mTrueLove;
    private TextView mUnread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, R.layout.fragment_communicate);
    }

    @Override
    protected void initView2() {
        super.initView2();

        mViewpager = (ViewPager) findViewById(R.id.fragment_viewpager);
        mChat = (RadioButton) findViewById(R.id.fragment_chat);
        mFav = (RadioButton) findViewById(R.id.fragment_fav);
        mTrueLove = (RadioButton) findViewById(R.id.fragment_true_love);
        mUnread = (TextView) findViewById(R.id.fragment_ignore_unread);

        // The order of adding fixes the page indices 0, 1 and 2 that onClick and setTitleStatus
        // rely on.
        List<Fragment> list = new ArrayList<>();
        mRoomMessageFragment = new RoomMessageFragment();
        mRoomFavFragment = new RoomFavFragment();
        list.add(mRoomMessageFragment);
        list.add(mRoomFavFragment);
        // The third page is added only for the anchor, when room_show_club is "1" and club data
        // exists with state "1". Its button is shown only in that case.
        if (RoomController.getInstance().isAnchor() && "1".equals(getRoomStateInfo().getRoom_show_club())
                && getRoomStateInfo().getClub_data() != null && "1".equals(getRoomStateInfo().getClub_data().getState())){
            mRoomTrueLoveFragment = new RoomTrueLoveFragment();
            list.add(mRoomTrueLoveFragment);
            mTrueLove.setVisibility(View.VISIBLE);
        }
        // The child fragment manager keeps the pages nested under this fragment.
        IndexFragmentStatePagerAdapter indexFragmentStatePagerAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        indexFragmentStatePagerAdapter.setFragments(list);
        mViewpager.setAdapter(indexFragmentStatePagerAdapter);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the checked button and the unread control the same way a tap
                // does.
                setTitleStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.fragment_root).setOnClickListener(this);
        findViewById(R.id.fragment_ignore_unread).setOnClickListener(this);
        mChat.setOnClickListener(this);
        mFav.setOnClickListener(this);
        mTrueLove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_chat:
                // setTitleStatus is called directly because ViewPager does not fire onPageSelected
                // when the requested page is already current.
                setTitleStatus(0);
                mViewpager.setCurrentItem(0);
                break;
            case R.id.fragment_fav:
                setTitleStatus(1);
                mViewpager.setCurrentItem(1);
                break;
            case R.id.fragment_true_love:
                setTitleStatus(2);
                mViewpager.setCurrentItem(2);
                break;
            case R.id.fragment_ignore_unread:
                // Marking everything read goes only to the message page, which matches the unread
                // control being visible only on page 0.
                if (mRoomMessageFragment != null)mRoomMessageFragment.sendReadAllMessageReceive();
                break;
            case R.id.fragment_root:
                RoomMessageList roomMessageList = getRoomMessageList();
                if (roomMessageList != null)roomMessageList.hideRoomMessageView();
                break;
        }
    }

    /**
     * Exactly one button is checked for positions 0 to 2. The unread control shows only on page 0,
     * e.g. position 1 hides it and checks mFav.
     */
    private void setTitleStatus(int position) {
        mUnread.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        mChat.setChecked(position == 0);
        mFav.setChecked(position == 1);
        mTrueLove.setChecked(position == 2);
    }

    public RoomMessageList getRoomMessageList(){
        // Any exception along the controller, helper, presenter and widgets chain yields null, and
        // the root click handler checks for null before hiding.
        try {
            if (RoomController.getInstance().isVoice()){
                return RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList();
            }else {
                return RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
            }
        }catch (Exception e){
            return  null;
        }
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public void refreshData(){
        // The message page gets refreshData, while the other pages reload through lazyLoad. The
        // true-love page is skipped when it was never created.
        if (mRoomMessageFragment != null)mRoomMessageFragment.refreshData();
        if (mRoomFavFragment != null)mRoomFavFragment.lazyLoad();
        if (mRoomTrueLoveFragment != null)mRoomTrueLoveFragment.lazyLoad();
    }

    public void loadFinish() {
        if (mRoomMessageFragment != null)mRoomMessageFragment.loadFinish();
    }
}
