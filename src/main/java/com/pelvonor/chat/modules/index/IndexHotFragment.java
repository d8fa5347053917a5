/*
 * Shows a two-column grid of live list entries, loaded page by page from the live_list API using
 * the "type" argument. Pull-to-refresh resets to page 1 and cancels pending requests, while
 * load-more moves to the next page. Both go through initData, which first uses a one-time response
 * cached on the application object before falling back to a Volley request. Results go to setData,
 * which clears the list on page 1 and appends on later pages. The fragment also shows a promo icon
 * whose image, visibility and click action come from JSON stored in preferences.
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
import com.pelvonor.chat.MyApplication;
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

public class IndexHotFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Filled from the "type" fragment argument in initView and added to every request URL.
     */
    private String type = "";
    private IndexHotAdapter mLiveHotAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * One-based page number for the next request; it is moved back by one when a later page fails
     * or comes back empty.
     */
    private int page = 1;
    /**
     * True while a request is in flight, so onLoadMore cannot start a second page before the first
     * one returns; onRefresh clears it because it cancels the pending request.
     */
    private boolean isLoading;
    /**
     * Time the latest request was started, exposed through getLastTime.
     */
    private long mLastTime;
    /**
     * Set only at the end of initView, so lazyLoad never touches views that are not built yet.
     */
    private boolean isPrepared;
    private static final int MAX_PRELOAD_NUMBER = 9;
    private LinearLayout ll_loading_view;
    private SimpleDraweeView mSdvAct;


    /**
     * Reloads from page 1 and jumps to the top, but only scrolls when the adapter already has
     * rows.
     */
    @Override
    public void onFragmentRefresh() {
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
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
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mLRecyclerView.setLayoutManager(layoutManager);
        mLiveHotAdapter = new IndexHotAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLiveHotAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            //这个参数代表间距值
            int padding = ScreenUtil.dip2px(0.5f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                //每个Item的底部设置padding
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.set(0, 0, padding, padding * 2);
                } else {
                    outRect.set(padding, 0, 0, padding * 2);
                }

            }
        });
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // The footer holds the load-more spinner; its 49dp bottom margin and the 80dp header top
        // set the list's bottom and top spacing.
        View footerLayout = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) footerLayout.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footerLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);
        mLRecyclerViewAdapter.setHeaderTop(OtherUtils.dpToPx(80));
        isPrepared = true;
        // Views are ready here, so the first load runs now if the fragment is already visible.
        lazyLoad();
    }

    public void initData() {
        // The cached response is cleared before it is used, so it is shown at most once. Without a
        // "live_list" key it is dropped and a network load follows.
        if (MyApplication.getInstance().tempData != null) {
            JSONObject response = MyApplication.getInstance().tempData;
            MyApplication.getInstance().tempData = null;
            if (response.has("live_list")) {
                setData(response);
                return;
            }
        }
        // The full-screen loading view appears only for an empty list, while later pages show the
        // footer spinner instead.
        if (mLiveHotAdapter.getItemCount() == 0)//列表为空时显示加载中
            showLoadingView();

        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        mLastTime = System.currentTimeMillis();
        isLoading = true;
        // Example: type "hot" on page 2 requests "live_list&type=hot&page=2".
        String url = ApiUtils.getApiUserInfo("live_list&type=" + type + "&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isLoading = false;
                        setData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        mLRecyclerView.refreshComplete();
                        ll_loading_view.setVisibility(View.GONE);
                        // Moves the page back so the next load-more asks for the same page again.
                        // Page 1 stays as it is.
                        if (page != 1) {
                            page--;
                        }
                        // The first argument tells the helper whether rows are already shown; the
                        // retry button calls initData again with the current page.
                        showNewNoNetWorkView(mLiveHotAdapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                });
        // Each attempt waits 5000 ms, with up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onRefresh cancel this request through cancelAll(this).
        request.setTag(this);
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData(JSONObject response) {
        try {
            User user = JSON.parseObject(response.toString(), User.class);
            // Page 1 replaces the list instead of adding to it, so a refresh does not duplicate
            // rows.
            if (page == 1)
                mLiveHotAdapter.clear();
            if (user != null && user.getLive_list() != null && user.getLive_list().size() != 0) {//数据不为空
                mLiveHotAdapter.addAll(user.getLive_list());
            } else {
                // An empty later page means there is no more data. For example, page 3 comes back
                // empty, page drops to 2, and the next load-more asks for page 3 again.
                if (page != 1) {
                    page--;
                }
                MySingleton.showErrorCode(getActivity(), response);
            }
            showNewNoNetWorkView(mLiveHotAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            // A full notify is needed only after the page-1 clear.
            if (page == 1)
                mLRecyclerViewAdapter.notifyDataSetChanged();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
            showNewNoNetWorkView(mLiveHotAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }

    }


    @Override
    protected void lazyLoad() {
        // Both checks are needed: isVisible covers fragments built off-screen, and isPrepared
        // covers visibility callbacks that arrive before initView.
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }


    @Override
    public void onRefresh() {
        // Resets paging, then cancels this fragment's pending requests so a late reply for an old
        // page cannot land after the new page 1.
        this.page = 1;
        this.isLoading = false;
        MySingleton.getInstance().getRequestQueue().cancelAll(this);
        initData();
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is pending; otherwise the page goes up before initData reads it.
        if (isLoading) {
            return;
        }
        this.page++;
        initData();
    }

    public long getLastTime() {
        return mLastTime;
    }

    /**
     * Only stores the page number; it takes effect on the next initData.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void scrollTop() {
        if (mLRecyclerView == null) return;
        mLRecyclerView.scrollToPosition(0);
    }

    private void setActIcon() {
        // Reads the icon config saved in preferences. An empty string means no icon is configured,
        // and the icon view stays as the layout defines it.
        String indexActIconJson = PreferenceManager.getInstance().getIndexActIcon();
        if (indexActIconJson.isEmpty()) {
            return;
        }
        try {
            final DisplayConfig.IndexBean.ActIcon actIcon = JSON.parseObject(indexActIconJson, DisplayConfig.IndexBean.ActIcon.class);
            if (actIcon == null) return;

            if (mSdvAct != null) {
                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(OtherUtils.getFileUrl(actIcon.getPic())))
                        .setAutoPlayAnimations(true)
                        .setOldController(mSdvAct.getController())
                        .build();
                mSdvAct.setController(draweeController);
                // The icon is shown only when enable is exactly "1". The image is loaded either
                // way, and animated images play automatically.
                mSdvAct.setVisibility(TextUtils.equals("1", actIcon.getEnable()) ? View.VISIBLE : View.GONE);
                mSdvAct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DisplayConfig.IndexBean.ActIcon.CustomBean custom = actIcon.getCustom();

                        // "user/invite" opens the invite screen and "url" opens the in-app web
                        // view. Any other action does nothing.
                        switch (custom.getAction()) {
                            case "user/invite":
                                startActivity(new Intent(getActivity(), InviteActivity.class));
                                break;
                            case "url":/*link*/
                                DisplayConfig.IndexBean.ActIcon.CustomBean.Params params = custom.getParams();
                                String title = custom.getTitle();
                                String link = params.getLink();
                                // The web view gets the configured title and link, plus a JS
                                // bridge bound to the hosting activity.
                                MyWebView.getInstance().setTitle(title).setUrl(link).setJSObj(new LKJSObject(OtherUtils.scanForActivity(getActivity()))).show(getActivity());
                                break;
                        }

                    }
                });
            }
        } catch (Exception e) {
            // Bad JSON is swallowed here, so the icon keeps its layout state.
            e.printStackTrace();
        }
    }

}
