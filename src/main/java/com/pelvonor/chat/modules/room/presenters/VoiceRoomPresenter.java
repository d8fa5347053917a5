/*
 * Builds and refreshes the voice-room screen through a VoiceWidgetsHelper made in the constructor,
 * filling it from the RoomStateInfo of the RoomManager held by the shared RoomController. It has
 * two entry paths. initData handles entry from the home page, or a return when fromMsg is "1".
 * fromLive handles a switch from the video room: it rewrites room state from the incoming Msg,
 * swaps MQTT chat topics and fetches message history again. Leaving goes through onBackPressed,
 * logout and onKick, which hand the work to the BaseRoomHelper. setActivity must be called before
 * background images load or network errors are shown.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoiceRoomPresenter extends ARoomPresenter {

    private final VoiceWidgetsHelper voiceWidgetsHelper;

    public VoiceWidgetsHelper getWidgetsHelper() {
        return voiceWidgetsHelper;
    }

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public VoiceRoomPresenter() {
        // The helper gets this presenter so its widgets can call back into it.
        voiceWidgetsHelper = new VoiceWidgetsHelper(this);
    }

    public void init() {
    }

    public void unInit() {
        getWidgetsHelper().getVoiceRoomSeatView().release();
    }

    /*
     * 场景一：从[视频房]切换至[语音房]
     * */
    public void fromLive(Msg msg) {
        // Stops gift sound and clears queued gift combos from the video room before the voice
        // views are rebuilt.
        GiftEffectMusicManager.getInstance().stop();
        RoomGiftsManager.getInstance().clear();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Only the anchor changes the room state type and re-enters voice mode; other roles skip
        // to the view rebuild. The state access below still needs roomManager to be non-null.
        if (roomManager != null && "anchor".equals(roomManager.getRoomRole())){
            roomManager.setRoomStateType(RoomStateType.ROOM_VOICE);

            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                // Re-applies the helper's current mic toggle value, so the mic state carries over
                // into the voice room.
                baseRoomHelper.setUserMicToggle(baseRoomHelper.userMicToggle);
                baseRoomHelper.anchorEnterVoice();
            }
        }

        /*
         * 房间拓扑
         * 保存至 roomStateInfo 待读取/ 或更新
         * */
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        // 房间类型
        roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
        // 房间锁
        roomStateInfo.setRoom_lock("0"); // 默认不锁
        // 所有人信息 id+nickname
        roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));
        roomStateInfo.setNickname(msg.getData().getUser().getNickname());


        //切换topic
        reSubscribe(roomStateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
        // This runs after reSubscribe because reSubscribe reads the old topic list from
        // roomStateInfo. Writing the new list first would make old and new the same, so nothing
        // would be unsubscribed.
        roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());
        // 房间背景
        if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
            // The background URL comes from the stored room state, not from the Msg; black is
            // shown as the placeholder colour.
            OtherUtils.displayImage(getActivity(), roomStateInfo.getRoom_background(), getWidgetsHelper().getIvVoiceRoomBg(), R.color.black);
        }
        //seatView 播放动画
        if (getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getWidgetsHelper().getVoiceRoomSeatView().init();
        }

        if (getWidgetsHelper().getVoiceRoomTopView() != null) {
            getWidgetsHelper().getVoiceRoomTopView().init();
        }

        // The list is reset now; the history request below completes later and fills it in its
        // callback.
        getWidgetsHelper().getRoomMessageList().init();
        // 重新获取历史数据
        getHistoryMsg();
        // Road, horn and gift picker views are rebuilt against the updated room state.
        getWidgetsHelper().initRoadView(roomStateInfo);
        getWidgetsHelper().initHornView(roomStateInfo);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        // 礼物vip飘屏
        getWidgetsHelper().showLocalRoomIn(roomStateInfo);
        // 礼物连击
        getWidgetsHelper().initRoomGiftsManager();

    }


    /*
     * 场景一：主页进入
     * */
    public void initData(String fromMsg) {
        // "1" means the room was already set up and this is a return from a room switch, so only
        // updateView runs. Null or any other value takes the full path: subscribe, doBusiness and
        // initRoomProperty.
        if (fromMsg != null && "1".equalsIgnoreCase(fromMsg)) {//有执行过，并且来自房间切换
            RoomController.getInstance().getRoomManager().updateView();
        } else {
            subscribe();//订阅房间号
            RoomController.getInstance().getRoomManager().doBusiness();
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                baseRoomHelper.initRoomProperty();
            }
        }

        // From here the RoomManager is assumed non-null; subscribe checks for null, this method
        // does not.
        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        /*
         * 房间拓扑
         * 保存至 roomStateInfo
         * */
        RoomStateInfo roomStateInfo = mRoomManager.getRoomStateInfo();
        // A null room state skips all widget setup below.
        if (roomStateInfo != null) {
            // 房间背景
            if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
                OtherUtils.displayImage(getActivity(), roomStateInfo.getRoom_background(), getWidgetsHelper().getIvVoiceRoomBg(), R.color.black);
            }
            //seatView 播放动画
            if (getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getWidgetsHelper().getVoiceRoomSeatView().init();
            }
            if (getWidgetsHelper().getVoiceRoomTopView() != null) {
                getWidgetsHelper().getVoiceRoomTopView().init();
            }

            getWidgetsHelper().getRoomMessageList().init();
            // 获取到历史数据
            if (fromMsg == null || !"1".equalsIgnoreCase(fromMsg)) {
                // On first entry only: load messages, set up the horn and show the local entrance
                // effect. A return with "1" keeps the existing ones and does not replay them.
                getWidgetsHelper().getRoomMessageList().initData();
                getWidgetsHelper().initHornView(roomStateInfo);
                // 礼物vip飘屏，场景一：主页进入
                getWidgetsHelper().showLocalRoomIn(roomStateInfo);
            }
            getWidgetsHelper().getGiftPickerDialogFragment().init();
            // rest() runs on every entry, including returns.
            getWidgetsHelper().getRoomLuxuryPaodaoView().rest();
            getWidgetsHelper().initRoomGiftsManager();
            getWidgetsHelper().initRoadView(roomStateInfo);
        }
    }

    /**
     * room_chat 订阅房间号
     */
    public void subscribe() {
        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager != null) {
            RoomStateInfo roomStateInfo = mRoomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                List<String> topic = roomStateInfo.getRoom_chat_topic();
                if (topic != null) {
                    // The cast needs getRoom_chat_topic to return an ArrayList, or it throws
                    // ClassCastException.
                    MqttReceiver.getInstance().subscribe((ArrayList<String>) topic);
                }
            }
        }
    }

    //切换topic 时取关和订阅
    private void reSubscribe(List<String> oldtopic, List<String> newtopic) {
        // Computes the topic difference. For example, old [a, b] and new [b, c] unsubscribe [a]
        // and subscribe [c], while b stays subscribed. If one side is null, the whole other list
        // is subscribed or unsubscribed, and if both are null nothing happens.
        if (oldtopic == null) {
            if (newtopic != null) {
                MqttReceiver.getInstance().subscribe((ArrayList<String>) newtopic);
            }
        } else {
            if (newtopic == null) {
                MqttReceiver.getInstance().unSubscribe((ArrayList<String>) oldtopic);
            } else {
                ArrayList<String> unsubscribeTopic = new ArrayList<>();
                for (String topic : oldtopic) {
                    if (!newtopic.contains(topic)) {
                        unsubscribeTopic.add(topic);
                    }
                }
                // The list may be empty when every old topic is also in the new list; it is still
                // passed on.
                MqttReceiver.getInstance().unSubscribe(unsubscribeTopic);

                ArrayList<String> subscribeTopic = new ArrayList<>();
                for (String topic : newtopic) {
                    if (!oldtopic.contains(topic)) {
                        subscribeTopic.add(topic);
                    }
                }
                MqttReceiver.getInstance().subscribe(subscribeTopic);
            }
        }
    }

    /**
     * 获取房间内的消息历史
     */
    private void getHistoryMsg() {
        // The uid query value is the room id, not a user id.
        String url = ApiUtils.getApiUserInfo("room_msg_history&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing key or a parse error is caught and printed. The stored history and
                    // the message list then stay unchanged.
                    List msgs = JSON.parseArray(response.getString("room_msg_history"), RoomMsgHistory.class);
                    RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) msgs);
                    //显示历史消息
                    getWidgetsHelper().getRoomMessageList().initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });

        // Each try times out after 5000 ms, with up to 3 retries and Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onKick() {
        // Being kicked takes the same path as a normal exit.
        logout();
    }

    public void logout() {
        // onClose runs before the activity finishes. The helper's activity reference is then
        // cleared so it does not keep the finished activity.
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity mRoomActivity = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if (mRoomActivity != null) {
            mRoomActivity.finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }


    /**
     * Returns true when the back press is handled here. Widgets get the first chance, such as open
     * in-room fragments; then a visible start-live layout closes voice mode; otherwise the result
     * of finishActivity is returned.
     */
    public boolean onBackPressed() {
        // 1 间内fragment退回
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        } else if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().getVisibility() == 0) {
            // Reached when the start-live layout's visibility is 0, which is View.VISIBLE.
            RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
            return true;
        }
        // 2 程序退出
        return RoomController.getInstance().getBaseRoomHelper().finishActivity();
    }


    public void showBG() {
        ImageView ivVoiceRoomBg = getWidgetsHelper().getIvVoiceRoomBg();

        // The visibility check skips setVisibility when the background is already shown.
        if (ivVoiceRoomBg != null && ivVoiceRoomBg.getVisibility() != View.VISIBLE) {
            ivVoiceRoomBg.setVisibility(View.VISIBLE);
        }
    }

    public void hideBG() {
        ImageView ivVoiceRoomBg = getWidgetsHelper().getIvVoiceRoomBg();

        // INVISIBLE hides the image but keeps its layout space, unlike GONE.
        if (ivVoiceRoomBg != null && ivVoiceRoomBg.getVisibility() != View.INVISIBLE) {
            ivVoiceRoomBg.setVisibility(View.INVISIBLE);
        }
    }
}
