/*
 * Shows the members of one chat room as a paged list for PK, using the room id passed as the
 * string argument "uid". Pull-to-refresh resets to page 1 and load-more moves to the next page.
 * Both go through initData, which requests the current mPage and steps mPage back when a later
 * page fails or comes back empty. Page 1 replaces the adapter's contents and drops the first
 * member when that member is the room owner. Image loading is paused while the list scrolls.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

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
import com.pelvonor.chat.modules.chatroom.adapter.PkUserListAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class PkUserListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private PkUserListAdapter mPkUserListAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mRecyclerviewBootAnim;
    private int mPage = 1;
    private String mRoomId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView and mLRecyclerView are inherited from BaseLazyFragment and are assigned here
        // and in initView.
        rootView = createView(R.layout.fragment_pk_user_list, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // Kept as a string for the URL and parsed as an integer when compared with member ids.
        mRoomId = getArguments().getString("uid");
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_detail_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPkUserListAdapter = new PkUserListAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mPkUserListAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // With change animations off, changed rows are rebound in place with no cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);

        // The loading footer is shown only while a page after the first is loading, and hidden
        // when a response or error arrives.
        View footer = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mRecyclerviewBootAnim = (LinearLayout) footer.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footer);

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
                // Dragging and settling pause Fresco's pipeline, and only the idle state resumes
                // it, so images load when the list stops.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();

                        break;
                }
            }
        });

        initData();
    }

    /**
     * Left empty because initView already starts the first load.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; every failure path lowers it again so the next
        // load-more asks for the same page.
        mPage++;
        initData();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }

    public void initData() {
        if (mRoomId == null) {
            return;
        }

        // Page 1 loads show only the list's own refresh indicator, not the footer.
        if (mPage != 1) {
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);
        }

        String url = ApiUtils.getApiRoomUserList("&id=" + mRoomId + "&page=" + mPage);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        ChatRoomMemberList userList = JSON.parseObject(response.toString(), ChatRoomMemberList.class);

                        // Clearing only on page 1 makes a refresh replace the list, while later
                        // pages append to it.
                        if (mPage == 1) {
                            mPkUserListAdapter.clear();
                            //列表首位是房主本人时移除
                            if (userList.getData().get(0).getId() == Integer.valueOf(mRoomId)) {
                                userList.getData().remove(0);
                            }
                        }
                        // An empty later page steps back. For example, page 3 empty leaves mPage
                        // at 2, so the next load-more asks for page 3 again.
                        if (userList == null || userList.getData() == null || userList.getData().size() == 0) {
                            if (mPage > 1) {
                                mPage--;
                            }
                        } else {
                            mPkUserListAdapter.addAll(userList.getData());
                        }
                    } else if (mPage > 1) {
                        mPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPage > 1) {
                        mPage--;
                    }
                }

                // Reached on every path of the success listener, including the caught exception,
                // so the refresh indicator and footer always stop.
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures roll the page back the same way, except on page 1, which never
                // goes below 1.
                if (mPage > 1) {
                    mPage--;
                }
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
