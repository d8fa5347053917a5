/*
 * Builds the title bar and announcement list in onCreate, then loads pages through initData. Every
 * caller (onResume on page 1, onRefresh, onLoadMore) sets page before calling it. The response's
 * "anns" array is parsed into an Announcement, and page 1 clears the adapter first.
 * isPullUpRefresh, set only by onLoadMore, picks between a ranged notify for the appended rows and
 * a full notify. Every outcome ends the refresh, hides the footer and clears isPullUpRefresh; both
 * failure paths step page back from a later page, and the network error path also updates
 * loadState.
 */
package com.pelvonor.chat.modules.me.fragment;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.me.adapter.SystemNoticeAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * Paged list of system announcements. Its first page is requested again on every onResume while
 * no further page is loaded.
 */
public class SystemNoticeActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Page requested by initData; onResume reloads only while it is 1.
     */
    private int page = 1;
    private LRecyclerView systemNoticeRcyclerView;
    private SystemNoticeAdapter mSystemNoticeAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;//上拉刷新Adapter
    private SimpleItemAnimator mItemAnimator;
    private LinearLayout mFooterView;
    private View mInflate;
    private int loadState = 0; //0初始，2获取到数据，1获取到数据后失败，3首次获取失败
    private Announcement anns;
    /**
     * True only for a request started by onLoadMore; every completion path resets it.
     */
    private boolean isPullUpRefresh;
    /**
     * Gates the loading popup so it shows once; it turns false as soon as the popup is shown.
     */
    private boolean isFirstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initTitle();
    }

    private void initTitle() {
        TextView title = findViewById(skin.support.R.id.title);
        ImageView rightBtnImg = (ImageView) findViewById(R.id.topBarRightBtnImg);
        title.setText("系统公告");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtnImg.setVisibility(View.GONE);
        systemNoticeRcyclerView = findViewById(R.id.lrv_system_notice);
        systemNoticeRcyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSystemNoticeAdapter = new SystemNoticeAdapter(this);
        // Change animations are turned off, so notifyItemRangeChanged redraws rows without a
        // change animation.
        mItemAnimator = (SimpleItemAnimator) systemNoticeRcyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mSystemNoticeAdapter);
        systemNoticeRcyclerView.setAdapter(mLRecyclerViewAdapter);
        systemNoticeRcyclerView.setHasFixedSize(true);
        // Inflated against the content view only for its layout params and not attached, since
        // addFooterView adds it to the list.
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        // Only this inner view is toggled; the footer row itself stays in the adapter.
        mFooterView = mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        systemNoticeRcyclerView.setOnRefreshListener(this);
        systemNoticeRcyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first page is requested again, as it replaces the list; pages loaded after it stay.
        if (page == 1)
            initData();
    }

    private void initData() {
        if (isFirstLoad) {
            // The popup is hidden at the start of both listeners.
            PopLoading.getInstance().setText("加载中").show(this);
            isFirstLoad = false;
        }
        // The footer shows only for pages after the first.
        if (page != 1) {
            mFooterView.setVisibility(View.VISIBLE);
        }
        // E.g. page 3 sends "anns&page=3" to getApiUserInfo.
        String api = ApiUtils.getApiUserInfo("anns&page="+page);
        final JsonObjectRequest noticeRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(SystemNoticeActivity.this);
                    anns = new Announcement();
                    // A response without "anns" throws here. The catch below leaves the list
                    // unchanged, ends the refresh and steps a load-more back.
                    anns.setAnns(JSON.parseArray(response.get("anns").toString(), Announcement.AnnsBean.class));

                    // Page 1 replaces the list, so a pull-to-refresh or a reload in onResume does
                    // not duplicate announcements.
                    if (page == 1)
                        mSystemNoticeAdapter.clear();
                    if (anns != null && anns.getAnns() != null && anns.getAnns().size() != 0) {
                        mSystemNoticeAdapter.addAll(anns.getAnns());
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                    }
                    if (isPullUpRefresh) {
                        // The range starts after the rows already shown; e.g. 10 rows plus 10 new
                        // ones gives count 20, start 20 - 10 + 1 = 11, length 10.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(mSystemNoticeAdapter.getItemCount() - anns.getAnns().size() + 1, anns.getAnns().size());
                        // An empty later page steps page back, so the next load-more asks for it
                        // again.
                        if (anns == null || anns.getAnns() == null || anns.getAnns().size() == 0)
                            page--;
                    } else
                        mLRecyclerViewAdapter.notifyDataSetChanged();

                    systemNoticeRcyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh = false;

                    // Marks that data was received, which decides how a later network error sets
                    // loadState.
                    loadState = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    isPullUpRefresh = false;
                    systemNoticeRcyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    if (page != 1)
                        page--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(SystemNoticeActivity.this);
                // A failure after any success gives 1; a failure before any success gives 3.
                if (loadState == 2 || loadState == 1) {
                    loadState = 1;
                } else {
                    loadState = 3;
                }
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                systemNoticeRcyclerView.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                // Rolls back the load-more increment; on page 1 nothing changes, so onResume
                // retries the first page next time.
                if (page != 1)
                    page--;
            }
        });
        int socketTimeout = 5000;
        // 5000 ms timeout, with up to three retries at the default backoff.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        noticeRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(noticeRequest);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1; the response then clears and refills the adapter.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Set before the request, so the response uses a ranged notify instead of a full one.
        isPullUpRefresh = true;
        page++;
        initData();
    }
}
