/*
 * Shows a paged speaker history list inside a dialog. show stores the dialog and reloads page 1.
 * Pull-to-refresh resets to page 1 and load-more advances the page; both go through initData,
 * which requests the speaker list for the current page and clears the adapter only for page 1. An
 * empty later page or a failed request undoes the page increment, so the next load-more asks for
 * the same page again.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SpeakerList;
import com.pelvonor.chat.modules.chatroom.adapter.RoomHornHistoryAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RoomHornHistoryLayout extends CustomBaseViewRelative implements OnRefreshListener,
        OnLoadMoreListener, View.OnClickListener {

    private RoomHornHistoryAdapter adapter;
    private LRecyclerView mLRecyclerView;
    private LinearLayoutManager mLayout;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    /**
     * Shared by refresh, load-more and the response handlers. The handlers read it when the
     * response arrives, not the value the request was sent with.
     */
    private int page = 1;
    private Dialog mDialog;

    public RoomHornHistoryLayout(Context context) {
        super(context);
    }

    public RoomHornHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_horn_history;
    }

    @Override
    protected void initView() {
        mLRecyclerView = findViewById(R.id.lrv_one_to_one_list);
        mLayout = new LinearLayoutManager(getContext());
        // Reverse layout combined with stack-from-end puts item 0 at the bottom and anchors the
        // list there.
        mLayout.setStackFromEnd(true);
        mLayout.setReverseLayout(true);
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new RoomHornHistoryAdapter(getContext(), this);
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // With change animations off, item updates redraw in place instead of cross-fading.
        animator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
    }
    public void show(Dialog dialog){
        mDialog = dialog;
        onRefresh();
    }
    /**
     * Does nothing when show was never called or the dialog is already hidden.
     */
    public void dismissDialog(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    private void initData() {
        String url = ApiUtils.getApiUserInfo("speaker_list&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing happens before parsing, so a page 1 response that fails to parse
                    // leaves the list empty. A page 1 network error goes to the error listener and
                    // keeps the old items.
                    if (page == 1) {
                        adapter.clear();
                    }
                    SpeakerList bean = JSON.parseObject(response.toString(), SpeakerList.class);
                    if (bean != null && bean.getSpeaker_list() != null && bean.getSpeaker_list().size() != 0) {
                        adapter.addAll(bean.getSpeaker_list());
                    } else if (page > 1) {
                        page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try so the refresh or load indicator stops even when parsing
                // throws.
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                if (page != 1) {
                    page--;
                }
            }
        });
        // Sets a 5000 ms timeout per attempt, up to 3 retries, and the default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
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
    public void onClick(View v) {
    }
}
