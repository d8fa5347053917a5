/*
 * Draws an eight-seat voice room mic panel with connect-mic, video and change-room buttons, and
 * keeps each seat's avatar, badges, mute marks, video icon and talking animation in step with
 * incoming seat data. setTalkList is the main entry: it pairs talk users with seats, redraws what
 * changed, stores the result in the seat map obtained from RoomController's helper, then starts or
 * stops per-seat sound loops through refreshVoiceAnim. Those loops run on MyHandler, which
 * re-posts each seat's message every second and hides a seat's talking ring through delayed
 * messages coded as 200 plus the seat number. Sound callbacks (playQualityUpdate,
 * publishQualityUpdate, closeMic) send the room host's levels to the video head view and the rest
 * to the seat animations. Seat taps and long presses are forwarded to the VoiceRoomSeatView
 * reached through the helper's presenter.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements both click and long-click listeners itself: the two connect buttons use the plain
 * onClick, seat long presses use onLongClick, and seat taps go through a separate debounced
 * listener built in initClickListener.
 */
public class VoiceRoomConnectMicView extends CustomBaseViewLinear implements View.OnClickListener, View.OnLongClickListener {


    private ImageView iv_connect_video;
    private View iv_connect_mic;
    private TextView tv_connect_mic_text;
    private ConstraintLayout bot_layout;
    private ImageView iv_change_room;

    private TextView iv_mic_simple;//变成小视图/变成大视图
    private LinearLayout linear_mic;
    private NoDoubleClickListener noDoubleClickListener;

    /**
     * Redraw flags shared by all eight seats and read by updateSeat: isUpdateUid forces a full
     * redraw of a seat, while the other three redraw only the avatar, the ward circle or the noble
     * badge. updateSeat lowers each flag once it has acted on it, so setUpdateSeatInfo or
     * setTalkList must raise them again before each call.
     */
    private boolean isUpdateUid = true;
    private boolean isUpdateAvatar = true;
    private boolean isUpdateWardData = true;
    private boolean isUpdateNoble = true;
    /**
     * True while the compact layout is on; empty and closed seats are then hidden, both by
     * changeMicSimple and by removeSeat for seats that are emptied or closed later.
     */
    private boolean isSimpleMic = false;

    /**
     * The eight seat views in layout order; getSeatView maps seat numbers 1 to 8 onto them, and
     * the per-seat getters below search for their child inside the returned view.
     */
    private View seat1;
    private View seat2;
    private View seat3;
    private View seat4;
    private View seat5;
    private View seat6;
    private View seat7;
    private View seat8;

    /**
     * These initializers call RoomController's helper without a null check, so a helper must be
     * available when the view is constructed. The three maps are only cleared and refilled in
     * place, never reassigned, so they stay the objects the helper returned; their keys are seat
     * numbers 1 to 8.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = getNewTalkMap();
    private Map<Integer, TalkUserList.TalkUser> old_talk_map = getOldTalkMap();
    private Map<Integer, TalkUserList.SeatData> seat_map = getSeatMap();
    /**
     * The last seat list passed to setTalkList, kept by reference rather than copied;
     * changeMicSimple walks it and does nothing while it is still empty.
     */
    private List<TalkUserList.SeatData> mSeatDataList = new ArrayList<>();

    /**
     * Runs the per-seat sound loops and the delayed hide messages; it holds this view weakly, see
     * MyHandler.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Message codes: 100 drives the own-voice loop, 100 plus a seat number (101 to 108) drives
     * that seat's play loop, and 200 plus a seat number (201 to 208) hides that seat's talking
     * ring. For seat 3 the loop runs as 103 and its hide message is 203.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE = 100;//推流的音量
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_1 = 101;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_2 = 102;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_3 = 103;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_4 = 104;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_5 = 105;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_6 = 106;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_7 = 107;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_8 = 108;

    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 = 201;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2 = 202;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3 = 203;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4 = 204;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5 = 205;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6 = 206;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7 = 207;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8 = 208;

    /**
     * Delays before a lit ring is hidden again: 1500 ms after a polled level passes SOUND_LEVEL,
     * 1200 ms after a pushed level passes AGORA_SOUND_LEVEL. Each new loud level removes and
     * re-posts the hide message, so the ring stays lit as long as loud levels keep arriving within
     * the delay.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED = 1500;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA = 1200;

    /**
     * Thresholds: levels pushed in through playQualityUpdate(int, int) and
     * publishQualityUpdate(int) must exceed 28, and levels polled from the room manager by the
     * handler loops must exceed 5. A pushed level of 30 lights the ring; a pushed level of exactly
     * 28 turns it off.
     */
    private static final float AGORA_SOUND_LEVEL = 28;
    private static final float SOUND_LEVEL = 5;
    /**
     * Period of both handler loops: each handled message with code 100 or 101 to 108 is re-posted
     * 1000 ms later.
     */
    private static final int REFRESH_ANIM_INTERVAL = 1000;

    private static final int CONNECT_ANIMATION_DELAYED = 2000;

    public static final String TAG = "VoiceRoomConnectMicView";

    public VoiceRoomConnectMicView(Context context) {
        super(context);
    }

