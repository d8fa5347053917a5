/*
 * Shows a bottom-sheet dialog that lists a user's performance skills and sends a gift tied to one
 * skill to that user. onCreateDialog builds the window and list, fills the adapter from the "list"
 * argument, reads "uid" and "name", and then calls getData to refresh the list from the server.
 * The adapter is handed the fragment itself, and sendGift is the public call for placing a gift:
 * it posts a gift-log request and, on success, updates the room's money display, plays the gift
 * effect in the room's message list and closes the dialog. Both network calls go through the
 * shared Volley queue and are skipped while the uid is 0.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.modules.chatroom.adapter.AnchorPerformanceAdapter;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnchorPerformanceDialog extends AppCompatDialogFragment {
    private Dialog dialog;
    private RecyclerView mRecyclerView;
    private AnchorPerformanceAdapter mAdapter;
    /**
     * Target user id from the "uid" argument; 0, which is also the default when the key is absent,
     * stops both getData and sendGift from sending anything.
     */
    private long mUid;
    private String mName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The BottomDialog style and the window attributes below pin the dialog to the bottom edge
        // at full width, only as tall as its content.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_anchor_performance);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.giftDialogAnim);
        }

        mRecyclerView = dialog.findViewById(R.id.dialog_recyclerview);
        mAdapter = new AnchorPerformanceAdapter(this, getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // Without arguments the list starts empty, mUid stays 0 and no name is set, so the dialog
        // shows no rows and makes no request.
        if (getArguments() != null) {
            // Rows passed in are shown at once; getData later replaces them only if the server
            // answers without an error.
            ArrayList list = getArguments().getParcelableArrayList("list");
            if (list != null) {
                mAdapter.addAll(list);
            }
            mUid = getArguments().getLong("uid", 0);
            mName = getArguments().getString("name");
        }

        // The title is formatted only for a non-empty name; otherwise the layout's own title text
        // stays.
        if (!TextUtils.isEmpty(mName)) {
            TextView textView = dialog.findViewById(R.id.dialog_title);
            textView.setText(String.format(getActivity().getResources().getString(R.string.setting_performance_name), mName));
        }

        // Runs after mUid has been read, because getData returns at once while it is still 0.
        getData();

        return dialog;
    }

    /**
     * Fetches the user's skill list. A response that passes the error check clears the adapter and
     * refills it from getSkill_list(). Network errors are ignored, so the rows from the arguments
     * stay in place.
     */
    private void getData() {
        if (mUid == 0) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + mUid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true the response is treated as an error and the
                    // list is left as it is.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        SkillList skillList = JSON.parseObject(response.toString(), SkillList.class);
                        if (skillList != null) {
                            // Clearing first makes a successful reply replace the rows taken from
                            // the arguments instead of adding to them.
                            mAdapter.clear();
                            mAdapter.addAll(skillList.getSkill_list());
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, and the current rows stay.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1, so each retry doubles the
        // timeout: 5, 10, 20, 40 s. This is a read, so resending it is harmless.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Creates one gift log (number=1) for the given gift and skill, sent to mUid from the current
     * room, with created_in_id repeating the room id. No request is made when either id is empty
     * or mUid is 0.
     */
    public void sendGift(String giftId, String skillId) {
        if (TextUtils.isEmpty(giftId) || TextUtils.isEmpty(skillId) || mUid == 0) {
            return;
        }

        long roomId = getRoomId();
        String api = ApiUtils.getApiGiftLogCreate("&gift_id=" + giftId + "&created_from=skill&skill_id=" + skillId + "&to_uid=" + mUid + "&roomid=" + roomId + "&number=1&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomId);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        JSONObject object = jsonObject.getJSONObject("gift_log");
                        // The room id returned in gift_log wins; the current room id is used when
                        // that field is absent.
                        String roomid = String.valueOf(getRoomId());
                        if (object != null && object.opt("roomid") != null) {
                            roomid = object.getString("roomid");
                        }

                        // The whole response goes to GiftChatEntity with the VIDEO UI type, and
                        // the entity supplies the GiftModel used below.
                        GiftChatEntity enity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, roomid, jsonObject.toString());
                        if (enity.getGiftModel() != null) {
                            GiftModel giftModel = enity.getGiftModel();
                            if (giftModel != null) {
                                // The room's money display is updated first, then the gift effect
                                // is played locally through the room message list.
                                RoomController
                                        .getInstance()
                                        .getBaseRoomHelper()
                                        .getLiveRoomPresenter()
                                        .getWidgetsHelper()
                                        .getRoomActionList()
                                        .updateRoomMoney(giftModel);

                                RoomController
                                        .getInstance()
                                        .getBaseRoomHelper()
                                        .getLiveRoomPresenter()
                                        .getWidgetsHelper()
                                        .getRoomMessageList()
                                        .showLocalGiftEffect(enity);
                            }
                        }
                        // The dialog closes on any response that passes the error check, even when
                        // no gift model could be built; after an exception it stays open.
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike getData, a network failure here is reported to the user through
                // showVolleyError.
                MySingleton.showVolleyError(getContext(), error);
            }
        });

        // With zero retries the gift request is sent once with a 5 s timeout, and a timeout goes
        // to the error listener instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Reads the room id from RoomController's room manager on each call, so the request and its
     * response each use the room that is current at that moment.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
}
