/*
 * Shows a paged list of work orders for one id passed in the fragment arguments, with
 * pull-to-refresh, load-more and tap-to-open. initView wires the LRecyclerView, its wrapped
 * adapter and a loading footer, reads the id through onParseIntent, then calls initData for the
 * first page. initData sends one Volley request for the current page; a reply for page 1 replaces
 * the adapter contents and later pages append. On empty, failed or error replies page is stepped
 * back, so the next load-more asks for the same page again. onRefresh resets page to 1 and bumps
 * refreshGeneration so replies to requests sent before the refresh are dropped.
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
import com.pelvonor.chat.modules.workorder.adapter.WorkOrderDetailsAdapter;
import com.pelvonor.chat.modules.workorder.model.WorkOrder;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class WorkOrderDetailsFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener {

    /**
     * Argument key for the id in the fragment bundle, reused as the intent extra name when opening
     * an item.
     */
    private static final String ID = "id";
    /**
     * One-based number of the page last requested; onLoadMore raises it before sending, and the
     * callbacks lower it again when that page brings nothing.
     */
    private int page = 1;
    /**
     * Each request captures this value, and a reply whose captured value no longer matches is
     * ignored.
     */
    private int refreshGeneration;
    private WorkOrderDetailsAdapter adapter;
    private String id;
    private LinearLayout ll_loading_view;
    private boolean isPrepared;

    /**
     * The id goes into the arguments bundle, so onParseIntent can read it back once initView runs.
     */
    public static WorkOrderDetailsFragment getInstance(String id) {
        WorkOrderDetailsFragment fragment = new WorkOrderDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ID, id);
        fragment.setArguments(args);
        return fragment;
    }
    public WorkOrderDetailsFragment() {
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
        adapter = new WorkOrderDetailsAdapter(getActivity());
        // The wrapper carries the footer and reports taps with a position that onItemClick
        // resolves through adapter.getItem.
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
                // once it is idle.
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

        // Footer holding the small loading indicator shown while pages after the first are
        // fetched.
        View footer = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLRecyclerViewAdapter.addFooterView(footer);

        ll_loading_view = (LinearLayout) footer.findViewById(R.id.ll_loading_view);
        // The footer row spans the full list width and wraps its height.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_loading_view.setLayoutParams(mLayoutParams);
        isPrepared = true;
        // The id must be read before initData, because the URL embeds it; with the order swapped
        // it would be concatenated as the text "null".
        onParseIntent();
        initData();
    }

    private void onParseIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString(ID);
        }
    }

    private void initData() {
        // The full-screen loading view is used only while the list is empty; later pages use the
        // footer instead.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // Snapshot of the refresh counter, compared in both callbacks to detect a refresh that
        // happened while this request was in flight.
        final int generation = refreshGeneration;
        // For id "42" and page 2 the query part is "&id=42&page=2".
        String url = ApiUtils.getApiTicketView("&id=" + id + "&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (generation != refreshGeneration) {
                            return;
                        }
                        // Becomes true once page has reached its final value for this reply, so
                        // the catch block does not step it back a second time.
                        boolean pageSettled = false;
                        try {
                            hideLoadingView();
                            // A true result from showErrorCode is treated as a failed page: the
                            // list is left as is and a page above 1 is rolled back.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                List<WorkOrder> list = JSON.parseArray(response.getString("list"), WorkOrder.class);
                                // Page 1 replaces the list, which is how a refresh drops old rows.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                if (list != null && list.size() != 0) {
                                    adapter.addAll(list);
                                } else {
                                    // Nothing came back for this page, so step back to the last loaded one
                                    if (page != 1) {
                                        // Example: page 2 is loaded, load-more raises page to 3,
                                        // the reply is empty, and page returns to 2, so the next
                                        // load-more asks for 3 again.
                                        page--;
                                    }
                                }
                            } else if (page != 1) {
                                page--;
                            }
                            pageSettled = true;
                            // The first argument says whether any rows exist; the retry handler
                            // calls initData again with the current page.
                            showNewNoNetWorkView(adapter.getItemCount() > 0, "", R.drawable.wushuju_bg, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    initData();
                                }
                            });
                            // Ends the LRecyclerView refresh or load-more state so later gestures
                            // can start a new request.
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when parsing or a view update throws; if page was not yet
                            // settled, a page above 1 is rolled back.
                            if (!pageSettled && page != 1) {
                                page--;
                            }
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A reply to a request sent before the latest refresh is ignored so it
                        // cannot change the new page-1 state.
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
        // Bumped before initData so the new request captures the new value while older ones become
        // stale.
        refreshGeneration++;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The increment is undone by the callbacks when this page returns nothing or fails.
        page++;
        initData();
    }

    @Override
    public void onItemClick(View view, int position) {

        // Rows without a work order at that position open nothing.
        WorkOrder workOrder = adapter.getItem(position);
        if(workOrder != null) {
            Intent intent = new Intent(getContext(), WorkOrderDetailsActivity.class);
            intent.putExtra(ID, workOrder.getId());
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
