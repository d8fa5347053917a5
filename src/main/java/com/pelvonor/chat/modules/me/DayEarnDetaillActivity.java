/*
 * Shows one day's incoming coin log as a paged list that supports pull-to-refresh and load-more;
 * the day comes from the "date" extra of the launching intent. onRefresh and onLoadMore set page
 * and isPullUpRefresh and then call initData, which requests that page with flow=in. On reply,
 * page 1 replaces the list, and a later page is appended with only the new range notified. Each
 * refresh bumps a counter that every request captures, so a reply to a request sent before the
 * latest refresh is dropped. When a later page comes back empty or fails, page is stepped back so
 * the next load-more asks for the same page again.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.adapter.ScoreAndMoneyDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more and click listener; the back button is the only view whose
 * clicks it handles.
 */
public class DayEarnDetaillActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private LRecyclerView mLRecyclerView;
    private ScoreAndMoneyDetailAdapter mAdapter;
    private View mInflate;
    private LinearLayout mFooterView;
    /**
     * Page last requested, counting from 1. onRefresh resets it to 1, onLoadMore advances it
     * before the request, and an error or an empty later page rolls it back.
     */
    private int page = 1;
    /**
     * True while a load-more request is pending, which makes the reply notify only the appended
     * range instead of the whole list; a handled reply or an error clears it.
     */
    private boolean isPullUpRefresh;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private SimpleItemAnimator mItemAnimator;
    private boolean isFirstLoad = true;
    private String date;
    /**
     * Incremented by each onRefresh; initData copies it into the request's listeners so stale
     * replies can be recognised.
     */
    private int refreshGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            // Kept as the raw string and pasted unchanged into the request's day parameter.
            this.date = intent.getStringExtra("date");
        }
        setContentView(R.layout.activity_day_earn_detail);

        initView();
        initData();
    }

    private void initView() {
        TextView viewById = (TextView) findViewById(R.id.title);
        viewById.setText("日赚详情");

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        ((ImageView)findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);

        mLRecyclerView = findViewById(R.id.lrv_money_detail);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScoreAndMoneyDetailAdapter(this, 2);

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);//解决刷新时，局部刷新时item闪烁问题

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        //底部footer
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        // Only this inner view is shown or hidden; the inflated footer stays attached to the
        // wrapper adapter.
        mFooterView = mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
    }

    private void initData() {

        // The loading footer is shown only while fetching page 2 or later; page 1 leaves it
        // hidden.
        if (page != 1) {
            mFooterView.setVisibility(View.VISIBLE);
        }

        // Snapshot of the refresh counter at request time; if onRefresh runs before this reply
        // arrives, the two no longer match.
        final int generation = refreshGeneration;
        String url = ApiUtils.getApiUserInfo("coin_log_list&day="+date+"&flow=in&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Drops replies from a superseded request, so old rows are not merged into the
                // newly cleared list.
                if (generation != refreshGeneration) {
                    return;
                }
                try {
                    // When showErrorCode reports an error, the list is left untouched and page
                    // keeps its value, but the indicators are still reset below.
                    if (!MySingleton.showErrorCode(DayEarnDetaillActivity.this, response)) {
                        Coin_log_list coin_log_list = JSON.parseObject(response.toString(), Coin_log_list.class);
                        // Page 1 replaces the list, so a refresh does not append onto the previous
                        // rows.
                        if (page == 1) {
                            mAdapter.clear();
                        }

                        if (coin_log_list != null && coin_log_list.getCoin_log_list() != null && coin_log_list.getCoin_log_list().size() != 0) {

                            mAdapter.addAll(coin_log_list.getCoin_log_list());

                            if (isFirstLoad) {
                                isFirstLoad = false;
                            }
                        }

                        if (isPullUpRefresh) {

                            if (coin_log_list != null && coin_log_list.getCoin_log_list() != null && coin_log_list.getCoin_log_list().size() != 0) {
                                // The second argument is a count, not an end index. Example: 10
                                // new rows bring the total to 20, so this is (11, 10).
                                mLRecyclerViewAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - coin_log_list.getCoin_log_list().size() + 1, coin_log_list.getCoin_log_list().size());
                            } else {
                                // An empty load-more page steps back. For example, if page 3 is
                                // empty, page returns to 2, and the next scroll asks for page 3
                                // again.
                                page--;
                            }
                        } else {
                            // Page-1 loads redraw every row.
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }

                    // Runs for both server-error and success replies and ends the refresh or
                    // load-more spinner.
                    mLRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    // On a parse or UI failure only the indicators are reset; the list and page
                    // stay as they were.
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (generation != refreshGeneration) {
                    return;
                }

                if (isFirstLoad) {
                    isFirstLoad = false;
                }

                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                // Only later pages are rolled back; a failed page 1 stays at 1, so a refresh
                // retries it.
                if (page != 1) {
                    page--;
                }
            }
        });
        // 5 s timeout, 3 retries, backoff multiplier 1.0: up to 4 attempts, the timeout doubling
        // each retry (5, 10, 20, 40 s).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Set before page is advanced, so the reply takes the range-notify path.
        isPullUpRefresh = true;
        page = page + 1;
        initData();
    }

    @Override
    public void onRefresh() {
        // Bumping the counter first invalidates every request still in flight, including a pending
        // load-more.
        refreshGeneration++;
        isPullUpRefresh = false;
        page = 1;
        initData();
    }
}
