/*
 * Loads one dynamic post, picked by the "id" extra of the host activity's intent, together with
 * its paged comments into a single list adapter. The lazy-load base runs the first initData once
 * initView has marked the view prepared. onRefresh restarts at page 1, while onLoadMore raises the
 * page and sets isPullUpRefresh; that flag decides whether the post data is replaced and how the
 * list is notified. Every completed request ends the refresh state and hides the footer, and a
 * failed later page lowers the page again. The static needRresh flag lets other screens ask for a
 * refresh that runs on the next resume.
 */
package com.pelvonor.chat.modules.dynamic.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListCommentAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class DynamicDetailFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private DynamicListCommentAdapter adapter;
    private LinearLayout mLl_recyclerview_anim;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private int page = 1;
    private boolean isPrepared;
    private boolean isFirstLoad = true;
    private boolean isPullUpRefresh;
    /**
     * Static, so it is shared by every instance; onResume consumes it only when the view exists.
     */
    public static boolean needRresh=false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created once and outlives view recreation, so its items survive when the
        // view is rebuilt.
        if (adapter == null) {
            adapter = new DynamicListCommentAdapter(this);
        }
        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        //取消变更动画，防止item错乱
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // Marks the view ready before lazyLoad, whose guard needs both this flag and isFirstLoad.
        isPrepared=true;
        lazyLoad();
    }


    private void initLayoutManager() {
        // Configures the list only once; a list that already has an adapter keeps its layout
        // manager and footer.
        if (mLRecyclerView.getAdapter() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mLRecyclerView.setLayoutManager(layoutManager);
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // The content view is passed only to resolve layout parameters; false keeps the footer
            // detached until addFooterView attaches it.
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(footerView);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isFirstLoad) {
            initData();
        }
    }

    /**
     * Sets the page for the next initData call without starting a load.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void initData() {
        // The full loading view appears only when nothing is displayed yet; otherwise the pull
        // indicator or the footer is enough.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // A missing id extra defaults to 0 and is still sent.
        String url = ApiUtils.getApiDynamicView("&id="+getActivity().getIntent().getIntExtra("id", 0)+"&page="+page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        Dynamic dynamic = JSON.parseObject(response.toString(), Dynamic.class);
                        if (page == 1) {//下拉刷新
                            adapter.clear();
                        }
                        if (dynamic != null) {
                            // Post data is replaced on the first load and on every refresh, but a
                            // load-more only appends comments.
                            if (isFirstLoad || !isPullUpRefresh) {//第一次加载数据或者不是上拉加载更多
                                adapter.setDynamicData(dynamic);
                                isFirstLoad = false;
                            }
                            if (dynamic.getComment_list() != null && dynamic.getComment_list().size() != 0) {
                                adapter.addAll(dynamic.getComment_list());
                            }
                        }
                        //数据为空情况，或者失败情况下
                        showHasNetWorkView(dynamic != null);
                        if (isPullUpRefresh) {//上拉刷新
                            if (dynamic != null && dynamic.getComment_list()!=null) {
                                // Notifies only the appended range. Example: 10 items before and 5
                                // new ones give a count of 15, so the start is 15 - 5 + 1 = 11 for
                                // 5 items.
                                mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - dynamic.getComment_list().size() + 1, dynamic.getComment_list().size());
                            }
                            // A missing or empty comment page on load-more lowers the page, so the
                            // same page is requested next time.
                            if (dynamic == null || dynamic.getComment_list() == null || dynamic.getComment_list().size() == 0) {
                               page--;
                            }
                        } else {//下拉刷新或者刚刚进入
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                        mLRecyclerView.refreshComplete();
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        isPullUpRefresh = false;
                    } else {
                        // A server error code hides the loading view and ends the refresh state
                        // and footer.
                        hideLoadingView();
                        finishFailedLoad();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    finishFailedLoad();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing isFirstLoad stops lazyLoad from issuing the first request again;
                // retries go through the listener given to the no-network view.
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Unlike finishFailedLoad, this rollback depends on the page number, so any failed
                // request past page 1 is undone.
                if(page!=1){//不是第一次加载页数不变
                    page--;
                }
                // The boolean tells the no-network view whether items are already shown; its retry
                // calls initData with the page as already rolled back.
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000,3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Shared cleanup for the error-code and exception paths; the page is lowered only when the
     * failed request was a load-more.
     */
    private void finishFailedLoad() {
        mLRecyclerView.refreshComplete();
        mLl_recyclerview_anim.setVisibility(View.GONE);
        if (isPullUpRefresh) {
            page--;
        }
        isPullUpRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the view does not exist yet, the flag stays set and is handled on a later resume.
        if(needRresh){
            if(rootView!=null){
                needRresh=false;
                onRefresh();
            }
        }
    }

    public void comment(){
        // Forwards to the adapter only after the view is prepared and the post data has arrived.
        if(isPrepared) {
            if (adapter != null && adapter.getDynamic() != null)
                adapter.comment();
        }
    }
}
