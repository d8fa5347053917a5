/*
 * Shows a paged list of outgoing money log entries from the user-info API in an LRecyclerView with
 * pull-to-refresh and load-more. The page counter mPage is the shared state: onRefresh resets it
 * to 1, onLoadMore raises it before calling initData, and the response handlers lower it again
 * when a later page fails or comes back empty, so the next load-more asks for the same page. Page
 * 1 shows the full loading view and replaces the list, while later pages show a footer spinner and
 * append. The adapter, footer and recycler view set up in initView are used by initData's
 * handlers, so initView has to have run before any load.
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

public class DetailMoneyPayFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private DetailMoenyAdapter mDetailAdapter;
    private LinearLayout mRecyclerviewBootAnim;

    /**
     * 1-based page to request next; 1 means a full reload that clears existing rows once data
     * arrives.
     */
    private int mPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_detail, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        // mLRecyclerView is a field inherited from the base fragment, not declared in this class.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_detail_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mDetailAdapter = new DetailMoenyAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDetailAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // The cast requires the recycler's item animator to be a SimpleItemAnimator; with change
        // animations off, updated rows are rebound in place without a cross-fade.
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        defaultItemAnimator.setChangeDuration(0);

        mLRecyclerView.setHasFixedSize(true);

        // Despite its name, this view is added as a footer below; its ll_loading_view child is the
        // load-more spinner that initData shows and hides.
        View headerLayout = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mRecyclerviewBootAnim = (LinearLayout) headerLayout.findViewById(R.id.ll_loading_view);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerviewBootAnim.setLayoutParams(lp);

        mLRecyclerViewAdapter.addFooterView(headerLayout);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

    }

    /**
     * Builds and queues one GET request for mPage; both the success and error handlers end the
     * refresh/load state and hide the footer spinner, so the list is never left stuck loading.
     */
    public void initData() {
        if (mPage == 1)
            showLoadingView();

        if (mPage != 1)
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);

        // For example, the third load-more after a refresh gives mPage 4 and a query ending in
        // "&page=4".
        String api = ApiUtils.getApiUserInfo("money|coin_log_list&type=money&flow=out&page=" + mPage);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject respose) {
                try {
                    // Hidden first, inside the try, so the loading view is gone even if parsing
                    // later throws.
                    hideLoadingView();
                    // A true result from showErrorCode is treated as a failed request: no rows
                    // change and a later page is rolled back.
                    if (!MySingleton.showErrorCode(getActivity(), respose)) {
                        Coin_log_list coin_log_list = JSON.parseObject(respose.toString(), Coin_log_list.class);
                        // Clearing only after a successful response means a failed refresh keeps
                        // the rows already shown.
                        if (mPage == 1)
                            mDetailAdapter.clear();
                        if (coin_log_list != null && coin_log_list.getCoin_log_list() != null &&
                                coin_log_list.getCoin_log_list().size() != 0) {
                            mDetailAdapter.addAll(coin_log_list.getCoin_log_list());
                        } else {
                            // An empty later page means the end was reached: going from page 2 to
                            // 3 and getting nothing puts mPage back to 2, so the next load-more
                            // asks for page 3 again.
                            if (mPage > 1)
                                mPage--;
                        }
                    } else if (mPage > 1) {
                        mPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so it also runs when parsing throws; the retry click
                // calls initData with the current mPage.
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
                // A network failure on a later page undoes the increment from onLoadMore; on page
                // 1 the counter stays at 1.
                if (mPage > 1)
                    mPage--;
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
        // 5000 ms timeout, 3 retries, multiplier 1.0: up to four attempts, the timeout doubling
        // each retry (5, 10, 20, 40 s).
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);


    }

    @Override
    public void onRefresh() {
        // Resets to the first page so the response handler clears the adapter before adding.
        mPage = 1;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // The first load happens here rather than in initView.
        initData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the response handlers roll it back if the page fails or is
        // empty.
        mPage++;
        initData();
    }
}
