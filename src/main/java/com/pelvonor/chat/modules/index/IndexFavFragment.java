/*
 * Shows a paged list of followed entries under a count header, loading it lazily once the view is
 * built and the fragment is visible. initView wires the refreshable list, header and footer, marks
 * the fragment prepared and calls lazyLoad, which leads to initData. initData sends one Volley
 * request per page, and its handlers fill the adapter, set the count and switch between the
 * loading, list and empty-state views. The page field is shared by onRefresh, onLoadMore and both
 * handlers: it is set or advanced before each request and stepped back when a later page comes
 * back empty or fails.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.IndexFavAdapter;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class IndexFavFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Page to request next, where 1 means a fresh list; the handlers step it back after an empty
     * or failed later page, so the next load-more asks for that same page again.
     */
    private int page = 1;
    private IndexFavAdapter indexFavAdapter;
    private TextView mFavCount;
    /**
     * lazyLoad checks this so no request is sent before the adapter, header and footer that
     * initData and its handlers touch exist.
     */
    private boolean isPrepared;// 控件初始化完毕
    private LinearLayout ll_loading_view;

    public IndexFavFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_fav, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        // mLRecyclerView comes from the superclass and must be set here before any initData call,
        // because every response path calls refreshComplete on it.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        indexFavAdapter = new IndexFavAdapter(getActivity());
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(indexFavAdapter);
        mLRecyclerView.setAdapter(lRecyclerViewAdapter);
        setScrollTop();
        // 设置固定大小
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        View loadingFooter = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        lRecyclerViewAdapter.addFooterView(loadingFooter);
        ll_loading_view = (LinearLayout) loadingFooter.findViewById(R.id.ll_loading_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 49 dp bottom margin is the same distance IndexFragment slides the main activity's
        // bottom navigation by.
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);

        View headerView = View.inflate(getActivity(), R.layout.fragment_fav_head2, null);
        mFavCount = (TextView) headerView.findViewById(R.id.index_fav_count);
        lRecyclerViewAdapter.addHeaderView(headerView);
        lRecyclerViewAdapter.setHeaderTop(OtherUtils.dpToPx(80));

        // Set just before lazyLoad so the check can pass; if the fragment is not yet visible,
        // loading waits for a later lazyLoad call.
        isPrepared = true;
        initLocate();
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }
    public void initData() {
        // The full loading view appears only while the list is empty; later pages use the footer
        // row instead.
        if (indexFavAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // Captured so the handler knows which page it answers even if page changes before the
        // reply arrives, e.g. a refresh resets page to 1 while page 3 is still in flight.
        final int requestPage = page;
        // One call asks for both the count and the list. Example: page 2 with a location fix gives
        // "fav_count|fav_list&page=2&x=<lat>&y=<lon>", with latitude in x and longitude in y,
        // added when either is positive.
        String api_user_get_info = "fav_count|fav_list&page=" + requestPage;
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            api_user_get_info = api_user_get_info + "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }
        api_user_get_info = ApiUtils.getApiUserInfo(api_user_get_info);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_user_get_info, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // Old rows are cleared only once a first-page answer has parsed, so a
                        // refresh keeps the previous list on screen until new data is in.
                        if (requestPage == 1) {
                            indexFavAdapter.clear();
                        }
                        if (null != user) {
                            mFavCount.setText(String.format(getResources().getString(R.string.fav_count2), user.getFav_count()));
                        }
                        // An empty or missing list steps page back unless it is 1. Example:
                        // load-more moves page from 2 to 3, page 3 returns no rows, page becomes 2
                        // and the next load-more asks for 3 again.
                        if (user != null && user.getFav_list() != null && user.getFav_list().size() != 0) {
                            indexFavAdapter.addAll(user.getFav_list());
                        } else {
                            if (page != 1) {
                                page--;
                            }
                        }
                    }
                    // The boolean tells the view whether rows exist; the text and drawable are the
                    // empty-state content, and the click retries with the current page.
                    showNewNoNetWorkView(indexFavAdapter.getItemCount() > 0, "还没有关注，赶快去关注一波吧~", R.drawable.wuguanzhu_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                    mLRecyclerView.refreshComplete();

                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    showNewNoNetWorkView(indexFavAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // As with an empty answer, a failed later page steps page back so the next
                // load-more requests it again.
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(indexFavAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });

        // The first attempt gets a 5 s timeout, and with a backoff multiplier of 1 that timeout
        // doubles each retry (5, 10, 20, 40 s). Up to 3 retries means at most 4 attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Location is started only when either stored coordinate is not positive and permissionCheck
     * on the host returns true; the host is cast to BaseActivity.
     */
    private void initLocate() {
        if (LocHelper.LONGITUDE <= 0 || LocHelper.LATITUDE <= 0) {
            if (((BaseActivity) getActivity()).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE)) {
                MyApplication.locHelper.start();
            }
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // Scrolls to the top at once, while the refresh request is still pending, and only when
        // the wrapped list has items.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }
}
