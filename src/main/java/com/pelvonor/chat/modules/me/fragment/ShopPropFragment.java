/*
 * Loads a paged, two-column grid of shop props, building each request from the "action" and
 * "params" fragment arguments. onRefresh, onFragmentRefresh and onLoadMore only set page (back to
 * 1, or one higher) and call initData, which queues a Volley request. setData then clears the
 * adapter on page 1, appends the parsed PropList, and steps page back when a later page comes back
 * empty. The first load waits in lazyLoad for isPrepared and the inherited isVisible. Every
 * failure path ends the refresh, hides the footer and rolls page back, so the next load-more asks
 * for the same page.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PropList;
import com.pelvonor.chat.modules.me.adapter.ShopPropAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class ShopPropFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Set only at the end of initView, so lazyLoad cannot start a request before the list and
     * footer exist.
     */
    private boolean isPrepared;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ShopPropAdapter mShopPropAdapter;
    /**
     * Page that the next or current request asks for; starts at 1, and 1 means the response
     * replaces the list instead of extending it.
     */
    private int page = 1;
    /**
     * Both default to empty, so without arguments initData sends nothing.
     */
    private String mParams = "", mAction = "";
    private LinearLayout ll_loading_view;

    @Override
    public void onFragmentRefresh() {
        // Reloads from page 1, then jumps back to the top when the wrapper adapter has any rows.
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0)
            mLRecyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_shop_prop, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mParams = arguments.getString("params");
            mAction = arguments.getString("action");
        }
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mShopPropAdapter = new ShopPropAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mShopPropAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Spacing by layout position: even positions get 5dp left and 14dp right, odd ones 14dp
        // left and 5dp right, and both get 10dp below; e.g. position 3 gets (14, 0, 5, 10) in dp.
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding1 = ScreenUtil.dip2px(5);
            int padding2 = ScreenUtil.dip2px(14);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) % 2 == 0)
                    outRect.set(padding1, 0, padding2, 2 * padding1);
                else
                    outRect.set(padding2, 0, padding1, 2 * padding1);
            }
        });

        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // The loading footer is kept in ll_loading_view and is shown only while a page after the
        // first is in flight.
        View inflate = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) inflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(inflate);

        isPrepared = true;
        // Covers the case where the fragment is already visible when its views are built.
        lazyLoad();
    }

    public void initData() {
        // Without both arguments nothing is requested.
        if (TextUtils.isEmpty(mAction) || TextUtils.isEmpty(mParams)) return;
        // The full loading view appears only while the list is still empty, i.e. on a first load.
        if (mShopPropAdapter.getItemCount() == 0)
            showLoadingView();
        if (page != 1)
            ll_loading_view.setVisibility(View.VISIBLE);
        // E.g. params "type=1" on page 2 gives "&type=1&page=2", which is passed to getApiShop
        // together with the action.
        String params = "&" + mParams + "&page=" + page;
        String api = ApiUtils.getApiShop(mAction, params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // Rolls back the increment from onLoadMore, so the retry click and the next
                // load-more ask for the same page.
                if (page != 1) page--;
                // The first argument tells the inherited view whether rows are already shown; the
                // click listener retries with the current page.
                showNewNoNetWorkView(mShopPropAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout with up to three retries, so one load makes at most four attempts before
        // the error listener runs.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(JSONObject response) {
        try {
            // The whole response is parsed as a PropList; any parse error lands in the catch
            // below.
            PropList prop_list = JSON.parseObject(response.toString(), PropList.class);
            if (page == 1) {
                // Clearing before appending makes page 1 a replace, so a pull-to-refresh drops
                // earlier pages.
                mShopPropAdapter.clear();
            }
            if (prop_list != null && prop_list.getProp_list() != null && prop_list.getProp_list().size() != 0) {
                mShopPropAdapter.addAll(prop_list.getProp_list());
            } else {
                // An empty or missing list on a later page steps page back so a load-more repeats
                // it, and the response's error code is shown.
                if (page != 1) page--;
                MySingleton.showErrorCode(getActivity(), response);
            }
            showNewNoNetWorkView(mShopPropAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });

            if (page == 1) {
                // Only page 1 forces a full rebind of the wrapper; later pages rely on addAll
                // alone.
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
        } catch (Exception e) {
            // Same cleanup as the network error path, so a bad response does not leave the refresh
            // spinner or footer running.
            e.printStackTrace();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
            if (page != 1) page--;
            showNewNoNetWorkView(mShopPropAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }


    @Override
    protected void lazyLoad() {
        // Both gates are needed: isPrepared for the views, and isVisible so a hidden fragment does
        // not load.
        if (!isVisible || !isPrepared) return;
        initData();
    }

    @Override
    public void onRefresh() {
        this.page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        this.page++;
        initData();
    }

    /**
     * Sets the page that the next initData call asks for; onRefresh resets it and onLoadMore
     * increments it.
     */
    public void setPage(int page) {
        this.page = page;
    }
}