    public VoiceRoomConnectMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_connect_mic_view;
    }

    @Override
    protected void initView() {
        // Finds the buttons and seat views, wires the listeners, then sets button visibility for
        // the current role and measures seat1 once so getSeatViewMeasure can usually return a real
        // width.
        bot_layout = findViewById(R.id.bot_layout);
        iv_connect_video = findViewById(R.id.iv_connect_video);
        iv_connect_video.setOnClickListener(this);
        iv_connect_mic = findViewById(R.id.iv_connect_mic);
        iv_connect_mic.setOnClickListener(this);
        tv_connect_mic_text = findViewById(R.id.tv_connect_mic_text);
        iv_change_room = findViewById(R.id.iv_change_room);
        iv_mic_simple = findViewById(R.id.iv_mic_simple);
        linear_mic = findViewById(R.id.linear_mic);

        seat1 = findViewById(R.id.seat1);
        seat2 = findViewById(R.id.seat2);
        seat3 = findViewById(R.id.seat3);
        seat4 = findViewById(R.id.seat4);
        seat5 = findViewById(R.id.seat5);
        seat6 = findViewById(R.id.seat6);
        seat7 = findViewById(R.id.seat7);
        seat8 = findViewById(R.id.seat8);

        // Must run before the setOnClickListener calls below; otherwise they would register a null
        // listener and seat taps, change-room and the compact toggle would do nothing.
        initClickListener();

        iv_change_room.setOnClickListener(noDoubleClickListener);
        seat1.setOnClickListener(noDoubleClickListener);
        seat2.setOnClickListener(noDoubleClickListener);
        seat3.setOnClickListener(noDoubleClickListener);
        seat4.setOnClickListener(noDoubleClickListener);
        seat5.setOnClickListener(noDoubleClickListener);
        seat6.setOnClickListener(noDoubleClickListener);
        seat7.setOnClickListener(noDoubleClickListener);
        seat8.setOnClickListener(noDoubleClickListener);
        iv_mic_simple.setOnClickListener(noDoubleClickListener);
        // Long presses go to onLongClick, which always returns true and so consumes the press; the
        // tap listener then does not also fire for the same touch.
        seat1.setOnLongClickListener(this);
        seat2.setOnLongClickListener(this);
        seat3.setOnLongClickListener(this);
        seat4.setOnLongClickListener(this);
        seat5.setOnLongClickListener(this);
        seat6.setOnLongClickListener(this);
        seat7.setOnLongClickListener(this);
        seat8.setOnLongClickListener(this);

        // Each seat's video icon gets its own listener. The copy into seat is needed because the
        // anonymous class can only capture an effectively final local, not the changing loop
        // counter.
        for (int i = 1; i <= 8; i++){
            int seat = i;
            getSeatImgVideoIcon(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVideoIcon(seat);
                }
            });
        }

        // Button state depends on RoomController's current role and room state, so it is set once
        // here and must be re-applied through the public setConnectMicViewState whenever these
        // change.
        setConnectMicViewState();
        measureView();
    }



    @Override
    public boolean onLongClick(View v) {
        // Routes a long press on seat n to onSeatLongClicked(n) when seat_map holds a nonzero uid
        // for it, else to onEmptySeatLongClicked(n). Unlike a tap, a closed seat gets no special
        // case, so a closed seat without a user counts as empty. A seat with no entry in seat_map
        // yet is ignored.
        VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomSeatView();
        // Still returns true here, so the press is consumed even when the seat view cannot be
        // reached.
        if (voiceRoomSeatView == null) return true;
        switch (v.getId()) {
            case R.id.seat1:
                if (seat_map.get(1) != null){
                    if (seat_map.get(1).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(1);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(1);
                    }
                }
                break;
            case R.id.seat2:
                if (seat_map.get(2) != null){
                    if (seat_map.get(2).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(2);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(2);
                    }
                }
                break;
            case R.id.seat3:
                if (seat_map.get(3) != null){
                    if (seat_map.get(3).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(3);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(3);
                    }
                }
                break;
            case R.id.seat4:
                if (seat_map.get(4) != null){
                    if (seat_map.get(4).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(4);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(4);
                    }
                }
                break;
            case R.id.seat5:
                if (seat_map.get(5) != null){
                    if (seat_map.get(5).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(5);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(5);
                    }
                }
                break;
            case R.id.seat6:
                if (seat_map.get(6) != null){
                    if (seat_map.get(6).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(6);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(6);
                    }
                }
                break;
            case R.id.seat7:
                if (seat_map.get(7) != null){
                    if (seat_map.get(7).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(7);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(7);
                    }
                }
                break;
            case R.id.seat8:
                if (seat_map.get(8) != null){
                    if (seat_map.get(8).getUid() != 0) {
                        voiceRoomSeatView.onSeatLongClicked(8);
                    } else {
                        voiceRoomSeatView.onEmptySeatLongClicked(8);
                    }
                }
                break;
        }
        return true;
    }

    private void initClickListener(){
        // Seat taps are checked in a fixed order: closed (getClose() == 1) first, then occupied
        // (nonzero uid), then empty. A closed seat that still holds a user therefore goes to
        // onCloseSeat, not onSeatClicked. Seats with no entry in seat_map yet are ignored.
        noDoubleClickListener = new NoDoubleClickListener(300) {
            @Override
            public void onNoDoubleClick(View v) {
                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomSeatView();
                // Every tapped view, including change-room and the compact toggle, is ignored
                // while the seat view cannot be reached through the helper chain.
                if (voiceRoomSeatView == null) return;
                switch (v.getId()){
                    case R.id.iv_change_room:{
                        // Only acts when the view's context is a BaseRoomActivity; the click
                        // animation runs first, then initNextRoom is called on that activity.
                        if (getContext() instanceof BaseRoomActivity) {
                            OtherUtils.clickAnimation(iv_change_room);
                            ((BaseRoomActivity)getContext()).initNextRoom();
                        }
                        break;
                    }
                    case R.id.seat1:{
                        if (seat_map.get(1) != null){
                            if (seat_map.get(1).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(1);
                            } else if (seat_map.get(1).getUid() != 0) {
                                voiceRoomSeatView.onSeatClicked(1);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(1);
                            }
                        }
                        break;
                    }
                    case R.id.seat2:{
                        if (seat_map.get(2) != null){
                            if (seat_map.get(2).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(2);
                            } else if (seat_map.get(2).getUid() != 0) {
                                voiceRoomSeatView.onSeatClicked(2);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(2);
                            }
                        }
                        break;
                    }
                    case R.id.seat3:{
                        if (seat_map.get(3) != null){
                            if (seat_map.get(3).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(3);
                            } else if (seat_map.get(3).getUid() != 0) {
                                voiceRoomSeatView.onSeatClicked(3);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(3);
                            }
                        }
                        break;
                    }
                    case R.id.seat4:{
                        if (seat_map.get(4) != null){
                            if (seat_map.get(4).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(4);
                            } else if (seat_map.get(4).getUid() != 0) {
                                voiceRoomSeatView.onSeatClicked(4);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(4);
                            }
                        }
                        break;
                    }
                    case R.id.seat5:{
                        if (seat_map.get(5) != null){
                            if (seat_map.get(5).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(5);
                            } else if (seat_map.get(5).getUid() != 0) {
                                voiceRoomSeatView.onSeatClicked(5);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(5);
                            }
                        }
                        break;
                    }
                    case R.id.seat6:{
                        if (seat_map.get(6) != null){
                            if (seat_map.get(6).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(6);
                            } else if (seat_map.get(6).getUid() != 0) {
                                voiceRoomSeatView.onSeatClicked(6);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(6);
                            }
                        }
                        break;
                    }
                    case R.id.seat7:{
                        if (seat_map.get(7) != null){
                            if (seat_map.get(7).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(7);
                            } else if (seat_map.get(7).getUid() != 0) {
                                voiceRoomSeatView.onSeatClicked(7);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(7);
                            }
                        }
                        break;
                    }
                    case R.id.seat8:{
                        if (seat_map.get(8) != null){
                            if (seat_map.get(8).getClose() == 1) {
                                voiceRoomSeatView.onCloseSeat(8);
                            } else if (seat_map.get(8).getUid() != 0){
                                voiceRoomSeatView.onSeatClicked(8);
                            } else {
                                voiceRoomSeatView.onEmptySeatClicked(8);
                            }
                        }
                        break;
                    }
                    case R.id.iv_mic_simple:{
                        changeMicSimple();
                        break;
                    }
                }
            }
        };
    }

    /**
     * 设置 视频和上麦/连麦按钮的样式
     */
    public void setConnectMicViewState(){
        // Returns early until initView has found these views.
        if (iv_connect_video == null || iv_connect_mic == null || tv_connect_mic_text == null) return;

        // Anchor: only the video button shows, with the close-video icon while the own video plays
        // and the open-video icon otherwise; the mic button, its label, the bottom bar and
        // change-room are hidden.
        if (RoomController.getInstance().isAnchor()){
            iv_connect_mic.setVisibility(GONE);
            bot_layout.setVisibility(GONE);
            tv_connect_mic_text.setVisibility(GONE);
            iv_connect_video.setVisibility(VISIBLE);
            setConnectVideoImageResource(isMyVideoPlaying() ? R.drawable.icon_room_guanbishipin : R.drawable.icon_room_kaiqishipin);
            iv_change_room.setVisibility(GONE);
        }else{
            iv_connect_mic.setVisibility(VISIBLE);
            bot_layout.setVisibility(VISIBLE);
            tv_connect_mic_text.setVisibility(VISIBLE);
            iv_connect_video.setVisibility(GONE);
            // In the ROOM_TALK state the label reads room_mic_down and the video button appears,
            // and switchMic then calls closeUserMic. In any other state the label reads
            // room_mic_up, change-room shows, and a press on the mic button calls doUpMic.
            if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                tv_connect_mic_text.setText(getContext().getString(R.string.room_mic_down));
                setConnectVideoImageResource(isMyVideoPlaying() ? R.drawable.icon_room_guanbishipin : R.drawable.icon_room_kaiqishipin);
                iv_connect_video.setVisibility(VISIBLE);
                iv_change_room.setVisibility(GONE);
            }else{
                tv_connect_mic_text.setText(getContext().getString(R.string.room_mic_up));
                iv_change_room.setVisibility(VISIBLE);
            }

        }
    }

    public void clickVideoIcon(int seat) {
        // Tapping the own seat's icon starts publishing video only when the room manager is not
        // already showing it, then marks this icon as close-video and resets the other icons; a
        // tap while it is shown does nothing here.
        if (seat_map == null) return;
        if (seat_map.get(seat) == null) return;
        if (seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId()) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null && !roomManager.isShowPublishingVideo()) {
                roomManager.startVideo();
                getSeatImgVideoIcon(seat).setImageResource(R.drawable.icon_guanshipin);
                changeOtherVideoIcon(seat);
            }

        } else {
            // For another seat: if its stream already plays, switchVideoPlay gets the current
            // isShowPublishingVideo value as its last argument, otherwise true. The outcome is not
            // assumed; the playing id is read again afterwards to choose the icon and whether to
            // reset the others.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String seatStreamId = getStreamIdBySeat(seat);
                int seatUId = getUidBySeat(seat);
                String playStreamId = roomManager.getCurrentPlayingVideoStreamID();
                if (isEqualsStreamId(playStreamId, seatStreamId)) {
                    roomManager.switchVideoPlay(seatUId, seatStreamId, roomManager.isShowPublishingVideo());
                } else {
                    roomManager.switchVideoPlay(seatUId, seatStreamId, true);
                }

                playStreamId = roomManager.getCurrentPlayingVideoStreamID();
                boolean isPlaying = isEqualsStreamId(playStreamId, seatStreamId);
                getSeatImgVideoIcon(seat).setImageResource(isPlaying ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);
                if (isPlaying) {
                    changeOtherVideoIcon(seat);

                }

                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomSeatView();
                // With no remote stream playing and no own video publishing, the voice background
                // returns and the video view hides; any playing or publishing video shows the
                // video view over the background.
                if (TextUtils.isEmpty(playStreamId) && !roomManager.isPublishingVideo()) {
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.showVoiceRoomBG();
                        voiceRoomSeatView.hideVideoView();
                    }
                } else {
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.hideVoiceRoomBG();
                        voiceRoomSeatView.showVideoView();
                    }
                }
            }

        }
    }

    public void changeOtherVideoIcon(int seat) {
        // A seat of -1 leaves the host head-view icon untouched; any other value resets it to
        // open-video. Then each seat in seat_map other than the given one is reset to open-video
        // unless its stream is the one playing and the own publish view is not being shown.
        if (seat != -1) {
            VoiceRoomVideoHeadView voiceRoomVideoHeadView = getVoiceRoomVideoHeadView();
            if (voiceRoomVideoHeadView != null) {
                voiceRoomVideoHeadView.setHostVideoIcon(R.drawable.icon_kaishipin);
            }
        }
        if (seat_map == null) return;
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int key = entry.getKey();
            if (key == seat) continue;
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String playStreamId = roomManager.getCurrentPlayingVideoStreamID();
                boolean isPlaying = isEqualsStreamId(playStreamId, seat_map.get(key).getStream_id());
                // Example: seat 5's stream plays and own video is not shown, so seat 5 keeps its
                // close-video icon; if own video is both shown and publishing, seat 5 is reset to
                // open-video too.
                if (!isPlaying || (roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo())) {
                    getSeatImgVideoIcon(key).setImageResource(R.drawable.icon_kaishipin);
                }
            }
        }
    }

    private void showBigView(int seat) {
        RelativeLayout relativeLayout = getSeatLayout(seat);
        // Margins of 3 dp here against 6 dp in showSmallView give the seat content 3 dp more room
        // on each side while it talks. The seat_rl parent must use RelativeLayout params for this
        // cast to hold.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        lp.setMargins(OtherUtils.dpToPx(3), OtherUtils.dpToPx(3), OtherUtils.dpToPx(3), OtherUtils.dpToPx(3));
        relativeLayout.setLayoutParams(lp);
    }

    private void showSmallView(int seat) {
        RelativeLayout relativeLayout = getSeatLayout(seat);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        lp.setMargins(OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6));
        relativeLayout.setLayoutParams(lp);
    }

    public void setConnectVideoImageResource(int id){
        if (iv_connect_video != null) {
            iv_connect_video.setImageResource(id);
        }
    }

    /**
     * 获取麦位的相应的streamId
     */
    private String getStreamIdBySeat(int seat) {
        // Gives null when the seat has no entry; isEqualsStreamId then treats it as matching
        // nothing.
        if (seat_map == null) return null;
        if (seat_map.get(seat) == null) return null;
        return seat_map.get(seat).getStream_id();
    }

    private int getUidBySeat(int seat) {
        // Gives 0 for a seat without an entry, the same value that marks an empty seat. The uid is
        // narrowed to int.
        if (seat_map == null) return 0;
        if (seat_map.get(seat) == null) return 0;
        return (int) seat_map.get(seat).getUid();
    }

    @Override
    public void onClick(View view) {
        // These two buttons use this plain listener rather than the debounced one; the video
        // button acts on the seat number the helper reports.
        switch (view.getId()) {
            case R.id.iv_connect_mic: {
                switchMic();
                break;
            }
            case R.id.iv_connect_video:
                int seat = RoomController.getInstance().getBaseRoomHelper().getSeat();
                switchVideo(seat);
                break;
        }
    }

    private View getSeatView(int seat) {
        // Any number outside 1 to 8 falls back to seat1, so a bad seat number silently acts on the
        // first seat instead of failing.
        switch (seat) {
            case 1:
                return seat1;
            case 2:
                return seat2;
            case 3:
                return seat3;
            case 4:
                return seat4;
            case 5:
                return seat5;
            case 6:
                return seat6;
            case 7:
                return seat7;
            case 8:
                return seat8;
        }
        return seat1;
    }

    /**
     * 获取麦位的视频图标控件
     */
    public ImageView getSeatImgVideoIcon(int seat) {
        // The cast relies on iv_video_icon being an ImageView in every seat layout.
        return (ImageView) (getSeatView(seat).findViewById(R.id.iv_video_icon));
    }

    private int getHostUid() {
        // Reads straight from the room manager, so one must exist when this is called.
        return RoomController.getInstance().getRoomManager().getHostUid();
    }

    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        // Each getter asks the helper again on every call; the fields above keep the maps returned
        // at construction.
        return RoomController.getInstance().getBaseRoomHelper().getNewTalkMap();
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        return RoomController.getInstance().getBaseRoomHelper().getOldTalkMap();
    }

    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        return RoomController.getInstance().getBaseRoomHelper().getSeatMap();
    }

    public void setMicListStatus(boolean isTalkRoom) {
        // The seat row and the compact toggle show only in a talk room.
        linear_mic.setVisibility(isTalkRoom ? VISIBLE : GONE);
        iv_mic_simple.setVisibility(isTalkRoom ? VISIBLE : GONE);
    }

    public void setTalkList(List<TalkUserList.TalkUser> talkUserList, List<TalkUserList.SeatData> seatDataList, boolean isDownMic, boolean isMicOn) {
        // Returns at once if either list is null, leaving the seats as drawn before.
        if (talkUserList == null || seatDataList == null) return;

        boolean isPlay = false;

        // Rebuilds new_talk_map by pairing each talk user with the first seat whose uid equals the
        // user's id; users matching no seat are dropped. Example: user 42 with seats [seat 1 uid
        // 0, seat 3 uid 42] gives new_talk_map {3: user 42}.
        new_talk_map.clear();
        mSeatDataList = seatDataList;
        for (int j = 0; j < talkUserList.size(); j++) {
            for (int i = 0; i < seatDataList.size(); i++) {
                if (talkUserList.get(j).getId() == seatDataList.get(i).getUid()) {
                    new_talk_map.put(seatDataList.get(i).getSeat(), talkUserList.get(j));
                    break;
                }
            }
        }

        // Set when any seat holds the own user id; a user who is not the anchor and holds no seat
        // gets the mic turned off after the loop.
        boolean isMySeat = false;
        for (int i = 0; i < seatDataList.size(); i++) {
            TalkUserList.SeatData seatData = seatDataList.get(i);
            int seat = seatData.getSeat();
            // Each listed seat is made visible first, even in compact mode; removeSeat below hides
            // it again there when it is closed, or empty once seat_map holds all eight seats.
            getSeatView(seat).setVisibility(View.VISIBLE);
            int uid = (int) seatData.getUid();

            // setVideoIcon both draws this seat's icon and reports whether its stream is the one
            // playing; any such seat keeps the played video alive below.
            boolean videoPlaying = setVideoIcon(seatData);
            if (videoPlaying) {
                isPlay = true;
            }

            boolean mute = seatData.getMute() == 1;
            // removeSeat must come first: it clears the circle image, which is then replaced by
            // the closed-seat image. The motion view is reset with false for a closed seat and
            // with true for an emptied one.
            if (seatData.getClose() == 1) {
                removeSeat(seat);
                getSeatCircle(seat).setImageResource(R.drawable.icon_yyl_fengjin);
                getSeatCircle(seat).setVisibility(View.VISIBLE);
                getDefaultBackground(seat).setVisibility(View.INVISIBLE);
                resetSeatMotion(seat, false);
            } else {
                // With all eight seats already in seat_map, occupied seats go through
                // setUpdateSeatInfo, which compares against the previous round and redraws only
                // what changed, and empty seats are cleared. Before that, each occupied seat with
                // a paired user is fully redrawn and empty seats are left as they are.
                if (seat_map.size() == 8) {
                    if (uid == 0) {
                        removeSeat(seat);
                        resetSeatMotion(seat, true);
                    } else {
                        setUpdateSeatInfo(seatData, seat);
                    }
                } else {
                    if (uid != 0 && new_talk_map.get(seat) != null) {
                        isUpdateUid = true;
                        updateSeat(seat, new_talk_map.get(seat));
                    }
                }
                // Remote users' audio follows the seat's mute flag; the own uid is skipped because
                // the own microphone is handled by setMuteMic below.
                if (uid != 0 && uid != PreferenceManager.getInstance().getUserId()) {
                    muteRemoteAudioStream(uid, mute);
                }
                // An empty seat that is muted shows the muted-empty image in its circle in place
                // of the default background.
                if (mute && uid == 0) {
                    getSeatCircle(seat).setImageResource(R.drawable.yuyin_wutouxiangjinmai);
                    getSeatCircle(seat).setVisibility(View.VISIBLE);
                    getDefaultBackground(seat).setVisibility(View.INVISIBLE);
                }

                boolean isClose = isCloseUserVolume(uid);

                // The mic-closed mark and its backing show only for an occupied muted seat; the
                // volume-closed mark follows isCloseUserVolume for this uid.
                getSeatImgMicCLose(seat).setVisibility(mute && uid != 0 ? View.VISIBLE : View.GONE);
                getSeatVolumeCLose(seat).setVisibility(isClose ? View.VISIBLE : View.GONE);
                getSeatImgMicCLoseBg(seat).setVisibility(mute && uid != 0 ? View.VISIBLE : View.GONE);
            }

            // The seat data object itself is changed: a seat whose user is unpaired or has an
            // empty nickname, an empty avatar or id 0 is stored with uid 0 and an empty stream id.
            // The same object sits in seatDataList, so refreshVoiceAnim below treats it as empty,
            // while this loop already used the raw uid above.
            if (new_talk_map.get(seat) == null) {
                seatData.setUid(0);
                seatData.setStream_id("");
            } else {
                if (new_talk_map.get(seat).getNickname().isEmpty()
                        || new_talk_map.get(seat).getAvatar().isEmpty()
                        || new_talk_map.get(seat).getId() == 0) {
                    seatData.setUid(0);
                    seatData.setStream_id("");
                }
            }

            // Written after setUpdateSeatInfo has read the previous entry for this seat; storing
            // it earlier would make every comparison see the new data and skip redraws.
            seat_map.put(seat, seatData);//同步到seatMap

            //判断是否是自己的麦位
            if (uid == PreferenceManager.getInstance().getUserId()) {
                isMySeat = true;
                setMuteMic(seat);
            }

        }

        // old_talk_map takes a copy of this round's pairs only after the loop, because
        // setUpdateSeatInfo reads the previous round's pairs from it.
        old_talk_map.clear();
        old_talk_map.putAll(new_talk_map);

        if (!RoomController.getInstance().isAnchor()) {
            if (!isMySeat) {
                toggleMic(false);
            }
        }

        // isPlay stays false only when neither any seat's stream nor the host's stream is the one
        // playing.
        if (isHostVideoPlaying()) {
            isPlay = true;
        }

        // The played stream then belongs to nobody on a seat, so it is stopped and cleared. If own
        // video is publishing, the small publish view is shown and marked as shown, all seat icons
        // are redrawn so the own seat shows close-video, and the host icon is set from isDownMic
        // and isMicOn.
        if (!isPlay) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String playStreamId = roomManager.getCurrentPlayingVideoStreamID();
                if (!TextUtils.isEmpty(playStreamId)) {
                    roomManager.stopPlay(playStreamId);
                    roomManager.setCurrentPlayingVideoStreamID(null);
                    if (roomManager.isPublishingVideo()) {
                        roomManager.showSmallViewPublish();
                        roomManager.setShowPublishingVideo(true);
                        for (TalkUserList.SeatData seatData : seatDataList) {
                            setVideoIcon(seatData);
                        }
                        VoiceRoomVideoHeadView voiceRoomVideoHeadView = getVoiceRoomVideoHeadView();
                        if (voiceRoomVideoHeadView != null) {
                            voiceRoomVideoHeadView.setHostIcon(isDownMic, isMicOn);
                        }
                    }
                }
            }
        }

        // Restarts or stops the sound loops for each seat from the updated list.
        refreshVoiceAnim(seatDataList);
    }

    /**
     * 目的: 更新麦位的用户信息
     *
     * @param seat
     * @param talkUser
     */
    private void updateSeat(int seat, TalkUserList.TalkUser talkUser) {

        // isUpdateUid marks a new occupant: stale talking and red animations are hidden and
        // cancelled first, and every section below then runs regardless of its own flag.
        if (isUpdateUid) {

            getSeatStateAnimImg(seat).setVisibility(View.GONE);
            getSeatCircle(seat).setVisibility(View.VISIBLE);
            if (getSeatAvatar(seat).getAnimation() != null) {
                getSeatAvatar(seat).getAnimation().cancel();
                getSeatAvatar(seat).setAnimation(null);
            }

            getSeatRedAnimImg(seat).setVisibility(View.GONE);
            if (getSeatRedAnimImg(seat).getAnimation() != null) {
                getSeatRedAnimImg(seat).getAnimation().cancel();
                getSeatRedAnimImg(seat).setAnimation(null);
            }

        }

        // With no user, only the animations are reset, and the flags are lowered so the next seat
        // is not redrawn for this one.
        if (talkUser == null) {
            isUpdateUid = isUpdateAvatar = isUpdateWardData = isUpdateNoble = false;
            return;
        }

        // The avatar border is made transparent here; updateSeatMicStatus colours it only while
        // the seat talks.
        if (isUpdateUid || isUpdateAvatar) {
            getSeatAvatar(seat).setImageURI(OtherUtils.getFileUrl(talkUser.getAvatar()));
            getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));
            getSeatAvatar(seat).setVisibility(View.VISIBLE);
            getDefaultBackground(seat).setVisibility(View.INVISIBLE);
            isUpdateAvatar = false;
        }

        //贵族标识
        if (isUpdateUid || isUpdateNoble) {
            // The noble level must be a numeric string: a value n above 0 shows
            // ImageRes.imageNoble[n - 1], so level 3 uses index 2 and n must not exceed the array
            // length. A non-numeric value makes Integer.valueOf throw; 0 or an empty string hides
            // the badge.
            if (!TextUtils.isEmpty(talkUser.getNoble_level()) && Integer.valueOf(talkUser.getNoble_level()) > 0) {
                getSeatImgNoble(seat).setVisibility(View.VISIBLE);
                getSeatImgNoble(seat).setImageResource(ImageRes.imageNoble[Integer.valueOf(talkUser.getNoble_level()) - 1]);
            } else {
                getSeatImgNoble(seat).setVisibility(View.GONE);
            }
            isUpdateNoble = false;
        }

        // getWard_data() must return a non-null object here, since its level is read without a
        // check.
        if (isUpdateUid || isUpdateWardData) {
            //变灰的头像根据权限显示不同的图片
            setSeatCircle(seat, talkUser.getWard_data().getLevel());
            isUpdateWardData = false;
        }

        // Cleared last so the next seat does not get a forced full redraw unless setUpdateSeatInfo
        // or setTalkList raises the flag again.
        isUpdateUid = false;

    }

    private void setUpdateSeatInfo(TalkUserList.SeatData seatData, int seat) {
        // seatDataItem is the previous round's entry, since seat_map is only updated after this
        // call. Returns without drawing if either is null, so a seat first stored in this round is
        // not drawn here.
        TalkUserList.SeatData seatDataItem = seat_map.get(seat);
        if (seatData == null || seatDataItem == null) return;
        // Taken together the two tests pass when the seat keeps the same nonzero user or the new
        // uid is 0, and then only changed parts are flagged. Any change of occupant, such as 0 to
        // 42 or 42 to 57, sets isUpdateUid for a full redraw instead.
        if (((seatDataItem.getUid() != 0 && seatDataItem.getUid() == seatData.getUid()) || seatData.getUid() == 0)
                && (seatDataItem.getUid() == 0 || seatData.getUid() == 0 || seatDataItem.getUid() == seatData.getUid())) {
            //头像
            TalkUserList.TalkUser itemNewTalkUser = new_talk_map.get(seat);
            TalkUserList.TalkUser itemOldTalkUser = old_talk_map.get(seat);
            // Without a previous pairing for the seat every part is redrawn. With one, a part is
            // flagged only when both old and new values are non-empty and differ, so an empty new
            // value keeps the old drawing.
            if (itemOldTalkUser == null){
                isUpdateAvatar = true;
                isUpdateWardData = true;
                isUpdateNoble = true;
            } else if (itemNewTalkUser != null){
                if (!itemNewTalkUser.getAvatar().isEmpty() && !itemOldTalkUser.getAvatar().isEmpty()
                        && !itemOldTalkUser.getAvatar().equals(itemNewTalkUser.getAvatar())) {
                    isUpdateAvatar = true;
                }
                //贵族
                if (!itemNewTalkUser.getNoble_level().isEmpty() && !itemOldTalkUser.getNoble_level().isEmpty()
                        && !itemOldTalkUser.getNoble_level().equals(itemNewTalkUser.getNoble_level())) {
                    isUpdateNoble = true;
                }
                //变灰的头像根据权限显示不同的图片
                Ward_data itemNewWardData = itemNewTalkUser.getWard_data();
                Ward_data itemOldWardData = itemOldTalkUser.getWard_data();
                if (itemNewWardData != null && itemOldWardData != null && !itemNewWardData.getLevel().isEmpty() && !itemOldWardData.getLevel().isEmpty()
                        && !itemOldWardData.getLevel().equals(itemNewWardData.getLevel())) {
                    isUpdateWardData = true;
                }
            }
        } else {
            isUpdateUid = true;
        }
        // Runs even when no flag was raised; updateSeat then only clears isUpdateUid. A null talk
        // user takes updateSeat's early return, which lowers all flags.
        updateSeat(seat, new_talk_map.get(seat));
    }

    private void resetSeatMotion(int seat, boolean isCurrentQueue) {
        // A missing seat view or motion view is skipped; what the flag changes is left to
        // VoiceRoomMotionView.reset.
        View seatView = getSeatView(seat);
        if (seatView == null) return;
        VoiceRoomMotionView motionView = seatView.findViewById(R.id.voice_motion);
        if (motionView != null) {
            motionView.reset(isCurrentQueue);
        }
    }

    /**
     * 星光闪耀圆圈的样式
     *
     * @param seat
     * @param level
     */
    public void setSeatCircle(int seat, String level) {
        // Shows the seat circle with the standard seat image; the level argument does not change
        // the image here.
        getSeatCircle(seat).setVisibility(View.VISIBLE);
        getSeatCircle(seat).setImageResource(R.drawable.icon_yyl_seat);
    }

    private void muteRemoteAudioStream(int uid, boolean mute) {
        // Skipped when the room manager is missing.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.muteRemoteAudioStream(uid, mute);
        }
    }

    public void toggleMic(boolean isMute) {
        RoomController.getInstance().getBaseRoomHelper().toggleMic(isMute);
    }

    public void setMuteMic(int seat) {
        // A muted own seat disables and unchecks the mic control and turns the mic off if it was
        // on. Otherwise the control is enabled, and the mic is checked and turned on only when
        // isUserMicToggle reports the user switched it on; if not, the current mic state is left
        // as it is.
        boolean isMicOn = isMicOn();
        //判断自己是否被闭麦
        if (seat_map.get(seat) != null && seat_map.get(seat).getMute() == 1) {
            onMicEnabled(false);
            onMicChecked(false);
            if (isMicOn) {
                toggleMic(false);
            }
        } else {
            onMicEnabled(true);
            //根据用户实际操作打开麦克风
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                boolean isUserToggle = baseRoomHelper.isUserMicToggle();
                if (isUserToggle) {
                    onMicChecked(true);
                    if (!isMicOn) {
                        toggleMic(true);
                    }
                }
            }
        }
    }

    public boolean isMicOn() {
        return RoomController.getInstance().getBaseRoomHelper().isMicOn();
    }

    public void onMicEnabled(boolean enabled) {
        RoomController.getInstance().getBaseRoomHelper().onMicEnabled(enabled);
    }

    public void onMicChecked(boolean check) {
        RoomController.getInstance().getBaseRoomHelper().onMicChecked(check);
    }

    private boolean setVideoIcon(TalkUserList.SeatData seatData) {
        // For an occupied seat with video 1 the icon shows close-video when this seat's stream is
        // the one playing and the own publish view is not shown, or when it is the own seat,
        // nothing plays for it, and own video is both shown and publishing. Every other case shows
        // open-video and calls activateVideoPlayStream(streamId, false). Returns true only when
        // this seat's stream is the playing one.
        boolean isPlay = false;
        int seat = seatData.getSeat();
        String streamId = seatData.getStream_id();
        int uid = (int) seatData.getUid();
        ImageView videoIcon = getSeatImgVideoIcon(seat);
        if (seatData.getUid() != 0 && seatData.getVideo() == 1) {
            videoIcon.setVisibility(View.VISIBLE);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String playStreamId = roomManager.getCurrentPlayingVideoStreamID();
                boolean isPlaying = isEqualsStreamId(playStreamId, streamId);
                isPlay = isPlaying;
                if (isPlaying && !roomManager.isShowPublishingVideo()) {
                    videoIcon.setImageResource(R.drawable.icon_guanshipin);
                } else if (!isPlaying &&
                        roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo()
                        && seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    videoIcon.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    videoIcon.setImageResource(R.drawable.icon_kaishipin);
                    roomManager.activateVideoPlayStream(streamId, false);
                }
            }
        } else {
            // A seat without a user or without video hides its icon; if its stream is still the
            // playing one, switchVideoPlay(uid, streamId, false) is called for it, otherwise
            // activateVideoPlayStream(streamId, false).
            videoIcon.setVisibility(View.GONE);
            videoIcon.setImageResource(R.drawable.icon_kaishipin);

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String playStreamId = roomManager.getCurrentPlayingVideoStreamID();
                if (isEqualsStreamId(playStreamId, streamId)) {
                    roomManager.switchVideoPlay(uid, streamId, false);
                } else {
                    roomManager.activateVideoPlayStream(streamId, false);
                }
            }
        }
        return isPlay;
    }

    private boolean isMyVideoPlaying() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        // False when the helper is missing.
        return baseRoomHelper != null ? baseRoomHelper.isVideoPlaying() : false;
    }

    private boolean isHostVideoPlaying() {
        // Compares the host's stream id with the playing one; false without a room manager or when
        // either id is empty.
        boolean isPlaying = false;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String hostStreamId = getHostStreamId();
            String playStreamId = roomManager.getCurrentPlayingVideoStreamID();
            isPlaying = isEqualsStreamId(playStreamId, hostStreamId);
        }
        return isPlaying;
    }

    private String getHostStreamId() {
        return RoomController.getInstance().getRoomManager().getHostStreamId();
    }

    //索引8个mic头像
    public SimpleDraweeView getSeatAvatar(int seat) {
        // The per-seat getters look up their child by id inside the seat view on each call; for
        // seat numbers outside 1 to 8 they all act on seat1.
        return getSeatView(seat).findViewById(R.id.civ_mic);
    }

    //获取默认背景
    public ImageView getDefaultBackground(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_default);
    }

    //说话时的麦位动画图片
    public ImageView getSeatStateAnimImg(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_mic_anim);
    }

    //红色动画闪烁
    public ImageView getSeatRedAnimImg(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_red_anim);
    }

    //闭麦的X
    public ImageView getSeatImgMicCLose(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_mic_close);
    }

    //关闭对方音量的图片
    public ImageView getSeatVolumeCLose(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_volume_close);
    }

    //闭麦的X的背景
    public View getSeatImgMicCLoseBg(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_mic_close_bg);
    }

    /**
     * 贵族标识
     *
     * @param seat
     * @return
     */
    public ImageView getSeatImgNoble(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_noble);
    }

    //麦位光圈
    public ImageView getSeatCircle(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_mic_guangquan);
    }

    //获取麦位父RelativeLayout
    public RelativeLayout getSeatLayout(int seat) {
        return getSeatView(seat).findViewById(R.id.seat_rl);
    }

    private void removeSeat(int seat) {
        // Puts a seat back to its empty look: marks, circle and noble badge cleared, avatar set to
        // the add icon but left invisible behind the visible default background, and both talking
        // animations stopped. In compact mode the whole seat is hidden as well.
        if (isSimpleMic) {
            getSeatView(seat).setVisibility(View.GONE);
        }

        getSeatImgMicCLose(seat).setVisibility(View.GONE);
        getSeatImgMicCLoseBg(seat).setVisibility(View.GONE);
        getSeatVolumeCLose(seat).setVisibility(View.GONE);

        getSeatCircle(seat).setImageDrawable(null);
        getSeatCircle(seat).setVisibility(View.GONE);
        getSeatImgNoble(seat).setImageDrawable(null);
        getSeatImgNoble(seat).setVisibility(View.GONE);

        getSeatAvatar(seat).setImageResource(R.drawable.icon_yyl_add);
        getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));
        getSeatAvatar(seat).setVisibility(View.INVISIBLE);
        getDefaultBackground(seat).setVisibility(View.VISIBLE);

        getSeatStateAnimImg(seat).setVisibility(View.GONE);
        if (getSeatAvatar(seat).getAnimation() != null) {
            getSeatAvatar(seat).getAnimation().cancel();
            getSeatAvatar(seat).setAnimation(null);
        }


        getSeatRedAnimImg(seat).setVisibility(View.GONE);
        if (getSeatRedAnimImg(seat).getAnimation() != null) {
            getSeatRedAnimImg(seat).getAnimation().cancel();
            getSeatRedAnimImg(seat).setAnimation(null);
        }
    }

    /**
     * 刷新用户声波动画
     */
    public void refreshVoiceAnim(List<TalkUserList.SeatData> seat_list) {
        // Silent seats (no user, muted or closed) lose their ring and their play loop; each other
        // seat starts a fresh loop, the own seat through publishQualityUpdateForSeat and any other
        // through playQualityUpdateForSeat. Example: seat 4 with a user and mute 0 posts message
        // 104, which then repeats every 1000 ms.
        for (int i = 0; i < seat_list.size(); i++) {
            TalkUserList.SeatData seatData = seat_list.get(i);
            int seat = seatData.getSeat();
            if (seatData.getUid() == 0
                    || seatData.getMute() == 1
                    || seatData.getClose() == 1) {
                updateSeatMicStatus(seat, false);
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid() || getUserSeat(PreferenceManager.getInstance().getUserId()) == -1)
                    mHandler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                // Stops this seat's play loop. The own publish loop is stopped when the silent
                // seat belongs to the user or the user holds no seat.
                mHandler.removeMessages(100 + seat);
                continue;
            }
            if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                publishQualityUpdateForSeat(seat, seatData);
            } else {
                playQualityUpdateForSeat(seatData.getStream_id(), seat, seatData);
            }
        }
    }

    /**
     * 每秒更新麦位的声音,不使用agora自带声音大小回调
     *
     * @param seat
     * @param seatData
     */
    public void publishQualityUpdateForSeat(int seat, TalkUserList.SeatData seatData) {
        // Any running own loop is removed first so only one exists. With the mic off, one update
        // runs, turns the ring off and starts no loop; otherwise a message 100 carrying the seat
        // and its data starts the loop at once.
        mHandler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            publishQualityUpdateAnim(seat, seatData);
            return;
        }
        Message message = Message.obtain();
        message.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
        Bundle bundle = new Bundle();
        bundle.putInt("seat", seat);
        bundle.putSerializable("seatData", seatData);
        message.obj = bundle;
        mHandler.sendMessage(message);
    }

    private void playQualityUpdateForSeat(String streamId, int seat, TalkUserList.SeatData seatData) {
        // Replaces any loop for this seat under code 100 plus the seat, so seat 6 uses 106. The
        // bundle built here is re-sent by the handler on each round, so the loop keeps polling
        // this stream id and seat data until a new call replaces it.
        mHandler.removeMessages(100 + seat);
        Message message = Message.obtain();
        message.what = 100 + seat;
        Bundle bundle = new Bundle();
        bundle.putString("streamID", streamId);
        bundle.putInt("seat", seat);
        bundle.putSerializable("seatData", seatData);
        message.obj = bundle;
        mHandler.sendMessage(message);
    }

    /**
     * 开麦上麦的声音 声波响动
     *
     * @param streamId
     */
    public void playQualityUpdate(String streamId) {
        // The host's stream goes to the video head view. For a seat stream the play volume is set
        // to 0 when the user's volume is closed and 100 otherwise, and that seat's loop is
        // restarted; a stream found on no seat is played at volume 0. streamId must not be null.
        if (streamId.equals(getHostStreamId())) {//房主开启视图声浪
            VoiceRoomVideoHeadView voiceRoomVideoHeadView = getVoiceRoomVideoHeadView();
            if (voiceRoomVideoHeadView != null) {
                voiceRoomVideoHeadView.playQualityUpdate(streamId);
            }
            return;
        }

        boolean isExist = false;
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int seat = entry.getKey();
            TalkUserList.SeatData seatData = entry.getValue();
            if (streamId.equals(seatData.getStream_id())) {
                isExist = true;
                int volumeRate = isCloseUserVolume(seatData.getUid()) ? 0 : 100;
                setPlayVolume(volumeRate, streamId);
                playQualityUpdateForSeat(streamId, seat, seatData);
            }
        }

        if (!isExist) {//不在麦位上则静音
            MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:" + "'" + 0 + "'" + "\nstreamID:" + streamId);
            setPlayVolume(0, streamId);
        }
    }

    public void playQualityUpdate(int uid, int soundLevel) {
        // Variant keyed by uid with the level supplied: the host's level goes to the head view, a
        // seated user is unmuted and drawn at once against the 28 threshold, and a uid on no seat
        // has its remote audio muted.
        if (uid == getHostUid()) {
            VoiceRoomVideoHeadView voiceRoomVideoHeadView = getVoiceRoomVideoHeadView();
            if (voiceRoomVideoHeadView != null) {
                voiceRoomVideoHeadView.playQualityUpdate(uid, soundLevel);
            }
            return;
        }

        boolean isExist = false;
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int seat = entry.getKey();
            TalkUserList.SeatData seatData = entry.getValue();
            if (uid == seatData.getUid()) {
                muteRemoteAudioStream(uid, false);
                playQualityUpdateAnim(seat, seatData, soundLevel);
                isExist = true;
            }
        }

        if (!isExist) {//不在麦位上则静音
            MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:" + "'" + 0 + "'" + "\nuid:" + uid);
            muteRemoteAudioStream(uid, true);
        }
    }

    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData) {
        // Run each second by the 100 loop: the ring goes off when the seat is muted, closed or the
        // mic is off. A captured level above 5 lights it and pushes its hide message 1500 ms
        // ahead; a lower level does nothing, so the ring fades only when that hide message fires.
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateSeatMicStatus(seat, false);
        } else {
            float captureSoundLevel = RoomController.getInstance().getRoomManager().getCaptureSoundLevel();
            if (captureSoundLevel > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                mHandler.removeMessages(seat + 200);
                mHandler.sendEmptyMessageDelayed(seat + 200, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }

    private void playQualityUpdateAnim(String streamId, int seat, TalkUserList.SeatData seatData) {
        // Same rule for another seat's stream, polled by stream id; a closed user volume also
        // keeps the ring off. The level is logged on each poll.
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || isCloseUserVolume(seatData.getUid())) {
            updateSeatMicStatus(seat, false);
        } else {
            float soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(streamId);
            Log.e(TAG, "playQualityUpdateAnim: seat: " + seat + " streamID: " + streamId + " soundLevel: " + soundLevel);
            if (soundLevel > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                mHandler.removeMessages(seat + 200);
                mHandler.sendEmptyMessageDelayed(seat + 200, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }

    private void playQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int soundLevel) {
        // Pushed-level variant: a level above 28 lights the ring and schedules the hide 1200 ms
        // later, while 28 or less turns it off at once, unlike the polled variants that wait for
        // the hide message.
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {
            if (soundLevel > AGORA_SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                mHandler.removeMessages(seat + 200);
                mHandler.sendEmptyMessageDelayed(seat + 200, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateSeatMicStatus(seat, false);
            }
        }
    }

    //开播或者上麦的声音
    public void publishQualityUpdate(int soundLevel) {
        // The own user counts as the room host when the user id, as a string, equals the room id;
        // the head view then takes the level. Otherwise nothing happens while the helper reports
        // the mic off.
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            VoiceRoomVideoHeadView voiceRoomVideoHeadView = getVoiceRoomVideoHeadView();
            if (voiceRoomVideoHeadView != null) {
                voiceRoomVideoHeadView.publishQualityUpdate(soundLevel);
            }
        } else {
            if (RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isMicOn())
                return;//打开麦克风,再进行声波显示判断,减少因为无声在显示固定图形
            boolean isExist = false;
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                // On the own seat, if it is unmuted and open, the mic is turned back on when the
                // user had toggled it on, or whenever it is off if the helper is missing; the
                // level is then drawn for that seat. When no seat holds the own user the mic is
                // turned off.
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    isExist = true;
                    if (seatData.getMute() == 0 && seatData.getClose() == 0) {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            if (baseRoomHelper.isUserMicToggle() && !isMicOn()) {
                                toggleMic(true);
                            }
                        } else {
                            if (!isMicOn()) {
                                toggleMic(true);
                            }
                        }
                    }
                    publishQualityUpdateAnim(seat, seatData, soundLevel);
                }
            }

            if (!isExist) {
                toggleMic(false);
            }
        }
    }

    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int soundLevel) {
        // Own-seat counterpart of the pushed-level rule: besides mute and close, an off mic keeps
        // the ring off. Example: level 40 lights it and hides it after 1200 ms unless another
        // level over 28 arrives first.
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateSeatMicStatus(seat, false);
        } else {
            if (soundLevel > AGORA_SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                mHandler.removeMessages(seat + 200);
                mHandler.sendEmptyMessageDelayed(seat + 200, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateSeatMicStatus(seat, false);
            }
        }
    }

    private void updateSeatMicStatus(int seat, boolean isOpen) {
        // Lit state: talking image shown, margins cut to 3 dp, circle hidden, border coloured, and
        // the rotate and red animations started only when none is attached, so the once-per-second
        // calls do not restart them. The off state reverses all of this and drops any pending hide
        // message for the seat.
        if (isOpen) {
            getSeatStateAnimImg(seat).setVisibility(View.VISIBLE);
            showBigView(seat);//大图标

            getSeatCircle(seat).setVisibility(View.GONE);
            if (getSeatAvatar(seat).getAnimation() == null) {
                getSeatAvatar(seat).getHierarchy().getRoundingParams()
                        .setBorderColor(getResources().getColor(R.color.room_mic_used));
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_room_talk_rotate);
                getSeatAvatar(seat).setAnimation(animation);
                animation.start();
            }

            getSeatRedAnimImg(seat).setVisibility(View.VISIBLE);
            if (getSeatRedAnimImg(seat).getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_red_seat_show);
                getSeatRedAnimImg(seat).setAnimation(animation);
                animation.start();
            }

        } else {

            showSmallView(seat);//小图标
            mHandler.removeMessages(seat + 200);
            getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));

            getSeatStateAnimImg(seat).setVisibility(View.GONE);

            getSeatCircle(seat).setVisibility(View.VISIBLE);
            if (getSeatAvatar(seat).getAnimation() != null) {
                getSeatAvatar(seat).getAnimation().cancel();
                getSeatAvatar(seat).setAnimation(null);
            }

            getSeatRedAnimImg(seat).setVisibility(View.GONE);
            if (getSeatRedAnimImg(seat).getAnimation() != null) {
                getSeatRedAnimImg(seat).getAnimation().cancel();
                getSeatRedAnimImg(seat).setAnimation(null);
            }
        }
    }

    /**
     * 设置小尺寸的view
     */
    private void changeMicSimple() {
        // Toggles compact mode: turning it on hides seats that are empty or closed in the last
        // list, turning it off shows each seat in that list. Does nothing before the first
        // non-empty setTalkList.
        if (mSeatDataList.isEmpty()) return;
        if (isSimpleMic) {
            isSimpleMic = false;
            for (TalkUserList.SeatData seatData : mSeatDataList) {
                getSeatView(seatData.getSeat()).setVisibility(VISIBLE);
            }
        } else {
            isSimpleMic = true;
            for (TalkUserList.SeatData seatData : mSeatDataList) {
                int uid = (int) seatData.getUid();
                int seat = seatData.getSeat();
                if (uid == 0 || seatData.getClose() == 1) {
                    getSeatView(seat).setVisibility(GONE);
                }
            }
        }
    }

    public void closeMic() {
        // Room host: the head view closes its mic display. Anyone else: the own loop stops and the
        // own seat's ring goes off; without a seat nothing changes.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())){//本人开启视图声浪
            VoiceRoomVideoHeadView voiceRoomVideoHeadView = getVoiceRoomVideoHeadView();
            if (voiceRoomVideoHeadView != null) {
                voiceRoomVideoHeadView.closeMic();
            }
            return;
        }
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int seat = entry.getKey();
            TalkUserList.SeatData seatData = entry.getValue();
            if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                mHandler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                updateSeatMicStatus(seat, false);
            }
        }
    }

    public boolean isCloseUserVolume(long userId) {
        // False when the helper is missing.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isCloseUserVolume(userId);
        }
        return false;
    }

    private boolean isEqualsStreamId(String playStreamId, String streamId) {
        // Empty or null on either side never matches, so two empty ids count as different streams.
        return !TextUtils.isEmpty(playStreamId) && !TextUtils.isEmpty(streamId) && playStreamId.equals(streamId);
    }

    private void switchVideo(int seat) {
        // Ends the video for the seat when the helper reports one playing, starts it otherwise;
        // nothing happens without a helper.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(seat);
            } else {
                baseRoomHelper.startVideo(seat);
            }
        }
    }

    private void switchMic() {
        // The room state decides the action: ROOM_TALK closes the own mic, any other state asks to
        // go up on mic, both with the own user id.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                baseRoomHelper.closeUserMic(PreferenceManager.getInstance().getUserId());
            } else {
                baseRoomHelper.doUpMic(PreferenceManager.getInstance().getUserId());
            }
        }
    }

    /**
     * 添加特效礼物
     *
     * @param seat
     * @param roomId
     */
    public void setMotion(int seat, String type, String roomId, String data) {
        // Forwards the effect to the seat's voice_motion view when the seat layout has one.
        VoiceRoomMotionView motionView = getSeatVoiceMotion(seat);
        if (motionView != null) {
            motionView.setMotion(type, roomId, data);
        }
    }

    public VoiceRoomMotionView getSeatVoiceMotion(int seat) {
        return getSeatView(seat).findViewById(R.id.voice_motion);
    }

    private void setPlayVolume(int volumeRate, String streamId) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.setPlayVolume(volumeRate, streamId);
        }
    }

    private VoiceRoomMotionView getVoiceRoomMotionView(int seat) {
        return getSeatView(seat).findViewById(R.id.mic_animation);
    }

    private VoiceRoomSeatView getVoiceRoomSeatView() {
        // Walks helper, presenter and widgets helper and returns null at any missing step, so
        // callers must check the result.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter presenter = baseRoomHelper.getVoiceRoomPresenter();
            if (presenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = presenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        return voiceRoomSeatView;
                    }
                }
            }
        }
        return null;
    }

    private VoiceRoomVideoHeadView getVoiceRoomVideoHeadView() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter presenter = baseRoomHelper.getVoiceRoomPresenter();
            if (presenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = presenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomVideoHeadView voiceRoomVideoHeadView = voiceWidgetsHelper.getVoiceRoomVideoHeadView();
                    if (voiceRoomVideoHeadView != null) {
                        return voiceRoomVideoHeadView;
                    }
                }
            }
        }
        return null;
    }

    public int getUserSeat(long uid) {
        // First seat key, in the map's iteration order, whose uid matches; -1 when none, which
        // refreshVoiceAnim uses to tell that the user holds no seat.
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int key = entry.getKey();
            if (seat_map.get(key).getUid() == uid) {
                return key;
            }
        }
        return -1;
    }

    public int getSeatViewMeasure() {
        // Measured width of seat1; measures once more if it is still 0 and falls back to 75 dp
        // converted to pixels.
        if (seat1.getMeasuredWidth() != 0){
            return seat1.getMeasuredWidth();
        }else {
            measureView();
            if (seat1.getMeasuredWidth() != 0) {
                return seat1.getMeasuredWidth();
            }else {
                return OtherUtils.dpToPx(75);
            }
        }
    }

    public int[] getlocation(int seat){
        // Screen coordinates of the seat view's top-left corner, x then y.
        int[] location = new int[2];
        getSeatView(seat).getLocationOnScreen(location);
        return location;
    }

    private void measureView() {
        // A spec value of 0 means UNSPECIFIED with size 0, so seat1 reports its natural size
        // rather than one limited by a parent.
        seat1.measure(0, 0);
    }

    private static class MyHandler extends Handler {
        /**
         * Held weakly so pending delayed messages do not keep the view alive; once it is
         * collected, the next message is dropped and, since nothing re-posts it, that loop ends.
         */
        private final WeakReference<VoiceRoomConnectMicView> mRoomMicList;

        public MyHandler(VoiceRoomConnectMicView micList) {
            mRoomMicList = new WeakReference<>(micList);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceRoomConnectMicView micList = mRoomMicList.get();
            if (micList == null) return;
            switch (msg.what) {
                //推流
                case MESSAGE_PUBLISH_QUALITY_UPDATE:
                    // Redraws the own seat and re-posts the same bundle 1000 ms later; the loop
                    // continues until removeMessages(100) is called or the view is gone.
                    Bundle data1 = (Bundle) msg.obj;
                    micList.publishQualityUpdateAnim(data1.getInt("seat"), (TalkUserList.SeatData) data1.getSerializable("seatData"));
                    Message message1 = Message.obtain();
                    message1.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
                    message1.obj = data1;
                    sendMessageDelayed(message1, REFRESH_ANIM_INTERVAL);
                    break;

                //拉流
                case MESSAGE_PLAY_QUALITY_UPDATE_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_8:
                    // msg.what is reused, so each seat's loop keeps its own code and can be
                    // removed by seat number alone.
                    Bundle data2 = (Bundle) msg.obj;
                    micList.playQualityUpdateAnim(data2.getString("streamID"), data2.getInt("seat"), (TalkUserList.SeatData) data2.getSerializable("seatData"));
                    Message message2 = Message.obtain();
                    message2.what = msg.what;
                    message2.obj = data2;
                    sendMessageDelayed(message2, REFRESH_ANIM_INTERVAL);
                    break;

                //隐藏声浪
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8:
                    // The seat is recovered from the code: 205 minus 200 gives seat 5.
                    micList.updateSeatMicStatus(msg.what - 200, false);
                    break;
            }
        }
    }

}
