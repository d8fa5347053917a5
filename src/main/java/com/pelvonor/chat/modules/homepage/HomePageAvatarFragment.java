/*
 * Paged grid of default avatars fetched from the server with Volley, with pull-to-refresh and
 * load-more through LRecyclerView. initView builds the list and marks the fragment prepared.
 * lazyLoad fetches page 1 the first time the fragment is visible and prepared. onRefresh resets to
 * page 1, and onLoadMore advances the page. Each of these ends in initData, whose callbacks update
 * the adapter, undo the page step on failure, and switch between data, empty and no-network views.
 * A local broadcast from the hosting activity triggers a refresh.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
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
import com.pelvonor.chat.model.HomePageAvatarList;
import com.pelvonor.chat.modules.homepage.adapter.HomePageAvatarAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.Map;

public class HomePageAvatarFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * The page last requested. It is moved back when a load-more gets an error or an empty result,
     * so the next attempt asks for the same page again.
     */
    private int page = 1;
    private HomePageAvatarAdapter adapter;
    private boolean isPrepared = false;
    /**
     * Cleared after the first response, error or exception, so lazyLoad fetches only once. Later
     * loads come from refresh or load-more.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only by onLoadMore. It tells the response handler to notify only the new range instead
     * of the whole list.
     */
    private boolean isPullUpRefresh = false;
    private View mInflate;
    private LinearLayout mLl_recyclerview_anim;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_home_page_avatar, inflater, container, savedInstanceState);
        // Marking the fragment visible here lets the lazy-load check pass even when it is not
        // inside a pager.
        setUserVisibleHint(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroyView, so it lives only as
        // long as the fragment's view.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        //注册本地广播监听器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("flag");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getStringExtra("data");
                // Only the extra value "refresh" triggers a reload; other values on the same
                // action are ignored.
                if ("refresh".equals(name)) {
                    onRefresh();
                }
            }
        };
        localBroadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView)rootView.findViewById(R.id.lrv_one_to_one_list);
        adapter = new HomePageAvatarAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Disabling change animations stops rows from flashing when notifyItemRangeChanged runs
        // after a load-more.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // Set before any load can run; lazyLoad refuses to fetch until initView has finished.
        isPrepared = true;
        setEmpty("没有系统头像", "暂无数据请稍后再试",null,null);
    }
    private boolean initLayoutManager() {
        // The guard ensures the grid, margins and footer are set up only once, so the loading
        // footer is never added twice.
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLRecyclerView.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.setMargins(OtherUtils.dpToPx(2),OtherUtils.dpToPx(2),OtherUtils.dpToPx(2),0);
            mLRecyclerView.setLayoutParams(layoutParams);
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // The footer's inner loading view is kept so initData can show it while a later page
            // loads and hide it when the request ends.
            mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
        return true;
    }

    private void initData() {
        // The full loading view appears only when there is nothing on screen yet. Later pages use
        // the footer spinner instead.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }
        // The page number is appended to the endpoint name as an extra query parameter.
        String url = ApiUtils.getApiUserInfo("default_avatar_list&page=" + page);
        FastJsonRequest request = new FastJsonRequest<HomePageAvatarList>(url, HomePageAvatarList.class, new HttpListenerWithHeaders<HomePageAvatarList>() {
            @Override
            public void onResponse(HomePageAvatarList response, Map<String, String> headers) {
                try {
                    // Clearing only for page 1 makes a refresh replace the list, while later pages
                    // append to it.
                    if (page == 1) adapter.clear();
                    if (response != null) {
                        adapter.addAll(response.getDefault_avatar_list());
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0 ? true : false);
                    if (isPullUpRefresh) {
                        // The changed range starts at the new item count minus the page size plus
                        // one. For example, 15 new items bringing the total to 30 gives a range
                        // from 16 for 15 items. An empty or missing page also moves page back by
                        // one.
                        int dataSize = response == null ? 0 : response.getDefault_avatar_list().size();
                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - dataSize + 1, dataSize);
                        if (response == null || dataSize == 0) { page--; }
                    } else {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Only load-more steps are undone. A failed page 1 stays at 1.
                if (page != 1) page--;
                showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Each attempt waits 5000 ms, with up to 3 retries using Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    @Override
    protected void lazyLoad() {
        // Both flags are needed: isVisible comes from the base lazy fragment, and isPrepared is
        // set at the end of initView.
        if (isVisible && isPrepared) {
            if (isFirstLoad) {
                initData();
            }
        }
    }


    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The flag must be set before initData, because the response handler reads it to choose a
        // range update.
        isPullUpRefresh = true;
        page++;
        initData();
    }
}
