/*
 * Egg-gift tab of the gift picker: it splits the egg list from the parent GiftPickerDialogFragment
 * into pages of eight. Each page is a four-column RecyclerView backed by its own EggAdapter, and
 * the pages are shown in a ViewPager under a dot indicator. Selection is one global index plus the
 * page that last showed it. Tapping a cell refreshes the affected pages, the send-number list and
 * the intro text. The send buttons forward the chosen egg and count to the parent's
 * GiftPickerView. Combo eggs also start a Handler-driven countdown that temporarily replaces the
 * send button.
 */
package com.pelvonor.chat.modules.session.gift.egg;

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

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.GiftSelectedListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class EggFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {

    public static final int GIFT_PER_PAGE = 8;

    /**
     * Replaced by the parent's list on the first successful showGiftGridView call; the page
     * adapters hold the same reference.
     */
    private List<GiftList.EggBean> mGiftItemList = new ArrayList<>();
    private ConstraintLayout mGiftBottomLayout;
    private RecyclerView mGiftRecycler;
    private GiftNumberAdapter mGiftNumberAdapter;
    private List<Integer> mGiftNumberList = new ArrayList<>();
    private ViewPager mGiftViewPager;
    private LinearLayout pageNumberLayout;
    private Button button_send;
    private TextView button_count_down;
    private GiftViewPaperAdapter mPagerAdapter;
    /**
     * One RecyclerView per page, indexed by page number; once it is non-empty the grid counts as
     * built and later rebuilds are skipped.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private int pageCount;

    /**
     * Index into the whole egg list, not into a page; page = index / GIFT_PER_PAGE.
     */
    private int mDefaultSelected = 0;
    /**
     * Page whose adapter currently draws the highlight, so it can be redrawn when the selection
     * moves to another page.
     */
    private int mLastSelectedPage = 0;

    /**
     * Milliseconds between countdown ticks, as passed to Handler.postDelayed.
     */
    private static final int COUNT_DOWN_DURATION = 400;
    private static final int COUNT_DOWN_NUM = 10;
    /**
     * Remaining ticks of the current countdown, shown as the countdown button's text.
     */
    private int count;

    private Handler mHandler;

    @Override
    protected void lazyLoad() {
        // Both lazyLoad and onStart route here; show does nothing unless the inherited visibility
        // flag is set, and the grid itself is only built once.
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_egg_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        mHandler = new Handler();
        mGiftBottomLayout = rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        button_count_down = rootView.findViewById(R.id.button_count_down);

        pageNumberLayout = rootView.findViewById(R.id.layout_scr_bottom);
        mGiftRecycler =rootView.findViewById(R.id.gift_layout_recycler);
        mGiftNumberAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(layoutManager);
        mGiftRecycler.setAdapter(mGiftNumberAdapter);

        mGiftViewPager = rootView.findViewById(R.id.gift_viewpager);
        mPagerAdapter = new GiftViewPaperAdapter();

        button_send.setOnClickListener(this);
        button_count_down.setOnClickListener(this);

        // Keeps the dot indicator in step with swipes between pages.
        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                setCurGiftPage(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mGiftViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one attached.
        mGiftViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    /**
     * A null list leaves the number row untouched, while an empty list hides the whole bottom send
     * area.
     */
    public void setGiftViewReset(List<Integer> data) {
        if (data != null) {
            mGiftNumberAdapter.setData(data);
            mGiftNumberAdapter.notifyDataSetChanged();
            mGiftBottomLayout.setVisibility(data.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    private void show() {
        if (isVisible) {
            // Egg data comes only from a GiftPickerDialogFragment parent; under any other parent
            // nothing is shown.
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                showGiftGridView(((GiftPickerDialogFragment) getParentFragment()).getEggItemList());
                GiftList.EggBean currentGift = getSelectedGift();
                if (currentGift != null && currentGift.getIntro() != null) {
                    setGiftIntro(currentGift.getIntro());
                }
            }
        }
    }

    public void showGiftGridView(List<GiftList.EggBean> giftItemList) {
        // Returns early on an empty list, an already built grid or a detached fragment, so a
        // changed list after the first build is not picked up.
        if(giftItemList == null || giftItemList.size() == 0){
            return;
        }
        if (mViewList.isEmpty() == false) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        //自定义礼物列表
        mGiftItemList = giftItemList;

        //计算需要的页数
        pageCount = (int) Math.ceil((mGiftItemList.size()) / (GIFT_PER_PAGE * 1.0F));
        // Builds one page per started block of eight, for example 19 eggs give ceil(19 / 8.0) = 3
        // pages with offsets 0, 8 and 16.
        for (int i = 0; i < pageCount; i++) {
            RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            final EggAdapter adapter = new EggAdapter(this, getActivity(), this.mGiftItemList, i * GIFT_PER_PAGE);
            final int finalI = i;
            recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    //recyclerview的第几个item被点击
                    mDefaultSelected = finalI * GIFT_PER_PAGE + position;

                    // Always equals finalI here, since position stays below GIFT_PER_PAGE; for
                    // example position 3 on page 1 gives index 11 and page 1.
                    int currentSelectedPage = mDefaultSelected / GIFT_PER_PAGE;

                    //选中的item改变颜色和尺寸
                    RecyclerView.Adapter adapter = mViewList.get(currentSelectedPage).getAdapter();
                    if (adapter != null) {
                        // Rebinding this page lets each EggAdapter re-check the new selected index
                        // and move the highlight.
                        adapter.notifyDataSetChanged();
                    }
                    //之前选中的Item改变颜色和尺寸
                    if (mLastSelectedPage != currentSelectedPage) {
                        RecyclerView.Adapter lastAdapter = mViewList.get(mLastSelectedPage).getAdapter();
                        if (lastAdapter != null) {
                            lastAdapter.notifyDataSetChanged();
                        }
                        //改变翻页的游标
                        mLastSelectedPage = currentSelectedPage;
                    }
                    GiftList.EggBean currentGift = getSelectedGift();
                    if (currentGift != null) {
                        setGiftViewReset(currentGift.getSend_number());
                        // A missing intro is shown as an empty string so the previous gift's intro
                        // does not linger.
                        setGiftIntro(TextUtils.isEmpty(currentGift.getIntro()) ? "" : currentGift.getIntro());
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            recyclerView.setAdapter(adapter);

            mViewList.add(recyclerView);
        }
        // Pages were created after the pager adapter was attached, so the pager must be told to
        // fetch them.
        mPagerAdapter.notifyDataSetChanged();
        resetGiftPager();
        // Loads the send-number choices for the initially selected egg, index 0 unless a selection
        // was made earlier.
        GiftList.EggBean currentGift = getSelectedGift();
        if (currentGift != null) {
            setGiftViewReset(currentGift.getSend_number());
        }
    }

    public String getSelectedGiftId() {
        // Returns null when the index is past the list end or the entry is null.
        if (mDefaultSelected < mGiftItemList.size()) {
            GiftList.EggBean item = mGiftItemList.get(mDefaultSelected);
            if (item != null) {
                return item.getId();
            }
        }
        return null;
    }

    public GiftList.EggBean getSelectedGift() {
        // Null when the list is empty or the index is out of range, which callers treat as nothing
        // selected.
        if (mGiftItemList.size() > 0 && mDefaultSelected < mGiftItemList.size()) {
            return mGiftItemList.get(mDefaultSelected);
        }
        return null;
    }

    private void resetGiftPager() {
        // Updates the indicator directly rather than relying on the page-change listener, then
        // jumps without scrolling to the selection's page.
        int selectedPage = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(selectedPage);
        mGiftViewPager.setCurrentItem(mDefaultSelected / GIFT_PER_PAGE, false);
    }

    private void setCurGiftPage(int index) {
        getSelectedGift();
        setCurPage(index, pageCount);
    }

    private void setCurPage(int index, int totalPage) {
        // Reuses existing dots: with 5 dots and 3 pages, dots 3 and 4 are hidden; with 2 dots and
        // 3 pages, a third 10x4dp dot is created.
        int childCount = pageNumberLayout.getChildCount();
        int maxCount = Math.max(childCount, totalPage);

        for (int i = 0; i < maxCount; i++) {
            ImageView imageView;
            if (totalPage <= childCount) {
                if (i >= totalPage) {
                    View childAt = pageNumberLayout.getChildAt(i);
                    childAt.setVisibility(View.GONE);
                    continue;
                } else {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                }
            } else {
                if (i < childCount) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imageView = new ImageView(getActivity());
                    imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            imageView.setId(i);
            // Only the dot for the current page is selected, which switches its selector drawable.
            imageView.setSelected(i == index);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Reports one page while no pages exist, so the pager still has a page count to work
            // with.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            // Returns null for positions that have no page view yet, for example before the grid
            // has been built.
            if (mViewList.size() > position) {
                ViewGroup parent = (ViewGroup) mViewList.get(position).getParent();
                if (parent != null) {
                    // A View can have only one parent, so the page is removed from any container
                    // that still holds it before being added here.
                    parent.removeAllViews();
                }
                View view = mViewList.get(position);
                container.addView(mViewList.get(position));
                return view;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged drop and re-create every page, which is how pages built
            // after the first attach appear.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public void setGiftIntro(String intro) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();

            if (giftPickerView != null) {
                // The intro text is displayed by the parent's GiftPickerView; without it the call
                // is a no-op.
                giftPickerView.setGiftIntro(intro);
            }
        }
    }

    public void startCountDown(int countDown) {
        // Dropping any pending tick first makes a second call restart the countdown instead of
        // running two chains.
        mHandler.removeCallbacks(countRunable);
        count = countDown;

        button_count_down.setVisibility(View.VISIBLE);
        button_send.setVisibility(View.INVISIBLE);
        button_count_down.setText(count + "");

        // With COUNT_DOWN_NUM 10 the text runs 10 down to 0, one tick every 400 ms, so the send
        // button returns after about 4 seconds.
        mHandler.postDelayed(countRunable, COUNT_DOWN_DURATION);
    }

    private Runnable countRunable = new Runnable() {
        @Override
        public void run() {
            count--;
            button_count_down.setText(count + "");
            if (count > 0) {
                mHandler.postDelayed(this, COUNT_DOWN_DURATION);
            } else {
                // At zero the chain stops and the normal send button is restored.
                clearCountDown();
            }
        }
    };

    private void clearCountDown() {
        mHandler.removeCallbacks(countRunable);

        button_count_down.setVisibility(View.GONE);
        button_send.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_send_gift:
            // Tapping the countdown button also sends, so a combo egg can be resent during the
            // countdown, which restarts it.
            case R.id.button_count_down:
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    // The count comes from the send-number row filled by setGiftViewReset.
                    int giftNumber = mGiftNumberAdapter.getGiftNumber();
                    GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
                    if (giftPickerView != null) {
                        if (giftPickerView.isAllMicSelected()) {
                            /**
                             * 全麦送核
                             */
                            GiftList.EggBean currentGift = getSelectedGift();
                            if (currentGift == null) {
                                //未选择礼物
                                ToastUtils.getInstance().showToast(getActivity(),
                                        getActivity().getResources().getString(R.string.send_gift_select_limit));
                                return;
                            }

                            if (currentGift.isCombo()) {
                                startCountDown(COUNT_DOWN_NUM);
                            }

                            // In the all-mic branch the egg id and count go to every mic through
                            // the parent's view; the sound and own-user checks apply only to the
                            // single-target branch.
                            giftPickerView.sendAllMicGift(giftNumber, getSelectedGiftId(), null);
                        } else {
                            /**
                             * 送麦上麦/房主
                             */
                            if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_to_own_tips));
                                return;
                            }

                            GiftList.EggBean currentGift = getSelectedGift();
                            if (currentGift == null) {
                                //未选择礼物
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                                return;
                            }

                            if (currentGift.isCombo()) {
                                startCountDown(COUNT_DOWN_NUM);
                            }
                            // The local egg sound plays only while this application flag is set.
                            if (MyApplication.getInstance().keyTonyNoticeBtn()){
                                //金蛋动画音效
                                MusicManager.getInstance().startLocalMusic(getContext(),"zadan",R.raw.zadan,0);
                            }

                            giftPickerView.sendEggGift(giftNumber, getSelectedGiftId());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Stops pending countdown ticks so they do not update buttons after the views are
            // gone.
            mHandler.removeCallbacks(countRunable);
        }
        super.onDestroyView();
    }

    @Override
    public void onGiftSelected(int position, String intro, String boxIntro) {
        // Maps the global position to its page, for example 9 to page 1, and updates the intro
        // only if that page is on screen.
        int page = position / GIFT_PER_PAGE;
        if (page == mGiftViewPager.getCurrentItem()) {
            setGiftIntro(intro);
        }
    }
}
