/*
 * Lists the user's cars in a two-column grid with pull-to-refresh and load-more paging, and can
 * set a default through setDefaultSeat. initView builds the grid and footer row, pauses Fresco
 * image loading while the list moves, then fetches page one. onRefresh and onLoadMore adjust mPage
 * and call initData. Its response handler clears the grid on the first page and appends on later
 * ones. It lowers mPage when a later page is empty, is rejected by showErrorCode, or fails.
 * setDefaultSeat sends its own request and, on success, reloads from page one through onRefresh.
 * lazyLoad is empty, so loading starts only from initView, list gestures, the retry click and
 * setDefaultSeat.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.adapter.MyCarAdapter;
import com.pelvonor.chat.modules.me.store.StoreActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class MyCarFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * One-based page number of the last request. It is only reset to 1, incremented by onLoadMore,
     * or decremented behind an mPage != 1 guard, so it stays at 1 or above.
     */
    private int mPage = 1;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private MyCarAdapter mMyCarAdapter;
    private View mFooterView;
    private LinearLayout ll_loading_view;
    /**
     * Request code used when the empty-state click starts StoreActivity. Because the code calls
     * getActivity().startActivityForResult, the result is delivered to the host activity, not to
     * this fragment.
     */
    private final int REQUEST_CODE_STORE=101;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_seat_drive, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mMyCarAdapter = new MyCarAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mMyCarAdapter);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            // Pauses Fresco's image pipeline while the grid is dragged or settling and resumes it
            // once idle, so image work waits until scrolling stops.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        // Fetches page one as soon as the views exist, since lazyLoad does no loading here.
        initData();
    }

    @Override
    protected void lazyLoad() {

    }

    public void initData() {
        // Shows the full-screen loader only while the grid is empty. Later pages use the footer
        // row set visible below.
        if (mMyCarAdapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        String api = ApiUtils.getApiUserInfo("limo&page=" + mPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Snapshots the page and row count before any handling. The catch block compares
                // against these to tell whether this response already appended rows or rolled the
                // page back.
                int page = mPage;
                int count = mMyCarAdapter.getItemCount();
                try {
                    hideLoadingView();
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        MyCar myCars = JSON.parseObject(response.toString(), MyCar.class);
                        // Same as mPage == 1, since mPage never goes below 1. The first page
                        // replaces the grid instead of appending to it.
                        if (mPage < 2) {
                            mMyCarAdapter.clear();
                        }
                        if (myCars != null && myCars.getLimo() != null && myCars.getLimo().size() != 0) {
                            mMyCarAdapter.addAll(myCars.getLimo());
                        } else {
                            if (mPage != 1) {
                                mPage--;
                            }
                        }
                    }else {
                        // A response flagged by showErrorCode also undoes the load-more increment,
                        // unless the request was for the first page.
                        if (mPage != 1) {
                            mPage--;
                        }
                    }

                    // Passes whether the grid has rows, the no-car message and a click handler
                    // that opens the store. This replaces the usual reload-on-click.
                    showNewNoNetWorkView(mMyCarAdapter.getItemCount() > 0, getActivity().getResources().getString(R.string.seat_drive_no_car), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    intent=new Intent(getActivity(), StoreActivity.class);
                                    getActivity().startActivityForResult(intent,REQUEST_CODE_STORE);
                                }

                    });
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    // Rolls back only if neither the page nor the row count changed before the
                    // exception. Example: a page 3 request throws while parsing, so both values
                    // are unchanged and mPage becomes 2. If addAll had already added rows, or
                    // mPage had already dropped to 2, it stays as is and is not lowered twice.
                    if (mPage == page && mMyCarAdapter.getItemCount() == count && mPage != 1) {
                        mPage--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // A network error undoes the load-more increment. The retry click then reloads the
                // current, already-lowered mPage rather than page one.
                if (mPage != 1) {
                    mPage--;
                }

                showNewNoNetWorkView(mMyCarAdapter.getItemCount() > 0,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Each attempt times out after 5000 ms, with up to 3 retries at Volley's default backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends both values as query parameters to the default-seat API, and returns without a request
     * if either is null. When showErrorCode reports no error, it reloads the grid from page one so
     * the new default shows. A network failure only shows the no-network toast and leaves the grid
     * as it is.
     */
    public void setDefaultSeat(String default_id, String drive) {
        if (default_id == null || drive == null) {
            return;
        }

        String api = ApiUtils.getApiLimoSeatDefault("&id=" + default_id + "&drive=" + drive);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        onRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.no_network_tips));
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onLoadMore() {
        // Increments before loading, so initData requests the next page. The response and error
        // handlers undo this when nothing new arrives.
        mPage++;
        initData();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }
}
