/*
 * Bottom dialog listing the users waiting to join the mic, with a button that opens or closes mic
 * joining for the room. The list comes from the TalkUserList cached in the room's BaseRoomHelper.
 * onActivityCreated requests a fresh copy from the server and stores it back there. updateMicList
 * re-reads that cache into the adapter and toggles the empty placeholder. The button changes the
 * room's talk state through the LiveRoomPresenter and mirrors it in the cached RoomStateInfo and
 * the button icon.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.adapter.MicListAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class ConnectDialogFragment extends DialogFragment implements View.OnClickListener {
    private ImageView button_mic_opera;
    private Activity activity;
    private MicListAdapter micListAdapter;
    private String TAG = ConnectDialogFragment.class.getSimpleName();
    private View noData;

    private LiveRoomPresenter liveRoomPresenter;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also takes the activity from the presenter. setMicState and the adapter both rely on this
     * presenter, so it has to be set before the dialog is shown.
     */
    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
        this.activity = liveRoomPresenter.getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)  {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.setContentView(R.layout.room_dialog_fragment_connect);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;  // 设置显示在底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填满
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.giftDialogAnim);

        dialog.findViewById(R.id.button_mic_opera).setOnClickListener(this);

        button_mic_opera = (ImageView) dialog.findViewById(R.id.button_mic_opera);
        noData = dialog.findViewById(R.id.linearLayout_no_data);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.mic_order_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the activity field, which stays null unless setActivity or
        // setLiveRoomPresenter ran first.
        micListAdapter = new MicListAdapter(activity);
        micListAdapter.setLiveRoomPresenter(liveRoomPresenter);
        // Fills the list at once from the cached copy, or with null data when nothing is cached
        // yet. The placeholder visibility is not set here.
        TalkUserList talkUserList = getMicList();
        micListAdapter.setData(talkUserList != null ? talkUserList.getWant_talk_user() : null);
        recyclerView.setAdapter(micListAdapter);
        micListAdapter.notifyDataSetChanged();

        if (activity != null) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                // Talk state 1 means joining is open and shows the guanlianmai icon. Any other
                // value shows kailianmai.
                button_mic_opera.setImageResource(roomStateInfo.getRoom_talk_state()==1?R.drawable.guanlianmai:R.drawable.kailianmai);
            }
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetched list is only cached through setMicList. The adapter picks it up on the next
        // updateMicList call.
        getMicList(getRoomId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_mic_opera) {
            if (activity != null) {
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                if (roomStateInfo != null) {
                    // The presenter is told first, then the cached state and icon are flipped to
                    // match. For example, state 1 leads to setMicState(false), a stored state of 0
                    // and the kailianmai icon.
                    if (roomStateInfo.getRoom_talk_state() == 1) {
                        setMicState(false);
                        getRoomStateInfo().setRoom_talk_state(0);
                        button_mic_opera.setImageResource(R.drawable.kailianmai);
                    } else {
                        setMicState(true);
                        getRoomStateInfo().setRoom_talk_state(1);
                        button_mic_opera.setImageResource(R.drawable.guanlianmai);
                    }
                }
            }
        }
    }

    private void getMicList(long room_id) {
        Log.e(TAG, "getMicList");
        String params = "&id="+room_id;
        String url = ApiUtils.getApiRoomTalkUserList(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(activity, jsonObject)) {
                        // jsonObject.get throws when there is no data key, which lands in the
                        // catch below. A present value is read again as a string and parsed with
                        // fastjson.
                        Object object = jsonObject.get("data");
                        if (object!= null) {
                            TalkUserList talkUserList = JSON.parseObject(jsonObject.getString("data"), TalkUserList.class);
                            if (talkUserList != null) {
                                Log.e(TAG, "getMicList want_count:"+talkUserList.getWant_talk_user_count());
                                setMicList(talkUserList);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        // 5 second timeout and 3 retries, the timeout doubling each retry (5, 10, 20, 40 s).
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    public void updateMicList() {
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        // getMicList must return a non-null cache here. A want count of zero shows the no-data
        // view, and any other count hides it.
        if (getMicList().getWant_talk_user_count() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
        micListAdapter.setData(getMicList().getWant_talk_user());
        micListAdapter.notifyDataSetChanged();


    }

    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void setMicList(TalkUserList talkUserList) {
        RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
    }

    private TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    private void setMicState(boolean isOpen) {
        liveRoomPresenter.setMicState(isOpen);
    }
}
