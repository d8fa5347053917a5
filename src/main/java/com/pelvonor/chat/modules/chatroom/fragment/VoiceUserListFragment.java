/*
 * Shows a paged list of the current voice room's members, fetched with Volley and shown through an
 * LRecyclerView wrapper that has a loading footer. initView reads the fragment arguments, takes
 * the room id from RoomController, wires the list, scroll and click listeners, then calls initData
 * for the first page. Refresh resets mPage to 1 and load-more raises it before calling initData,
 * whose callbacks lower it again when a later page fails or comes back empty. Tapping a row either
 * opens the user info popup or, when the "close" argument is true, invites that user to mSeat.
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
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceUserListAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceUserListDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 语音房 房主用户列表
 */
public class VoiceUserListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Page number for the next request; raised before load-more and lowered again by the response
     * handlers when that page yields nothing.
     */
    private int mPage = 1;
    private VoiceUserListAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mRecyclerviewBootAnim;
    /**
     * Room id parsed from the room manager; it also identifies the host row to drop from page one,
     * and 0 makes initData return without a request.
     */
    private long mRoomId;
    private boolean isNeedClickClose; // 为 true 时点击用户发送上麦邀请，否则显示用户信息
    /**
     * Read from the "seat" argument and passed unchanged to inviteMicBySeat.
     */
    private int mSeat = -1; //默认没有座位值，邀请用户上麦使用

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_pk_user_list, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        // Arguments are optional; without them the flags keep false and -1, so taps show user
        // info.
        if (getArguments() !=null) {
            isNeedClickClose = getArguments().getBoolean("close", false);
            mSeat = getArguments().getInt("seat", -1);
        }
        // Long.parseLong throws if the room id is null or not numeric, and the list is then never
        // set up.
        mRoomId = Long.parseLong(RoomController.getInstance().getRoomManager().getRoomId());
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_detail_recyclerview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new VoiceUserListAdapter(getActivity(), mRoomId);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Turning off change animations makes rows updated in place redraw directly instead of
        // cross-fading.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);
        // The footer is inflated once; its loading view is shown only for pages after the first
        // and hidden when any response ends.
        View footerView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mRecyclerviewBootAnim = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footerView);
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

            // Fresco image loading pauses while the list is dragged or settling and resumes once
            // it is idle.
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

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View viewCard, int position) {
                // Any exception in the presenter lookup or the item access is only logged, so a
                // tap then does nothing.
                try {
                    VoiceRoomSeatView seatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    if (!isNeedClickClose) {
                        // 点击用户弹出用户信息
                        seatView.showUserInfoPopWindow(mAdapter.getItem(position).getId());
                        // Dismissal happens only when this fragment is hosted inside a
                        // VoiceUserListDialog.
                        if (getParentFragment() instanceof VoiceUserListDialog) {
                            ((VoiceUserListDialog) getParentFragment()).dismiss();
                        }
                    } else {
                        // 邀请用户上麦
                        if ((int) mAdapter.getItem(position).getId() == PreferenceManager.getInstance().getUserId()
                                || mAdapter.getItem(position).getId() == mRoomId) {
                            // 点击了自己 或者 点击了主播
                            ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.room_speek_up_to_speek_cannot), 1).show();
                            // Returning here skips the dismissal, so the dialog stays open after
                            // tapping oneself or the host.
                            return;
                        } else {
                            if (seatView.isUserOnSeat(mAdapter.getItem(position).getId())) {
                                // 当前用户已经在麦位上面了
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.room_speek_up_to_speek_onseat), 1).show();
                            } else {
                                // 当前用户不在麦位上面，发送上麦邀请
                                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.room_speek_up_to_speek_invite), 1).show();
                                // For example, with a "seat" argument of 3 the invite targets seat
                                // 3; with no argument -1 is sent.
                                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mAdapter.getItem(position).getId(), mSeat);
                            }
                            // Reached both when the user is already seated and after an invite, so
                            // either case closes the dialog.
                            if (getParentFragment() instanceof VoiceUserListDialog) {
                                ((VoiceUserListDialog) getParentFragment()).dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        initData();
    }

    /**
     * Left empty; loading starts from initView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    public void initData() {
        if (mRoomId == 0) {
            return;
        }
        if (mPage != 1) {
            mRecyclerviewBootAnim.setVisibility(View.VISIBLE);
        }
        // Captures the page at send time so the callback knows whether this was page one even if
        // mPage changes before it returns.
        final int requestPage = mPage;
        String url = ApiUtils.getApiRoomUserList("&id=" + mRoomId + "&page=" + requestPage);
        JsonObjectRequest request = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        ChatRoomMemberList followList = JSON.parseObject(response.toString(), ChatRoomMemberList.class);
                        // Only page one clears the adapter, so a refresh replaces rows while later
                        // pages append. An empty first page makes get(0) throw, which the catch
                        // logs, leaving the list cleared.
                        if (requestPage == 1) {
                            mAdapter.clear();
                            // 第一页数据，是否有主播，有去掉
                            if (followList.getData().get(0).getId() == mRoomId) {
                                followList.getData().remove(0);
                            }
                        }
                        // When the list is empty, a later page is rolled back: on page 3 mPage
                        // returns to 2, so the next load-more asks for page 3 again.
                        if (followList != null && followList.getData() != null && followList.getData().size() != 0) {
                            mAdapter.addAll(followList.getData());
                        } else {
                            if (mPage > 1) {
                                mPage--;
                            }
                        }
                    } else if (mPage > 1) {
                        mPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block whatever the outcome, so the refresh indicator and
                // footer always stop.
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure, or a timeout once the retries run out, rolls back the same
                // way as an empty page.
                if (mPage > 1) {
                    mPage--;
                }
                mLRecyclerView.refreshComplete();
                mRecyclerviewBootAnim.setVisibility(View.GONE);
            }
        });

        // Each attempt waits 5000 ms, with up to 3 retries using Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added to the shared request queue; Volley delivers the callbacks on the main thread,
        // where the adapter and views are touched.
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response clear the adapter before adding rows.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; initData's callbacks lower it if the page brings no rows.
        mPage++;
        initData();
    }
}
