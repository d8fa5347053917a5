/*
 * Shows a paged list of favourite entries tied to the current room, fetched with Volley and parsed
 * with fastjson. initView builds the list and its footer, registers the refresh and load-more
 * listeners, then marks the fragment prepared and calls lazyLoad, which fetches only once the
 * fragment is also visible. Refresh resets the shared page counter to 1 and load-more advances it;
 * both then call initData, which replaces the list on page 1 and appends on later pages. When a
 * later page comes back empty or fails, the counter is stepped back so the next load-more asks for
 * that page again.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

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
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.RoomFavAdapter;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomFavFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {
    /**
     * One-based page of the next request; onLoadMore raises it before fetching and the response
     * handlers lower it again when that page yields nothing.
     */
    private int page = 1;
    private RoomFavAdapter adapter;
    /**
     * Set only at the end of initView, so lazyLoad never fetches before the views it updates
     * exist.
     */
    private boolean isPrepared;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayoutManager mLayout;
    /**
     * Footer views switch between a loading state (spinner and text) and an end-of-list state
     * (tv_loading_end).
     */
    private LinearLayout mLl_recyclerview_anim;
    private AVLoadingIndicatorView loading_progress;
    private TextView loading_text;
    private TextView tv_loading_end;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(R.layout.fragment_room_fav, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new RoomFavAdapter(getActivity(), this);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turning off change animations stops the item animator from cross-fading rows when they
        // are updated.
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // The content root is passed only for layout params (attachToRoot is false); addFooterView
        // below attaches the footer to the list.
        View loadingView2 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = (LinearLayout) loadingView2.findViewById(R.id.ll_loading_view);
        loading_progress = (AVLoadingIndicatorView) loadingView2.findViewById(com.chad.library.R.id.loading_progress);
        loading_text = (TextView) loadingView2.findViewById(com.chad.library.R.id.loading_text);
        tv_loading_end = (TextView) loadingView2.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(loadingView2);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // isPrepared must be true before lazyLoad runs, or the first fetch would be skipped.
        isPrepared = true;
        lazyLoad();
    }

    protected void initData() {
        // Page 1 uses the full loading view; later pages show only the footer spinner and hide the
        // end-of-list text.
        if (page == 1) {
            showLoadingView();
        } else {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }

        // The query asks for both fav_count and fav_list, scoped to the current room id, for
        // example "...&page=3&created_in=room&created_in_id=<room id>" when loading page 3.
        String url = "fav_count|fav_list&page=" + page + "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        // Each helper in the chain is null-checked before PK mode is read, so a room without a PK
        // helper adds no event filter.
        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            url += "&created_in_event=pk";
        }

        if (RoomController.getInstance().isAnchor()) {
            url += "&created_in_action=live";
        }

        // Coordinates are added only when at least one is positive; LATITUDE is sent as x and
        // LONGITUDE as y.
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0)
            url += "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User resultData = JSON.parseObject(response.toString(), User.class);
                    // Only page 1 clears the adapter, so a refresh replaces the list while later
                    // pages append to it.
                    if (page == 1) {
                        adapter.clear();
                    }
                    List<User> users = new ArrayList<User>();
                    if (resultData != null && resultData.getFav_list() != null && resultData.getFav_list().size() != 0) {
                        adapter.addAll(resultData.getFav_list());
                        users = resultData.getFav_list();
                    } else {
                        // Example: page 3 returns no entries, so page drops back to 2 and the next
                        // load-more requests page 3 again.
                        if (page > 1) {
                            page--;
                        }
                    }
                    // The boolean tells the empty-state view whether any rows exist; its retry
                    // click reruns initData with the current page.
                    showNewNoNetWorkView(adapter.getItemCount()>0, getActivity().getResources().getString(R.string.me_fav_nodata), R.drawable.wuren_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    // The end-of-list footer appears only when this response added nothing but
                    // earlier rows remain; otherwise the footer is hidden.
                    if (users.size() == 0 && adapter.getItemCount() > 0) {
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
                // Runs after the try block, so the refresh or load-more indicator is ended even
                // when parsing throws.
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Same rollback as an empty page, but page 1 is never lowered below 1.
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(adapter.getItemCount()>0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout with up to 3 retries, using Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response clear the adapter before adding rows.
        page = 1;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class; whichever of visibility or initView happens last
        // triggers the first fetch.
        if (isVisible && isPrepared) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The next initData uses this value; setting 1 makes the next response replace the list.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void needScrollTop() {
        // Guarded because the scroll request can arrive before initView has assigned the list.
        if (mLRecyclerView!=null){
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
