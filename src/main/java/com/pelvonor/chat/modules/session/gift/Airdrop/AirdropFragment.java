/*
 * Shows a paged grid of airdrop gifts inside a GiftPickerDialogFragment parent, lets the user pick
 * one gift and a quantity, and sends it through the parent's GiftPickerView. When the fragment is
 * visible, lazyLoad and onStart call show, which pulls the parent's airdrop list into
 * showGiftGridView. That method builds one RecyclerView grid per page of eight and keeps them in
 * mViewList, which the inner pager adapter serves. mDefaultSelected is the flat index of the
 * chosen gift, shared by item clicks, page reset, intro text and sending. Sending a combo gift
 * starts a Handler countdown that swaps the send button for a count button until the count reaches
 * zero.
 */
package com.pelvonor.chat.modules.session.gift.Airdrop;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.GiftSelectedListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener of both the send button and the countdown button, and passed as
 * this to each AirdropAdapter, which is how onGiftSelected can reach it.
 */
public class AirdropFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {
    /**
     * With the 4-column grid below, a full page is two rows; a gift's flat index is page * 8 +
     * position within the page.
     */
    public static final int GIFT_PER_PAGE = 8;       // ViewPager中一页礼物的数量
    /**
     * Ten steps of COUNT_DOWN_DURATION make the combo window about 4 seconds long.
     */
    private static final int COUNT_DOWN_NUM = 10;     // 连击条件倒数的时间
    private static final int COUNT_DOWN_DURATION = 400; // 变换一次倒数的时间
    private RecyclerView mGiftRecycler;         // 用来放置礼物的Item的个数（如 1314, 999, 66等）
    private ViewPager mGiftViewPager;           // 用来放置礼物的ViewPager
    private GiftViewPaperAdapter mPagerAdapter; // 对应Item的个数的适配器
    private List<GiftList.AirdropBean> mGiftItemList = new ArrayList<>();      // 礼物列表 ， 用于传递礼物信息到对应的RecyclerView
    private List<Integer> mGiftNumberList = new ArrayList<>();  // 礼物个数列表 , 用于传递礼物数量到mGiftRecylcler
    private LinearLayout pageNumberLayout;                  // 用来标明礼物索引的
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private int pageCount;                            // 礼物页数
    private ConstraintLayout mGiftBottomLayout;      // 底部的发送布局
    private Button button_send;
    private TextView button_count_down;
    private GiftNumberAdapter mGiftNumberAdapter;     // Item个数的适配器
    private int mDefaultSelected = 0;           // 默认选择第一项
    private int mLastSelectedPage = 0;       // 起始页
    /**
     * Steps left in the running countdown; set by startCountDown and decremented by countRunable.
     */
    private int count;
    private Handler mHandler;
    /**
     * Each run lowers count and shows it, then posts itself again while count is still positive.
     * Starting from 10, the tenth run shows 0 and calls clearCountDown, which brings back the send
     * button.
     */
    private Runnable countRunable = new Runnable() {
        @Override
        public void run() {
            count--;

            button_count_down.setText(count+"");

            if(count > 0) {
                mHandler.postDelayed(this, COUNT_DOWN_DURATION);
            }else{
                clearCountDown();
            }
        }
    };

