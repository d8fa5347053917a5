/*
 * Loads a paged, two-column grid of SeatDrive entries from the limo list API with Volley and shows
 * them through an LRecyclerView with pull-to-refresh and load-more. initView builds the list and
 * its footer, then requests page 1; onRefresh resets mPage to 1 and onLoadMore increments it, and
 * both then call initData. mPage is shared state that is raised before a request and lowered again
 * when that page comes back empty, carries an error code or fails on the network, so the next
 * load-more asks for the same page. Fresco image loading is paused while the list scrolls and
 * resumed when it stops.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.pelvonor.chat.model.SeatDrive;
import com.pelvonor.chat.modules.me.adapter.SeatDriveAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class SeatDriveFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private LinearLayout ll_loading_view;
    private View mFooterView;
    /**
     * Page number sent with the next request; it starts at 1 and is decremented only while it is
     * above 1.
     */
    private int mPage = 1;
    private SeatDriveAdapter mSeatDriveAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_seat_drive, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mSeatDriveAdapter = new SeatDriveAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mSeatDriveAdapter);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);

        // View.inflate with a null parent drops the footer's root layout params, so the loading
        // row is given explicit full-width, wrap-content LinearLayout params here.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));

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

            // Pausing Fresco during drag and fling and resuming it on idle keeps image decoding
            // off the scroll.
            @Override
            public void onScrollStateChanged(int state) {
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

        // The first page is requested here rather than in lazyLoad, which is empty in this
        // fragment.
        initData();

    }

    private void initData() {
        // The full-screen loading view is shown only when nothing is listed yet, so a refresh over
        // existing items keeps them on screen.
        if (mSeatDriveAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        // Pages after the first show the footer spinner instead.
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        String limoListUrl = ApiUtils.getApiLimoList("&page=" + mPage);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
                limoListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The loading view is hidden first, so it is cleared on both the
                            // success and the error-code branches.
                            SeatDriveFragment.this.hideLoadingView();

                            // A true result marks the response as an error: nothing is added and a
                            // page above 1 is rolled back.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                SeatDrive seatDrive = JSON.parseObject(response.toString(), SeatDrive.class);
                                // A refresh or first load replaces the list, later pages append;
                                // for example load-more from page 2 asks for page 3, and if page 3
                                // has no data mPage goes back to 2.
                                if (mPage < 2) {
                                    mSeatDriveAdapter.clear();
                                }
                                if (seatDrive != null && seatDrive.getData() != null && seatDrive.getData().size() != 0) {
                                    mSeatDriveAdapter.addAll(seatDrive.getData());
                                } else {
                                    if (mPage != 1) {
                                        mPage--;
                                    }
                                }
                            } else {
                                if (mPage != 1) {
                                    mPage--;
                                }
                            }

                            // Whether the adapter holds items is passed along, and the retry
                            // listener re-runs initData with the current mPage.
                            SeatDriveFragment.this.showNewNoNetWorkView(mSeatDriveAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });

                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLRecyclerView.refreshComplete();
                        ll_loading_view.setVisibility(View.GONE);
                        if (mPage != 1) {
                            mPage--;
                        }
                        SeatDriveFragment.this.showNewNoNetWorkView(mSeatDriveAdapter.getItemCount() > 0, new View.OnClickListener() {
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

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, and its response clears the adapter.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // mPage is raised before the request and lowered again if that page yields nothing or
        // fails.
        mPage++;
        initData();
    }
}
