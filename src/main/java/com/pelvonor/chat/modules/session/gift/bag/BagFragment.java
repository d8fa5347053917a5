/*
 * Shows the user's bag as a paged grid of gifts and packs inside a gift picker dialog, and sends
 * the chosen one. Once the views are prepared and the fragment is visible, initData fetches the
 * bag with Volley and keeps only items of type gift or pack. showGiftGridView then cuts them into
 * pages of eight, each a four-column RecyclerView kept in mViewList and served by the inner pager
 * adapter. mDefaultSelected is the global index of the chosen item, read by every BagGiftAdapter
 * to draw the highlight. The send and countdown buttons pass the item and count to the parent's
 * GiftPickerView, and refreshBagItem lowers the stored count after a send.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BagFragment extends BaseLazyFragment implements View.OnClickListener{
    /**
     * Items per pager page; BagGiftAdapter caps each page with it, and all index maths here
     * divides or multiplies by it, so global index 11 is page 1, slot 3.
     */
    public static final int GIFT_PER_PAGE = 8;
    /**
     * Filtered bag contents; cleared and refilled on each load, and read by every page adapter
     * through this same list object.
     */
    public List<BagItemList.BagItem> mBagItemList = new ArrayList<BagItemList.BagItem>();
    private Handler mHandler;
    private ConstraintLayout mGiftBottomLayout;//礼物底栏
    private RecyclerView mGiftRecycler;//礼物选择栏
    /**
     * Starts empty; setGiftViewReset later swaps in the selected item's send counts through the
     * adapter.
     */
    private List<Integer> mGiftNumberList = new ArrayList<>();
    private GiftNumberAdapter mGiftNumberAdapter;
    private ViewPager mGiftViewPager;//礼物选择页
    private GiftViewPaperAdapter mPagerAdapter;//页适配器
    /**
     * One RecyclerView per page, indexed by page number. The pager adapter only shows views from
     * this list, and showGiftGridView only builds pages while the list is empty.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private Button button_send;
    private TextView button_count_down;
    private TextView mNumberText;//礼物数量
    private LinearLayout pageNumberLayout;//底部的圈
    private int pageCount;//总页数
    /**
     * Global index into mBagItemList, not a slot within a page; it is kept across reloads.
     */
    private int mDefaultSelected = 0;//默认选择的礼物
    /**
     * Page whose adapter last drew the highlight, so that page can be redrawn without it when the
     * selection moves to another page.
     */
    private int mLastSelectedPage = 0;
    /**
     * Ticks left in the combo countdown; set by startCountDown and lowered by countRunable.
     */
    private int count;

    /**
     * With these values a combo countdown shows 10, then drops by one every 400 ms, and ends about
     * 4 s after the send.
     */
    private static final int COUNT_DOWN_DURATION = 400;
    private static final int COUNT_DOWN_NUM = 10;
    /**
     * Set only at the end of initView, so show() cannot start a load before the views exist.
     */
    private boolean isPrepare;

    /**
     * Reposts itself while count stays above zero; the tick that reaches 0 shows "0" and then
     * restores the send button.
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


    @Override
    protected void lazyLoad() {
        show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=createView(R.layout.fragment_bag_layout,inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // A Handler created with no arguments binds to the Looper of the calling thread, so
        // countdown ticks run on the thread that ran initView.
        mHandler = new Handler();
        mGiftBottomLayout =  rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        button_count_down = rootView.findViewById(R.id.button_count_down);
        mNumberText = rootView.findViewById(R.id.gift_layout_number_text);
        pageNumberLayout =  rootView.findViewById(R.id.layout_scr_bottom);
        mGiftRecycler = rootView.findViewById(R.id.gift_layout_recycler);
        // The adapter shares mGiftNumberList and shows nothing until setGiftViewReset supplies
        // counts.
        mGiftNumberAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(linearLayoutManager);
        mGiftRecycler.setAdapter(mGiftNumberAdapter);
        mGiftViewPager = rootView.findViewById(R.id.gift_viewpager);
        mPagerAdapter = new GiftViewPaperAdapter();
        button_send.setOnClickListener(this);
        button_count_down.setOnClickListener(this);
        // Keeps the indicator dots in step when the user swipes between pages.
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
        // A limit of 1 keeps the pages next to the current one attached.
        mGiftViewPager.setOffscreenPageLimit(1);
        isPrepare=true;
    }
    private void show() {

        // Loads only when the base class reports the fragment visible and initView has finished.
        // Each call that passes from lazyLoad or onStart fetches the bag again.
        if (isVisible&&isPrepare)
            initData();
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
     * A null list leaves the number bar unchanged; an empty list hides the whole bottom bar.
     */
    public void setGiftViewReset(List<Integer> number) {//初始化礼物选择栏
        if (number != null) {
            mGiftNumberAdapter.setData(number);
            mGiftNumberAdapter.notifyDataSetChanged();
            mGiftBottomLayout.setVisibility(number.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }
    public void showGiftGridView(List<BagItemList.BagItem> bagItemList) {
        // Builds pages only for a non-empty list and only while no pages exist, so a second call
        // without clear() does nothing.
        if (bagItemList != null && bagItemList.size() != 0&&mViewList.isEmpty()) {
            if (getActivity() == null) {
                return;
            }

            mBagItemList = bagItemList;
            // Eight per page, rounded up: 17 items give ceil(2.125) = 3 pages, the last holding
            // one item.
            pageCount = (int) Math.ceil(mBagItemList.size() / ((float) GIFT_PER_PAGE));
            for (int i = 0; i < pageCount; i += 1) {
                final RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
                // Every page adapter shares the whole list and gets its start offset, so page 2
                // starts at index 16.
                final BagGiftAdapter bagGiftAdapter = new BagGiftAdapter(this, getActivity(), mBagItemList, i * GIFT_PER_PAGE);
                final int finalI = i;
                recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                        // Turns the tapped slot into a global index: slot 3 on page 1 gives 1 * 8
                        // + 3 = 11.
                        mDefaultSelected = finalI * GIFT_PER_PAGE + position;
                        int currentSelectedPage = mDefaultSelected / GIFT_PER_PAGE;
                        RecyclerView.Adapter adapter = mViewList.get(currentSelectedPage).getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        if (mLastSelectedPage != currentSelectedPage) {
                            // The bounds check is needed because mLastSelectedPage is not reset on
                            // reload and may point past a shorter new page list.
                            RecyclerView.Adapter lastAdapter = mLastSelectedPage < mViewList.size() ? mViewList.get(mLastSelectedPage).getAdapter() : null;
                            if (lastAdapter != null) {
                                lastAdapter.notifyDataSetChanged();
                            }
                            mLastSelectedPage = currentSelectedPage;
                        }
                        BagItemList.BagItem giftItem = getSelectedGift();
                        if (null != giftItem) {
                            // A pack gets the open label, and any other item gets the give label.
                            if("pack".equalsIgnoreCase(giftItem.getType())){
                                button_send.setText("打开");
                            }
                            else {
                                button_send.setText("赠送");
                            }
                            // The number bar follows the selected item's allowed send counts.
                            setGiftViewReset(giftItem.getItem().getSend_number());
                        }
                    }

                    @Override
                    public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                    }
                });
                // Four columns, so a full page of eight items is two rows.
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                recyclerView.setAdapter(bagGiftAdapter);
                mViewList.add(recyclerView);
            }
            // Notifies once all pages are built; because getItemPosition returns POSITION_NONE,
            // the pager rebuilds every page from mViewList.
            mPagerAdapter.notifyDataSetChanged();
            // Opens on the page holding the kept selection, so if index 11 was selected the pager
            // shows page 1.
            resetGiftPager();
            BagItemList.BagItem giftItem = getSelectedGift();
            if (null != giftItem) {
                setGiftViewReset(giftItem.getItem().getSend_number());
            }
        }
    }


    public String getSelectedGiftId() {
        // The selection can outlive a shorter list after a reload; in that case no id is returned.
        if (mDefaultSelected >= mBagItemList.size()) {
            return null;
        }
        BagItemList.BagItem bagItem = mBagItemList.get(mDefaultSelected);
        if (null != bagItem) {
            return bagItem.getId();
        }
        return null;
    }


    public BagItemList.BagItem getSelectedGift() {
        // Same bounds rule as getSelectedGiftId; null means nothing valid is selected.
        if (mDefaultSelected >= mBagItemList.size()) {
            return null;
        }
        return mBagItemList.get(mDefaultSelected);
    }



    private void resetGiftPager() {
        int curPage = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(curPage);
        // Passing false jumps to the page without a scroll animation.
        mGiftViewPager.setCurrentItem(curPage, false);
    }
    private void setCurGiftPage(int position) {
        setCurPage(position, pageCount);
    }
    /**
     * Reuses the indicator ImageViews already in the layout, adds more only when there are more
     * pages, and hides any extras.
     */
    private void setCurPage(int curPage, int pageNum) {
        int curCircleNum = pageNumberLayout.getChildCount();
        int circleNum = Math.max(curCircleNum, pageNum);
        for (int i = 0; i < circleNum; i++) {
            ImageView imageView;
            // Fewer pages than dots, for example 2 pages and 3 dots: dots 0 and 1 are shown, and
            // dot 2 is hidden.
            if (pageNum <= curCircleNum) {
                if (i >= pageNum) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                imageView = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                // More pages than dots, for example 3 pages and 1 dot: dot 0 is reused, and two
                // new 10 by 4 dp dots are added.
                if (i < curCircleNum) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imageView = new ImageView(getActivity());
                    imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            imageView.setId(i);
            // The selector drawable marks the current page through the selected state.
            imageView.setSelected(i == curPage);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void startCountDown(int countDown) {
        // Drops any pending tick first, so a repeated send restarts the count instead of running
        // two tick chains at once.
        mHandler.removeCallbacks(countRunable);

        count = countDown;
        button_count_down.setVisibility(View.VISIBLE);
        // While the count runs, the countdown button takes taps, and onClick treats them as sends;
        // INVISIBLE keeps the send button's layout space.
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
        if (mHandler != null) {
            // Removes pending ticks so none runs against views being torn down.
            mHandler.removeCallbacks(countRunable);
        }
        super.onDestroyView();
    }
    private void initData() {
        // The URL comes from the helper, keyed by BagItemList's request code.
        String url = ApiUtils.getApiUserInfo(BagItemList.REQUEST_CODE);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    // Empties the list and pages before parsing. This lets showGiftGridView's
                    // empty-pages guard pass, and pageCount 0 shows one blank page meanwhile.
                    clear();
                    BagItemList bagObj = JSON.parseObject(obj.toString(), BagItemList.class);
                    List<BagItemList.BagItem> datas = bagObj.getBag_item_list();
                    if (datas == null) {
                        setEmpty();
                        return;
                    }

                    for (BagItemList.BagItem item : datas) {
                        // Keeps only gift and pack entries, compared without regard to case.
                        if ("gift".equalsIgnoreCase(item.getType())||"pack".equalsIgnoreCase(item.getType())) {
                            mBagItemList.add(item);
                        }
                    }
                    if (mBagItemList.isEmpty()) {
                        setEmpty();
                    } else {
                        // Passes mBagItemList itself, so the assignment inside showGiftGridView
                        // keeps the same list.
                        showGiftGridView(mBagItemList);
                    }

                } catch (Exception e) {
                    // Parse failures are only printed, which leaves the pager in its cleared
                    // state.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The response may arrive after the fragment has left its activity; setEmpty
                // inflates from the activity, so it is skipped then.
                if (getActivity() == null) {
                    return;
                }
                setEmpty();
            }
        });
        // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so the up to 4 attempts
        // wait 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue; Volley delivers both listeners on the main thread.
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void clear() {
        // With pageCount 0 the pager adapter still reports one page, which has no view until pages
        // are built.
        pageCount = 0;
        mBagItemList.clear();
        mViewList.clear();
        mPagerAdapter.notifyDataSetChanged();
    }


    /**
     * Replaces all pages with a single one-column placeholder page and hides the page dots and the
     * bottom bar.
     */
    private void setEmpty() {
        mViewList.clear();
        mPagerAdapter.notifyDataSetChanged();

        pageCount = 1;
         RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
        mViewList.add(recyclerView);


        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.room_bag_gift_empty, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }

            class ViewHolder extends RecyclerView.ViewHolder {
                public ViewHolder(View itemView) {
                    super(itemView);
                }
            }
        });
        mPagerAdapter.notifyDataSetChanged();
        resetGiftPager();
        pageNumberLayout.setVisibility(View.INVISIBLE);
        mGiftBottomLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Serves pages straight from mViewList rather than creating them, so the pager only shows what
     * showGiftGridView or setEmpty built.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // At least one page is reported, so the pager is never empty while the bag loads.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            RecyclerView view = null;
            if(mViewList.size() > position) {
                // A view can have only one parent, so a page still held by an old container is
                // detached before it is added here.
                ViewGroup group = (ViewGroup)mViewList.get(position).getParent();
                if(group != null) {
                    group.removeAllViews();
                }
                view = mViewList.get(position);
                container.addView(mViewList.get(position));
            }
            // Returns null for a position with no built page, such as the single page reported
            // while mViewList is empty.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages,
            // which is needed because mViewList is rebuilt on each load.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons take the same path, so tapping the countdown during a combo sends
            // again.
            case R.id.button_count_down:
            case R.id.button_send_gift:
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    // The count comes from whatever the number bar currently holds.
                    int giftNumber = mGiftNumberAdapter.getGiftNumber();
                    GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
                    if (giftPickerView != null) {
                        boolean isAllMicSelected = giftPickerView.isAllMicSelected();
                        BagItemList.BagItem bagItem = getSelectedGift();
                        // A send to all mics needs only a selected item and skips the self-send
                        // check.
                        if (isAllMicSelected) {
                            if (null == bagItem) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                                return;
                            }
                            giftPickerView.sendAllMicGift(giftNumber, getSelectedGiftId(), bagItem);
                        } else {
                            // Compares the static target uid with the logged-in user, so a
                            // single-target send to oneself is refused with a toast.
                            if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_to_own_tips));
                                return;
                            }

                            if (null == bagItem) {
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.send_gift_select_limit));
                                return;
                            }

                            // Items whose combo flag is "1" start the 10-tick countdown before the
                            // send goes out.
                            if(bagItem.getItem().getCombo().equalsIgnoreCase("1")){
                            startCountDown(COUNT_DOWN_NUM);
                            }
                            giftPickerView.sendBagGift(giftNumber, getSelectedGiftId(), bagItem);

                        }
                    }
                }
                break;
        }

    }


    /**
     * Lowers the stored count of the item with the given id after a send, then redraws the page or
     * reloads the bag.
     */
    public void refreshBagItem(String id, long number) {
        for (int i = 0; i < mBagItemList.size(); i++) {
            if (mBagItemList.get(i).getId().equalsIgnoreCase(id)) {
                // Counts are kept as strings: "5" minus 2 leaves "3", which is written back below.
                long num = Long.valueOf(mBagItemList.get(i).getNumber()) - number;
                // When the count reaches zero or less, for example "5" minus 5, the whole bag is
                // fetched again rather than the item being removed locally, but only while the
                // picker view exists.
                if (num <= 0) {
                    if (((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView() != null) {
                        initData();
                    }
                    return;
                } else {
                    mBagItemList.get(i).setNumber("" + num);
                    if (mBagItemList.size() > 0) {
                        // Only the page holding the current selection is redrawn.
                        int currentSelectedPage = mDefaultSelected / GIFT_PER_PAGE;
                        RecyclerView.Adapter adapter = mViewList.get(currentSelectedPage).getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        setEmpty();
                    }
                }
                // Stops at the first item whose id matches.
                break;
            }
        }
    }
}
