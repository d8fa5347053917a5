/*
 * Paged list of the users this account invited. initView sets up the list and its footer, asks for
 * location when coordinates are missing, and requests page 1. The page field is shared state:
 * onRefresh resets it to 1, onLoadMore increments it, and the response and error handlers step it
 * back when a later page fails or returns nothing. A page-1 response clears the adapter before
 * adding rows, and later pages append. The footer shows a spinner while a later page loads, an
 * end-of-list text when a page comes back empty over a non-empty list, and is hidden otherwise.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.invite.adapter.InviteDiscipleAdapter;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 他邀请的哪些人
 */
public class InviteDiscipleFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {


    private TextView textView_count;
    /**
     * 1-based page number of the most recent request. For example, if page 3 returns nothing, it
     * drops back to 2, so the next load-more requests page 3 again.
     */
    private int page = 1;
    private InviteDiscipleAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mLl_recyclerview_anim;
    private AVLoadingIndicatorView loading_progress;
    private TextView loading_text;
    private TextView tv_loading_end;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.createView(R.layout.fragment_inviter_disciple, inflater, container,
                savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        textView_count = (TextView) rootView.findViewById(R.id.textView_count);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new InviteDiscipleAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The activity's content view is passed only so layout params resolve. attachToRoot is
        // false, and the footer is attached through the adapter instead.
        View layout_footer_loading = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = (LinearLayout) layout_footer_loading.findViewById(R.id.ll_loading_view);
        loading_progress = (AVLoadingIndicatorView) layout_footer_loading.findViewById(com.chad.library.R.id.loading_progress);
        loading_text = (TextView) layout_footer_loading.findViewById(com.chad.library.R.id.loading_text);
        tv_loading_end = (TextView) layout_footer_loading.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(layout_footer_loading);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        initLocate();
        initData();
    }

    protected void initData() {
        // The first page uses the full loading view. Later pages show only the footer spinner and
        // hide the end text.
        if (page == 1) {
            showLoadingView();
        } else {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }
        // Requests the invite count and invited-user fields for the current page, so page 2 ends
        // the query with "&page=2".
        String url = ApiUtils.getApiUserInfo("inviter_number2|inviter_user2&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The whole response is parsed as a User, which carries both the list
                            // of invited users and their total count.
                            User user = JSON.parseObject(response.toString(), User.class);
                            if (page == 1) {
                                // Clearing happens on arrival rather than before the request, so a
                                // refresh keeps the old rows visible until the new page comes
                                // back.
                                adapter.clear();
                            }
                            ArrayList<User> userList = new ArrayList<>();

                            if (user != null && user.getInviter_user2() != null && user.getInviter_user2().size() != 0) {
                                adapter.addAll(user.getInviter_user2());
                                userList = user.getInviter_user2();
                                // The count text is updated only when a page returns rows.
                                textView_count.setText(String.format(getActivity().getResources().getString(R.string.me_inviter2_count), user.getInviter_number2()));
                            } else {
                                if (page > 1) {
                                    // An empty later page undoes the increment from onLoadMore.
                                    // Page 1 is never decremented.
                                    page--;
                                }
                            }
                            // Passes whether the list has rows, an empty-state message and image,
                            // and a retry handler that re-requests the current page.
                            showNewNoNetWorkView(adapter.getItemCount() > 0, getActivity().getResources().getString(R.string.me_inviter2_nodata), R.drawable.wuren_bg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                            // 本次没有新数据且列表非空时显示已到底
                            if (userList.size() == 0 && adapter.getItemCount() > 0) {
                                mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                                loading_progress.setVisibility(View.GONE);//停止动画
                                loading_text.setVisibility(View.GONE);
                                tv_loading_end.setVisibility(View.VISIBLE);
                            } else {
                                // This covers both pages that returned rows and an empty list on
                                // page 1, where the empty-state view is used instead.
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLRecyclerView.refreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // A failed later page rolls the counter back so the same page is requested on the
                // next load-more.
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // A 5000 ms timeout with 3 retries. With the default multiplier of 1, each retry doubles
        // the timeout: 5000, 10000, 20000, then 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void initLocate() {
        // Any coordinate at or below zero counts as missing, and location is then started only if
        // the permission check passes.
        if (LocHelper.LONGITUDE <= 0 || LocHelper.LATITUDE <= 0) {
            if (((BaseActivity) (getActivity())).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE)) {
                MyApplication.locHelper.start();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Advances before requesting. The handlers step back if this page turns out empty or
        // fails.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response clear the adapter before adding rows.
        page = 1;
        initData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void lazyLoad() {

    }

    public void setPage(int curPage) {
        // Sets the page that the next initData call requests. It is also the value a later
        // onLoadMore increments from.
        page = curPage;
    }

    @Override
    public void needScrollTop() {
        if (mLRecyclerView != null) {
            // mLRecyclerView is null until initView runs, so this does nothing before then.
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
