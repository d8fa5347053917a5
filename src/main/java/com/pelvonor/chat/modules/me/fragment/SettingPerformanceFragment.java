/*
 * Lets the user type a performance text and pick one gift from a paged grid, then posts both to
 * create a skill. initView wires the views and installs the pager adapter, then starts
 * initGiftData. When the gift list arrives, measureViewPager works out how many gifts fit on a
 * page, setData builds one four-column RecyclerView per page into mViewList, and setCurPage syncs
 * the indicator dots. Taps in any grid update mDefaultSelected, a flat index across all pages; the
 * fragment passes itself to each page adapter. The finish button runs setFinish, which validates
 * the input, posts it, and closes the activity with RESULT_OK on success.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.adapter.SettingPerformanceAdapter;
import com.pelvonor.chat.modules.me.widget.RecommendPopupWindow;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置才艺项目
 */

public class SettingPerformanceFragment extends BaseLazyFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * One RecyclerView per page, indexed by page number; setData fills it and GiftViewPaperAdapter
     * hands these prebuilt views to the pager.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private ViewPager mViewPager;
    private GiftViewPaperAdapter mPagerAdapter;
    /**
     * Flat index into mList across all pages, not a position within one page; it starts at 0, so
     * the first gift counts as chosen until the user taps another.
     */
    private int mDefaultSelected = 0;
    /**
     * Page that held the previous selection, kept so its grid can be redrawn to drop the old
     * highlight when the selection moves to another page.
     */
    private int mLastSelectedPage = 0;
    /**
     * Stays 0 until setData runs; the pager adapter reports one page while it is 0.
     */
    private int pageCount;
    private List<GiftList.GiftItem> mList;
    private EditText mEditText;
    private LinearLayout pageNumberLayout;
    /**
     * Gifts per page, always a multiple of the 4 grid columns once set; it is 0 until
     * measureViewPager runs.
     */
    private int mGiftPage;

    private LinearLayout preform_recommend_layout;
    private ImageView perform_iv;
    private RecommendPopupWindow mRecommendPopupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_setting_performance, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        preform_recommend_layout = (LinearLayout) rootView.findViewById(R.id.preform_recommend_layout);
        perform_iv = (ImageView) rootView.findViewById(R.id.perform_iv);
        pageNumberLayout = (LinearLayout) rootView.findViewById(R.id.layout_scr_bottom);
        mViewPager = (ViewPager) rootView.findViewById(R.id.gift_viewpager);
        mEditText = (EditText) rootView.findViewById(R.id.dialog_editext);

        preform_recommend_layout.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mPagerAdapter = new GiftViewPaperAdapter();
        // Keeps the indicator dots in step with swipes by re-marking the selected dot on every
        // page change.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(1);
        // The request is asynchronous, so the pager shows its single empty page until the response
        // reaches setData.
        initGiftData();
        rootView.findViewById(R.id.dialog_finish).setOnClickListener(this);
        //延迟弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethod();
            }
        }, 100);
    }

    /**
     * Each grid row is taken as a quarter of (screen width − 24dp) plus the 10dp bottom gap added
     * in setData. For example, with a 1080px screen at density 3: (1080 − 72) / 4 + 30 = 282px per
     * row; a 900px-high pager fits 3 rows, so 12 gifts per page. At least one row is kept. A
     * measured value is reused on later calls, but a pager with zero height (not yet laid out)
     * always resets the count to 16, i.e. four rows.
     */
    private void measureViewPager() {
        if (mViewPager.getHeight() != 0) {
            if (mGiftPage == 0) {
                int itemHeight = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4 + OtherUtils.dpToPx(10);
                mGiftPage = Math.max(1, mViewPager.getHeight() / itemHeight) * 4;
            }
        } else {
            mGiftPage = 16;
        }
    }

    /**
     * Exposes the page size; it has its final value before setData creates the page adapters.
     */
    public int getmGiftPage() {
        return mGiftPage;
    }

    @Override
    public void onClick(View v) {
        // A null mRecommendPopupWindow means no popup is open. The first tap flips the arrow up
        // and shows the popup; a tap while it is open dismisses it. The field is cleared and the
        // arrow flipped back only in onDismiss, so the next tap can open a new popup.
        switch (v.getId()) {
            case R.id.preform_recommend_layout:
                if (mRecommendPopupWindow == null) {
                    perform_iv.setImageResource(R.drawable.icon_xialajiantou_shang_red);
                    mRecommendPopupWindow = new RecommendPopupWindow();
                    mRecommendPopupWindow.showRecommendPop(getActivity(), preform_recommend_layout, new RecommendPopupWindow.onClickListener() {
                        @Override
                        public void onClick(String text) {
                            mEditText.setText(text);
                            // Puts the cursor after the inserted recommendation, so further typing
                            // appends to it.
                            mEditText.setSelection(mEditText.getText().length());
                        }

                        @Override
                        public void onDismiss() {
                            perform_iv.setImageResource(R.drawable.icon_xialajiantou_xia_red);
                            mRecommendPopupWindow = null;
                        }
                    });
                } else {
                    mRecommendPopupWindow.dismiss();
                }
                break;
            case R.id.dialog_finish:
                setFinish();
                break;
        }
    }

    /**
     * Focus is requested first so showSoftInput targets a focused field; nothing happens if the
     * view is not built or the service is unavailable.
     */
    private void showInputMethod() {
        if (mEditText != null) {
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mEditText, 0);
            }
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Serves the pages prebuilt in mViewList instead of inflating them itself; before data
     * arrives, the single reported page has no view.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (mViewList.size() > position) {
                // A View can have only one parent, and adding it while still attached throws
                // IllegalStateException. The page's current parent is therefore cleared before the
                // page is added to the container.
                ViewGroup vp = (ViewGroup) mViewList.get(position).getParent();
                if (vp != null) {
                    vp.removeAllViews();
                }
                RecyclerView giftRecyclerView = mViewList.get(position);
                container.addView(mViewList.get(position));
                return giftRecyclerView;
            } else {
                // Reached for the placeholder page shown before setData fills mViewList.
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate every page on
            // notifyDataSetChanged, which is how the pages built in setData replace the empty
            // placeholder.
            return POSITION_NONE;
        }

    }

    /**
     * Blank or whitespace-only text shows a toast and stops. The method also returns silently when
     * the gift list has not loaded or the selected index falls outside it. Otherwise it posts the
     * trimmed text with the id of the gift at mDefaultSelected. Only a response that showErrorCode
     * does not flag closes the activity with RESULT_OK; network errors are just logged and the
     * screen stays open.
     */
    private void setFinish() {
        if (mEditText.getText().toString().trim().isEmpty()) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.setting_performance_edit));
            return;
        }
        if (mList == null || mDefaultSelected >= mList.size()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("content", mEditText.getText().toString().trim());
        map.put("gift_id", mList.get(mDefaultSelected).getId());
        String url = ApiUtils.getApiUserCreateSkill();
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.setting_performance_set_success));
                        // The response can arrive after the fragment has left its activity, so the
                        // result is set only while one is attached.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, map);
        // 5s timeout and no retries, so the create post is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    /**
     * Fetches the gifts available for skills. The order in onResponse matters: setData's page
     * arithmetic divides by mGiftPage, so measureViewPager must run first. Network errors are
     * ignored, so the pager stays empty; the request allows 3 retries with a 5s timeout.
     */
    private void initGiftData() {
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "&created_from=skill");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                        if (giftList != null) {
                            mList = giftList.getGift_list();
                            measureViewPager();
                            setData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Does nothing for a null or empty list, leaving the placeholder page. Otherwise the page
     * count is rounded up: 30 gifts at 12 per page gives ceil(2.5) = 3 pages. The adapter for page
     * i gets offset mGiftPage × i (0, 12, 24), presumably the index of its first gift in the
     * shared list.
     */
    public void setData() {
        if (mList == null || mList.size() == 0) {
            return;
        }

        pageCount = (int) Math.ceil(mList.size() / (float) mGiftPage);
        for (int i = 0; i < pageCount; i++) {
            RecyclerView giftRecyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            final SettingPerformanceAdapter adapter = new SettingPerformanceAdapter(this, getActivity(), mList, mGiftPage * i);
            final int pageIndex = i;
            giftRecyclerView.addOnItemTouchListener(new OnItemTouchListener(giftRecyclerView) {

                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // The click position is within one page, so it is converted to the flat index;
                    // e.g. a tap on position 3 of page 1 with 12 per page selects 1 × 12 + 3 = 15,
                    // and 15 / 12 gives back page 1.
                    mDefaultSelected = pageIndex * mGiftPage + position;
                    int selectedPage = mDefaultSelected / mGiftPage;
                    //只刷新选中页和上次选中页
                    RecyclerView.Adapter adapter = mViewList.get(selectedPage).getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // When the selection moves to another page, the old page is redrawn too, so
                    // its highlight clears; the new page becomes the one to clear next time.
                    if (mLastSelectedPage != selectedPage) {
                        RecyclerView.Adapter lastPageAapter = mViewList.get(mLastSelectedPage).getAdapter();
                        if (lastPageAapter != null) {
                            lastPageAapter.notifyDataSetChanged();
                        }
                        mLastSelectedPage = selectedPage;
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });
            giftRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                // 10dp below every cell, the same 10dp that measureViewPager adds to each row
                // height.
                int padding = ScreenUtil.dip2px(10);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(0, 0, 0, padding);
                }
            });
            // Four columns, matching the factor of 4 in measureViewPager.
            giftRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            giftRecyclerView.setAdapter(adapter);
            mViewList.add(giftRecyclerView);
        }
        // Because of POSITION_NONE, this notify rebuilds the pager with the new pages;
        // setCurPage(0) then creates the dots and marks the first one.
        mPagerAdapter.notifyDataSetChanged();
        setCurPage(0);
    }

    /**
     * Reuses indicator dots already in pageNumberLayout and only adds or hides the difference.
     * E.g. with 2 dots and 3 pages, dots 0 and 1 are reused and a 10×4dp dot is added; with 5 dots
     * and 3 pages, dots 3 and 4 are hidden. Each visible dot is selected only when its index
     * equals selectedPosition.
     */
    private void setCurPage(int selectedPosition) {
        final int preCount = pageNumberLayout.getChildCount();
        int max = Math.max(preCount, pageCount);
        for (int i = 0; i < max; i++) {
            ImageView child;
            if (pageCount <= preCount) {
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                child = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                if (i < preCount) {
                    child = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    child = new ImageView(getActivity());
                    child.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_black_selector));
                    pageNumberLayout.addView(child, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            // Gives each dot its page index as its view id.
            child.setId(i);
            child.setSelected(i == selectedPosition);
            child.setVisibility(View.VISIBLE);
        }

    }
}
