/*
 * Pages through a dynamic list for one zone, whose query params arrive as the "params" argument or
 * through setNewData. initData builds each request from the current page, the id of the last
 * loaded item and those params. Refresh resets to page 1 and load-more advances the page.
 * Responses for a page that is no longer current are dropped, and a failed request or an empty
 * later page steps the page back so the next load-more asks again.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.adapter.IndexDynamicAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 官方和动态栏目
 */
public class IndexDynamicItemFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private int page = 1;// 当前页
    /**
     * Cursor sent as dynamic_id: the id of the last item shown, or 0 for the first page.
     */
    private int mDynamicId;
    private IndexDynamicAdapter mIndexDynamicAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout ll_loading_view;
    /**
     * Raw query text spliced into the request URL between dynamic_id and page; while it is empty,
     * no request is made.
     */
    private String mParams;

    /**
     * 是否加载完这个fragment
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_item_dynamic, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        if (getArguments() != null) {
            mParams = getArguments().getString("params");
        }
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mIndexDynamicAdapter = new IndexDynamicAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mIndexDynamicAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        setScrollTop();
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // Footer spinner, shown only while a page after the first is loading, with a 49 dp bottom
        // margin.
        View view = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) view.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);

        isPrepared = true;
        // Loads at once rather than waiting for lazyLoad; initData returns early if no params were
        // passed.
        initData();
    }

    public void setNewData(String params) {
        // Empty params are ignored and the current list stays; any other value restarts the list
        // from page 1.
        if (!TextUtils.isEmpty(params)) {
            mParams = params;
            onRefresh();
        }
    }

    public void initData() {
        if (TextUtils.isEmpty(mParams)) return;
        // With items loaded, the cursor becomes the last item's id, and page 1 then overrides it
        // to 0. For example, page 3 after items ending with id 812 sends dynamic_id=812, then the
        // params, then page=3.
        if (mIndexDynamicAdapter.getItemCount() == 0) {
            showLoadingView();
        } else {
            mDynamicId = mIndexDynamicAdapter.getmDatas().get(mIndexDynamicAdapter.getItemCount() - 1).getId();
        }
        if (page == 1) {
            mDynamicId = 0;
        } else {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        String url = ApiUtils.getApiUserInfo("dynamic_list&dynamic_id=" + mDynamicId + "&" + mParams + "&page=" + page);
        // Captured so the response can tell whether the page changed while it was in flight, such
        // as a pull-to-refresh during a load-more.
        final int requestPage = page;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response for a page other than the current one is outdated and is dropped.
                    if (requestPage != page) {
                        return;
                    }
                    User listBean = JSON.parseObject(response.toString(), User.class);
                    // Old items are cleared only once page 1 answers, so they stay visible during
                    // a refresh.
                    if (page == 1) {
                        mIndexDynamicAdapter.clear();
                    }
                    if (listBean == null || listBean.getDynamic_list() == null || listBean.getDynamic_list().size() == 0) {
                        // An empty later page undoes the load-more increment, so the next
                        // load-more asks for the same page; an empty page 1 just leaves the list
                        // empty.
                        if (page != 1) {
                            page--;
                        }
                    } else {
                        mIndexDynamicAdapter.addAll(listBean.getDynamic_list());
                    }

                    // With no items this shows the no-network view, whose click reruns initData
                    // with the current page.
                    showNewNoNetWorkView(mIndexDynamicAdapter.getItemCount() > 0, new View.OnClickListener() {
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
                    showNewNoNetWorkView(mIndexDynamicAdapter.getItemCount() > 0, new View.OnClickListener() {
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
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // Same step back as for an empty page, but this path has no current-page check and
                // applies to whichever page failed.
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(mIndexDynamicAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Advanced before requesting, so initData sends the next page number.
        page++;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // Requests the current page again only when both the visibility flag and the setup flag
        // are set.
        if (isVisible && isPrepared) {
            initData();
        }
    }

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // Scrolls to the top only when the list's adapter reports rows; the refresh request itself
        // is still pending at this point.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }
}
