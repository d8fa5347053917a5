/*
 * Shows incoming coin log entries in a paged LRecyclerView, summed either per day or per month
 * according to a "type" argument set through getInstance. The type is read once in initView: it
 * picks the adapter's display mode and the sum value sent in every request. The first page loads
 * straight from initView, and lazyLoad does nothing. The flag isPullUpRefresh marks a load-more,
 * so its response notifies only the range of newly added rows; a refresh notifies the whole data
 * set. The page counter is rolled back after any failed, empty or throwing later page, so the next
 * load-more asks for the same page again.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.adapter.DayAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 积分总额
 */
public class IntegralCountFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Argument key read in initView; its values are TYPE_DAY and TYPE_MONTH, and TYPE_DAY is used
     * when the key is missing.
     */
    public static final String TYPE = "type";
    public static final String TYPE_DAY = "day";
    public static final String TYPE_MONTH = "month";

    private DayAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private int page = 1;
    /**
     * True only while a load-more request is in flight; every response path resets it to false.
     */
    private boolean isPullUpRefresh;
    private View mFooterView;
    /**
     * Stays TYPE_DAY when the fragment has no arguments.
     */
    private String mType = TYPE_DAY;

    /**
     * Stores the type in the arguments Bundle so initView can read it after the fragment is
     * created.
     */
    public static IntegralCountFragment getInstance(String type) {
        IntegralCountFragment fragment = new IntegralCountFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_integral_count, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString(TYPE, TYPE_DAY);
        }
        // Mode 1 for TYPE_DAY and 2 for any other string, including TYPE_MONTH.
        mAdapter = new DayAdapter(getContext(), TextUtils.equals(TYPE_DAY, mType) ? 1 : 2);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        defaultItemAnimator.setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);
        // Added below as a footer; mFooterView is its spinner, shown only while a later page
        // loads.
        View headerLayout = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mFooterView = headerLayout.findViewById(R.id.ll_loading_view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setLayoutParams(lp);
        mLRecyclerViewAdapter.addFooterView(headerLayout);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        initData();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Sends no error-code check: the response body is parsed directly, and an exception is caught
     * and handled as a failed page.
     */
    private void initData() {
        if (page == 1) {
            showLoadingView();
        }

        if (page != 1) {
            mFooterView.setVisibility(View.VISIBLE);
        }
        // For example, the month type on page 2 gives "coin_log_list&flow=in&sum=month&page=2".
        String url = ApiUtils.getApiUserInfo("coin_log_list&flow=in&sum=" + mType + "&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respose) {
                try {
                    hideLoadingView();
                    Coin_log_list coin_log_list = JSON.parseObject(respose.toString(), Coin_log_list.class);
                    // Clearing only after a response arrives keeps the old rows if a refresh
                    // fails.
                    if (page == 1)
                        mAdapter.clear();
                    if (coin_log_list != null && coin_log_list.getCoin_log_list() != null &&
                            coin_log_list.getCoin_log_list().size() != 0) {
                        mAdapter.addAll(coin_log_list.getCoin_log_list());
                    }
                    if (isPullUpRefresh) {
                        // an empty or missing page counts as zero new items
                        int loadedSize = (coin_log_list == null || coin_log_list.getCoin_log_list() == null)
                                ? 0 : coin_log_list.getCoin_log_list().size();
                        // With 20 rows and 10 appended, the count is 30, so this notifies from
                        // position 30 - 10 + 1 = 21 with an item count of 30.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(mAdapter.getItemCount() -
                                loadedSize + 1, mAdapter.getItemCount());
                        // An empty load-more means no more data, so the page goes back to the one
                        // last loaded.
                        if (loadedSize == 0) {
                            page--;
                        }
                    } else {
                        // A refresh may have replaced every row, so the whole data set is
                        // notified.
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    mLRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh = false;

                } catch (Exception e) {
                    // Ends the loading state and rolls back a later page; no retry view is shown
                    // on this path.
                    e.printStackTrace();
                    isPullUpRefresh = false;
                    mLRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    if (page != 1)
                        page--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the load-more flag so the next response is not treated as an append.
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                if (page != 1)
                    page--;
                showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout, 3 retries, multiplier 1.0: up to four attempts of 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Cleared so the response uses a full notifyDataSetChanged.
        isPullUpRefresh = false;
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Set before the request so the response notifies only the appended range.
        isPullUpRefresh = true;
        page++;
        initData();
    }
}
