/*
 * Shows the current user's invite log as a paged list that grows as the user scrolls to the
 * bottom. initView builds the list, footer and empty view, sets isPrepare and requests page 1;
 * lazyLoad also resets page to 1 and requests it, and onLoadMore advances page before requesting.
 * Each request goes through the shared Volley queue. Its callbacks append the parsed InviteLogList
 * rows, switch the footer and the loading, empty and no-network views, and roll page back when a
 * later page brings nothing or fails, so the next load-more asks for the same page again.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviteLogList;
import com.pelvonor.chat.modules.invite.adapter.InviteTodayDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class InviteTodayDetailFragment extends BaseLazyFragment implements OnLoadMoreListener {

    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private InviteTodayDetailAdapter mInviteTodayDetailAdapter;

    /**
     * Next page to request, counted from 1; onLoadMore raises it, and the handlers lower it again
     * when that page is empty or its request fails.
     */
    private int page = 1;

    private LinearLayout ll_loading_view;

    /**
     * Stays false until initView has found and wired every view, so initData returns early if it
     * is called before the views it touches exist.
     */
    private boolean isPrepare;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=createView(R.layout.recyclerview_fragment,inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Resetting to 1 makes the response replace the adapter's rows instead of appending to
        // them.
        page = 1;
        initData();
    }
    @Override
    protected void initView(){
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteTodayDetailAdapter = new InviteTodayDetailAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteTodayDetailAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // With pull-to-refresh off, lazyLoad and a fresh initView are the only ways back to page
        // 1.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);
        View FooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) FooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(FooterView);
        // The footer was inflated with no parent, so it is given explicit full-width, wrap-height
        // layout params here.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        setEmptyHasBg("没有数据", "", null, 0, null);
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            // Pauses Fresco's image pipeline while the list is dragged or settling and resumes it
            // once scrolling goes idle, so image loading does not compete with scrolling.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    default:
                        break;
                }
            }
        });
        // Set only after every view above exists, which lets the initData call that follows pass
        // its guard.
        isPrepare = true;
        initData();
    }

    private void initData() {

        if (!isPrepare) {
            return;
        }
        // The full loading view appears only while the list is empty; once rows exist, later pages
        // show only the footer spinner set below.
        if (mInviteTodayDetailAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // For page 2 the action string passed on is "inviter_log&page=2".
        String apiUrl = ApiUtils.getApiUserInfo("inviter_log&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    // Page 1 clears the adapter only when its response arrives, so the old rows
                    // stay visible while the request is in flight.
                    if (page == 1) {
                        mInviteTodayDetailAdapter.clear();
                    }
                    InviteLogList inviteLogList = JSON.parseObject(response.toString(), InviteLogList.class);
                    if (inviteLogList != null && inviteLogList.getInviter_log() != null && inviteLogList.getInviter_log().size() > 0) {
                        mInviteTodayDetailAdapter.addAll(inviteLogList.getInviter_log());
                    } else {
                        // An empty later page rolls page back. For example, if page 3 is empty,
                        // page becomes 2, so the next onLoadMore asks for page 3 again. Page 1 is
                        // never lowered.
                        if (page != 1) {
                            page--;
                        }
                    }
                    // hasData is true whenever the adapter holds at least one row, whether from
                    // this page or earlier ones, and is what showHasNetWorkView receives.
                    boolean hasData = true;
                    if (mInviteTodayDetailAdapter.getItemCount() <= 0) {
                        hasData = false;
                    }
                    showHasNetWorkView(hasData);
                    if (page == 1) {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // refreshComplete ends the list's load-more state whether or not rows arrived.
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    if (page != 1) {
                        page--;
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // A network failure rolls back a later page in the same way, so a retry or the
                // next load-more requests it again.
                if (page != 1) {
                    page--;
                }
                boolean hasData = true;
                if (mInviteTodayDetailAdapter.getItemCount() <= 0) {
                    hasData = false;
                }
                // The retry click re-runs initData with page as it stands after the rollback
                // above.
                showNoNetWorkView(hasData, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // The first attempt waits 5000 ms, with up to 3 retries using the default backoff
        // multiplier (5, 10, 20, 40 s).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }
}
