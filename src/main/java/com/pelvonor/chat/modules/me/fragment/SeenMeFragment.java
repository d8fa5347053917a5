/*
 * Shows a paged vertical list of users fetched with Volley from the user-info API's view_list
 * action, filtered by a type taken from the fragment arguments ("viewed" unless an argument
 * replaces it). initView builds the list, footer and empty-state text and then calls lazyLoad,
 * which starts initData only while isVisible and isFirstLoad are both true. Pull-to-refresh resets
 * page to 1; load-more raises page and sets isPullUpRefresh so that an empty result rolls page
 * back. Every response, success or failure, clears isFirstLoad and isPullUpRefresh and stops the
 * refresh and footer indicators. setPage lets a caller choose the page that the next initData
 * requests.
 */
package com.pelvonor.chat.modules.me.fragment;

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
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.ViewList;
import com.pelvonor.chat.modules.me.adapter.SeenMeAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SeenMeFragment extends BaseLazyFragment  implements OnRefreshListener, OnLoadMoreListener {
    private int page = 1;
    private SeenMeAdapter adapter;
    private LinearLayout loading_anim;
    /**
     * Cleared after the first response of any kind, so lazyLoad only triggers the initial load.
     */
    private boolean isFirstLoad = true;
    /**
     * Sent as the type query parameter and used to pick the empty-state text.
     */
    private String type = "viewed";
    /**
     * Set only by onLoadMore, so only a load-more that returns an empty list decrements page.
     */
    private boolean isPullUpRefresh;

    /**
     * The type is passed through the arguments Bundle, which onCreate reads back into the type
     * field.
     */
    public static SeenMeFragment newInstance(String type) {
        SeenMeFragment fragment = new SeenMeFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        // When arguments are present the stored value replaces the "viewed" default.
        if (argument != null)
            type = argument.getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        adapter = new SeenMeAdapter(getActivity());
        // Turning off change animations stops items from cross-fading when the adapter reports an
        // item as changed.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        LRecyclerViewAdapter recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(recyclerViewAdapter);

        // Inflating against the activity's content view with attachToRoot false resolves the
        // footer's XML layout params without attaching it there.
        View footLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        loading_anim = footLoadingView.findViewById(R.id.ll_loading_view);
        recyclerViewAdapter.addFooterView(footLoadingView);
        mLRecyclerView.setHasFixedSize(true);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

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

            @Override
            public void onScrollStateChanged(int state) {
                // Pausing Fresco during drag and fling and resuming it on idle keeps image
                // decoding off the scroll.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        // The message depends on whether type equals "viewed", ignoring case; any other type gets
        // the second message.
        setEmpty(type.equalsIgnoreCase("viewed") ? "没有访客" : "没看过任何人", null, null, null);

        // Called here as well as by the base class, so a fragment that is already visible when its
        // view is built loads at once.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Both flags must hold; after the first response isFirstLoad is false and later visibility
        // changes do not reload.
        if (isVisible && isFirstLoad){
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the response clear the adapter before adding.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The flag is set before the increment so the response knows this request came from
        // load-more.
        isPullUpRefresh = true;
        page++;
        initData();
    }

    public void setPage(int page){
        this.page = page;
    }

    private void initData() {
        // adapter is created in initView, so a call made before the view exists returns without
        // sending a request.
        if (adapter == null)
            return;

        // The full-screen loading view appears only while the list is empty; later pages use the
        // footer spinner.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            loading_anim.setVisibility(View.VISIBLE);
        }

        String sUserInfoUrl = ApiUtils.getApiUserInfo("view_list&type=" + type + "&page=" + page);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
                sUserInfoUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            com.pelvonor.chat.model.ViewList viewList = JSON.parseObject(response.toString(), ViewList.class);

                            // Page 1 replaces the list and any other page appends to it.
                            if (page == 1) {
                                adapter.clear();
                            }
                            ArrayList<User> arrayList = viewList.getView_list();
                            adapter.addAll(arrayList);
                            showNewHasNetWorkView(adapter.getItemCount() > 0);

                            // For example, load-more from page 2 requests page 3; if page 3
                            // returns no users page drops back to 2 and the next load-more asks
                            // for 3 again.
                            if (isPullUpRefresh && arrayList.size() == 0)
                                page--;

                            // Passes whether items exist, an empty-state message and drawable, and
                            // a retry listener that re-runs initData with the current page.
                            showNewNoNetWorkView(adapter.getItemCount() > 0, "暂无访客", R.drawable.wuren_bg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });

                            mLRecyclerView.refreshComplete();
                            loading_anim.setVisibility(View.GONE);
                            // Both flags are reset only after the list and indicators are updated,
                            // and the catch and error branches reset them too.
                            isFirstLoad = false;
                            isPullUpRefresh = false;
                        } catch (Exception e) {
                            // A parse failure is handled like a network error: indicators stop, a
                            // page above 1 is rolled back and the retry view is offered.
                            e.printStackTrace();
                            isFirstLoad = false;
                            isPullUpRefresh = false;
                            mLRecyclerView.refreshComplete();
                            loading_anim.setVisibility(View.GONE);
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
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isFirstLoad = false;
                        isPullUpRefresh = false;
                        mLRecyclerView.refreshComplete();
                        loading_anim.setVisibility(View.GONE);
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
                }
        );

        // Each attempt waits 5000 ms before timing out, with up to 3 retries and Volley's default
        // backoff multiplier.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }
}
