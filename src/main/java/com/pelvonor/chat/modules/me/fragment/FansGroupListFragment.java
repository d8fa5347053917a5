/*
 * Lists the entries of the join_club_list endpoint page by page in an LRecyclerView, with
 * pull-to-refresh and load-more driven by the shared counter mPage. The adapter calls back into
 * this fragment: badge reloads from page 1, and renewalFee sends a separate request for one user
 * and refreshes the list when it succeeds. Loading starts directly from initView, and lazyLoad
 * does nothing. While the list scrolls, the Fresco image pipeline is paused, and it resumes once
 * scrolling stops. On a successful, non-error response the empty state gets a custom message; on
 * every other outcome the generic retry view is shown.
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.modules.me.adapter.FansGroupAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * Implements both adapter callbacks so list rows can trigger a renewal request or a badge reload
 * through this fragment.
 */
public class FansGroupListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, FansGroupAdapter.RenewalFeeCallback, FansGroupAdapter.SetBadgeCallback {
    private int mPage = 1;
    private LinearLayout mRecyclerviewBootAnim;
    private FansGroupAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = this.createView(R.layout.fragment_fans_group_list,
                inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // mLRecyclerView is a field inherited from the base fragment, not declared in this class.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Both callbacks are registered before the adapter is wrapped and attached, so rows never
        // bind without them.
        mAdapter = new FansGroupAdapter();
        mAdapter.setRenewalFeeCallback(this);
        mAdapter.setCallback(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        defaultItemAnimator.setChangeDuration(0);

        mLRecyclerView.setHasFixedSize(true);

        // Added below as a footer; ll_loading_view inside it is the spinner shown while a later
        // page loads.
        View headerLayout = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mRecyclerviewBootAnim = (LinearLayout) headerLayout.findViewById(R.id.ll_loading_view);

        mLRecyclerViewAdapter.addFooterView(headerLayout);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // Only the scroll-state callback does anything; the other three are empty.
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {

            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollStateChanged(int state) {
                // Pausing the shared Fresco pipeline holds back image requests until resume is
                // called when the list comes to rest.
                switch (state) {
                    case 0://停止滑动
                        Fresco.getImagePipeline().resume();
                        break;
                    case 1://滑动中
                        Fresco.getImagePipeline().pause();
                        break;
                    case 2: //惯性滑动
                        Fresco.getImagePipeline().pause();
                        break;
                    default:
                        break;
                }

            }
        });
        // The first page loads as soon as views are built, which is why lazyLoad is empty.
        initData();
    }

    @Override
    public void badge() {
        mPage = 1;
        initData();
    }

    /**
     * Page 1 shows the full-screen loading view and later pages show the footer spinner; both
     * handlers call refreshComplete and hide the footer when they finish.
     */
    public void initData() {
        if (mPage == 1)
            showLoadingView();
        else
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);

        // For example, mPage 2 produces the path "join_club_list&page=2" passed to getApiUserInfo.
        String api = ApiUtils.getApiUserInfo("join_club_list&page=" + mPage);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respose) {
                // Set only when a non-error response parses without throwing; then the custom
                // empty message has already been shown, and the generic retry view is skipped.
                boolean handled = false;
                try {
                    if (!MySingleton.showErrorCode(getActivity(), respose)) {
                        FansGroupListData listData = JSON.parseObject(respose.toString(), FansGroupListData.class);
                        // Clearing only after a successful response keeps the old rows if a
                        // refresh fails.
                        if (mPage == 1) {
                            mAdapter.clear();
                        }
                        if (listData != null && listData.getJoin_club_list() != null && listData.getJoin_club_list().size() != 0) {
                            mAdapter.addAll(listData.getJoin_club_list());
                        } else {
                            // An empty later page rolls the counter back, so the next load-more
                            // requests the same page again.
                            if (mPage > 1)
                                mPage--;
                        }
                        // Shows the list when the adapter has rows, otherwise the empty state with
                        // this message; tapping it retries with the current mPage.
                        showNewNoNetWorkView(mAdapter.getItemCount() > 0, "您还没有真爱主播,赶紧添加吧~", 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initData();
                            }
                        });
                        handled = true;
                    } else if (mPage > 1) {
                        mPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Covers error codes and exceptions thrown while parsing or updating the adapter,
                // which leave handled false.
                if (!handled) {
                    showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                }
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure on a later page undoes the increment; page 1 stays at 1.
                if (mPage > 1)
                    mPage--;
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
                showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
        // Also used by renewalFee after a successful request, to reload the list from its first
        // page.
        mPage = 1;
        initData();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the handlers lower it again if that page fails or is empty.
        mPage++;
        initData();
    }

    /**
     * Sends a request for the given user id; a non-error response reloads the list from page 1,
     * and a network failure only shows a toast without touching the list or mPage.
     */
    @Override
    public void renewalFee(String toUid) {
        // toUid is appended as-is, so "&to_uid=" followed by the given string becomes part of the
        // query.
        String url = ApiUtils.joinOrRenewalFee("&to_uid=" + toUid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respose) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), respose)) {
                        onRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(getActivity(), "网络异常,请稍后重试");
            }
        });
        // Same retry policy as the list request: a 5000 ms timeout with 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
