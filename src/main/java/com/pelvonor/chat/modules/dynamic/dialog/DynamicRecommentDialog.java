/*
 * Shows the comments on one dynamic post in a dialog anchored to the bottom of the screen, loaded
 * page by page from the server and refreshed by pull gestures. onCreate builds the window and the
 * list, then starts the first load. onRefresh resets the page to 1 and onLoadMore advances it;
 * both call initData, which requests that page and adds the results to the shared adapter. mPage
 * is the only paging state: it is raised before a request and lowered again when a later page
 * fails or comes back empty, so the next load-more asks for the same page.
 */
package com.pelvonor.chat.modules.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.pelvonor.chat.modules.dynamic.adapter.DynamicRecommentAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class DynamicRecommentDialog extends Dialog implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private int mDynamicId;
    private int mDynamicUid;
    private String mDynamicCreatedName;
    private TextView mRecommentTitle;
    private LRecyclerView mRecommentRecyclerview;
    private DynamicRecommentAdapter mRecommentAdapter;
    private LinearLayout mRecyclerviewBootAnim;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private Context mContext;
    /**
     * Page for the current or next request; the rollback paths only decrement it when it is above
     * 1, so they never take it below 1.
     */
    private int mPage=1;
    private Dynamic mDynamic;
    public DynamicRecommentDialog(Context context, String mDynamicCreatedName,int mDynamicUid, int mDynamicId) {
        super(context, R.style.dialog);
        this.mContext=context;
        this.mDynamicId=mDynamicId;
        this.mDynamicCreatedName=mDynamicCreatedName;
        this.mDynamicUid=mDynamicUid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Translucent status flags exist from KitKat onward, and the window null check also guards
        // the layout changes that follow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_recomment);
        if(window!=null){
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        mRecommentTitle= (TextView) findViewById(R.id.dialog_recomment_title);
        mRecommentRecyclerview= (LRecyclerView) findViewById(R.id.dialog_recomment_list);
        // The adapter gets this dialog plus the post's id and author uid; the same instance is
        // cleared on page 1 and appended to on later pages.
        mRecommentAdapter=new DynamicRecommentAdapter(this,mContext,mDynamicId,mDynamicUid);
        mLRecyclerViewAdapter=new LRecyclerViewAdapter(mRecommentAdapter);
        mRecommentRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mRecommentRecyclerview.setOnRefreshListener(this);
        mRecommentRecyclerview.setOnLoadMoreListener(this);
        mRecommentRecyclerview.setAdapter(mLRecyclerViewAdapter);
        // The cast requires the list to keep a SimpleItemAnimator; disabling change animations
        // with a zero duration makes in-place updates redraw without a crossfade.
        SimpleItemAnimator mItemAnimator=(SimpleItemAnimator) mRecommentRecyclerview.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mItemAnimator.setChangeDuration(0);
        mRecommentRecyclerview.setHasFixedSize(true);
        //添加加载更多布局
        View footerView = View.inflate(mContext, R.layout.layout_recyclerview_footer_loading, null);
        // The footer spinner is kept in a field so initData can show it for pages after the first
        // and every callback can hide it.
        mRecyclerviewBootAnim = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footerView);
        findViewById(R.id.dialog_recomment_close).setOnClickListener(this);
        findViewById(R.id.dialog_recomment_root).setOnClickListener(this);
        findViewById(R.id.dialog_recomment_edit_layout).setOnClickListener(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_recomment_close:
            case R.id.dialog_recomment_root:
                dismiss();
                break;
            case R.id.dialog_recomment_edit_layout:
                mRecommentAdapter.showInputDialog(mContext.getResources().getString(R.string.dynamic_reply),"");
                break;
        }
    }

    public void initData(){
        // An id of 0 means there is no post to load, so no request is made and the list is left as
        // it is.
        if(mDynamicId==0)
            return;
        if (mPage != 1) {
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);
        }
        // For example, id 42 on page 3 passes the query text "&id=42&comment-page=3" to ApiUtils.
        String url = ApiUtils.getApiDynamicComment("&id="+mDynamicId+"&comment-page="+mPage);
        JsonObjectRequest mRequest= new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode reports an error, nothing is parsed and a later page is
                    // rolled back.
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        mDynamic = JSON.parseObject(response.toString(), Dynamic.class);
                        // Only page 1 clears, so a pull refresh replaces the list while later
                        // pages append.
                        if (mPage == 1) {//下拉刷新
                            mRecommentAdapter.clear();
                        }
                        if (mDynamic != null && mDynamic.getComment_list() != null && mDynamic.getComment_list().size() != 0) {
                            mRecommentAdapter.addAll(mDynamic.getComment_list());
                            setRecommentTitle();
                        } else {
                            // Example: a load-more raises mPage from 2 to 3; if page 3 is empty it
                            // drops back to 2, so the next load-more requests page 3 again.
                            if (mPage > 1) {
                                mPage--;
                            }
                        }
                    } else if (mPage > 1) {
                        mPage--;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (mPage > 1) {
                        mPage--;
                    }
                }
                // Runs after every branch of the success callback, including a caught exception,
                // so neither the pull indicator nor the footer stays visible.
                mRecommentRecyclerview.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mPage > 1) {
                    mPage--;
                }
                mRecommentRecyclerview.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        });
        // 5000 ms initial timeout with up to 3 retries, each lengthened by Volley's default
        // backoff multiplier.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5000,3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mRequest);
    }

    public void setRecommentTitle(){
        if(mRecommentAdapter==null)
            return;
        // The count comes from the inner adapter rather than the wrapper, so the loading footer is
        // not included in the title number.
        mRecommentTitle.setText(String.format(mContext.getResources().getString(R.string.homepage_dynamic_recomment_title),mRecommentAdapter.getItemCount()));
    }

    @Override
    public void onRefresh() {
        mPage=1;
        initData();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        initData();
    }
}
