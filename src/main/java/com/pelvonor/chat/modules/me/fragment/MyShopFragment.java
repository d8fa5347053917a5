/*
 * Shows a two-column, paged grid of pet items from the shop API, using the action and query string
 * passed in the fragment arguments. The page field is the shared cursor: onRefresh sets it to 1,
 * onLoadMore adds one, and initData requests that page. setData appends the result, clearing the
 * grid first on page 1. When a later page fails or comes back empty, page is stepped back so the
 * next load-more asks for the same page again.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyPetList;
import com.pelvonor.chat.modules.me.adapter.MyShopAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * “我的宠物”列表页面
 */

public class MyShopFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private LinearLayout ll_loading_view;
    private MyShopAdapter mMyShopAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Both are read from the arguments in initView. While either is empty, initData sends nothing.
     */
    private String mParams = "";
    private String mAction = "";
    private boolean isPrepared;
    /**
     * Page the next initData call requests; 1 means a fresh load that replaces all items.
     */
    private int page = 1;

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_shop_pets, inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mParams = bundle.getString("params");
            mAction = bundle.getString("action");
        }
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mMyShopAdapter = new MyShopAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mMyShopAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding1 = ScreenUtil.dip2px(5);
            int padding2 = ScreenUtil.dip2px(14);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Even layout positions get 5 dp on the left and 14 dp on the right, and odd ones
                // the mirror image. Every item gets 10 dp below it.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.set(padding1, 0, padding2, padding1 * 2);
                } else {
                    outRect.set(padding2, 0, padding1, padding1 * 2);
                }
            }
        });
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        View footView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading,
                null);
        ll_loading_view = (LinearLayout) footView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footView);

        isPrepared = true;
        initData();
    }

    /**
     * The full-screen loading view appears only while the grid is empty, and the footer spinner
     * only for pages after the first. Example: params "a=1" on page 3 give the query
     * "&a=1&page=3".
     */
    public void initData() {
        if (TextUtils.isEmpty(mAction) || TextUtils.isEmpty(mParams))
            return;
        if (mMyShopAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1)
            ll_loading_view.setVisibility(View.VISIBLE);

        String params = "&" + mParams + "&page=" + page;
        String url = ApiUtils.getApiShop(mAction, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // Undoes the increment from onLoadMore so the failed page is asked for again next
                // time; page 1 stays 1.
                if (page != 1)
                    page--;
                showNewNoNetWorkView(mMyShopAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(JSONObject response) {
        // Snapshot of page taken before any rollback, so the catch block cannot step back a second
        // time. Example: page 3 comes back empty and the else branch sets page to 2. If a later
        // line throws, 2 differs from 3, so page stays 2.
        int requestedPage = page;
        try {
            MyPetList data = JSON.parseObject(response.toString(), MyPetList.class);
            // Items are cleared on page 1 before the result is checked, so a refresh that returns
            // nothing leaves the grid empty.
            if (page == 1) {
                mMyShopAdapter.clear();
            }
            if (data != null && data.getMy_pet_list() != null && data.getMy_pet_list().size() != 0) {
                mMyShopAdapter.addAll(data.getMy_pet_list());
            } else {
                if (page != 1) {
                    page--;
                }
                MySingleton.showErrorCode(getActivity(), response);
            }
            showNewNoNetWorkView(mMyShopAdapter.getItemCount() > 0, getResources().getString(R.string.shop_my_pet_no_data), 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            // Only a fresh load forces a full redraw through the wrapping adapter.
            if (page == 1) {
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
            if (page != 1 && page == requestedPage) {
                page--;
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
        page++;
        initData();
    }

    /**
     * Sets the page the next initData call will request, without starting a load.
     */
    public void setPage(int page) {
        this.page = page;
    }
}
