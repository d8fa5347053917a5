/*
 * Shows the blind-box gifts that the parent GiftPickerDialogFragment supplies as a paged grid,
 * tracks one selected gift by its index in the whole list, and sends it through the parent's
 * GiftPickerView. show() runs on lazy load and on start, and the first call with a non-empty list
 * builds one RecyclerView per page of GIFT_PER_PAGE items. The ViewPager adapter then serves those
 * prebuilt pages. A tap on an item moves the selection, refreshes the old and new pages so the
 * highlight follows, reloads the repeat-count list and pushes the gift's intro to the picker view.
 * The send and countdown buttons send the selected gift to all mics or to one user, and combo
 * gifts start a countdown.
 */
package com.pelvonor.chat.modules.session.gift.box;

import android.graphics.drawable.Drawable;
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

/**
 * 盲盒礼物
 */

public class BoxFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {
    /**
     * Items per pager page, or two rows of the four-column grid. Page counts, adapter start
     * offsets and selection-to-page lookups all multiply or divide by it.
     */
    public static final int GIFT_PER_PAGE = 8;

    private GiftNumberAdapter mGiftNumberAdapter;
    private GiftViewPaperAdapter mPagerAdapter;
    private Button button_send;
    private TextView button_count_down;

    private ConstraintLayout mGiftBottomLayout;//礼物连送按钮区域
    private RecyclerView mGiftRecycler;//礼物连送数量横向列表
    private ViewPager mGiftViewPager;//送礼物包含连送的view
    private LinearLayout pageNumberLayout;

    /**
     * Replaced by the parent's list in showGiftGridView and shared by reference with every page
     * adapter, so mDefaultSelected indexes into it.
     */
    private List<GiftList.BoxListBean> mGiftItemList = new ArrayList();//礼物列表
    private List<Integer> mGiftNumberList = new ArrayList();//连送
    /**
     * One RecyclerView per page, filled once. A non-empty list means the grid is already built.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private Handler mHandler;
    /**
     * Index of the selected gift in the whole mGiftItemList, not a position within a page. It
     * starts at 0, so the first gift is selected by default.
     */
    private int mDefaultSelected = 0;
    private int pageCount;  //礼物包页数
    /**
     * Page that held the previous selection, kept so that page can be rebound to clear its
     * highlight when the selection moves to another page.
     */
    private int mLastSelectedPage = 0; //记录上次的选中页数
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private static final int COUNT_DOWN_DURATION = 400;
    private static final int COUNT_DOWN_NUM = 10;
    /**
     * Remaining countdown ticks shown on button_count_down.
     */
    private int count;

    @Override
    protected void lazyLoad() {
        // Both lazyLoad and onStart call show. Repeat calls do not rebuild the pages because
        // showGiftGridView returns early once mViewList is filled.
        show();
    }

    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_box_layout,inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // Created here so countRunable can be posted and removed later. startCountDown and
        // clearCountDown depend on initView having run first.
        mHandler = new Handler();
        mGiftBottomLayout = (ConstraintLayout) rootView.findViewById(R.id.gift_layout_bottom);
        button_send = (Button) rootView.findViewById(R.id.button_send_gift);
        button_count_down = (TextView) rootView.findViewById(R.id.button_count_down);
        pageNumberLayout = (LinearLayout) rootView.findViewById(R.id.layout_scr_bottom);

        mGiftRecycler = (RecyclerView) rootView.findViewById(R.id.gift_layout_recycler);
        // Starts with the empty mGiftNumberList. setGiftViewReset later swaps in the selected
        // gift's send counts.
        mGiftNumberAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(mLayoutManager);
        mGiftRecycler.setAdapter(mGiftNumberAdapter);

        mGiftViewPager = (ViewPager) rootView.findViewById(R.id.gift_viewpager);
        // Attached before any pages exist. Until pageCount is set, getCount reports one page.
        mPagerAdapter = new GiftViewPaperAdapter();

