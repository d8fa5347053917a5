/*
 * Shows every coin log entry, in and out, as a paged list with pull-to-refresh and load-more.
 * initView builds the list and footer spinner and calls initData straight away; lazyLoad is empty,
 * so loading starts when the view is built, visible or not. onRefresh resets mPage to 1 and
 * onLoadMore raises it before calling initData. The response first goes through
 * MySingleton.showErrorCode, then is parsed and either replaces the rows (page 1) or is appended,
 * with mPage stepped back whenever a later page brings nothing or fails.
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
import com.pelvonor.chat.modules.me.adapter.DetailCoinsAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class DetailCoinsAllFragment extends BaseLazyFragment implements OnRefreshListener,
        OnLoadMoreListener {

    /**
     * One-based page for the request, raised by onLoadMore and lowered again after an error, error
     * code or empty later page.
     */
    private int mPage = 1;
    private DetailCoinsAdapter mDetailAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Footer spinner shown only while a page after the first loads.
     */
    private LinearLayout mRecyclerviewBootAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView because initView looks up the list through it.
        rootView = createView(R.layout.fragment_detail, inflater, container, savedInstanceState);
        return rootView;
    }
    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_detail_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDetailAdapter = new DetailCoinsAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDetailAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        // A zero change duration on top of disabling change animations keeps rebinds from
        // animating.
        simpleItemAnimator.setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);
        View mRecyclerviewBootAnimView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mRecyclerviewBootAnim = (LinearLayout) mRecyclerviewBootAnimView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mRecyclerviewBootAnimView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // The first fetch starts here rather than in lazyLoad.
        initData();
    }

    /**
     * Left empty, so visibility has no effect on when data loads.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        initData();
    }

    public void initData() {
        // Page 1 shows the full loading view; later pages show only the footer spinner.
        if (mPage == 1) {
            showLoadingView();
        }
        if (mPage != 1) {
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);
        }
        // flow=all asks for entries in both directions; the earn list uses flow=in on the same
        // endpoint.
        String requestUrl = ApiUtils.getApiUserInfo("coins|coin_log_list&type=coins&flow=all&page=" + mPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Coin_log_list coin_log_list;
                try {
                    // Hidden before parsing, so the loading view goes away even if parsing throws.
                    hideLoadingView();
                    // When showErrorCode returns true, the list stays as it was and a load-more page is stepped back.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        coin_log_list = JSON.parseObject(response.toString(), Coin_log_list.class);
                        // Clearing only on page 1 lets a refresh replace the rows while load-more
                        // appends.
                        if (mPage == 1) {
                            mDetailAdapter.clear();
                        }
                        if (coin_log_list != null && coin_log_list.getCoin_log_list() != null && coin_log_list.getCoin_log_list().size() != 0) {
                            mDetailAdapter.addAll(coin_log_list.getCoin_log_list());
                        } else if (mPage > 1) {
                            mPage--;
                        }
                    } else if (mPage > 1) {
                        mPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passes whether any rows exist; the retry click reruns initData with the current
                // mPage.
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
            public void onErrorResponse(VolleyError error) {
                // A failed load-more steps back so it can be retried; page 1 is never lowered
                // below 1.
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
        // 5000 ms timeout with 3 retries and a multiplier of 1.0, which gives up to 4 attempts of
        // 5, 10, 20 and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
