/*
 * Drives the eight-seat microphone panel of a voice chat room. It binds the seat views found under
 * a root view, redraws them from each TalkUserList snapshot, shows speaking effects from sound
 * levels, and routes clicks to the presenter, the activity or RoomController's managers.
 * updateMicList is the main entry point. It compares each incoming seat against the previous
 * snapshot in seatDataList before replacing it, and later lookups by seat or stream id then read
 * the newest list. A Handler with a weak reference runs delayed work: messages 101 to 108 end a
 * seat's speaking effect, and message 201 cycles the avatars of waiting users every 2000 ms.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RoomMicList implements View.OnClickListener {

    /**
     * Receives the delayed messages posted through mHandler. Because it holds the RoomMicList only
     * weakly, a queued message is dropped once the widget has been collected, instead of the
     * message keeping the widget alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomMicList> mRoomMicList;

        public MyHandler(RoomMicList roomMicList) {
            mRoomMicList = new WeakReference<RoomMicList>(roomMicList);
        }

        @Override
        public void handleMessage(Message msg) {
            final RoomMicList roomMicList = mRoomMicList.get();
            if (roomMicList == null) {
                return;
            }
            // Message 201 advances the waiting-user avatar carousel; the remaining codes carry a
            // seat number plus 100.
            switch (msg.what) {
                case WHAT_CONNECT_ANIMATION_NEXT:
                    roomMicList.nextConnect();
                    break;
                case WHAT_CLOSE_ANIMATION_1:
                case WHAT_CLOSE_ANIMATION_2:
                case WHAT_CLOSE_ANIMATION_3:
                case WHAT_CLOSE_ANIMATION_4:
                case WHAT_CLOSE_ANIMATION_5:
                case WHAT_CLOSE_ANIMATION_6:
                case WHAT_CLOSE_ANIMATION_7:
                case WHAT_CLOSE_ANIMATION_8:
                    // Subtracting 100 recovers the seat: message 105 becomes closeAnimation(5),
                    // which ends the speaking effect on seat 5.
                    roomMicList.closeAnimation(msg.what - 100);
                    break;
            }
        }
    }

    private LiveRoomPresenter liveRoomPresenter;
    private Activity activity;

    /**
     * Time without a fresh loud volume report after which a seat's speaking effect is turned off.
     * updateAudioVolumeIndication re-posts the close message on every loud report, so the effect
     * lasts as long as loud reports keep arriving.
     */
    private static final int MSG_CLOSE_ANIMATION_DELAYED = 1200;
    /**
     * SOUND_LEVEL is compared with RoomManager sound levels in updateAnimation, and
     * AGORA_SOUND_LEVEL with the integer volume passed to updateAudioVolumeIndication. A seat
     * counts as speaking only when its level is strictly greater than the threshold.
     */
    private static final float SOUND_LEVEL = 5f;
    private static final float AGORA_SOUND_LEVEL = 28f;

    /**
     * Latest seat snapshot from updateMicList, or an empty list after clearTalkUserList. Lookups
     * by seat, uid or stream id act only when it holds exactly 8 entries; otherwise those methods
     * do nothing.
     */
    private List<TalkUserList.SeatData> seatDataList;
    // right
    private LinearLayout linear_mic;
    private View seat1, seat2, seat3, seat4, seat5, seat6, seat7, seat8;
    private final ImageView iv_connect_video;
    private ImageView iv_change_room;
    // bottom
    private RelativeLayout mRoomConnectUserLayout;
    private final ImageView iv_wait_connect_mic;
    private final TextView tv_room_mic_text;
    /**
     * iv_fold is visible while linear_mic is expanded and iv_mic while it is collapsed. fold,
     * onClick and updateMicList keep at most one of them visible, and isCanSendAllMic reads
     * iv_fold.
     */
    private TextView iv_fold, iv_mic;
    private ConstraintLayout mRoomConnectAnchorLayout;
    private static final int CONNECT_ANIMATION_DELAYED = 2000;
    /**
     * Copy of the waiting-to-talk list shown in the bottom connect area; mAnimationPosition
     * indexes into it for the avatar carousel.
     */
    private List<TalkUserList.TalkUser> mWantTalkList = new ArrayList<>();
    private int mAnimationPosition;
    private ImageView mRoomConnectAnimation;
    private SimpleDraweeView mRoomConnectAvatar;
    //房间关注
    private TextView mFav;
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Close codes are 100 plus the seat number. That arithmetic must stay in step with MyHandler,
     * closeAnimation and updateAudioVolumeIndication, and it must not collide with
     * WHAT_CONNECT_ANIMATION_NEXT.
     */
    private static final int WHAT_CLOSE_ANIMATION_1 = 101;
    private static final int WHAT_CLOSE_ANIMATION_2 = 102;
    private static final int WHAT_CLOSE_ANIMATION_3 = 103;
    private static final int WHAT_CLOSE_ANIMATION_4 = 104;
    private static final int WHAT_CLOSE_ANIMATION_5 = 105;
    private static final int WHAT_CLOSE_ANIMATION_6 = 106;
    private static final int WHAT_CLOSE_ANIMATION_7 = 107;
    private static final int WHAT_CLOSE_ANIMATION_8 = 108;
    private static final int WHAT_CONNECT_ANIMATION_NEXT = 201;

    //+++++++++++++++構造方法++++++++++++++++//
    public RoomMicList(LiveRoomPresenter liveRoomPresenter, View rootView) {
        // Looks up every child view once from rootView and registers this object as their click
        // listener. The activity taken from the presenter is later used to load animations, read
        // strings and call activity-level actions such as the next room or follow.
        this.liveRoomPresenter = liveRoomPresenter;
        this.activity = liveRoomPresenter.getActivity();
        //right
        iv_connect_video = (ImageView) rootView.findViewById(R.id.iv_connect_video);
        iv_change_room = (ImageView) rootView.findViewById(R.id.iv_change_room);
        iv_connect_video.setOnClickListener(this);
        iv_change_room.setOnClickListener(this);
        linear_mic = (LinearLayout) rootView.findViewById(R.id.linear_mic);
        seat1 = rootView.findViewById(R.id.seat_1);
        seat2 = rootView.findViewById(R.id.seat_2);
        seat3 = rootView.findViewById(R.id.seat_3);
        seat4 = rootView.findViewById(R.id.seat_4);
        seat5 = rootView.findViewById(R.id.seat_5);
        seat6 = rootView.findViewById(R.id.seat_6);
        seat7 = rootView.findViewById(R.id.seat_7);
        seat8 = rootView.findViewById(R.id.seat_8);
        seat1.setOnClickListener(this);
        seat2.setOnClickListener(this);
        seat3.setOnClickListener(this);
        seat4.setOnClickListener(this);
        seat5.setOnClickListener(this);
        seat6.setOnClickListener(this);
        seat7.setOnClickListener(this);
        seat8.setOnClickListener(this);
        //video
        for (int i = 0; i <= 8; i++) {
            // The loop starts at 0, and getSeatView maps 0 to seat1. So seat1's video icon first
            // gets a listener for seat 0, which the i = 1 pass then replaces; each icon ends up
            // calling clickVideoIcon with its own seat number.
            final int finalSeat = i;
            getVideo(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVideoIcon(finalSeat);
                }
            });
        }
        //bottom
        mRoomConnectUserLayout = (RelativeLayout) rootView.findViewById(R.id.room_connect_user);
        iv_wait_connect_mic = (ImageView) rootView.findViewById(R.id.iv_wait_connect_mic);
        tv_room_mic_text = (TextView) rootView.findViewById(R.id.tv_room_mic_text);
        // Runs before the bottom anchor and avatar views are looked up, and touches only views
        // already assigned above. It reads RoomController's RoomManager, so that manager must
        // exist when this widget is built.
        setConnectMicViewState();
        mRoomConnectAnchorLayout = (ConstraintLayout) rootView.findViewById(R.id.room_connect_annchor);
        mRoomConnectAnimation = (ImageView) rootView.findViewById(R.id.room_connect_animation_bg);
        mRoomConnectAvatar = (SimpleDraweeView) rootView.findViewById(R.id.room_connect_avatar);
        iv_fold = (TextView) rootView.findViewById(R.id.imageView_fold);
        iv_mic = (TextView) rootView.findViewById(R.id.imageView_mic);
        mFav = (TextView) rootView.findViewById(R.id.room_fav);
        iv_fold.setOnClickListener(this);
        iv_mic.setOnClickListener(this);
        mRoomConnectUserLayout.setOnClickListener(this);
        mRoomConnectAnchorLayout.setOnClickListener(this);
        mFav.setOnClickListener(this);

        // Measures seat1 with unspecified specs so that getSeatViewMeasure can report a natural
        // width before layout has run.
        measureView();
    }

    /**
     * Maps seat numbers 1 to 8 to their views; any other value, including 0 or the -1 from
     * getUserSeat, falls back to seat1. The per-seat getters below search that view's children by
     * id on every call rather than caching them.
     */
    private View getSeatView(int seat) {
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
            default:
                return seat1;
        }
    }

    private SimpleDraweeView getAvatar(int seat) {
        return (SimpleDraweeView) getSeatView(seat).findViewById(R.id.sdv_avatar);
    }

    private ImageView getLevel(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_level);
    }

    private ImageView getNoble(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_noble);
    }

    private ImageView getVolumeClose(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_volume_close);
    }

    private View getVolumeCloseBg(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_volume_close_bg);
    }

    public RelativeLayout getSeatLayout(int seat) {
        return (RelativeLayout) getSeatView(seat).findViewById(R.id.seat_rl);
    }

    public ImageView getAvatarBg(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.avatar_bg);
    }


    private VoiceRoomMotionView getVoiceRoomMotionView(int seat) {
        return (VoiceRoomMotionView) getSeatView(seat).findViewById(R.id.mic_animation);
    }

    private ImageView getSeatSpeakBg(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_speak_bg);
    }

    private RelativeLayout getSeatSpeakAnimation(int seat) {
        return (RelativeLayout) getSeatView(seat).findViewById(R.id.rl_speak_animation);
    }

    private ImageView getVideo(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_video);
    }

    public ImageView getSeatRedAnimImg(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_red_anim);
    }

    /**
     * Resets to an empty snapshot and hides every seat. With size 0 the 8-entry checks fail, so on
     * the next updateMicList hasDataSeat takes the draw-from-scratch path for every seat.
     */
    public void clearTalkUserList() {
        //重置
        seatDataList = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            noDataSeat(i);
        }
        iv_fold.setVisibility(View.GONE);
        iv_mic.setVisibility(View.GONE);
    }

    /**
     * For each incoming seat, a uid of 0 or a missing user empties the seat; otherwise the seat is
     * filled. The seat's mute flag (1 means muted on the seat) is combined with the local
     * volume-off list. Example: seat 3 with mute 0 whose uid is in the volume map gives
     * isSeatMedia true, so that user's remote stream is muted and the close_volume icon is shown.
     * With mute 1 the yuyinfang_jinmai icon is shown instead.
     */
    public void updateMicList(TalkUserList talkUserList) {
        //房间收藏
        updateFav();
        setConnectMicViewState();
        String currentPlayingVideoStreamID = getCurrentPlayingVideoStreamID();
        boolean hasUser = false;
        boolean hasCurrentPlayingVideoStreamID = false;
        List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
        for (TalkUserList.SeatData seatData : seat_list_data) {
            int seat = seatData.getSeat();
            long uid = seatData.getUid();
            if (uid != 0 && seatData.getUser() != null) {
                // Must run before seatDataList is replaced below, because hasDataSeat compares
                // against the previous snapshot to decide how much of the seat to redraw.
                hasDataSeat(seat, seatData);
                boolean muteRemoteAudioStream = isCloseUserVolume(uid);
                boolean isSeatMute = seatData.getMute() == 1;
                boolean isSeatMedia = isSeatMute || muteRemoteAudioStream;
                // uid!=自己，才能关闭，自己会被其他人听到
                if (uid != PreferenceManager.getInstance().getUserId()) {
                    // 远端话筒关闭或者静音时，静音远端音频流
                    muteRemoteAudioStream((int) uid, isSeatMedia);
                } else {
                    // For the local user the seat mute flag drives the local mic controls instead
                    // of muting a remote stream.
                    setMuteMic(isSeatMute);
                }
                // 开启或者关闭
                if (isSeatMedia) {
                    // 关闭的麦上显示关闭icon
                    getVolumeClose(seat).setImageResource(isSeatMute ? R.drawable.yuyinfang_jinmai : R.drawable.close_volume);
                    getVolumeClose(seat).setVisibility(View.VISIBLE);
                } else {
                    getVolumeClose(seat).setVisibility(View.GONE);
                }
                // 被关闭的麦显示关闭背景
                getVolumeCloseBg(seat).setVisibility(isSeatMedia ? View.VISIBLE : View.GONE);
                hasUser = true;
            } else {
                noDataSeat(seat);
            }
            // This check also runs for empty seats, so a stream id left on an unoccupied entry
            // still counts as present in the list.
            if (isEqualsStreamId(currentPlayingVideoStreamID, seatData.getStream_id())) {
                // 正在播放的视频仍在麦位列表中
                hasCurrentPlayingVideoStreamID = true;
            }
        }
        // Only after this assignment do lookups by seat or stream id see the new snapshot.
        seatDataList = seat_list_data;
        // When the video being watched no longer belongs to any seat, playback stops and the
        // playing flag is cleared. If the local user is also publishing, the small publish window
        // is shown and every seat's video icon is recomputed; that last step requires the new list
        // to have 8 entries.
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID) && !hasCurrentPlayingVideoStreamID) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                // 停止播放
                roomManager.stopPlay(currentPlayingVideoStreamID);
                // 清除正在播放视频标志
                roomManager.setCurrentPlayingVideoStreamID(null);
                if (roomManager.isPublishingVideo()) {
                    roomManager.showSmallViewPublish();
                    // 刷新小窗口打开关闭icon
                    roomManager.setShowPublishingVideo(true);
                    if (seatDataList != null && seatDataList.size() == 8) {
                        for (TalkUserList.SeatData seatData : seatDataList) {
                            setVideoIcon(seatData);
                        }
                    }
                }
            }
        }
        // 显示隐藏上麦列表
        if (hasUser) {
            // The fold and mic toggles appear only when some seat is occupied. Which one appears
            // depends on whether the seat list is currently expanded.
            if (linear_mic.getVisibility() == View.VISIBLE) {
                iv_fold.setVisibility(View.VISIBLE);
            } else {
                iv_mic.setVisibility(View.VISIBLE);
            }
        } else {
            iv_fold.setVisibility(View.GONE);
            iv_mic.setVisibility(View.GONE);
        }
        // The playing stream id is read again because the block above may have cleared it. With no
        // remote video playing and no local publishing, the big view is restored.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null&&TextUtils.isEmpty(getCurrentPlayingVideoStreamID())&&!roomManager.isPublishingVideo()) {
            roomManager.showBigView();
        }
    }

    /**
     * Shows the follow button only while the room is not yet followed. Nothing changes when
     * RoomManager has no state info.
     */
    private void updateFav() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            mFav.setVisibility(roomStateInfo.is_fav() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets the follow button's visibility directly, without consulting is_fav.
     */
    public void updateFavFormNext(int visibility) {
        mFav.setVisibility(visibility);
    }

    public void updateUserInfo() {
        //房间收藏
        updateFav();
    }

    /**
     * Has three paths. With no usable previous snapshot, the seat is drawn from scratch. When the
     * uid on the seat changed, any speaking effect is closed first and the avatar, level, noble
     * and video icons are all redrawn. With the same uid, only a changed avatar URL or wealth
     * level is reloaded, while the noble and video icons are always refreshed. If an 8-entry
     * previous list has no entry for this seat, nothing is drawn.
     */
    private void hasDataSeat(int seat, TalkUserList.SeatData newSeatData) {
        if (seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData oldSeatData : seatDataList) {
                if (seat == oldSeatData.getSeat()) {
                    if (newSeatData.getUid() != oldSeatData.getUid()) {
                        //用户换了 麦下开始上
                        closeAnimation(seat);
                        TalkUserList.SeatData.User newUser = newSeatData.getUser();
                        getAvatar(seat).setImageURI(OtherUtils.getFileUrl(newUser.getAvatar()));
                        getAvatar(seat).setVisibility(View.VISIBLE);
                        //普通
                        getLevel(seat).setImageResource(ImageRes.imageWealthRes[Math.min(newUser.getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
                        //贵族
                        setNobleIcon(seat, newUser.getNoble_level());
                        //视频
                        setVideoIcon(newSeatData);
                        getSeatView(seat).setVisibility(View.VISIBLE);
                    } else {
                        TalkUserList.SeatData.User newUser = newSeatData.getUser();
                        TalkUserList.SeatData.User oldUser = oldSeatData.getUser();
                        if (!TextUtils.equals(newUser.getAvatar(), oldUser.getAvatar())) {
                            getAvatar(seat).setImageURI(OtherUtils.getFileUrl(newUser.getAvatar()));
                        }
                        if (newUser.getWealth_level() != oldUser.getWealth_level()) {
                            //普通
                            getLevel(seat).setImageResource(ImageRes.imageWealthRes[Math.min(newUser.getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
                        }
                        //贵族
                        setNobleIcon(seat, newUser.getNoble_level());
                        getAvatar(seat).setVisibility(View.VISIBLE);
                        //视频
                        setVideoIcon(newSeatData);
                        getSeatView(seat).setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        } else {
            //有人 麦下开始上
            TalkUserList.SeatData.User userInfo = newSeatData.getUser();
            getAvatar(seat).setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));
            getAvatar(seat).setVisibility(View.VISIBLE);
            //普通
            getLevel(seat).setImageResource(ImageRes.imageWealthRes[Math.min(userInfo.getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            //贵族
            setNobleIcon(seat, userInfo.getNoble_level());
            //视频
            setVideoIcon(newSeatData);
            getSeatView(seat).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the speaking effect before hiding the seat, so no pending close message or running
     * animation stays attached to a hidden seat.
     */
    private void noDataSeat(int seat) {
        //关闭动画
        closeAnimation(seat);
        //麦下
        getSeatView(seat).setVisibility(View.GONE);
    }

    /**
     * noble_level is a 1-based decimal string: "3" shows imageNoble[2], while null, empty, "0" or
     * negative values hide the icon. Text that is not an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void setNobleIcon(int seat, String noble_level) {
        if (!TextUtils.isEmpty(noble_level) && Integer.valueOf(noble_level) > 0) {
            getNoble(seat).setVisibility(View.VISIBLE);
            getNoble(seat).setImageResource(ImageRes.imageNoble[Integer.valueOf(noble_level) - 1]);
        } else {
            getNoble(seat).setVisibility(View.GONE);
        }
    }

    /**
     * A uid counts as locally silenced when it appears as a key in BaseRoomHelper's volume map,
     * whatever value is mapped. The key is unboxed before comparison, so equal numbers match.
     * Returns false when there is no helper.
     */
    public boolean isCloseUserVolume(long uid) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            Map<Long, Long> volumeMap = baseRoomHelper.getVolume_map();
            for (Map.Entry<Long, Long> entry : volumeMap.entrySet()) {
                if (entry.getKey() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The speaking state uses 4 dp margins and the idle state (showSmallView) uses 6 dp, so the
     * seat content grows by 2 dp on each side while the seat is speaking.
     */
    private void showBigView(int seat) {
        RelativeLayout seatLayout = getSeatLayout(seat);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatLayout.getLayoutParams();
        layoutParams.setMargins(OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), OtherUtils.dpToPx(4));
        seatLayout.setLayoutParams(layoutParams);
    }

    private void showSmallView(int seat) {
        RelativeLayout seatLayout = getSeatLayout(seat);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatLayout.getLayoutParams();
        layoutParams.setMargins(OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6));
        seatLayout.setLayoutParams(layoutParams);
    }

    /**
     * Drives the speaking effect from RoomManager levels. For the local publisher the capture
     * level is used, and it counts only when the seat is unmuted and the mic is on. Other seats
     * use their stream's level, unless the seat is muted or the uid is in the volume map. Example:
     * a level of 5.0 closes the effect and 5.1 shows it. No auto-close message is posted, so the
     * effect lasts until a later call reports a low level. Effects go to userInfo's seat; the list
     * is only used to match the stream id.
     */
    public void updateAnimation(TalkUserList.SeatData userInfo, boolean requestPublishing) {
        String stream_id = userInfo.getStream_id();
        int seat = userInfo.getSeat();
        if (seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData seatData : seatDataList) {
                if (TextUtils.equals(stream_id, seatData.getStream_id())) {
                    float soundLevel = 0;
                    if (requestPublishing) {
                        float captureSoundLevel = RoomController.getInstance().getRoomManager().getCaptureSoundLevel();
                        // 被禁麦或麦克风关闭时不显示说话
                        if (userInfo.getMute() != 1 && RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                            soundLevel = captureSoundLevel;
                        }
                    } else {
                        if (userInfo.getMute() != 1 && !isCloseUserVolume(userInfo.getUid())) {
                            soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(stream_id);
                        }
                    }
                    if (soundLevel > SOUND_LEVEL) {
                        getSeatSpeakBg(seat).setVisibility(View.VISIBLE);
                        showBigView(seat);
                        getAvatarBg(seat).setVisibility(View.GONE);
                        //显示动画
                        RelativeLayout seatSpeakAnimation = getSeatSpeakAnimation(seat);
                        // The animation is attached only once, so a repeated loud report leaves
                        // the running rotation alone instead of restarting it.
                        if (seatSpeakAnimation.getAnimation() == null) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_room_talk_rotate);
                            seatSpeakAnimation.setAnimation(animation);
                            animation.start();
                        }
                        getSeatRedAnimImg(seat).setVisibility(View.VISIBLE);
                        if (getSeatRedAnimImg(seat).getAnimation() == null) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_red_seat_show);
                            getSeatRedAnimImg(seat).setAnimation(animation);
                            animation.start();
                        }
                    } else {
                        closeAnimation(seat);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Same speaking effect, but fed an integer volume and matched by uid. Example: volume 30
     * passes the threshold of 28, so the effect is shown and message 100 plus the seat is posted
     * for 1200 ms later. A new loud report within that time replaces the pending message, so the
     * effect ends 1200 ms after the last loud report, or at once on a report of 28 or less.
     */
    public void updateAudioVolumeIndication(TalkUserList.SeatData newUser, int volume, boolean requestPublishing) {
        long uid = newUser.getUid();
        int seat = newUser.getSeat();
        if (seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData seatData : seatDataList) {
                if (uid == seatData.getUid()) {
                    float soundLevel = volume;
                    int isMute = newUser.getMute();
                    // 被禁麦或麦克风关闭时不显示说话
                    if (isMute == 1 || (requestPublishing && !RoomController.getInstance().getBaseRoomHelper().isMicOn())) {
                        soundLevel = 0;
                    }
                    if (soundLevel > AGORA_SOUND_LEVEL) {
                        getSeatSpeakBg(seat).setVisibility(View.VISIBLE);
                        showBigView(seat);
                        getAvatarBg(seat).setVisibility(View.GONE);
                        //显示动画
                        RelativeLayout seatSpeakAnimation = getSeatSpeakAnimation(seat);
                        if (seatSpeakAnimation.getAnimation() == null) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_room_talk_rotate);
                            seatSpeakAnimation.setAnimation(animation);
                            animation.start();
                        }
                        getSeatRedAnimImg(seat).setVisibility(View.VISIBLE);
                        if (getSeatRedAnimImg(seat).getAnimation() == null) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_red_seat_show);
                            getSeatRedAnimImg(seat).setAnimation(animation);
                            animation.start();
                        }
                        // Removing first keeps at most one pending close message per seat.
                        mHandler.removeMessages(100 + seat);
                        mHandler.sendEmptyMessageDelayed(100 + seat, MSG_CLOSE_ANIMATION_DELAYED);
                    } else {
                        closeAnimation(seat);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Also the handler target for messages 101 to 108. It removes the seat's pending close
     * message, so a direct call is not followed by a second, redundant close.
     */
    private void closeAnimation(int seat) {
        mHandler.removeMessages(100 + seat);
        getSeatSpeakBg(seat).setVisibility(View.GONE);
        showSmallView(seat);
        getAvatarBg(seat).setVisibility(View.VISIBLE);
        RelativeLayout seatSpeakAnimation = getSeatSpeakAnimation(seat);
        if (seatSpeakAnimation.getAnimation() != null) {
            seatSpeakAnimation.getAnimation().cancel();
            seatSpeakAnimation.setAnimation(null);
        }
        getSeatRedAnimImg(seat).setVisibility(View.GONE);
        if (getSeatRedAnimImg(seat).getAnimation() != null) {
            getSeatRedAnimImg(seat).getAnimation().cancel();
            getSeatRedAnimImg(seat).setAnimation(null);
        }
    }

    /**
     * Applies the seat mute to the local mic. When muted, the mic control is disabled and
     * unchecked, and the mic is switched off if it was on. When unmuted, the control is
     * re-enabled, but the mic is switched back on only if BaseRoomHelper's user toggle is on. A
     * user who turned their own mic off therefore stays off.
     */
    public void setMuteMic(boolean isMuteMic) {
        boolean micOn = isMicOn();
        if (isMuteMic) {
            onMicEnabled(false);
            onMicChecked(false);
            if (micOn) {
                toggleMic(false);
            }
        } else {
            onMicEnabled(true);
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null && baseRoomHelper.isUserMicToggle()) {
                onMicChecked(true);
                if (!micOn) {
                    toggleMic(true);
                }
            }
        }
    }

    /**
     * Removes every pending handler message, including the 2000 ms connect carousel, and resets
     * all eight seats and the connect-area animations. Clearing the avatar animation lets the next
     * non-empty setConnectMicAnimation start the carousel again.
     */
    public void clearAnimation() {
        mHandler.removeCallbacksAndMessages(null);
        for (int i = 1; i <= 8; i++) {
            if (getSeatSpeakBg(i).getVisibility() == View.VISIBLE) {
                getSeatSpeakBg(i).setVisibility(View.GONE);
                showSmallView(i);
            }
            getAvatarBg(i).setVisibility(View.VISIBLE);
            getSeatRedAnimImg(i).setVisibility(View.GONE);
            if (getSeatRedAnimImg(i).getAnimation() != null) {
                getSeatRedAnimImg(i).getAnimation().cancel();
                getSeatRedAnimImg(i).setAnimation(null);
            }
            RelativeLayout relativeLayout = getSeatSpeakAnimation(i);
            if (relativeLayout.getAnimation() != null) {
                relativeLayout.getAnimation().cancel();
                relativeLayout.setAnimation(null);
            }
        }
        if (mRoomConnectAvatar != null && mRoomConnectAvatar.getAnimation() != null) {
            mRoomConnectAvatar.getAnimation().cancel();
            mRoomConnectAvatar.clearAnimation();
            mRoomConnectAvatar.setAnimation(null);
        }
        if (mRoomConnectAnimation != null && mRoomConnectAnimation.getAnimation() != null) {
            mRoomConnectAnimation.getAnimation().cancel();
            mRoomConnectAnimation.clearAnimation();
            mRoomConnectAnimation.setAnimation(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //right
            case R.id.iv_change_room:
                if (activity instanceof BaseRoomActivity) {
                    OtherUtils.clickAnimation(iv_change_room);
                    //调用下一个房间
                    ((BaseRoomActivity) activity).initNextRoom();
                }
                break;
            case R.id.iv_connect_video:
                switchVideo(RoomController.getInstance().getBaseRoomHelper().getSeat());
                break;
            case R.id.seat_1:
                showUserMenu(1);
                break;
            case R.id.seat_2:
                showUserMenu(2);
                break;
            case R.id.seat_3:
                showUserMenu(3);
                break;
            case R.id.seat_4:
                showUserMenu(4);
                break;
            case R.id.seat_5:
                showUserMenu(5);
                break;
            case R.id.seat_6:
                showUserMenu(6);
                break;
            case R.id.seat_7:
                showUserMenu(7);
                break;
            case R.id.seat_8:
                showUserMenu(8);
                break;
            //bottom
            case R.id.room_connect_user:
            case R.id.room_connect_annchor:
                liveRoomPresenter.onClickMic();
                break;
            case R.id.room_fav:
                if (activity instanceof BaseRoomActivity) {
                    OtherUtils.clickAnimation(mFav);
                    ((BaseRoomActivity) activity).doFav();
                }
                break;
            case R.id.imageView_fold:
                fold();
                break;
            case R.id.imageView_mic:
                iv_mic.setVisibility(View.GONE);
                iv_fold.setVisibility(View.VISIBLE);
                linear_mic.setVisibility(View.VISIBLE);
                // Expanding the seat list also folds RoomActionList when the presenter provides
                // one. Any exception from that lookup is printed and otherwise ignored.
                try {
                    RoomActionList roomActionList = liveRoomPresenter.getWidgetsHelper().getRoomActionList();
                    if (roomActionList != null) {
                        roomActionList.fold();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A non-empty list switches the bottom area to the waiting-users view and starts the
     * background and avatar animations. The carousel message is posted only when the avatar has no
     * animation yet, so repeated calls update the list without stacking 201 messages. A null or
     * empty list restores the user view and removes every handler message, including the seat
     * close messages.
     */
    public void setConnectMicAnimation(List<TalkUserList.TalkUser> wantTalkList) {
        if (wantTalkList != null && !wantTalkList.isEmpty()) {
            mWantTalkList.clear();
            mWantTalkList.addAll(wantTalkList);
            mRoomConnectAnchorLayout.setVisibility(View.VISIBLE);
            mRoomConnectUserLayout.setVisibility(View.GONE);
            if (mRoomConnectAnimation != null && mRoomConnectAnimation.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_mic_connect_bg);
                mRoomConnectAnimation.startAnimation(animation);
            }
            if (mRoomConnectAvatar != null && mRoomConnectAvatar.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_mic_connect_show);
                mRoomConnectAvatar.startAnimation(animation);
                // mAnimationPosition is kept across calls here and reset to 0 when the list
                // becomes empty or shorter than the kept position.
                if (mAnimationPosition >= mWantTalkList.size()) {
                    mAnimationPosition = 0;
                }
                mRoomConnectAvatar.setImageURI(OtherUtils.getFileUrl(mWantTalkList.get(mAnimationPosition).getAvatar()));
                mHandler.sendEmptyMessageDelayed(WHAT_CONNECT_ANIMATION_NEXT, CONNECT_ANIMATION_DELAYED);
            }
        } else {
            mAnimationPosition = 0;
            mWantTalkList.clear();
            mRoomConnectAnchorLayout.setVisibility(View.GONE);
            mRoomConnectUserLayout.setVisibility(View.VISIBLE);
            mHandler.removeCallbacksAndMessages(null);
            if (mRoomConnectAnimation != null && mRoomConnectAnimation.getAnimation() != null) {
                mRoomConnectAnimation.getAnimation().cancel();
                mRoomConnectAnimation.clearAnimation();
                mRoomConnectAnimation.setAnimation(null);
            }
            if (mRoomConnectAvatar != null && mRoomConnectAvatar.getAnimation() != null) {
                mRoomConnectAvatar.getAnimation().cancel();
                mRoomConnectAvatar.clearAnimation();
                mRoomConnectAvatar.setAnimation(null);
            }
        }
    }

    /**
     * Advances and wraps the carousel index: with 3 waiting users, positions run 0, 1, 2, 0. It
     * reposts itself every 2000 ms until the handler's messages are removed, and it reads the list
     * last copied in setConnectMicAnimation.
     */
    private void nextConnect() {
        mAnimationPosition += 1;
        if (mAnimationPosition >= mWantTalkList.size()) {
            mAnimationPosition = 0;
        }
        mRoomConnectAvatar.setImageURI(OtherUtils.getFileUrl(mWantTalkList.get(mAnimationPosition).getAvatar()));
        mHandler.sendEmptyMessageDelayed(WHAT_CONNECT_ANIMATION_NEXT, CONNECT_ANIMATION_DELAYED);
    }

    /**
     * Finds the seat's entry in the snapshot and opens the seat-user popup with it; the entry is
     * passed whether or not the seat is occupied.
     */
    private void showUserMenu(int seat) {
        if (seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData seatData : seatDataList) {
                int postion = seatData.getSeat();
                if (seat == postion) {
                    doSeatUser(seatData, seat);
                    return;
                }
            }
        }
    }

    /**
     * Collapses the seat list only when it is expanded, that is, when the fold button is visible;
     * otherwise it does nothing.
     */
    public void fold() {
        if (iv_fold.getVisibility() == View.VISIBLE) {
            iv_fold.setVisibility(View.GONE);
            iv_mic.setVisibility(View.VISIBLE);
            linear_mic.setVisibility(View.GONE);

        }
    }

    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void onMicEnabled(boolean enable) {
        RoomController.getInstance().getBaseRoomHelper().onMicEnabled(enable);
    }

    private void onMicChecked(boolean checked) {
        RoomController.getInstance().getBaseRoomHelper().onMicChecked(checked);
    }

    private void toggleMic(boolean checked) {
        RoomController.getInstance().getBaseRoomHelper().toggleMic(checked);
    }

    private boolean isMicOn() {
        return RoomController.getInstance().getBaseRoomHelper().isMicOn();
    }

    private void muteRemoteAudioStream(int uid, boolean muted) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.muteRemoteAudioStream(uid, muted);
        }
    }

    // 请求开麦或关麦
    public void doRequestMic(int seat, boolean isClose) {
        // The room id and seat are appended as query parameters, so room 1001, seat 3 gives
        // "&id=1001&seat=3", and ApiUtils builds the open or close URL around them. Passing null
        // as the body makes Volley send a GET.
        String aid = "&id=" + getRoomId() + "&seat=" + seat;
        String api = isClose ? ApiUtils.getApiRoomCloseMic(aid) : ApiUtils.getApiRoomOpenMic(aid);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            MySingleton.showErrorCode(activity, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        // 5000 ms initial timeout with up to 3 retries, using Volley's default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private boolean isMyVideoPlaying() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isVideoPlaying();
        }
        return false;
    }

    /**
     * Chooses start or end from BaseRoomHelper's own video state; does nothing without a helper.
     */
    public void switchVideo(int mySeat) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(mySeat);
            } else {
                baseRoomHelper.startVideo(mySeat);
            }
        }
    }

    // 用户菜单
    private void doSeatUser(TalkUserList.SeatData userInfo, int seat) {
        // The popup takes a map of seats, filled here with only the clicked seat.
        Map<Integer, TalkUserList.SeatData> seatDataMap = new HashMap<>();
        seatDataMap.put(seat, userInfo);
        RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().showSeatUserPopWindow(userInfo.getUid(), seatDataMap, seat);
    }

    // streamId相等，并不为null
    private boolean isEqualsStreamId(String playingVideoStreamID, String newStreamID) {
        // Returns false when either id is null or empty, so two empty ids never count as the same
        // stream.
        return !TextUtils.isEmpty(playingVideoStreamID) && !TextUtils.isEmpty(newStreamID) && playingVideoStreamID.equals(newStreamID);
    }

    // 正在播放列表中视频
    private String getCurrentPlayingVideoStreamID() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.getCurrentPlayingVideoStreamID();
        }
        // Returns an empty string, not null, when there is no helper. Callers test with
        // TextUtils.isEmpty, so both cases mean no video is playing.
        return "";
    }

    /**
     * Sets a seat's video icon and returns whether its stream is the one RoomManager is playing; a
     * seat without a stream id is left untouched. For a seat with video on, the icon shows "close"
     * in two cases: its stream is playing while the local preview is hidden, or it is the local
     * user publishing with the preview shown. Otherwise the icon shows "open" and that stream's
     * playback is deactivated. For a seat without video, the icon is hidden and the stream is
     * switched off or deactivated.
     */
    private boolean setVideoIcon(TalkUserList.SeatData userInfo) {
        boolean isCurrentPlayingVideoStreamID = false;
        int seat = userInfo.getSeat();
        String newStreamID = userInfo.getStream_id();
        int uid = (int) userInfo.getUid();
        if (TextUtils.isEmpty(newStreamID)) {
            return false;
        }
        ImageView iv_video = getVideo(seat);
        int video = userInfo.getVideo();
        if (userInfo.getUid() != 0 && video == 1) {
            iv_video.setVisibility(View.VISIBLE);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                isCurrentPlayingVideoStreamID = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), newStreamID);
                if (isCurrentPlayingVideoStreamID && !roomManager.isShowPublishingVideo()) {
                    iv_video.setImageResource(R.drawable.icon_guanshipin);
                } else if (!isCurrentPlayingVideoStreamID && roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo() && userInfo.getUid() == PreferenceManager.getInstance().getUserId()) {
                    iv_video.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    iv_video.setImageResource(R.drawable.icon_kaishipin);
                    // 停止上麦用户推流
                    roomManager.activateVideoPlayStream(newStreamID, false);
                }
            }
        } else {
            iv_video.setVisibility(View.GONE);
            iv_video.setImageResource(R.drawable.icon_kaishipin);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), newStreamID)) {
                    roomManager.switchVideoPlay(uid, newStreamID, false);
                } else {
                    // 停止上麦用户推流
                    roomManager.activateVideoPlayStream(newStreamID, false);
                }
            }
        }
        return isCurrentPlayingVideoStreamID;
    }

    // 用于视频切换到公聊界面
    public void closeVideoByStreamID(String streamID) {
        if (TextUtils.isEmpty(streamID))
            return;
        if (seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData seatData : seatDataList) {
                if (TextUtils.equals(streamID, seatData.getStream_id())) {
                    clickVideoIcon(seatData.getSeat());
                    return;
                }
            }
        }
    }

    //用户id->麦位
    public int getUserSeat(long uid) {
        // Returns -1 when the uid is not seated. seatDataList must already have been set by
        // clearTalkUserList or updateMicList. Unlike most lookups here, this one does not require
        // 8 entries.
        for (TalkUserList.SeatData seatData : seatDataList) {
            if (seatData.getUid() == uid) {
                return seatData.getSeat();
            }
        }
        return -1;
    }

    /**
     * Returns the seat view's screen coordinates as {x, y}; seats outside 1 to 8 give seat1's
     * position.
     */
    public int[] getlocation(int seat) {
        int[] lacations = new int[2];
        getSeatView(seat).getLocationOnScreen(lacations);
        return lacations;
    }

    /**
     * Prefers seat1's measured width, remeasures once if it is still 0, and falls back to 52 dp.
     */
    public int getSeatViewMeasure() {
        if (seat1.getMeasuredWidth() != 0) {
            return seat1.getMeasuredWidth();
        } else {
            measureView();
            if (seat1.getMeasuredWidth() != 0) {
                return seat1.getMeasuredWidth();
            }
        }
        return OtherUtils.dpToPx(52);
    }

    private void measureView() {
        final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        seat1.measure(w, h);
    }

    //IM
    public boolean isCanSendAllMic() {
        // True while the seat list is expanded, the state in which the fold button is visible.
        if (iv_fold.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * On the local user's own seat, a tap starts local video only when the preview is not shown;
     * this path never stops it. On another seat, switchVideoPlay receives isShowPublishingVideo as
     * its flag when that stream is already playing, and true otherwise. The icon then follows
     * whether RoomManager now reports that stream as playing, and other seats are reset only when
     * it is.
     */
    public void clickVideoIcon(int seat) {
        if (seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData seatData : seatDataList) {
                int postion = seatData.getSeat();
                if (seat == postion) {
                    if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            if (!roomManager.isShowPublishingVideo()) {
                                // 先打开
                                roomManager.startVideo();
                                // 更新我当前的状态
                                getVideo(seat).setImageResource(R.drawable.icon_guanshipin);
                                // 更新其他视频
                                changeOtherVideoIcon(seat);
                            }
                        }
                    } else {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            String newStreamID = seatData.getStream_id();
                            int uid = (int) seatData.getUid();
                            if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), newStreamID)) {
                                // 当前的播放中，切换走
                                roomManager.switchVideoPlay(uid, newStreamID, roomManager.isShowPublishingVideo());
                            } else {
                                // 当前不是播放中，切换
                                roomManager.switchVideoPlay(uid, newStreamID, true);
                            }
                            boolean isCurrentPlayingVideoStreamID = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), newStreamID);
                            // 更新当前点击项
                            getVideo(seat).setImageResource(isCurrentPlayingVideoStreamID ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);
                            // 更新其他视频
                            if (isCurrentPlayingVideoStreamID) {
                                changeOtherVideoIcon(seat);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    // 更新视频列表关闭开启视频
    public void changeOtherVideoIcon(int seat) {
        // Resets every other seat to the "open video" icon when its stream is not the one playing,
        // or whenever the local user is publishing with the preview shown; the given seat keeps
        // its icon.
        if (seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData seatData : seatDataList) {
                int postion = seatData.getSeat();
                // 更新其他isCurrentPlayingVideoStreamID==false状态
                if (seat != postion) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null && (!isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), seatData.getStream_id()) || (roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo()))) {
                        getVideo(postion).setImageResource(R.drawable.icon_kaishipin);
                    }
                }
            }
        }
    }

    // 本地视频播放变化
    public void changeMyVideoIcon(int seat, boolean isPublishingVideo) {
        // Syncs both the seat icon and the room-level video button with local publishing, then
        // resets the other seats. Nothing changes without a RoomManager.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            ImageView iv_video = getVideo(seat);
            if (isPublishingVideo) {
                roomManager.showBackViewLive();
                // 当前当播放的本地视频状态
                iv_video.setImageResource(R.drawable.icon_guanshipin);
                // 房间的关闭开启状态
                iv_connect_video.setImageResource(R.drawable.icon_room_guanbishipin);
            } else {
                iv_video.setImageResource(R.drawable.icon_kaishipin);
                // 房间的关闭开启状态
                iv_connect_video.setImageResource(R.drawable.icon_room_kaiqishipin);
            }
            changeOtherVideoIcon(seat);
        }
    }

    /**
     * The uid arrives as text and is matched against the decimal form of each seat's uid. Only the
     * first match gets the motion, and seatDataList must already be set.
     */
    public void setMotion(String uid, String type, String roomId, String data) {
        for (TalkUserList.SeatData seatData : seatDataList) {
            if (String.valueOf(seatData.getUid()).equalsIgnoreCase(uid)) {
                VoiceRoomMotionView voiceRoomMotionView = getVoiceRoomMotionView(seatData.getSeat());
                if (voiceRoomMotionView != null)
                    voiceRoomMotionView.setMotion(type, roomId, data);
                break;
            }
        }
    }

    /**
     * Shows the waiting icon only in ROOM_WANT_TALK. The label and right-side buttons then follow
     * three cases, checked in order. When the room id equals the local user's id, both buttons are
     * hidden. In ROOM_TALK, the video button shows an icon matching the local video state and is
     * hidden in PK mode. Any other state shows the change-room button.
     */
    public void setConnectMicViewState() {
        if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
            iv_wait_connect_mic.setVisibility(View.VISIBLE);
        } else {
            iv_wait_connect_mic.setVisibility(View.GONE);
        }
        if (TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            tv_room_mic_text.setText(activity.getString(R.string.room_mic));
            iv_connect_video.setVisibility(View.GONE);
            iv_change_room.setVisibility(View.GONE);
        } else if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
            tv_room_mic_text.setText(activity.getString(R.string.room_mic_down));
            iv_connect_video.setImageResource(isMyVideoPlaying() ? R.drawable.icon_room_guanbishipin : R.drawable.icon_room_kaiqishipin);
            iv_connect_video.setVisibility(View.VISIBLE);
            if (RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                iv_connect_video.setVisibility(View.GONE);
            }
            iv_change_room.setVisibility(View.GONE);
        } else {
            tv_room_mic_text.setText(activity.getString(R.string.room_mic_up));
            iv_connect_video.setVisibility(View.GONE);
            iv_change_room.setVisibility(View.VISIBLE);

        }
    }
}
