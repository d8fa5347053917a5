/*
 * Shows a paged list of dynamic posts, for the uid passed in the fragment arguments or, when that
 * uid is absent or not positive, with no uid in the request. initView builds the list, adds a
 * loading footer and calls initData at once, so lazyLoad has no work to do. Pull-to-refresh resets
 * page to 1 and load-more increments it; both then call initData, which fetches that page and
 * either replaces the items (page 1) or appends them. An empty or failed later page rolls page
 * back, so the next load-more asks for the same page again. An empty list shows a placeholder
 * whose click starts posting a new dynamic.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.homepage.adapter.DynamicDetailAdapter;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageDynamicDetailFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {

    /**
     * 1-based index of the last page requested; shared by onRefresh, onLoadMore and both response
     * callbacks.
     */
    private int page = 1;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private DynamicDetailAdapter adapter;
    private LinearLayout mLl_recyclerview_anim;
    private TextView loading_text;
    private AVLoadingIndicatorView loading_progress;
    private TextView tv_loading_end;
    private LinearLayoutManager mLayout;
    /**
     * Stays 0 when no arguments are given, which makes initData leave the uid parameter out.
     */
    private int mUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(R.layout.fragment_dynamic_detial, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        if (getArguments() != null) {
            mUid = getArguments().getInt("uid");
        }
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new DynamicDetailAdapter(getActivity(), mUid, this);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Change animations are off so updating an item does not cross-fade its row.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // The content view is passed only so the footer's layout params can be resolved;
        // attachToRoot false keeps the footer detached until addFooterView adds it to the list.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
        loading_progress = (AVLoadingIndicatorView) footerView.findViewById(com.chad.library.R.id.loading_progress);
        loading_text = (TextView) footerView.findViewById(com.chad.library.R.id.loading_text);
        tv_loading_end = (TextView) footerView.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(footerView);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // Loading starts here rather than in lazyLoad, so the first page is requested as soon as
        // the view is built.
        initData();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Fetches the current page and updates the list, the footer and the empty or no-network view.
     * page must already be set; a retry from the no-network view reuses whatever value page holds
     * then.
     */
    protected void initData() {

        // Page 1 uses the full-screen loading view; later pages show the footer spinner and hide
        // the end-of-list text.
        if (page == 1) {
            showLoadingView();
        }else{
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }

        // Example: page 2 with uid 15 gives "dynamic_list&page=2&uid=15", which ApiUtils then
        // turns into the full URL.
        String api = "dynamic_list&page=" + page;
        if (mUid > 0) {
            api = api + "&uid=" + mUid;
        }

        String strUrl = ApiUtils.getApiUserInfo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(strUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            User user = JSON.parseObject(jsonObject.toString(), User.class);
                            // Clearing waits for the response, so on refresh the old items stay in
                            // the adapter until new data arrives.
                            if (page == 1) {
                                adapter.clear();
                            }
                            ArrayList<User> fav_list = new ArrayList<>();
                            if (user != null && user.getDynamic_list()!=null && user.getDynamic_list().size() != 0) {
                                adapter.addAll(user.getDynamic_list());
                                fav_list = user.getFav_list();
                            } else {
                                // An empty page undoes the increment made by onLoadMore: if page 3
                                // comes back empty, page goes back to 2.
                                if (page > 1) {
                                    page -= 1;
                                }
                            }
                            // Passes whether the adapter holds items, together with the no_dynamic
                            // text, the placeholder image and a click action that opens the image
                            // picker.
                            showNewNoNetWorkView(adapter.getItemCount() > 0, getActivity().getResources().getString (R.string.no_dynamic),R.drawable.wuren_bg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                  sendAnDynmaic();
                                }
                            });
                            // With items present and no fav_list entries in the response, the
                            // footer shows the end text instead of the spinner; in every other
                            // case the footer is hidden.
                            if (fav_list.size() == 0 && adapter.getItemCount() > 0) {
                                mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                                loading_progress.setVisibility(View.GONE);
                                loading_text.setVisibility(View.GONE);
                                tv_loading_end.setVisibility(View.VISIBLE);
                            } else {
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after a caught exception, so the list's refresh
                        // or load-more state is released either way.
                        mLRecyclerView.refreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Rolls back the page that a failed load-more had advanced; page 1 stays as it is.
                if (page != 1)
                    page--;
                showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout with 3 retries, using Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Opens the multi-image picker; when picking completes, the picker's context is cast to
     * AppCompatActivity and DynamicEditActivity is started for a result with has_img set to true.
     * Because the hosting activity starts it, the result goes to that activity, not to this
     * fragment.
     */
    private void sendAnDynmaic() {
        ImagePicker.getInstance().pickMultiFilter(getActivity(), new ImagePicker.OnImagePickFilterCompleteListener() {
                    @Override
                    public void onImagePickFilterComplete(Context context,List<ImageModel> list) {
                        AppCompatActivity activity = (AppCompatActivity) context;
                        Intent intent = new Intent(context, DynamicEditActivity.class);
                        intent.putExtra("has_img", true);
                        activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                    }
                });
    }

    /**
     * Forces the empty placeholder whatever the adapter holds, with the same click action that
     * starts a new post.
     */
    public void emptyDynamic() {
        showNewNoNetWorkView(false, getActivity().getResources().getString (R.string.no_dynamic), R.drawable.wuren_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnDynmaic();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore() {
        // Advances before loading; initData's callbacks undo this if the page comes back empty or
        // fails.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void needScrollTop() {
        // Guards against calls made before initView has found the list.
        if (mLRecyclerView != null){
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
