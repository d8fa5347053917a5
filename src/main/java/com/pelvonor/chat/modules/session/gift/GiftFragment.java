/*
 * Hosts the gift picker page inside a GiftPickerDialogFragment. It splits the parent's gift list
 * into pages of eight, each page being a RecyclerView with a four-column grid and its own
 * GiftAdapter, and places them in a ViewPager with a row of indicator dots. The selection is a
 * single absolute index, mDefaultSelected, which every GiftAdapter reads when binding. A tap
 * updates that index, refreshes the old and new pages, and pushes the gift's quantity options,
 * intro and end text to the parent's GiftPickerView. The send button reads the quantity from
 * GiftNumberAdapter and calls the picker view's send methods. For combo gifts the send button is
 * swapped for a countdown driven by a Handler.
 */
package com.pelvonor.chat.modules.session.gift;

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
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {

    /**
     * Page size shared with GiftAdapter, used both for the slice length and for the selection
     * checks.
     */
    public static final int GIFT_PER_PAGE = 8;
    /**
     * Milliseconds between countdown ticks. With COUNT_DOWN_NUM at 10, the countdown button stays
     * for ten ticks, about four seconds.
     */
    private static final int COUNT_DOWN_DURATION = 400;
    private static final int COUNT_DOWN_NUM = 10;

    private GiftNumberAdapter mGiftNumberAdapter;
    private GiftViewPaperAdapter mPagerAdapter;
    private LinearLayout pageNumberLayout;//默认底部page
    private RecyclerView mGiftRecycler;
    private ViewPager mGiftViewPager;
    private Button button_send;//默认赠送按钮
    private TextView button_count_down;
    private ConstraintLayout mGiftBottomLayout; //默认底部
    private Handler mHandler;

    /**
     * Remaining countdown ticks. startCountDown sets it and countRunable decrements it.
     */
    private int count;


    private int pageCount;//总页数

    private List<GiftList.GiftItem> mGiftItemList = new ArrayList<>();//具体的礼物items(8 per page)
    private List<Integer> mGiftNumberList = new ArrayList<>();//列表的数量
    /**
     * One RecyclerView per page, built once. A non-empty list makes showGiftGridView return early,
     * so later show calls do not rebuild the pages.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();//8个一页
    /**
     * Absolute index into mGiftItemList of the selected gift. It is shared with every GiftAdapter
     * through getDefaultSelected.
     */
    private int mDefaultSelected = 0;
    /**
     * Page of the previous selection, kept so that page's adapter can be refreshed to drop the old
     * highlight.
     */
    private int mLastSelectedPage = 0;

    /**
     * Each run decrements the count and displays it. It reposts itself while the count is above
     * zero. At zero it hides the countdown and restores the send button.
     */
    private Runnable countRunable = new Runnable() {
        @Override
        public void run() {
            count--;
            button_count_down.setText(count + "");
            if (count > 0) {
                mHandler.postDelayed(this, COUNT_DOWN_DURATION);
            } else {
                clearCountDown();
            }
        }
    };


    /**
     * show is reached from both lazyLoad and onStart. The visibility check in show and the early
     * return in showGiftGridView keep repeated calls from building the pages twice.
     */
    @Override
    protected void lazyLoad() {
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_gift_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // startCountDown uses this Handler without a null check, so it needs initView to have run
        // first.
        mHandler = new Handler();
        mGiftBottomLayout = rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        button_count_down = rootView.findViewById(R.id.button_count_down);
        pageNumberLayout = rootView.findViewById(R.id.layout_scr_bottom);
        mGiftRecycler = rootView.findViewById(R.id.gift_layout_recycler);
        // The adapter is given mGiftNumberList itself, so setGiftViewReset's setData changes that
        // same list in place.
        mGiftNumberAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(linearLayoutManager);
        mGiftRecycler.setAdapter(mGiftNumberAdapter);

        mGiftViewPager = rootView.findViewById(R.id.gift_viewpager);
        mPagerAdapter = new GiftViewPaperAdapter();
        button_send.setOnClickListener(this);
        button_count_down.setOnClickListener(this);

        // Swiping to another page redraws the indicator dots and re-sends the selected gift's
        // intro and end text.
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
        mGiftViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }


    /**
     * Acts only while the fragment is visible and hosted by GiftPickerDialogFragment. On the first
     * call it builds the pages from the parent's gift list. On every call it re-sends the selected
     * gift's intro and end text, using empty strings when they are missing.
     */
    private void show() {
        if (isVisible && getParentFragment() instanceof GiftPickerDialogFragment) {
            showGiftGridView(((GiftPickerDialogFragment) getParentFragment()).getGiftItemList());

            GiftList.GiftItem curGift = getSelectedGift();
            if (curGift != null) {
                if (!TextUtils.isEmpty(curGift.getIntro())) {
                    setGiftIntro(curGift.getIntro());
                } else {
                    setGiftIntro("");
                }

                if (!TextUtils.isEmpty(curGift.getEnd_at_text())) {
                    setGiftEnd(curGift.getEnd_at_text());
                } else {
                    setGiftEnd("");
                }
            }
        }
    }

    /**
     * Replaces the quantity options with the selected gift's send numbers. The bottom bar is
     * hidden when a gift offers no numbers. A null list leaves everything unchanged.
     */
    public void setGiftViewReset(List<Integer> tempNumList) {
        if (tempNumList == null) return;
        // 设置number逻辑
        mGiftNumberAdapter.setData(tempNumList);
        mGiftNumberAdapter.notifyDataSetChanged();
        mGiftBottomLayout.setVisibility(tempNumList.size() == 0 ? View.GONE : View.VISIBLE);
    }


    public void showGiftGridView(List<GiftList.GiftItem> giftList) {
        // Returns early when there is nothing to show, when the pages already exist, or when there
        // is no activity to inflate with.
        if (giftList == null || giftList.size() == 0 || !mViewList.isEmpty() || getActivity() == null) {
            return;
        }
        mGiftItemList = giftList;

        // For example, 19 gifts give ceil(19 / 8.0) = 3 pages, holding 8, 8 and 3 cells.
        pageCount = (int) Math.ceil((double) mGiftItemList.size() / GIFT_PER_PAGE);

        for (int i = 0; i < pageCount; i++) {
            RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            GiftAdapter adapter = new GiftAdapter(this, getActivity(), mGiftItemList, i * GIFT_PER_PAGE);
            // Captured page index, so the tap handler can turn a page-relative position into an
            // absolute one.
            final int finalI = i;
            recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {

                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // For example, position 2 on page 1 selects absolute index 10.
                    mDefaultSelected = finalI * GIFT_PER_PAGE + position;  //设置当前选中礼物的索引值

                    // This always equals finalI, because position is below the page's item count,
                    // which is at most GIFT_PER_PAGE.
                    int curPageIndex = mDefaultSelected / GIFT_PER_PAGE;

                    RecyclerView.Adapter adapter = mViewList.get(curPageIndex).getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // When the selection moves to another page, the previous page is refreshed as
                    // well so its old highlight is cleared.
                    if (mLastSelectedPage != curPageIndex) {
                        RecyclerView.Adapter lastAdapter = mViewList.get(mLastSelectedPage).getAdapter();
                        if (lastAdapter != null) {
                            lastAdapter.notifyDataSetChanged();
                        }
                        mLastSelectedPage = curPageIndex;
                    }

                    GiftList.GiftItem curGift = getSelectedGift();
                    if (curGift != null) {
                        if ("1".equalsIgnoreCase(curGift.getPack())) {
                            //pack为"1"时显示"购买"
                            button_send.setText("购买");
                        } else {
                            button_send.setText("赠送");
                        }
                        // Loading the gift's own send numbers here makes the quantity bar change
                        // with each selected gift.
                        setGiftViewReset(curGift.getSend_number());

                        if (!TextUtils.isEmpty(curGift.getIntro())) {
                            setGiftIntro(curGift.getIntro());
                        } else {
                            setGiftIntro("");
                        }

                        if (!TextUtils.isEmpty(curGift.getEnd_at_text())) {
                            setGiftEnd(curGift.getEnd_at_text());
                        } else {
                            setGiftEnd("");
                        }
                    }

                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });

            // Four columns, matching the width division in GiftAdapter's cell size.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            recyclerView.setAdapter(adapter);
            mViewList.add(recyclerView);
        }
        // getItemPosition returns POSITION_NONE, so this call makes the pager re-instantiate its
        // pages from the new RecyclerViews.
        mPagerAdapter.notifyDataSetChanged();
        // Moves to the page that holds mDefaultSelected, so a selection made before the rebuild
        // stays in view.
        resetGiftPager();
        GiftList.GiftItem selectedGift = getSelectedGift();
        if (selectedGift != null) {
            // 刷新底部送礼物列表数量
            setGiftViewReset(selectedGift.getSend_number());

            if (!TextUtils.isEmpty(selectedGift.getIntro())) {
                //显示礼物描述
                setGiftIntro(selectedGift.getIntro());
            } else {
                setGiftIntro("");
            }

            if (!TextUtils.isEmpty(selectedGift.getEnd_at_text())) {
                //显示礼物截止时间
                setGiftEnd(selectedGift.getEnd_at_text());
            } else {
                setGiftEnd("");
            }
        }

    }

    /**
     * Returns null when the index is past the end of the list, which includes the case before any
     * gifts are loaded.
     */
    public String getSelectedGiftId() {
        if (mDefaultSelected < mGiftItemList.size()) {
            GiftList.GiftItem curGift = mGiftItemList.get(mDefaultSelected);
            if (curGift != null)
                return curGift.getId();
        }

        return null;
    }
    public GiftList.GiftItem getSelectedGift() {
        if (mDefaultSelected < mGiftItemList.size()) {
            return mGiftItemList.get(mDefaultSelected);
        }
        return null;
    }

    /**
     * For example, selection 10 lands on page 1. setCurGiftPage is called directly because
     * ViewPager does not raise onPageSelected when it is already on that page.
     */
    private void resetGiftPager() {
        // 跳转到选中礼物所在页
        int firstPageIndex = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(firstPageIndex);
        mGiftViewPager.setCurrentItem(firstPageIndex, false);
    }

    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports one page even with no gifts. instantiateItem then returns null for that page
            // because mViewList is empty.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (mViewList.size() > position) {
                // A View can have only one parent, so any container still holding this page is
                // emptied before the page is added here.
                ViewGroup parent = ((ViewGroup) mViewList.get(position).getParent());
                if (parent != null)
                    parent.removeAllViews();
                RecyclerView recycler = mViewList.get(position);
                container.addView(mViewList.get(position));

                return recycler;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-create all pages instead
            // of keeping the old ones.
            return POSITION_NONE;
        }

    }

    //创建小点，提示当前处于的页面position
    private void setCurGiftPage(int position) {
        setCurPage(position, pageCount);
        GiftList.GiftItem curGift = getSelectedGift();
        if (curGift != null) {
            if (!TextUtils.isEmpty(curGift.getIntro())) {
                //显示礼物描述
                setGiftIntro(curGift.getIntro());
            } else {
                setGiftIntro("");
            }

            if (!TextUtils.isEmpty(curGift.getEnd_at_text())) {
                //显示礼物截止时间
                setGiftEnd(curGift.getEnd_at_text());
            } else {
                setGiftEnd("");
            }
        }
    }

    /**
     * Reuses existing dot ImageViews. When there are fewer pages than dots it hides the extras;
     * when there are more pages it creates new 10x4 dp dots. Only the current page's dot is marked
     * selected. For example, with 2 dots, 3 pages and current page 1, dots 0 and 1 are reused, dot
     * 2 is created, and dot 1 is selected.
     */
    private void setCurPage(int curPage, int totalPage) {
        int childCount = pageNumberLayout.getChildCount();
        int count = childCount > totalPage ? childCount : totalPage;
        ImageView tmpImage;
        for (int i = 0; i < count; i++) {
            if (totalPage <= childCount) {
                if (i < totalPage) {
                    tmpImage = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
            } else {
                if (i < childCount) {
                    tmpImage = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    tmpImage = new ImageView(getActivity());
                    tmpImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(tmpImage, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            tmpImage.setId(i);
            tmpImage.setSelected(i == curPage);
            tmpImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the text to the parent's GiftPickerView. Does nothing when the fragment is not
     * hosted by GiftPickerDialogFragment or when the parent has no picker view.
     */
    public void setGiftIntro(String desc) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(desc);
            }
        }
    }

    public void setGiftEnd(String desc) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftEnd(desc);
            }
        }
    }


    /**
     * Pending ticks are removed first, so restarting never runs two countdowns at once. The
     * countdown button replaces the send button until clearCountDown runs.
     */
    public void startCountDown(int seconds) {
        mHandler.removeCallbacks(countRunable);
        this.count = seconds;

        button_count_down.setVisibility(View.VISIBLE);
        button_send.setVisibility(View.INVISIBLE);

        button_count_down.setText(count + "");
        mHandler.postDelayed(countRunable, COUNT_DOWN_DURATION);
    }

    private void clearCountDown() {
        mHandler.removeCallbacks(countRunable);
        button_count_down.setVisibility(View.GONE);
        button_send.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks so the runnable does not update views after they are destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(countRunable);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // 赠送逻辑
        int i = v.getId();
        // Both the send button and the countdown button send. Tapping during a combo countdown
        // therefore sends again and restarts the countdown.
        if (i == R.id.button_count_down || i == R.id.button_send_gift) {
            // 选中数量
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                int giftNum = mGiftNumberAdapter.getGiftNumber();
                GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
                if (giftPickerView != null) {
                    // 全麦赠送
                    boolean allMicSelected = giftPickerView.isAllMicSelected();//全麦
                    GiftList.GiftItem curItem = getSelectedGift();
                    // On the all-mic path the self-recipient check is skipped, and only a missing
                    // selection blocks sending.
                    if (allMicSelected) {
                        if (curItem == null) {
                            ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                            return;
                        } else {
                            if (curItem.isCombo()) {
                                startCountDown(COUNT_DOWN_NUM);
                            }
                            giftPickerView.sendAllMicGift(giftNum, getSelectedGiftId(),null);
                        }
                    } else {
                        // When sending to a single recipient, a recipient equal to the current
                        // user is rejected with a toast before the selection is checked.
                        if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_to_own_tips));
                            return;
                        }
                        if (curItem == null) {
                            ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                            return;
                        }
                        if (curItem.isCombo()) {
                            startCountDown(COUNT_DOWN_NUM);
                        }
                        giftPickerView.sendStoreGift(giftNum, getSelectedGiftId(), curItem.getPack());
                    }
                }
            }
        }
    }

    @Override
    public void onGiftSelected(int position, String desc, String endTime) {
        // 只在当前页面显示描述
        int curPageIndex = position / GIFT_PER_PAGE;
        if (curPageIndex == mGiftViewPager.getCurrentItem()) {
            //显示礼物描述
            setGiftIntro(desc);
        }
    }

}
