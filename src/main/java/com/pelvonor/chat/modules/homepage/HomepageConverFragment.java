/*
 * Shows the default background covers in a three-column grid with pull-to-refresh and page-by-page
 * loading. initView builds the view, but lazyLoad requests data only when isVisible, isPrepared
 * and isFirstLoad all hold. onRefresh resets page to 1, while onLoadMore marks a pull-up load and
 * advances page; initData then fetches that page, replaces or appends items and notifies the
 * adapter. Empty or failed later pages roll page back, and isFirstLoad and isPullUpRefresh are
 * cleared when a request finishes.
 */
package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.HomepageConverList;
import com.pelvonor.chat.modules.homepage.adapter.HomepageConverAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.Map;

/**
 * 首页-默认封面Fragment
 */
public class HomepageConverFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private int page = 1;
    private LinearLayout mLl_recyclerview_anim;
    private HomepageConverAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mInflate;
    /**
     * Set at the end of initView, so lazyLoad will not request data before the list exists.
     */
    private boolean isPrepared = false;
    /**
     * Cleared after the first response or error, so later visibility changes do not reload.
     */
    private boolean isFirstLoad = true;
    /**
     * True only from onLoadMore until its request finishes; it selects a range notification
     * instead of a full refresh.
     */
    private boolean isPullUpRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        // Sets the user-visible hint itself at creation rather than waiting for a host to set it.
        setUserVisibleHint(true);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        adapter = new HomepageConverAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        isPrepared = true;
        // Empty-state texts shown when the list has no covers.
        setEmpty("没有系统封面", "暂无数据请稍后再试", null, null);
    }

    /**
     * Sets up the grid, margins, adapter and loading footer only when no adapter is set yet, so a
     * second call neither replaces the layout manager nor adds a second footer. The list's layout
     * params must be LinearLayout.LayoutParams, so its parent must be a LinearLayout. Always
     * returns true.
     */
    private boolean initLayoutManager() {
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLRecyclerView.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // 2dp on the left, top and right, none at the bottom.
            layoutParams.setMargins(OtherUtils.dpToPx(2), OtherUtils.dpToPx(2), OtherUtils.dpToPx(2), 0);
            mLRecyclerView.setLayoutParams(layoutParams);
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
        return true;
    }

    private void initData() {

        // The full-screen loading view appears only when nothing is shown yet; a refresh over
        // existing items keeps them on screen.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }

        // Footer spinner for pages after the first; success, exception and error paths all hide it
        // again.
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        String strUrl = ApiUtils.getApiUserInfo("default_background_list" + "&page=" + page);
        FastJsonRequest<HomepageConverList> fastJsonRequest = new FastJsonRequest<>(strUrl, HomepageConverList.class, new HttpListenerWithHeaders<HomepageConverList>() {
            @Override
            public void onResponse(HomepageConverList response, Map<String, String> headers) {
                try {
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (response != null) {
                        adapter.addAll(response.getDefault_background_list());
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0);
                    if (isPullUpRefresh) {
                        // Example: 15 covers added for a total of 30 gives
                        // notifyItemRangeChanged(16, 15); with no new covers the range is empty
                        // and page is rolled back.
                        int size = response == null ? 0 : response.getDefault_background_list().size();
                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - size + 1, size);
                        if (response == null || size == 0) {
                            page--;
                        }
                    } else {
                        // Refresh and first load redraw the whole list, since page 1 replaced its
                        // contents.
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a load-more moves page past 1, so only that case is rolled back.
                    if (isPullUpRefresh && page != 1)
                        page--;
                    isPullUpRefresh = false;
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                if (page != 1)
                    page--;
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5 s timeout with 3 retries, using the default backoff multiplier.
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(fastJsonRequest);
    }


    @Override
    protected void lazyLoad() {
        // Skips the request while the view is not ready, while the fragment is hidden, and after
        // the first load has finished.
        if (isVisible && isPrepared && isFirstLoad) {
            initData();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Set before initData so the response callback notifies only the appended range.
        isPullUpRefresh = true;
        page++;
        initData();
    }
}
