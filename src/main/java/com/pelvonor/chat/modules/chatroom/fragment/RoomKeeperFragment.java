/*
 * Bottom dialog listing room admins in a three-column grid, loaded from the "room_admin" endpoint.
 * onCreateDialog builds the window, views and adapter, then immediately calls chooseAdmin, which
 * runs getRoomKeeperList; that request replaces the contents of mData, the list shared with
 * RoomKeeperAdapter. Tapping the title or reaching the list end refetches the whole list; there is
 * no paging. Tapping an admin asks the LiveRoomPresenter, which must be supplied through
 * setLiveRoomPresenter, to show that user's info popup and then closes the dialog.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomAdmin;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.RoomKeeperAdapter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomKeeperFragment extends DialogFragment implements View.OnClickListener, OnLoadMoreListener {
    /**
     * The same list instance is handed to RoomKeeperAdapter, so it is cleared and refilled in
     * place and notifyDataSetChanged is enough to redraw.
     */
    private List<User> mData = new ArrayList<>();

    private RoomKeeperAdapter mRoomKeeperAdapter;
    private LinearLayout mNoKeeperLayout;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private TextView tv_title_admin;
    private ImageView iv_loading;
    private AnimationDrawable loadingAnim;
    /**
     * Set from outside and used only by showUserInfo.
     */
    private LiveRoomPresenter liveRoomPresenter;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.setContentView(R.layout.fragment_room_keeper);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity, full width and wrapped height make the dialog sit as a sheet along the
        // bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.giftDialogAnim);
        tv_title_admin = (TextView) dialog.findViewById(R.id.tv_title_admin);
        tv_title_admin.setOnClickListener(this);
        mNoKeeperLayout = (LinearLayout) dialog.findViewById(R.id.room_keeper_no_data_layout);
        iv_loading = (ImageView) dialog.findViewById(R.id.iv_loading);
        iv_loading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.loading_anim));
        // The loading drawable is kept as an AnimationDrawable so each request can start and stop
        // it.
        loadingAnim = (AnimationDrawable) iv_loading.getDrawable();
        recyclerView = (LRecyclerView) dialog.findViewById(R.id.room_keeper_list);
        recyclerView.setHasFixedSize(true);
        // Pull-to-refresh is off; only load-more and the title tap trigger a refetch.
        recyclerView.setPullRefreshEnabled(false);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRoomKeeperAdapter = new RoomKeeperAdapter(getActivity(), mData);

        adapter = new LRecyclerViewAdapter(mRoomKeeperAdapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showUserInfo(position);
                // Dismissal is skipped when the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismiss();
                }
            }

            @Override
            public void onItemLongClick(View item, int postion) {
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        chooseAdmin();
        return dialog;
    }


    public void getRoomKeeperList() {

        // Returns silently if called before onCreateDialog has created the views and adapter.
        if (mNoKeeperLayout == null || mData == null || mRoomKeeperAdapter == null) {
            return;
        }

        loadingAnim.start();
        iv_loading.setVisibility(View.VISIBLE);
        String apiHistoryChat = ApiUtils.getApiUserInfo("room_admin");
        JsonObjectRequest request = new JsonObjectRequest(apiHistoryChat, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    loadingAnim.stop();
                    iv_loading.setVisibility(View.GONE);
                    recyclerView.refreshComplete();
                    // When showErrorCode reports a server error code, the empty-state layout is
                    // shown and the current rows are left as they were.
                    if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        mNoKeeperLayout.setVisibility(View.VISIBLE);
                        return;
                    }

                    RoomAdmin responseData = JSON.parseObject(jsonObject.toString(), RoomAdmin.class);
                    // A missing body or admin list returns early, leaving both the rows and the
                    // empty-state visibility unchanged.
                    if (responseData == null || responseData.getRoom_admin() == null) {
                        return;
                    }
                    List<User> roomAdminData = responseData.getRoom_admin();
                    // The empty-state layout shows only when the server returns zero admins.
                    mNoKeeperLayout.setVisibility(roomAdminData.size() > 0 ? View.GONE : View.VISIBLE);
                    mData.clear();
                    mData.addAll(roomAdminData);
                    mRoomKeeperAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or updating shows the empty-state layout instead
                    // of failing the callback.
                    mNoKeeperLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the spinner stops, Volley's error is shown and the empty-state layout
                // appears; mData keeps its previous rows.
                loadingAnim.stop();
                iv_loading.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                MySingleton.showVolleyError(getActivity(), volleyError);
                mNoKeeperLayout.setVisibility(View.VISIBLE);
            }
        });
        // 5000 ms timeout with up to 3 retries and the default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    private void showUserInfo(int index) {
        try {
            // An index at or beyond the list size is ignored; any exception from the lookup or
            // popup is only printed.
            if (mData != null && mData.size() > index) {
                long uid = mData.get(index).getUid();
                if (getActivity() != null) {
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(uid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_admin) {
            chooseAdmin();
        }
    }

    private void chooseAdmin() {
        getRoomKeeperList();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the spinner in case the dialog closes while a request is running; both fields are
        // checked since they are assigned only in onCreateDialog.
        if (loadingAnim != null && iv_loading != null) {
            loadingAnim.stop();
            iv_loading.setVisibility(View.GONE);
        }

        super.onDismiss(dialog);

    }

    @Override
    public void onLoadMore() {
        // Load-more refetches the full admin list, which replaces mData instead of appending.
        getRoomKeeperList();
    }
}
