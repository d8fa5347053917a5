/*
 * Shows shop pets in a two-column list, loaded page by page from the shop API using the "action"
 * and "params" fragment arguments. Pull-to-refresh sets page to 1 and load-more increments it;
 * both go through initData, which builds the request, and setData merges the response, clearing
 * the list first on page 1. A failed or empty page rolls the page counter back, so the next
 * load-more asks for the same page again. Loading is lazy: it starts only once initView has built
 * the views and the fragment is visible.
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
import com.pelvonor.chat.model.PetList;
import com.pelvonor.chat.modules.me.adapter.ShopPetsAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class ShopPetsFragment extends BaseLazyFragment implements OnRefreshListener,OnLoadMoreListener {
    private ShopPetsAdapter mShopPetsAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based number of the page last requested; load-more, refresh and every failure path adjust
     * it.
     */
    private int page = 1;
    /**
     * Both must be non-empty, or initData sends nothing; they are read from the arguments in
     * initView.
     */
    private String mParams = "";
    private String mAction = "";

    /**
     * Set at the end of initView, so lazyLoad cannot send a request before the list and footer
     * views exist.
     */
    private boolean isPrepared;
    private LinearLayout ll_loading_view;

    /**
     * Reloads from page 1 and scrolls to the top; the scroll is skipped while the list is null or
     * empty.
     */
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
        mShopPetsAdapter = new ShopPetsAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mShopPetsAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            int padding1 = ScreenUtil.dip2px(5);
            int padding2 = ScreenUtil.dip2px(14);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int childLayoutPosition = parent.getChildLayoutPosition(view);
                // Even layout positions are the left column, with 5dp outside and 14dp toward the
                // middle; odd positions mirror that. Every cell gets a 10dp bottom gap.
                if (childLayoutPosition % 2 == 0) {
                    outRect.set(padding1, 0, padding2, padding1 * 2);
                } else {
                    outRect.set(padding2, 0, padding1, padding1 * 2);
                }
            }
        });
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        View loadingView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) loadingView.findViewById(R.id.ll_loading_view);
        // The footer's loading row is shown only while a page after the first is loading.
        mLRecyclerViewAdapter.addFooterView(loadingView);

        // lazyLoad is called here too, so a fragment that is already visible starts loading as
        // soon as its views exist.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request and decremented again if the request fails or
        // returns nothing.
        page++;
        initData();
    }

    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }

    public void initData() {
        if (TextUtils.isEmpty(mAction) || TextUtils.isEmpty(mParams))
            return;
        // The full loading view is shown only while the list is empty; later pages use the footer
        // row instead.
        if (mShopPetsAdapter.getItemCount() == 0)
            showLoadingView();
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        // The page number follows the configured params, e.g. page 3 gives "&" + mParams +
        // "&page=3".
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
                // Stops the refresh spinner, hides the footer and undoes the load-more increment.
                // The no-network view is told whether items are already listed, and its retry runs
                // initData again for the current page.
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(mShopPetsAdapter.getItemCount() <= 0 ? false : true, new View.OnClickListener() {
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
        try {
            PetList petList = JSON.parseObject(response.toString(), PetList.class);
            // Clearing before adding makes a page-1 load replace the list instead of appending to
            // it.
            if (page == 1) {
                mShopPetsAdapter.clear();
            }
            if (petList != null && petList.getPet_list() != null && petList.getPet_list().size() != 0) {
                mShopPetsAdapter.addAll(petList.getPet_list());
            } else {
                // An empty page is not kept: the counter goes back and showErrorCode gets the
                // response, so a server error can be reported.
                if (page != 1) {
                    page--;
                }
                MySingleton.showErrorCode(getActivity(), response);
            }
            showNewNoNetWorkView(mShopPetsAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            // Only a first-page load triggers a full notify of the wrapping adapter.
            if (page == 1)
                mLRecyclerViewAdapter.notifyDataSetChanged();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
            if (page != 1) {
                page--;
            }
            showNewNoNetWorkView(mShopPetsAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    /**
     * Sets the page number that the next initData request uses.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }
}
