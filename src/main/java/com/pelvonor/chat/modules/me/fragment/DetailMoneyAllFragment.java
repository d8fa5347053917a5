/*
 * Shows a paged, pull-to-refresh list of balance log records requested with type=money and
 * flow=all. initView builds the list, a loading footer and the adapter wrapper and registers the
 * refresh and load-more listeners, but makes no request; the first page is fetched when lazyLoad
 * runs. Every request goes through initData, which reads the shared mPage counter: onRefresh
 * resets it to 1 and onLoadMore raises it first. The Volley callbacks clear or extend the rows,
 * step mPage back when a later page yields nothing, and stop the refresh and footer indicators.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.adapter.DetailMoenyAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * Description:余额-所有
 */
public class DetailMoneyAllFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Page for the next or in-flight request, starting at 1; it is lowered again whenever a page
     * above 1 fails or returns no rows.
     */
    private int mPage = 1;
    private DetailMoenyAdapter mDetailAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Footer loading view, visible only while a page after the first is loading.
     */
    private LinearLayout mRecyclerviewBootAnim;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_detail, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // mLRecyclerView and rootView are inherited; initData uses mLRecyclerView and
        // mRecyclerviewBootAnim, so initView must have run before lazyLoad or a refresh starts a
        // request.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_detail_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDetailAdapter = new DetailMoenyAdapter(getActivity());
        // Data is added to mDetailAdapter; the view displays this wrapper, which appends the
        // footer.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDetailAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        //关闭Item变化动画
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.getItemAnimator().setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);
        //布局
        View footerView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mRecyclerviewBootAnim = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
        // Gives the loading view full width and content height inside the footer.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerviewBootAnim.setLayoutParams(params);
        mLRecyclerViewAdapter.addFooterView(footerView);
        //下拉刷新和上拉加载
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        //设置数据，统一在lazyLoad()里面执行
    }

    public void initData() {
        // Page 1, on first load or refresh, uses the full-screen loading view; later pages use the
        // footer spinner.
        if (mPage == 1) {
            showLoadingView();
        }
        if (mPage != 1) {
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);
        }
        // flow=all requests every record of this log; with mPage 2 the string ends in &page=2, and
        // the callbacks reread mPage when they run.
        String url = ApiUtils.getApiUserInfo("money|coin_log_list&type=money&flow=all&page=" + mPage);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    hideLoadingView();
                    // When the server reports an error code, the list is left unchanged and a
                    // load-more page is stepped back.
                    if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        Coin_log_list coinlist = JSON.parseObject(jsonObject.toString(), Coin_log_list.class);
                        // The rows are cleared only after a successful page-1 reply, so a failed
                        // refresh keeps what was already shown.
                        if (mPage == 1) {
                            mDetailAdapter.clear();
                        }
                        if (coinlist != null && coinlist.getCoin_log_list() != null && coinlist.getCoin_log_list().size() != 0) {
                            mDetailAdapter.addAll(coinlist.getCoin_log_list());
                        } else {
                            // An empty later page cancels the load-more step: requesting page 5
                            // with no rows leaves mPage at 4, so the next load-more requests page
                            // 5 again.
                            if (mPage > 1) {
                                mPage--;
                            }
                        }
                    } else if (mPage > 1) {
                        mPage--;
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; the code after the try still hides the
                    // refresh and footer indicators.
                    e.printStackTrace();
                }
                // Passes whether the row adapter, without the footer, has any rows, plus a retry
                // that reruns initData with the current mPage.
                showNewNoNetWorkView(mDetailAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error or timeout the page step is undone as for an empty page, so
                // the same page is requested next time.
                if (mPage > 1) {
                    mPage--;
                }
                showNewNoNetWorkView(mDetailAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        });
        // 5000 ms first timeout with up to 3 retries; Volley adds the current timeout times the
        // default multiplier of 1 after each try, giving 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void lazyLoad() {
        // The first page is requested here rather than in initView.
        initData();
    }

    @Override
    public void onRefresh() {
        // Restart at page 1; old rows stay until the reply succeeds.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the callbacks decrement it again if the page fails or is
        // empty.
        mPage++;
        initData();
    }
}
