/*
 * A screen lists past live rooms the user has watched, loaded page by page with the same
 * refresh/load-more pattern around a shared page counter. initData shows a centred frame-animation
 * loader only while the list is empty, and the footer spinner for pages after the first. A
 * response goes through MySingleton.showErrorCode first and is parsed into User only when that
 * returns false. noDataLayoutIsShow then swaps in an empty-state panel whenever the adapter has no
 * items.
 */
package com.pelvonor.chat.modules.live;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.live.adapter.LiveHistoryAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private RelativeLayout mRl_loading;
    /**
     * The loading image's background; it is started and stopped together with the loader's
     * visibility and stays null if the image is absent.
     */
    private AnimationDrawable mDrawable;
    /**
     * 1-based page number; only the error path steps it back.
     */
    private int page = 1;
    private LRecyclerView mLv_list_history_history;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LiveHistoryAdapter mLiveHistoryAdapter;
    private LinearLayout mLl_loading_view;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        initView();
        initData();
    }

    private void initView() {
        mRl_loading = (RelativeLayout) findViewById(R.id.vs_history_loading);
        ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
        if (iv_loading != null) {
            // Casting assumes the loading image's background is an AnimationDrawable.
            mDrawable = (AnimationDrawable) iv_loading.getBackground();
        }

        TextView title = ((TextView) findViewById(skin.support.R.id.title));
        title.setText("访问记录");
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(this);

        mLv_list_history_history = (LRecyclerView) findViewById(R.id.lv_history_history);
        mLv_list_history_history.setOnRefreshListener(this);
        mLv_list_history_history.setOnLoadMoreListener(this);

        mLv_list_history_history.setLayoutManager(new LinearLayoutManager(this));
        mLiveHistoryAdapter = new LiveHistoryAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLiveHistoryAdapter);
        mLv_list_history_history.setAdapter(mLRecyclerViewAdapter);
        mLv_list_history_history.setHasFixedSize(true);

        // Inflated without attaching; addFooterView adds it below the list items.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        mLl_loading_view = (LinearLayout) view.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(view);

        // Inflated up front so err_title, err_desc and err_btn exist when noDataLayoutIsShow looks
        // them up.
        ViewStub empty = ((ViewStub) findViewById(R.id.vs_history_no_data));
        mEmptyView = empty.inflate();
        mEmptyView.setVisibility(View.GONE);
    }

    private void initData() {
        // The full loader is shown only when there is nothing to show yet, so refreshing over
        // existing items doesn't cover them.
        if(mLiveHistoryAdapter.getItemCount() == 0) loadingView(true);
        if (page != 1) {
            mLl_loading_view.setVisibility(View.VISIBLE);
        }
        String api = "live_list_history&page=" + page;
        String url = ApiUtils.getApiUserInfo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loader is hidden before any parsing, so it disappears whatever the
                    // outcome.
                    loadingView(false);
                    // When this returns true the body is not parsed and the list keeps its current
                    // items.
                    if (!MySingleton.showErrorCode(HistoryActivity.this, response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        if (page == 1) mLiveHistoryAdapter.clear();
                        if (user != null && user.getLive_list_history() != null && !user.getLive_list_history().isEmpty()) {
                            mLiveHistoryAdapter.addAll(user.getLive_list_history());
                        }
                        // The wrapper adapter is notified only after a page-1 reload.
                        if (page == 1) mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // Runs on every successful response, including error codes, so the indicators
                    // stop and the empty state is re-checked.
                    mLv_list_history_history.refreshComplete();
                    mLl_loading_view.setVisibility(View.GONE);
                    noDataLayoutIsShow();
                } catch (Exception e) {
                    // On an exception the indicators stop, but page and the empty-state panel are
                    // left as they were.
                    e.printStackTrace();
                    mLv_list_history_history.refreshComplete();
                    mLl_loading_view.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(HistoryActivity.this, volleyError);
                // Undoing the increment lets the next load-more request the same page again; page
                // 1 is never lowered.
                if (page > 1) page--;
                loadingView(false);
                mLv_list_history_history.refreshComplete();
                mLl_loading_view.setVisibility(View.GONE);
                noDataLayoutIsShow();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Null checks guard against the loader views not being found in initView.
     */
    private void loadingView(boolean is) {
        if (mRl_loading != null)
            mRl_loading.setVisibility(is ? View.VISIBLE : View.GONE);
        if (mDrawable != null) {
            if (is) {
                mDrawable.start();
            } else {
                mDrawable.stop();
            }
        }
    }

    /**
     * The texts are set on every show, and the panel's button is always hidden on this screen.
     */
    public void noDataLayoutIsShow() {
        if (mLiveHistoryAdapter.getItemCount() != 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.err_title)).setText("没有历史记录");
            ((TextView) findViewById(R.id.err_desc)).setText("您还没有看过任何直播，去找一个喜欢的主播房间看看吧");
            findViewById(R.id.err_btn).setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the activity.
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the response clear the adapter before adding results.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the fetch; only a request error steps it back.
        page++;
        initData();
    }
}
