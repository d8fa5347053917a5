/*
 * Shows a centered dialog that loads the available voice zones into a three-column grid and lets
 * one be joined. onCreate configures the window, sets up the grid with an adapter that is given
 * this dialog, and starts the list fetch in initData. joinZone posts the picked zone id, and only
 * after the server accepts it does it pass the zone name to the registered ZoneDialogClick and
 * dismiss. Both requests report server-side errors through MySingleton.showErrorCode using the
 * constructor's context.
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
import com.pelvonor.chat.model.VoiceZoneList;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomJoinZoneAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class VoiceRoomZoneJoinDialog extends Dialog {
    private VoiceRoomJoinZoneAdapter mAapter;
    private RecyclerView mRecyclerview;
    /**
     * Optional listener; when unset, a successful join just dismisses the dialog.
     */
    private ZoneDialogClick mZoneDialogClick;
    /**
     * Context from the constructor, used to report server-side errors from the request callbacks.
     */
    private Context mContext;

    /**
     * Receives the joined zone's name after the server has accepted the join.
     */
    public interface ZoneDialogClick {
        void onZoneClick(String name);
    }

    public VoiceRoomZoneJoinDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    public void setOnZoneDialogClickListener(ZoneDialogClick clickListener) {
        mZoneDialogClick = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19 && dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Content is set after the flags and before the window attributes and findViewById, which
        // needs the inflated layout.
        super.setContentView(R.layout.dialog_join_zone_voice);
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Dims whatever is behind the dialog to half strength.
            lp.dimAmount = 0.5f;
            dialogWindow.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
        mRecyclerview = (RecyclerView) findViewById(R.id.recycleview);
        // Three zones per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        mAapter = new VoiceRoomJoinZoneAdapter(getContext(), this);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerview.setAdapter(mAapter);
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {

            int padding = ScreenUtil.dip2px(6f);
            int paddingBottom = ScreenUtil.dip2px(16f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 6dp on both sides and 16dp below, so cells in a row sit 12dp
                // apart and rows 16dp apart.
                outRect.set(padding, 0, padding, paddingBottom );
            }
        });
        // The fetch starts once the adapter is attached, so the response can fill it straight
        // away.
        initData();
    }

    private void initData() {
        String uri = ApiUtils.getApiUserInfo("voice_zone_list");
        JsonObjectRequest mVoluntary = new JsonObjectRequest(uri,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(mContext, response)) {
                                return;
                            }
                            VoiceZoneList mList = JSON.parseObject(response.toString(), VoiceZoneList.class);
                            // An empty or missing list leaves the grid empty.
                            if (mList != null && mList.getVoice_zone_list() != null && !mList.getVoice_zone_list().isEmpty()) {
                                mAapter.addAll(mList.getVoice_zone_list());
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
        // 5000 ms first timeout and up to 3 retries; with Volley's default backoff multiplier each
        // retry doubles the timeout.
        mVoluntary.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mVoluntary);
    }

    public void joinZone(String zoneId, String name) {
        // An empty or null id sends no request and leaves the dialog open.
        if (TextUtils.isEmpty(zoneId)) {
            return;
        }
        // The id is appended as a query fragment, e.g. "7" gives "&id=7".
        String uri = ApiUtils.getApiSaveVoiceZone("&id=" + zoneId);
        JsonObjectRequest mVoluntary = new JsonObjectRequest(uri,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(mContext, response)) {
                                return;
                            }
                            // The listener is told only after a non-error response, before the
                            // dialog is dismissed.
                            if(mZoneDialogClick != null){
                                mZoneDialogClick.onZoneClick(name);
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mVoluntary.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mVoluntary);
    }
}
