/*
 * Shows the users matching a search key in a paged list that loads more rows as the user scrolls.
 * newInstance stores the key in the arguments and onCreate reads it back. initView then builds the
 * list, requests page 1 through initData and asks for a location fix. Each request goes through
 * the shared Volley queue, and its response fills or extends SearchResultAdapter; onLoadMore
 * raises page before calling initData again. The page field is shared state: it is rolled back
 * after a failed or empty later page, so the next load-more asks for the same page number.
 */
package com.pelvonor.chat.modules.search;

import android.app.Activity;
import android.net.Uri;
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
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchResultAdapter;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class SearchResultFragment extends BaseLazyFragment implements OnLoadMoreListener {
    private Activity mActivity;

    private LinearLayout recyclerview_footer_anim;
    private SearchResultAdapter adapter;
    /**
     * 1-based index of the page to request; onLoadMore raises it before each request and the
     * response handlers lower it again when a later page fails or comes back empty.
     */
    private int page = 1;
    private static final String SEARCH_KEY = "search_key";
    /**
     * Search text; it keeps this empty default when the fragment has no arguments bundle.
     */
    private String key = "";

    public static SearchResultFragment newInstance(String key) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString(SEARCH_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_nearby, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        // Change animations are turned off so rows changed by notifyDataSetChanged after each page
        // are redrawn without a change animation.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        // Pull-to-refresh is off; paging goes only through the load-more listener set on the next
        // line.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);
        // The first request runs before initLocate, so it carries coordinates only if LocHelper
        // already holds a fix.
        initData();
        initLocate();
        if (mActivity instanceof SearchActivity) {
            ((SearchActivity) mActivity).hideView();
        }
    }

    private void initLayoutManager() {
        if (mLRecyclerView == null) {
            return;
        }
        // The adapter wrapper and loading footer are set up only while the list has no adapter, so
        // a repeated call does not wrap it twice.
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            LRecyclerViewAdapter shareAdapter = new LRecyclerViewAdapter(getAdapter());
            mLRecyclerView.setAdapter(shareAdapter);
            // Inflated against the activity content view only for layout params, with attach set
            // to false; addFooterView below puts it under the rows.
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            recyclerview_footer_anim = footerView.findViewById(R.id.ll_loading_view);
            shareAdapter.addFooterView(footerView);
        }
    }

    private SearchResultAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(getContext());
        }
        return adapter;
    }

    private void initData() {
        // The full-page loading view is shown only while the list is empty; later pages rely on
        // the footer spinner instead.
        if (getAdapter().getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            recyclerview_footer_anim.setVisibility(View.VISIBLE);
        }
        //百分号在url中是非法转义字符，用中文全角的百分号替换可避免转义的异常
        String key = Uri.encode(this.key.replace('%', "％".charAt(0)));
        // Example: key "a%b" on page 2 gives "near_config|near&search=" plus the encoded "a％b" and
        // "&page=2" before ApiUtils wraps it.
        String url = "near_config" + '|' + "near" + "&search=" + key + "&page=" + page;

        // Coordinates are sent when either one is positive; LATITUDE goes out as x and LONGITUDE
        // as y.
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            url += "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // Page 1 replaces the list, later pages append to it.
                        if (page == 1) {
                            getAdapter().clear();
                        }
                        if (user != null && user.getNear() != null && user.getNear().size() != 0) {
                            getAdapter().addAll(user.getNear());
                            getAdapter().notifyDataSetChanged();
                        }
                        // An empty later page rolls page back, so the next scroll asks for the
                        // same number again. Example: page 3 comes back empty, page returns to 2,
                        // and the next onLoadMore requests 3 again.
                        if ((user.getNear() == null || user.getNear().size() == 0) && page > 1) {
                            page--;
                        }
                    } else {
                        hideLoadingView();
                        if (page > 1) {
                            page--;
                        }
                    }
                    // Whether any rows exist after this page decides between the list and the
                    // empty-result message with its image.
                    showNewNoNetWorkView(getAdapter().getItemCount() > 0, "没有找到你要搜索的用户哦~", R.drawable.sousuowu_bg, null);
                    mLRecyclerView.refreshComplete();
                    recyclerview_footer_anim.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                recyclerview_footer_anim.setVisibility(View.GONE);
                // Undo the increment from onLoadMore so a retry or the next scroll asks for the
                // page that failed.
                if (page > 1) {
                    page--;
                }
                // The retry action re-runs initData with the page already rolled back.
                showNewNoNetWorkView(getAdapter().getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout with 3 retries; a multiplier of 1 doubles the timeout each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initLocate() {
        //位置信息
        if (LocHelper.LONGITUDE <= 0 || LocHelper.LATITUDE <= 0) {
            // Location is started only when a coordinate is missing and the permission check
            // passes; the host activity must be a BaseActivity for this cast.
            if (((BaseActivity) getActivity()).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE))
                MyApplication.locHelper.start();
        }
    }

    @Override
    public void onLoadMore() {
        // Advance first, then request; the response handlers undo this increment on failure or an
        // empty page.
        page++;
        initData();
    }

    /**
     * Nothing happens here; the first page is requested from initView.
     */
    @Override
    protected void lazyLoad() {

    }

}
