/*
 * Shows the paged list of work orders with pull-to-refresh, load-more and tap-to-open details.
 * initView wires the LRecyclerView, its wrapped adapter and a loading footer, then calls initData
 * for page 1. initData sends a Volley request for the current page; the reply replaces rows when
 * it answers page 1 and appends otherwise, and an empty or failed page is rolled back. onRefresh
 * resets page and bumps refreshGeneration so replies from before the refresh are discarded.
 * Tapping a row opens WorkOrderDetailsActivity with that work order's id.
 */
package com.pelvonor.chat.modules.workorder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderDetailsActivity;
import com.pelvonor.chat.modules.workorder.adapter.WorkOrderListAdapter;
import com.pelvonor.chat.modules.workorder.model.WorkOrder;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class WorkOrderListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener {
    /**
     * One-based number of the page last requested; onLoadMore raises it and the callbacks lower it
     * when that page brings nothing.
     */
    private int page = 1;
    /**
     * Each request captures this counter; a reply whose captured value differs is ignored.
     */
    private int refreshGeneration;
    private WorkOrderListAdapter adapter;
    private LinearLayout ll_loading_view;

    /**
     * No arguments are needed, since the list request carries only the page number.
     */
    public static WorkOrderListFragment getInstance() {
        return new WorkOrderListFragment();
    }

    public WorkOrderListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        // Pull-down and scroll-to-end gestures are routed to onRefresh and onLoadMore below.
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WorkOrderListAdapter(getActivity());
        // The wrapper carries the footer and reports taps with a position resolved through
        // adapter.getItem.
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerViewAdapter.setOnItemClickListener(this);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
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

            @Override
            public void onScrollStateChanged(int state) {
                // Fresco image loading is paused while the list is dragged or settling and resumed
                // once scrolling stops.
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
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        View footer = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLRecyclerViewAdapter.addFooterView(footer);

        ll_loading_view = (LinearLayout) footer.findViewById(R.id.ll_loading_view);
        // The footer row spans the full list width and wraps its height.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_loading_view.setLayoutParams(mLayoutParams);

        initData();
    }


    private void initData() {
        // The full-screen loading view is used only while the list is empty; later pages show the
        // footer indicator.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        final int generation = refreshGeneration;
        // The page this request asked for, fixed at send time, so a page-1 reply still clears the
        // list even if a load-more raised page before the reply arrived.
        final int requestPage = page;
        // For page 3 the query part is "&page=3".
        String url = ApiUtils.getApiTicketList("&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply to a request sent before the latest refresh is dropped so it
                        // cannot overwrite the refreshed list.
                        if (generation != refreshGeneration) {
                            return;
                        }
                        try {
                            hideLoadingView();
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                List<WorkOrder> list = JSON.parseArray(response.getString("list"), WorkOrder.class);
                                // Only a reply to page 1 replaces the rows; replies to other pages
                                // append.
                                if (requestPage == 1) {
                                    adapter.clear();
                                }
                                if (list != null && list.size() != 0) {
                                    adapter.addAll(list);
                                } else {
                                    // Nothing came back for this page, so step back to the last loaded one
                                    if (page != 1) {
                                        // Example: page 4 returns no rows, page goes back to 3,
                                        // and the next load-more requests 4 again.
                                        page--;
                                    }
                                }
                            }
                            // The first argument tells whether rows exist; along with it go a hint
                            // string, a drawable and a retry handler that calls initData.
                            showNewNoNetWorkView(adapter.getItemCount() > 0, "有问题可以提问寻求帮助哦~", R.drawable.wushuju_bg, new View.OnClickListener(){
                                @Override
                                public void onClick(View view) {
                                    initData();
                                }
                            });
                            // Ends the LRecyclerView refresh or load-more state so later gestures
                            // can trigger new requests.
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // Exceptions thrown while parsing or updating views are printed to the
                            // log here, and page is left as it is.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (generation != refreshGeneration) {
                            return;
                        }
                        hideLoadingView();
                        mLRecyclerView.refreshComplete();
                        ll_loading_view.setVisibility(View.GONE);
                        // A network failure undoes the page increment made by onLoadMore.
                        if (page != 1) {
                            page--;
                        }
                        showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initData();
                            }
                        });
                    }
                });
        // Each attempt times out after 5000 ms, with up to 3 retries at Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    @Override
    public void onRefresh() {
        page = 1;
        // Bumped before initData so the new request captures the new value and older replies
        // become stale.
        refreshGeneration++;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Undone by the callbacks if this page comes back empty or fails.
        page++;
        initData();
    }

    @Override
    public void onItemClick(View view, int position) {
        WorkOrder workOrder = adapter.getItem(position);
        if(workOrder != null) {
            Intent intent = new Intent(getContext(), WorkOrderDetailsActivity.class);
            // The details screen receives the id under the extra name "id".
            intent.putExtra("id", workOrder.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Empty, because initView already starts the first load.
     */
    @Override
    protected void lazyLoad() {

    }

}