    /**
     * Both lazyLoad and onStart call show, but the grid is built only once because
     * showGiftGridView checks that mViewList is empty.
     */
    @Override
    protected void lazyLoad() {
        show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_box_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // The countdown runnable is posted to this Handler, so it runs on the thread that called
        // initView.
        mHandler = new Handler();
        mGiftBottomLayout = (ConstraintLayout) rootView.findViewById(R.id.gift_layout_bottom);
        button_send = (Button) rootView.findViewById(R.id.button_send_gift);
        button_count_down = (TextView) rootView.findViewById(R.id.button_count_down);
        pageNumberLayout = (LinearLayout) rootView.findViewById(R.id.layout_scr_bottom);
        mGiftRecycler = (RecyclerView) rootView.findViewById(R.id.gift_layout_recycler);
        mGiftNumberAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(linearLayoutManager);
        mGiftRecycler.setAdapter(mGiftNumberAdapter);

        mGiftViewPager = (ViewPager) rootView.findViewById(R.id.gift_viewpager);
        mPagerAdapter = new GiftViewPaperAdapter();
        button_send.setOnClickListener(this);
        button_count_down.setOnClickListener(this);

        // A page swipe only moves the indicator dots; the selected gift stays the same.
        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mGiftViewPager.setAdapter(mPagerAdapter);
        // Keeps one neighbouring page attached on each side, so the grids next to the visible page
        // are not destroyed and rebuilt on every swipe.
        mGiftViewPager.setOffscreenPageLimit(1);

    }

    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    /**
     * A null list leaves the quantities as they are, and an empty list hides the whole bottom send
     * area because there is no quantity to choose.
     */
    public void setGiftViewReset(List<Integer> send_number) {
        if (send_number != null) {
            mGiftNumberAdapter.setData(send_number);
            mGiftNumberAdapter.notifyDataSetChanged();
            mGiftBottomLayout.setVisibility(send_number.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * This is the flat index across all pages, not the position inside the current page.
     */
    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    /**
     * Does nothing unless the fragment is visible and its parent is the gift picker dialog; the
     * intro is set only when the selected gift has one.
     */
    private void show() {
        if (isVisible && getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerDialogFragment fragment = (GiftPickerDialogFragment) getParentFragment();
            showGiftGridView(fragment.getAirdropItemList());
            GiftList.AirdropBean selectedGift = getSelectedGift();
            if (selectedGift != null && selectedGift.getIntro() != null) {
                setGiftIntro(selectedGift.getIntro());
            }
        }
    }

    public void showGiftGridView(List<GiftList.AirdropBean> giftList) {
        // An empty or null list builds nothing. Once mViewList is filled, later calls with a
        // different list are ignored.
        if (giftList == null || giftList.size() == 0) {
            return;
        }
        if (mViewList.isEmpty() && getActivity() != null) {
            mGiftItemList = giftList;
            // The float division rounds up, so a partly filled last page still counts: 17 gifts
            // give ceil(17 / 8.0) = 3 pages, and the last page holds 1 gift.
            pageCount = (int) Math.ceil(mGiftItemList.size() / (GIFT_PER_PAGE * 1.0f));
            for (int i = 0; i < pageCount; i++) {
                RecyclerView gridView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view,
                        null, false);

                // Every page adapter gets the full list plus its start offset, e.g. 16 for the
                // third page.
                final AirdropAdapter pageAdapter = new AirdropAdapter(this, getActivity(), mGiftItemList, i * GIFT_PER_PAGE);
                // The page index is captured so the click handler can turn a page-local position
                // into a flat index.
                final int finalI = i;
                gridView.addOnItemTouchListener(new OnItemTouchListener(gridView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                        // For example, position 3 on page 2 gives index 19, and 19 / 8 brings back
                        // page 2. The current page's grid is refreshed, and so is the previously
                        // selected page's grid if it differs, so the old highlight is cleared.
                        mDefaultSelected = finalI * GIFT_PER_PAGE + position;
                        int curPageIndex = mDefaultSelected / GIFT_PER_PAGE;
                        RecyclerView.Adapter adapter = mViewList.get(curPageIndex).getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (mLastSelectedPage != curPageIndex) {
                            RecyclerView.Adapter lastAdapter = mViewList.get(mLastSelectedPage).getAdapter();
                            if (lastAdapter != null) {
                                lastAdapter.notifyDataSetChanged();
                            }
                            mLastSelectedPage = curPageIndex;
                        }

                        // After each selection, the quantity choices and the intro follow the new
                        // gift; an empty intro is passed on as "".
                        GiftList.AirdropBean selectedGift = getSelectedGift();
                        if (selectedGift != null) {
                            setGiftViewReset(selectedGift.getSend_number());
                            setGiftIntro(TextUtils.isEmpty(selectedGift.getIntro()) ? "" : selectedGift.getIntro());
                        }
                    }

                    @Override
                    public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
                    }
                });
                gridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                gridView.setAdapter(pageAdapter);
                mViewList.add(gridView);
            }
            // The pager is notified only after all pages exist, then jumps without animation to
            // the page that holds the current selection.
            mPagerAdapter.notifyDataSetChanged();
            resetGiftPager();

            GiftList.AirdropBean selectedGift = getSelectedGift();
            if (selectedGift != null) {
                setGiftViewReset(selectedGift.getSend_number());
            }
        }
    }

    // 获取礼物Id
    public String getSelectedGiftId() {
        // Returns null when the index is past the end of the list or the entry is null.
        if (mDefaultSelected < mGiftItemList.size()) {
            GiftList.AirdropBean data = mGiftItemList.get(mDefaultSelected);
            if (data != null) {
                return data.getId();
            }
        }
        return null;
    }

    // 获取所选择的礼物的信息
    public GiftList.AirdropBean getSelectedGift() {
        // Returns null when the list is empty or the index is past its end, for example before any
        // gifts have loaded.
        if (mGiftItemList.size() > 0 && mDefaultSelected < mGiftItemList.size()) {
            return mGiftItemList.get(mDefaultSelected);
        }
        return null;
    }

    // 重置当前Viewpager
    private void resetGiftPager() {
        // The page of the selection is found by integer division, e.g. 19 / 8 = 2.
        int curIndex = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(curIndex);
        mGiftViewPager.setCurrentItem(curIndex, false);
    }

    private void setCurGiftPage(int curIndex) {
        getSelectedGift();
        setCurPage(curIndex, pageCount);
    }

