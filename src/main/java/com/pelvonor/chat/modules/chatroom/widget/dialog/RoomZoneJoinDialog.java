/*
 * Centered dialog that lists every zone in a three-column grid and saves the one picked. onCreate
 * sets up the window and the grid, then requests the zone_list endpoint and feeds the result to
 * RoomJoinZoneAdapter, which is handed this dialog. joinZone posts the chosen id. On a response
 * without an error code it hands the zone name either to the ZoneDialogClick listener (when
 * isStart is true) or to the room's start-live layout (otherwise), then dismisses itself.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ZoneList;
import com.pelvonor.chat.modules.chatroom.adapter.RoomJoinZoneAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 开始直播时加入的分区Dialog
 *
 */
public class RoomZoneJoinDialog extends Dialog {

    private RecyclerView mRecyclerview;
    private Context mContext;
    private RoomJoinZoneAdapter mAapter;
    private ZoneDialogClick mZoneDialogClick;
    private boolean isStart; // 如果是开启直播 true，切换分区 false

    /**
     * The Boolean argument is auto-unboxed into isStart, so passing null throws a
     * NullPointerException here.
     */
    public RoomZoneJoinDialog(Context context,Boolean isStart) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.isStart = isStart;
    }

    /**
     * The listener is consulted only when isStart is true and may be left unset; a null listener
     * simply skips the callback.
     */
    public void setOnZoneDialogClickListener(ZoneDialogClick zoneDialogClick) {
        this.mZoneDialogClick = zoneDialogClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.setContentView(R.layout.dialog_join_zone);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Darkens the screen behind the dialog to half strength.
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);
        }
        this.setCanceledOnTouchOutside(true);

        mRecyclerview = findViewById(R.id.recycleview);

        // Three columns, so for example 7 zones fill three rows, the last holding one item.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerview.setLayoutManager(layoutManager);

        mAapter = new RoomJoinZoneAdapter(getContext(), this);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerview.setAdapter(mAapter);
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 6dp on each side gives 12dp between columns, and 16dp under every item separates the
            // rows.
            int padding = ScreenUtil.dip2px(6);
            int paddingBottom = ScreenUtil.dip2px(16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, paddingBottom);
            }
        });

        // The request starts only after the adapter is attached, because its callback adds items
        // to mAapter.
        initData();
    }


    private void initData() {
        String api = "zone_list";
        String url = ApiUtils.getApiUserInfo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        ZoneList zoneList = JSON.parseObject(response.toString(), ZoneList.class);
                        // An empty or missing list leaves the grid empty; no message is shown.
                        if (zoneList != null && zoneList.getZone_list() != null && !zoneList.getZone_list().isEmpty()) {
                            mAapter.addAll(zoneList.getZone_list());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5 second timeout, up to 3 retries, default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void joinZone(String zoneId, String zoneName) {
        // A null or empty id sends nothing and leaves the dialog open.
        if (TextUtils.isEmpty(zoneId)) {
            return;
        }
        String api = "&id=" + zoneId;
        String url = ApiUtils.getApiSaveZone(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        if (isStart) {
                            if (mZoneDialogClick != null) {
                                mZoneDialogClick.onZoneClick(zoneName);
                            }
                        } else {
                            // When not starting a broadcast, the name is passed through
                            // RoomController to the start-live layout instead of the listener.
                            RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper()
                                    .getStartLiveLayout().getName(zoneName);
                        }
                        // Dismissal happens only after a response without an error code; in every
                        // other outcome the dialog stays visible.
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public interface ZoneDialogClick {
        void onZoneClick(String zoneName);
    }
}
