/*
 * Shows the newest live list as a two-column grid that pages through the live_list API. initView
 * wires up the list, the adapters and the footer spinner, then calls lazyLoad, which starts
 * initData only once the fragment is both visible and prepared. Pull-to-refresh resets page to 1
 * and cancels this fragment's tagged requests before reloading, while load-more advances page
 * first. Each response either replaces or appends items, or rolls page back when the page is empty
 * or the request fails. The activity icon above the list is set up separately from a JSON string
 * kept in preferences.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.IndexHotAdapter;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 最新直播
 */

public class IndexNewestFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private static final int MAX_PRELOAD_NUMBER = 9;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private IndexHotAdapter mLiveHotAdapter;
    /**
     * Next page to request, counting from 1. onLoadMore increments it before a request, and a
     * failed or empty reply decrements it again, so the same page is asked for on the next
     * load-more.
     */
    private int page = 1;
    /**
     * Query type sent to the server. initView replaces it with the "type" argument whenever
     * arguments exist, and a bundle without that key yields null.
     */
    private String type = "new";
    private boolean isPrepared;
    /**
     * Time the latest request was started, read back through getLastTime.
     */
    private long mLastTime;
    private LinearLayout ll_loading_view;
    private SimpleDraweeView mSdvAct;
    private boolean isLoading;

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // The refresh runs asynchronously, so this scroll moves to the top of the old items until
        // the new page arrives. It is skipped when the list is empty.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0)
            mLRecyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.live_list_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
        mSdvAct = (SimpleDraweeView) rootView.findViewById(R.id.sdv_act);
        setActIcon();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mLiveHotAdapter = new IndexHotAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLiveHotAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(0.5f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Even layout positions get the gap on their right and odd ones on their left, so
                // two neighbouring cells leave 2 x padding between them. Every cell also gets 2 x
                // padding below, which with padding of 0.5dp is a 1dp line.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.set(0, 0, padding, padding * 2);
                } else {
                    outRect.set(padding, 0, 0, padding * 2);
                }
            }
        });
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // Footer row with a spinner that initData shows only while a later page is loading.
        View view = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) view.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 49dp bottom margin lifts the spinner 49dp above the bottom of the footer.
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);

        mLRecyclerViewAdapter.setHeaderTop(OtherUtils.dpToPx(80));
        // Marked prepared before lazyLoad so the guard there can pass; if the fragment is not yet
        // visible, nothing is loaded at this point.
        isPrepared = true;
        lazyLoad();
    }

    public void initData() {
        // The full-screen loading view appears only while the list is empty; later pages use the
        // footer spinner instead.
        if (mLiveHotAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        mLastTime = System.currentTimeMillis();
        // Example: type "new" and page 2 give the action string live_list&type=new&page=2.
        String req = ApiUtils.getApiUserInfo("live_list&type=" + type + "&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(req, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                boolean rolledBack = false;
                try {
                    User user = JSON.parseObject(response.toString(), User.class);

                    // On page 1 the old items are dropped before the new ones are added, so a
                    // refresh replaces the list rather than extending it.
                    if (page == 1) {
                        mLiveHotAdapter.clear();
                    }

                    if (user == null || user.getLive_list() == null || user.getLive_list().size() == 0) {
                        // An empty later page undoes the increment made by onLoadMore. For
                        // example, an empty page 3 sets page back to 2, and the next load-more
                        // asks for 3 again. The flag records this so the catch block does not roll
                        // back a second time if a later step throws.
                        if (page != 1) {
                            page--;
                            rolledBack = true;
                        }
                        MySingleton.showErrorCode(getActivity(), response);
                    } else {
                        mLiveHotAdapter.addAll(user.getLive_list());
                    }
                    // The first argument says whether any items exist; the click listener retries
                    // the current page through initData.
                    showNewNoNetWorkView(mLiveHotAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    // Only page 1 forces a full rebind of the wrapping adapter, to follow the
                    // clear above.
                    if (page == 1) {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    // Rolls back only if the empty-result branch has not already done so.
                    if (page != 1 && !rolledBack) {
                        page--;
                    }
                    showNewNoNetWorkView(mLiveHotAdapter.getItemCount() > 0, new View.OnClickListener() {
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
                isLoading = false;
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // A failed later page is rolled back like an empty one, while page 1 stays at 1.
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(mLiveHotAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Each attempt waits 5000 ms, with up to 3 retries at Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with this fragment lets onRefresh drop outstanding requests through
        // cancelAll(this).
        request.setTag(this);
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void lazyLoad() {
        if (!(isVisible && isPrepared)) {
            return;
        }
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        isLoading = false;
        // Cancelling first keeps a pending later-page reply from appending to, or rolling back,
        // the fresh page 1 state.
        MySingleton.getInstance().getRequestQueue().cancelAll(this);
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    public long getLastTime() {
        return mLastTime;
    }

    /**
     * Only stores the number; the next initData call is what uses it.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void scrollTop() {
        if (mLRecyclerView == null) return;
        mLRecyclerView.scrollToPosition(0);
    }

    private void setActIcon() {
        String index_act_icon = PreferenceManager.getInstance().getIndexActIcon();
        // The icon is configured only when a stored JSON string exists. Parse failures are printed
        // and leave the icon as the layout defines it.
        if (!index_act_icon.isEmpty()) {
            try {
                final DisplayConfig.IndexBean.ActIcon actIcon = JSON.parseObject(index_act_icon, DisplayConfig.IndexBean.ActIcon.class);
                if (actIcon != null) {
                    if (mSdvAct != null) {
                        // Passing the old controller lets Fresco reuse it, and animated images
                        // start playing on their own.
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse(OtherUtils.getFileUrl(actIcon.getPic())))
                                .setAutoPlayAnimations(true)
                                .setOldController(mSdvAct.getController())
                                .build();
                        mSdvAct.setController(controller);
                        // Shown only when enable equals "1"; otherwise it is removed from the
                        // layout.
                        mSdvAct.setVisibility(TextUtils.equals("1", actIcon.getEnable()) ? View.VISIBLE : View.GONE);
                        mSdvAct.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DisplayConfig.IndexBean.ActIcon.CustomBean custom = actIcon.getCustom();
                                // Action "url" opens the link in the shared web view, with a JS
                                // bridge bound to the hosting activity. "user/invite" opens
                                // InviteActivity, and any other action does nothing.
                                switch (custom.getAction()) {
                                    case "url":
                                        DisplayConfig.IndexBean.ActIcon.CustomBean.Params params = custom.getParams();
                                        String title = custom.getTitle();
                                        String link = params.getLink();
                                        MyWebView.getInstance().setTitle(title)
                                                .setUrl(link)
                                                .setJSObj(new LKJSObject(OtherUtils.scanForActivity(getActivity())))
                                                .show(getActivity());
                                        break;
                                    case "user/invite":
                                        startActivity(new Intent(getActivity(), InviteActivity.class));
                                        break;
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
