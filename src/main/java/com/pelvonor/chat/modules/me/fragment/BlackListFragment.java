/*
 * Shows the user's blocked list as a paged list with pull-to-refresh and load-more, fetched from
 * the user-info API. initView builds the list, its footer spinner and a scroll listener, then
 * calls lazyLoad, which starts the first fetch only once the view is built, visible and not yet
 * loaded. onRefresh resets page to 1 and onLoadMore raises it; both call initData, whose Volley
 * callbacks replace or append rows, step page back when a later page is empty or fails, and end
 * the refresh and footer animations. onResume also calls onRefresh, so each resume reloads page 1.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.pelvonor.chat.model.Black_list;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.me.adapter.BlackListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class BlackListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, IScrollTopable{

    private BlackListAdapter adapter;
    private LinearLayoutManager mLayout;
    /**
     * One-based page sent with the request; onLoadMore raises it before the request and the
     * callbacks lower it again when that page brings nothing, so the next load-more asks for the
     * same page.
     */
    private int page = 1;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Spinner in the list footer, made visible only while a page after the first is loading and
     * hidden again by both callbacks.
     */
    private LinearLayout mLl_recyclerview_anim;
    /**
     * Set at the end of initView; lazyLoad does nothing until then.
     */
    private boolean isPrepared;
    /**
     * Cleared by the first response or error, so lazyLoad fetches at most once; later loads come
     * from refresh, load-more, resume or the retry click.
     */
    private boolean isFirstLoad = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return super.createView(R.layout.fragment_black_list, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new BlackListAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when the adapter rebinds
        // them.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        View mRecyclerviewBootAnimView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = (LinearLayout) mRecyclerviewBootAnimView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mRecyclerviewBootAnimView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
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

            // Fresco image loading is paused while the list is dragged or flung and resumed when
            // it comes to rest, so decoding does not compete with scrolling.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Fresco.getImagePipeline().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        // Must be set before the lazyLoad call below, or that call fails its first check and
        // nothing loads.
        isPrepared = true;
        lazyLoad();
    }

    protected void initData() {
        // The first page shows the full loading view; later pages show only the footer spinner so
        // the rows already shown stay visible.
        if (page == 1) {
            showLoadingView();
        } else {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }
        // The page number rides on the query, e.g. page 3 gives "black_list&page=3".
        String path = ApiUtils.getApiUserInfo("black_list&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(path, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Black_list black_list = JSON.parseObject(response.toString(), Black_list.class);
                    // Rows are cleared only when page 1 arrives, so a refresh replaces the list
                    // while later pages append, and the old rows stay on screen until the response
                    // lands.
                    if (page == 1) {
                        adapter.clear();
                    }
                    // An empty or missing list on a later page steps back: a load-more from 2 to 3
                    // that returns nothing sets page to 2 again. An empty page 1 leaves the list
                    // cleared.
                    if (black_list != null && black_list.getBlack_list() != null && black_list.getBlack_list().size() != 0) {
                        adapter.addAll(black_list.getBlack_list());
                    } else if(page > 1){
                        page--;
                    }
                    // Passes whether any rows exist; the retry click reruns initData with the
                    // current page.
                    showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    isFirstLoad = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLl_recyclerview_anim.setVisibility(View.GONE);
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFirstLoad = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Same rollback as an empty page, so a failed load-more can be retried with the
                // same page number.
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0. The timeout doubles each
        // retry, so there are up to 4 attempts of 5, 10, 20 and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, whatever isFirstLoad holds, so returning to the fragment always
        // reloads from page 1.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }


    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // All three must hold: views built, fragment visible, and no load finished yet.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        initData();
    }

    @Override
    public void needScrollTop() {
        // The list exists only after initView, so a call before that does nothing.
        if (mLRecyclerView != null) {
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