        button_send.setOnClickListener(this);
        button_count_down.setOnClickListener(this);

        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mGiftViewPager.setAdapter(mPagerAdapter);
        mGiftViewPager.setOffscreenPageLimit(1);
    }

    //连送按钮数量控制
    public void setGiftViewReset(List<Integer> giftNumList) {
        // A null list leaves the previous counts showing, while an empty list hides the whole
        // repeat-send area.
        if (giftNumList == null) {
            return;
        }
        mGiftNumberAdapter.setData(giftNumList);
        mGiftNumberAdapter.notifyDataSetChanged();

        mGiftBottomLayout.setVisibility((giftNumList.size()) == 0 ? View.GONE : View.VISIBLE);
    }

    public int getDefaultSelected() {
        return this.mDefaultSelected;
    }

    /**
     * 显示数据
     */
    private void show() {
        // Data loads only while the fragment is marked visible by BaseLazyFragment.
        if (isVisible) {
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                List<GiftList.BoxListBean> boxItemList = ((GiftPickerDialogFragment) getParentFragment()).getBoxItemList();
                showGiftGridView(boxItemList);
                //设置连送按钮
                GiftList.BoxListBean bean = getSelectedGift();
                if (null != bean) {
                    setGiftIntro(bean.getIntro()); //赋值描述
                }
            }
        }
    }


    public void showGiftGridView(List<GiftList.BoxListBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        //加载仅一次
        if (!mViewList.isEmpty()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        mGiftItemList = list;
        //然后取礼物列表的size来计算需要几页
        pageCount = (int) Math.ceil(mGiftItemList.size() * 1.0f / GIFT_PER_PAGE);

        for (int i = 0; i < pageCount; i++) {
            final int pageIndex = i;
            RecyclerView pView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);

            // Each page adapter shares the full list and starts at its own offset, so page 2
            // starts at gift 16.
            GiftBoxAdapter pageAdapter = new GiftBoxAdapter(this, getActivity(), mGiftItemList, pageIndex * GIFT_PER_PAGE);

            pView.addOnItemTouchListener(new OnItemTouchListener(pView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Converts the page-relative position to a whole-list index. Page 1, position
                    // 3 gives 8 + 3 = 11, and 11 / 8 gives page 1.
                    mDefaultSelected = pageIndex * GIFT_PER_PAGE + position;
                    int selectedPage = mDefaultSelected / GIFT_PER_PAGE;
                    // Rebinding the current page draws the new highlight. The branch below rebinds
                    // the previous page only when it differs, which clears the old highlight
                    // there.
                    if (mViewList.get(selectedPage).getAdapter() != null) {
                        mViewList.get(selectedPage).getAdapter().notifyDataSetChanged();
                    }
                    if (mLastSelectedPage != selectedPage) {
                        if (mViewList.get(mLastSelectedPage).getAdapter() != null) {
                            mViewList.get(mLastSelectedPage).getAdapter().notifyDataSetChanged();
                        }
                        mLastSelectedPage = selectedPage;
                    }
                    GiftList.BoxListBean itemBean = getSelectedGift();
                    if (itemBean != null) {
                        //设置连送按钮
                        setGiftViewReset(itemBean.getSend_number());
                        // A missing intro is shown as an empty string.
                        String giftIntro = TextUtils.isEmpty(itemBean.getIntro()) ? "" : itemBean.getIntro();
                        setGiftIntro(giftIntro); //赋值描述
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });

            pView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            pView.setAdapter(pageAdapter);
            mViewList.add(pView);
        }
        // The pager is notified only after all pages exist, so getCount now returns the real
        // pageCount. resetGiftPager then jumps to the page holding the default selection.
        mPagerAdapter.notifyDataSetChanged();
        this.resetGiftPager();
        GiftList.BoxListBean bean = getSelectedGift();
        if (null != bean) {
            //重置连送按钮
            setGiftViewReset(bean.getSend_number());
        }
    }

    /**
     * Serves the prebuilt RecyclerViews from mViewList instead of inflating pages.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports one page while none are built, and instantiateItem returns null for that
            // placeholder.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages,
            // which is how the pages built in showGiftGridView get attached.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            // A view can have only one parent, so if the page is still attached somewhere, all
            // children of that parent are removed before the page is added here.
            if (mViewList.size() > position) {
                ViewGroup p = (ViewGroup) mViewList.get(position).getParent();
                if (p != null) {
                    p.removeAllViews();
                }
                RecyclerView pView = mViewList.get(position);
                container.addView(mViewList.get(position));
                return pView;
            } else {
                return null;
            }
        }
    }

    public String getSelectedGiftId() {
        // Returns null when the list is empty or the index is past its end.
        if (mDefaultSelected < mGiftItemList.size()) {
            GiftList.BoxListBean giftInfo = mGiftItemList.get(mDefaultSelected);
            if (giftInfo != null) {
                return giftInfo.getId();
            }
        }
        return null;
    }

    public GiftList.BoxListBean getSelectedGift() {
        if (mDefaultSelected < mGiftItemList.size()) {
            return mGiftItemList.get(mDefaultSelected);
        }
        return null;
    }

    private void resetGiftPager() {
        // For example, selection 11 gives page 1. The dots are updated directly because
        // setCurrentItem may not trigger onPageSelected.
        int page = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(page);
        mGiftViewPager.setCurrentItem(page, false);
    }

    //更新页码指示器
    private void setCurGiftPage(int page) {
        setCurPage(page, pageCount);
    }

    private void setCurPage(int pos, int totalPage) {
        // Reuses existing dots, hides extras and creates missing ones. With 2 dots and 3 pages,
        // dots 0 and 1 are reused and one new dot is added. With 5 dots and 3 pages, dots 3 and 4
        // are hidden.
        int currentChildNum = pageNumberLayout.getChildCount();
        int maxCount = Math.max(currentChildNum, totalPage);
        for (int i = 0; i < maxCount; i++) {
            ImageView imageView;
            if (totalPage <= currentChildNum) {
                if (i < totalPage) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
            } else {
                if (i < currentChildNum) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imageView = new ImageView(getActivity());
                    Drawable draw = getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector);
                    imageView.setImageDrawable(draw);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                    pageNumberLayout.addView(imageView, params);
                }
            }
            // Dot ids are their page indexes, 0 to totalPage - 1.
            imageView.setId(i);
            // Only the dot for the current page is marked selected. The drawable selector shows
            // the difference.
            imageView.setSelected(i == pos);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void setGiftIntro(String intro) {
        // Does nothing unless the parent is a GiftPickerDialogFragment with a picker view.
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(intro);
            }
        }
    }

    //倒计时
    public void startCountDown(int num) {
        // Pending ticks are removed first so a restart during a running countdown does not run two
        // tick chains.
        mHandler.removeCallbacks(countRunable);
        count = num;
        button_count_down.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the send button's space in the layout while the countdown button covers
        // it.
        button_send.setVisibility(View.INVISIBLE);
        button_count_down.setText("" + count);
        // Starting at 10, one tick runs every 400 ms. The count reaches 0 after about 4 seconds,
        // and then the send button returns.
        mHandler.postDelayed(countRunable, COUNT_DOWN_DURATION);
    }

    //清除倒计时
    private void clearCountDown() {
        mHandler.removeCallbacks(countRunable);
        button_count_down.setVisibility(View.GONE);
        button_send.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Stops pending ticks so countRunable does not touch buttons after the view is gone.
            mHandler.removeCallbacks(countRunable);
        }
        super.onDestroyView();
    }

    private Runnable countRunable = new Runnable() {
        @Override
        public void run() {
            // Decrements before displaying, so a count of 1 shows 0 and then clears the countdown.
            count--;
            button_count_down.setText(count + "");
            if (count > 0) {
                mHandler.postDelayed(this, COUNT_DOWN_DURATION);
            } else {
                clearCountDown();
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Both buttons fall through to the same send logic, so a tap during the countdown
            // sends again and restarts the countdown.
            case R.id.button_count_down://连发
            case R.id.button_send_gift://send按钮
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    // The count comes from the repeat-count list, which setGiftViewReset loads for
                    // the selected gift.
                    int giftNumber = this.mGiftNumberAdapter.getGiftNumber();//获取连送区域传递的数
                    GiftPickerView giftPickerView = ((GiftPickerDialogFragment)getParentFragment()).getGiftPickerView();
                    if (giftPickerView != null) {
                        boolean giftForAllMic = giftPickerView.isAllMicSelected();//全麦按钮是否选中
                        GiftList.BoxListBean itemBean = this.getSelectedGift();//当前选中的礼物
                        // The all-mic path skips the self-target check used for single-user sends.
                        if (giftForAllMic) {

                            if (itemBean == null) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                                return;
                            }
                            if (itemBean.isCombo()) {
                                startCountDown(COUNT_DOWN_NUM);
                            }
                            giftPickerView.sendAllMicGift(giftNumber, getSelectedGiftId(), null);

                        } else {

                            // A single-target send is refused when the shared target id equals the
                            // current user's id.
                            if (GiftPickerView.to_uid == (PreferenceManager.getInstance().getUserId())) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_to_own_tips));
                                return;
                            }
                            if (null == itemBean) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                                return;
                            }
                            if (itemBean.isCombo()) {
                                startCountDown(COUNT_DOWN_NUM);
                            }
                            // The sound effect plays only when the application flag returns true,
                            // and it plays before the gift is sent.
                            if (MyApplication.getInstance().keyTonyNoticeBtn()){
                                MusicManager.getInstance().startLocalMusic(getContext(), "zadan", R.raw.zadan, 0);
                            }
                            giftPickerView.sendBoxGift(giftNumber, getSelectedGiftId());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onGiftSelected(int pos, String intro, String id) {
        // The intro is applied only when the gift lies on the visible page. For example, pos 9
        // updates the intro only while page 1 is showing.
        if (pos / GIFT_PER_PAGE == mGiftViewPager.getCurrentItem()) {
            setGiftIntro(intro);
        }
    }
}
