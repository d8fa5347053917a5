/*
 * Lists the tasks of the current room and lets the user claim task rewards. initView builds a list
 * with pull-to-refresh off, sets isPrepared and calls initTask; lazyLoad also calls initTask once
 * the fragment is visible and prepared. initTask requests the room's task_list and appends the
 * tasks to the adapter; prizeTask sends a claim for one task, shows any returned prizes in a
 * ReceiveRewardDialog and then calls initTask again. Both requests take the room id from
 * RoomController and return without a request when there is no room manager or room id.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.chatroom.adapter.RoomTaskAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class RoomTaskFragment extends BaseLazyFragment {

    private RoomTaskAdapter mRoomTaskAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Set at the end of initView, so a lazyLoad that runs before the views exist does nothing.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(R.layout.fragment_room_task, inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // isVisible is kept by the base class; both flags are needed before loading.
        if (isVisible && isPrepared) {
            initTask();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        // With pull-to-refresh off, the list reloads only through lazyLoad, the retry view or a
        // successful claim.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRoomTaskAdapter = new RoomTaskAdapter(this, getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRoomTaskAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        // Set before initTask so later lazyLoad calls may also load.
        isPrepared = true;
        initTask();
    }

    private void initTask() {
        if (RoomController.getInstance().getRoomManager() == null
                || RoomController.getInstance().getRoomManager().getRoomId() == null)
            return;

        // Tasks are scoped to this room through the ROOM created_in value and the room id.
        String url = ApiUtils.getApiUserInfo("task_list&created_in=" + CreateInType.ROOM.getValue()
                + "&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // When showErrorCode returns true, the response is not processed further.
                    if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        return;
                    }
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    // A non-empty task list is appended; otherwise the empty view is shown only if
                    // the adapter still has no rows.
                    if (user != null && user.getTask_list() != null && user.getTask_list().size() != 0) {
                        mRoomTaskAdapter.addAll(user.getTask_list());
                    } else {
                        boolean isDataSuccess = mRoomTaskAdapter.getItemCount() > 0;
                        showNewNoNetWorkView(isDataSuccess, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initTask();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse failures are only printed; the view is left as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors show the Volley error and then the retry view.
                MySingleton.showVolleyError(getContext(), volleyError);
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initTask();
                    }
                });
            }
        }
        );
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        mJsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * Claims the reward of one task in the current room; a null taskId or missing room id sends
     * nothing.
     */
    public void prizeTask(String taskId) {
        if (taskId == null
                || RoomController.getInstance().getRoomManager() == null
                || RoomController.getInstance().getRoomManager().getRoomId() == null)
            return;

        String url = ApiUtils.getApiTaskLogCreat("&task_id=" + taskId
                + "&created_in=" + CreateInType.ROOM.getValue()
                + "&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    } else {
                        User_Vip_Gift vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        // Only a status of "ok", in any letter case, counts as a successful claim.
                        if ("ok".equalsIgnoreCase(vip_gift.getStatus())) {
                            List<PrizeBean> prize_bean = vip_gift.getPrize();
                            if (prize_bean != null && !prize_bean.isEmpty()) {
                                // The reward dialog appears only when prizes were returned, but
                                // the task list is reloaded after every successful claim.
                                new ReceiveRewardDialog(getActivity(), prize_bean).show();
                            }
                            initTask();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        // Zero retries, so a slow claim request is sent only once; 5000 ms timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