    /**
     * 设置礼物页数索引
     *
     * @param curIndex  当前所在页数
     * @param curLength 最大页数
     */
    private void setCurPage(int curIndex, int curLength) {
        // Reuses the existing indicator ImageViews, hides any beyond the page count and adds new
        // 10x4 dp views when there are too few. With 5 dots and 3 pages, dots 3 and 4 are hidden;
        // with 2 dots and 3 pages, a third dot is created.
        int childCount = pageNumberLayout.getChildCount();
        int maxIndex = Math.max(childCount, curLength);

        ImageView child;
        for (int i = 0; i < maxIndex; i++) {
            if (curLength <= childCount) {
                if (i >= curLength) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    child = (ImageView) pageNumberLayout.getChildAt(i);
                }
            } else {
                if (i < childCount) {
                    child = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    child = new ImageView(getActivity());
                    child.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(child, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }

            // Each dot takes its index as its view id, and its selected state drives the selector
            // drawable, so only dot curIndex looks active.
            child.setId(i);
            child.setSelected(curIndex == i);
            child.setVisibility(View.VISIBLE);
        }
    }

    // 设置底部提示, 会传递到GiftPickerDialogFragment的getGiftPickerView().setGiftIntro方法进行设置
    public void setGiftIntro(String intro) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerDialogFragment fragment = (GiftPickerDialogFragment) getParentFragment();
            GiftPickerView giftPickerView = fragment.getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(intro);
            }
        }
    }

    // 开启连击倒计时
    public void startCountDown(int count) {
        // Any pending tick is removed first, so a repeated tap restarts the count from the start
        // instead of running two chains at once.
        mHandler.removeCallbacks(countRunable);
        this.count = count;

        button_count_down.setVisibility(View.VISIBLE);
        button_send.setVisibility(View.INVISIBLE);

        // The starting number shows at once; the first decrement comes COUNT_DOWN_DURATION ms
        // later.
        button_count_down.setText(this.count+"");

        mHandler.postDelayed(countRunable, COUNT_DOWN_DURATION);
    }

    // 清除倒计时，还原成发送
    private void clearCountDown() {
        mHandler.removeCallbacks(countRunable);
        button_count_down.setVisibility(View.GONE);
        button_send.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // mHandler is null if initView never ran. Removing the callback stops the runnable from
        // touching views after they are destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(countRunable);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Both buttons take the same send path, so tapping the count button sends again and, for a
        // combo gift, starts the count over.
        switch (v.getId()) {
            case R.id.button_count_down:
            case R.id.button_send_gift: {
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    int giftNumber = mGiftNumberAdapter.getGiftNumber();
                    GiftPickerDialogFragment fragment = (GiftPickerDialogFragment) getParentFragment();
                    GiftPickerView giftPickerView = fragment.getGiftPickerView();
                    if (giftPickerView != null) {
                        // There are two send routes: to all selected mics, or to a single
                        // recipient. The single recipient is rejected when the static to_uid
                        // equals the current user's id. In both routes the combo countdown starts
                        // before the send call.
                        boolean allMicSelected = giftPickerView.isAllMicSelected();
                        GiftList.AirdropBean giftBean = getSelectedGift();
                        if (allMicSelected) {
                            if (giftBean != null) {
                                if (giftBean.isCombo())
                                    startCountDown(COUNT_DOWN_NUM);
                                giftPickerView.sendAllMicGift(giftNumber, getSelectedGiftId(), null);
                            } else
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                        } else {
                            if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources()
                                        .getString(R.string.send_gift_to_own_tips));
                                return;
                            }
                            if (giftBean != null) {
                                if (giftBean.isCombo()) {
                                    startCountDown(COUNT_DOWN_NUM);
                                }
                                giftPickerView.sendAirdropGift(giftNumber, getSelectedGiftId());
                            } else
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onGiftSelected(int position, String name, String price) {
        // The intro changes only when the reported position falls on the page now shown, e.g.
        // position 10 while page 1 is current.
        if (position / GIFT_PER_PAGE == mGiftViewPager.getCurrentItem()) {
            setGiftIntro(name);
        }
    }


    /*
      显示礼物的viewpager的适配器
     */
    private class GiftViewPaperAdapter extends PagerAdapter {

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which lets
         * grids built after setAdapter replace the placeholder page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Reports at least one page, so the pager has a page even before any data arrives;
            // instantiateItem returns null for that empty page.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (mViewList.size() > position) {
                // A grid that still has a parent is detached by clearing that parent's children
                // before it is added here. The grid itself is returned as the key that
                // isViewFromObject compares, and mViewList keeps it for reuse after destroyItem
                // removes it.
                if (mViewList.get(position).getParent() != null) {
                    ((ViewGroup) mViewList.get(position).getParent()).removeAllViews();
                }
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }
            return null;
        }
    }

}
