/*
 * Shows in a dialog the users who liked one dynamic, loaded page by page with pull-to-refresh and
 * load-more. mPage is the shared cursor: onRefresh sets it to 1, onLoadMore raises it, and
 * initData captures it as the page of each request. A reply for page 1 clears the list and sets
 * the title from the like count, and later pages are appended. An empty or failed later page
 * lowers mPage again, so the next load-more asks for the same page.
 */
package com.pelvonor.chat.modules.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.WindowManager;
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
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicLikeAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class DynamicLikeDialog extends Dialog implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private Context mContext;
    private LRecyclerView mLikeRecyclerview;
    private LinearLayout mRecyclerviewBootAnim;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private DynamicLikeAdapter mLikeAdapter;
    private TextView mLikeTitle;
    private int mPage = 1;
    /**
     * 0 means no dynamic; initData then sends nothing and the list stays empty.
     */
    private int mDynamicId = 0;

    public DynamicLikeDialog(Context context, int dynamicId) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mDynamicId = dynamicId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView( R.layout.dialog_fav );
        getWindow().setWindowAnimations(R.style.beautyDialogAnim);

        mLikeTitle = (TextView) findViewById(R.id.dialog_fav_title);
        mLikeRecyclerview = (LRecyclerView) findViewById(R.id.dialog_fav_list);

        mLikeAdapter = new DynamicLikeAdapter(mContext);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLikeAdapter);
        mLikeRecyclerview.setLayoutManager(new LinearLayoutManager( mContext ));
        mLikeRecyclerview.setOnRefreshListener(this);
        mLikeRecyclerview.setOnLoadMoreListener(this);
        mLikeRecyclerview.setAdapter(mLRecyclerViewAdapter);
        // The cast holds for RecyclerView's default item animator, which is a SimpleItemAnimator;
        // change animations are off so rows rebound after notifyDataSetChanged do not cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLikeRecyclerview.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mLikeRecyclerview.setHasFixedSize(true);

        // Footer row with a loading view, shown by initData only while a later page loads.
        View footView = View.inflate(mContext, R.layout.layout_recyclerview_footer_loading, null);
        mRecyclerviewBootAnim = (LinearLayout) footView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footView);
        findViewById(R.id.dialog_fav_close).setOnClickListener(this);
        // Tapping either the close button or the root layout dismisses the dialog.
        findViewById(R.id.dialog_fav_root).setOnClickListener(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_fav_close:
            case R.id.dialog_fav_root:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the page held in mPage, sent as the "like-page" parameter.
     */
    public void initData() {
        if(mDynamicId == 0)
        {
            return;
        }
        if (mPage != 1) {
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);
        }

        // Captured so each callback knows which page it asked for, even after mPage has moved on.
        final int page = mPage;
        String params = "&id=" + mDynamicId + "&like-page=" + page;
        String url = ApiUtils.getApiDynamicLikes(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A load-more reply that arrives after a refresh reset the page is dropped.
                if (page > mPage) {
                    return;
                }
                try {
                    if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                        Dynamic dynamicJson = JSON.parseObject(jsonObject.toString(), Dynamic.class);
                        // Page 1 replaces the list and sets the title from the response's like
                        // count before any rows are added.
                        if(page == 1)
                        {
                            mLikeAdapter.clear();
                            mLikeTitle.setText(String.format(mContext.getResources().getString(R.string.homepage_dynamic_like_title), dynamicJson.getLike_count()));
                        }
                        if(dynamicJson == null || dynamicJson.getLikes() == null || dynamicJson.getLikes().size() == 0)
                        {
                            // The rollback happens only when this reply is for the page mPage
                            // still points at; e.g. when page 3 comes back empty, mPage drops to 2
                            // and the next load-more asks for 3 again, while an empty first page
                            // leaves mPage at 1.
                            if(page > 1 && page == mPage)
                            {
                                mPage --;
                            }
                        } else {
                            mLikeAdapter.addAll(dynamicJson.getLikes());
                        }
                    }
                }catch (Exception e){
                    // Parse failures roll the page back in the same way.
                    e.printStackTrace();
                    if(page > 1 && page == mPage)
                    {
                        mPage --;
                    }
                }
                // Both the refresh state and the footer are reset after every reply that was not
                // dropped, success or failure.
                mLikeRecyclerview.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same check as in onResponse: e.g. if page 3 is still loading when a refresh sets
                // mPage to 1, its error is ignored and only the page 1 request updates the view.
                if (page > mPage) {
                    return;
                }
                if(page > 1 && page == mPage)
                {
                    mPage --;
                }
                mLikeRecyclerview.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);

            }
        });
        // 5 s initial timeout with up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Resets the cursor before loading, so the reply clears the list.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Advances the cursor first, so initData asks for the next page and the rollback can undo
        // it.
        mPage ++ ;
        initData();
    }
}
