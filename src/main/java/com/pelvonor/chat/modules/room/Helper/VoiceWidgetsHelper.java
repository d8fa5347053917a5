/*
 * Binds the voice room's widgets from the root layout and routes room events to them: horn
 * broadcasts, luxury road entries, kick updates and back presses. setRootView must run first; it
 * calls initViews, which finds the views by id and registers the award view with RoomGiftsManager,
 * and the other methods read those fields. initHornView and initRoadView rebuild the horn and the
 * road from JSON strings in the room state snapshot.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLaBaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryPaodaoView;
import com.pelvonor.chat.modules.chatroom.widget.RoomVoiceAwardView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomConnectMicView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomTopView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomVideoHeadView;
import com.pelvonor.chat.modules.chatroom.widget.dialog.InputTextMsgDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.quezhao.huakui.R;

public class VoiceWidgetsHelper extends AWidgetsHelper {
    private ImageView ivVoiceRoomBg;
    /**
     * updateBall touches it only when the seat view reports video type.
     */
    private VoiceRoomVideoHeadView voiceRoomVideoHeadView;
    private VoiceRoomSeatView voiceRoomSeatView;

    private RoomContinueGiftContainerView mGiftVideoView;//连续礼物视图
    private VoiceRoomTopView voiceRoomTopView;
    private VoiceRoomConnectMicView voiceRoomConnectMicView;
    private RoomLuxuryPaodaoView roomLuxuryPaodaoView;//语音房的豪华跑道视图
    private RoomVoiceAwardView mRoomVoiceAwardView;
    private RoomLaBaView mRoomLaba;//房间内的广播小喇叭

    /**
     * The presenter goes into the inherited field; views stay unbound until setRootView.
     */
    public VoiceWidgetsHelper(ARoomPresenter aRoomPresenter) {
        this.aRoomPresenter = aRoomPresenter;

    }


    /**
     * Views are bound right after the superclass takes the root, so every getter returns null
     * before this runs.
     */
    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        initViews();

    }

    /**
     * The award view is registered with RoomGiftsManager as soon as it is found, before the horn
     * view is looked up.
     */
    @Override
    protected void initViews() {
        super.initViews();
        ivVoiceRoomBg = (ImageView) findViewById(R.id.iv_voice_room_bg);
        voiceRoomVideoHeadView = (VoiceRoomVideoHeadView) findViewById(R.id.voice_video_view);
        voiceRoomSeatView = (VoiceRoomSeatView) findViewById(R.id.voice_seat_view);
        voiceRoomTopView = (VoiceRoomTopView) findViewById(R.id.voice_top_view);
        voiceRoomConnectMicView = (VoiceRoomConnectMicView) findViewById(R.id.voice_connect_mic_view);
        roomLuxuryPaodaoView = (RoomLuxuryPaodaoView) findViewById(R.id.luxury_paodao);
        mRoomVoiceAwardView = (RoomVoiceAwardView) findViewById(R.id.gift_award);
        mGiftVideoView = (RoomContinueGiftContainerView) findViewById(R.id.continue_gift_video_container);
        RoomGiftsManager.getInstance().setVoiceAwardView(mRoomVoiceAwardView);
        mRoomLaba = (RoomLaBaView) findViewById(R.id.ll_room_horn);
    }

    /**
     * Only roomId reaches the seat view; uid and micUid are not used.
     */
    public void showUserInfoPopWindow(long roomId, String uid, String micUid) {
        getVoiceRoomSeatView().showUserInfoPopWindow(roomId);
    }

    /**
     * The message list may consume the back press first; otherwise the result is whether it hid
     * its message view, and false when there is no message list.
     */
    public boolean onBackPressed() {
        if (getRoomMessageList() != null) {
            if (getRoomMessageList().onBackPressed()) {
                return true;
            }
        }
        if (getRoomMessageList() != null) {
            return getRoomMessageList().hideRoomMessageView();
        }
        return false;
    }

    /**
     * end_in arrives in seconds and is turned into milliseconds, so 15 becomes 15000. The horn
     * view is used without a null check, so setRootView must have bound it. The input dialog's
     * horn is refreshed only while that dialog is attached and resumed.
     */
    public void showHorn(RoomHornEntity info) {
        int end_in = info.getEnd_in() * 1000;
        getmRoomLaba().setVisibility(View.VISIBLE);
        getmRoomLaba().showHorn(info, end_in);
        InputTextMsgDialog inputTextMsgDialog = getInputTextMsgDialog();
        if (inputTextMsgDialog != null) {
            if (inputTextMsgDialog.isAdded() && inputTextMsgDialog.isResumed()) {
                inputTextMsgDialog.updateHorn();
            }
        }
    }


    /**
     * Updates the seat grid, and also the video heads when the seat view is in video type; nothing
     * happens without a seat view.
     */
    public void updateBall(String beKickedUid, String uid) {
        VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomSeatView();
        if (voiceRoomSeatView != null) {
            voiceRoomSeatView.updateBall(beKickedUid, uid);
            if (voiceRoomSeatView.isTypeVideo()) {
                VoiceRoomVideoHeadView voiceRoomVideoHeadView = getVoiceRoomVideoHeadView();
                if (voiceRoomVideoHeadView != null) {
                    voiceRoomVideoHeadView.updateBall(beKickedUid, uid);
                }
            }

        }
    }

    /**
     * 豪华跑道动画
     */
    public void showRoad(RoomRoadEntity roomRoadEntity) {
        if (roomRoadEntity == null)
            return;
        if (getRoomLuxuryPaodaoView() == null)
            return;
        getRoomLuxuryPaodaoView().addChatEntity(aRoomPresenter.getActivity(), roomRoadEntity);
    }

    /**
     * room_speaker must be JSON with a data key, otherwise nothing happens. The entity type is
     * AUDIO in voice rooms and VIDEO otherwise, keyed by the snapshot's room id. A null or
     * non-numeric room_speaker_end_in makes Integer.valueOf throw, which the catch prints.
     * showHorn is posted to the top view, so it runs later on the UI thread, outside this try
     * block.
     */
    public void initHornView(RoomStateInfo info) {
        if (getmRoomLaba() == null)
            return;
        try {
            String room_speaker = info.getRoom_speaker();
            String room_speaker_end_in = info.getRoom_speaker_end_in();
            if (room_speaker != null && !room_speaker.trim().isEmpty()) {
                JSONObject jsonObject = JSON.parseObject(room_speaker);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    RoomHornEntity roomHornEntity = new RoomHornEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(info.getId()), jsonObject.getString("data"));
                    roomHornEntity.setEnd_in(Integer.valueOf(room_speaker_end_in));
                    voiceRoomTopView.post(() -> showHorn(roomHornEntity));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * room_road must hold both room_id and data. Unlike the horn, the entity takes its room id
     * from the JSON rather than the snapshot and is added at once instead of being posted; parse
     * errors are printed and skipped.
     */
    public void initRoadView(RoomStateInfo info) {
        if (getRoomLuxuryPaodaoView() == null)
            return;
        try {
            String room_road = info.getRoom_road();
            if (room_road != null && !room_road.trim().isEmpty()) {
                JSONObject jsonObject = JSON.parseObject(room_road);
                if (jsonObject != null && jsonObject.get("room_id") != null && jsonObject.get("data") != null) {
                    CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
                    String room_id = jsonObject.getString("room_id");
                    String data = jsonObject.getString("data");
                    RoomRoadEntity roomRoadEntity = new RoomRoadEntity(uiType, room_id, data);
                    getRoomLuxuryPaodaoView().addChatEntity(aRoomPresenter.getActivity(), roomRoadEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RoomLaBaView getmRoomLaba() {
        return mRoomLaba;
    }

    public RoomLuxuryPaodaoView getRoomLuxuryPaodaoView() {
        return roomLuxuryPaodaoView;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void initRoomGiftsManager() {
        super.initRoomGiftsManager();
    }

    public ImageView getIvVoiceRoomBg() {
        return ivVoiceRoomBg;
    }


    public VoiceRoomSeatView getVoiceRoomSeatView() {
        return voiceRoomSeatView;
    }

    public VoiceRoomVideoHeadView getVoiceRoomVideoHeadView() {
        return voiceRoomVideoHeadView;
    }

    public RoomContinueGiftContainerView getGiftVideoView() {
        return mGiftVideoView;
    }

    public VoiceRoomTopView getVoiceRoomTopView() {
        return voiceRoomTopView;
    }

    public VoiceRoomConnectMicView getVoiceRoomConnectMicView() {
        return voiceRoomConnectMicView;
    }


}
