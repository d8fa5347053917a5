/*
 * Shows the user's gift orders as a paged list with pull-to-refresh and load-more. initView builds
 * the list and a footer loading row, then fetches page one. onRefresh resets page to 1 and
 * onLoadMore increments it; both then call initData, which sends a Volley request for that page.
 * The response handler replaces the list on page one and appends on later pages. When a later page
 * comes back empty or fails, it steps page back so the next load-more asks for the same number
 * again. lazyLoad re-fetches only once initView has set isPrepared and the base class's isVisible
 * flag is set.
 */
package com.pelvonor.chat.modules.me.fragment;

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
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.MeAirdropAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class MeAirdropFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * One-based number of the page most recently requested. onLoadMore raises it before the
     * request, and every failure or empty later page lowers it again. It never drops below 1,
     * because each decrement is guarded by page != 1.
     */
    private int page = 1;
    private MeAirdropAdapter meAirdropAdapter;
    /**
     * Set true only at the end of initView, so lazyLoad cannot reach the adapter or footer before
     * they exist.
     */
    private boolean isPrepared;
    private LinearLayout ll_loading_view;

    private TextView mFavCount;

    public static MeAirdropFragment getInstance() {
        return new MeAirdropFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_me_airdrop, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        meAirdropAdapter = new MeAirdropAdapter(getActivity());
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(meAirdropAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // The footer's loading row is shown only while a page after the first is loading. The
        // full-screen loading view covers the empty-list case instead.
        View footerView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLRecyclerViewAdapter.addFooterView(footerView);
        ll_loading_view = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Adds 49 dp, converted to pixels, below the footer's loading row.
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);

        isPrepared = true;
        // Loads the current page right after setup. A later lazyLoad call requests the current
        // page again.
        initData();
    }

    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }

    public void initData() {
        // The full-screen loading view is used only when nothing is listed yet. Later pages rely
        // on the footer row set visible just below.
        if (meAirdropAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        String api = ApiUtils.getApiUserInfo("|gift_order_list&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // Page one replaces the existing rows, so a refresh does not duplicate
                        // what was already shown.
                        if (page == 1) {
                            meAirdropAdapter.clear();
                        }
                        if (user != null && user.getGift_order_list() != null && user.getGift_order_list().size() != 0) {
                            meAirdropAdapter.addAll(user.getGift_order_list());
                        } else {
                            // An empty later page undoes the increment from onLoadMore. Example:
                            // page 4 returns no orders, so page becomes 3, and the next load-more
                            // asks for 4 again.
                            if (page != 1) {
                                page--;
                            }
                        }
                    }
                    // Passes whether the list has any rows, an empty-list message and image, and a
                    // click handler that resets to page one and reloads.
                    showNewNoNetWorkView(meAirdropAdapter.getItemCount() > 0, "还没有收到过空投礼物哟", R.drawable.wuren_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page = 1;
                            initData();
                        }
                    });
                    // Ends the list's refreshing state on every successful path, and hides the
                    // footer row whether or not rows were added.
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
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error, page is rolled back before the retry view appears. The retry
                // click therefore reloads that already-lowered page without resetting to 1.
                hideLoadingView();
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(meAirdropAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });

        // Each attempt times out after 5000 ms, with up to 3 retries using Volley's default
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().

                getRequestQueue().

                add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    /**
     * Increments before loading, so initData requests the next page. The response or error handler
     * undoes this if nothing new arrives.
     */
    @Override
    public void onLoadMore() {
        page++;
        initData();
    }
}
