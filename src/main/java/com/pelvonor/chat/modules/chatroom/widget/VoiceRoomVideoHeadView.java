/*
 * Shows the header of a voice chat room: room id, title, topic, distance, online count, zone, lock
 * state, crystal ball progress, check-in and fan-club entries, and the host's avatar with talking
 * animations and a video toggle. Room data is read on demand from the room manager held by
 * RoomController, so init() needs a manager that already has a RoomStateInfo. init() caches that
 * state in mRoomStateInfo, and later click handlers and network requests read the cache. Clicks
 * open dialogs, call into the seat view, or send Volley requests whose responses update the lock
 * icon, the cached password and the title. Sound levels reported by the streaming layer drive a
 * Handler loop that switches the host's talking visuals on, and delayed cancel messages switch
 * them off again.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.AssetUrl;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomAnchorNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomEditInforDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomZoneChoiceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomZoneJoinDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceUserListDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick switch on the view id serves the child views registered here, so a new clickable
 * child needs both a setOnClickListener call and a case in that switch.
 */
public class VoiceRoomVideoHeadView extends CustomBaseViewRelative implements View.OnClickListener {
    /**
     * Cached in init() and null before it runs. The menu button, the notice click, rename and
     * every request URL dereference it, so all of them require init() to have succeeded first.
     */
    private RoomStateInfo mRoomStateInfo;

    private ImageButton btn_menu, btn_lock;

    private TextView tv_voice_notice, tv_room_id, tv_nickname, tv_online, mDistance, mDistance2;

    private LinearLayout mMusicLayout;
    private ImageView mIvMusic;
    private TextView mMusicName;

    private RoomCrystalBallImageView mBall;
    private Animation mBallAnimation;

    private SimpleDraweeView mSign;
    private SimpleDraweeView mFansGroup;

    private TextView tv_host_leave;

    private ImageView iv_host_video_icon, mHostVolume;

    /**
     * Null until getRoomPassword answers, and "" after the lock is removed. The lock button treats
     * every value other than "" as locked, and that includes null.
     */
    private String mLockedPassword;
    private TextView mRoomZone;

    /**
     * Kept as a field so hideNoticeDialog can dismiss the share dialog when it is still showing.
     */
    private VoiceRoomShareDialog mVoiceRoomShareDialog;//分享
    private VoiceRoomAnchorNoticeDialogFragment mNoticeAnchorDialogFragment;
    private VoiceRoomNoticeDialogFragment mNoticeDialogFragment;
    private VoiceRoomMotionView voice_host_motion;
    private ImageView iv_voice_host_anim;
    private ImageView mHostNoble;
    private ImageView mHostRedAnim;
    private RelativeLayout anchor_seat_rl;
    private SimpleDraweeView civ_voice_host_avatar;
    private View civ_voice_host_leave;
    private ImageView mEditRoomTitle;
    private final String TAG = VoiceRoomVideoHeadView.class.getSimpleName();

    /**
     * Re-post period in milliseconds for the host play and publish polling loops, so each loop
     * samples the sound level once per second.
     */
    private static final int REFRESH_ANIM_INTERVAL = 1000;

    /**
     * Declared static and holding only a WeakReference, so queued delayed messages do not keep the
     * view reachable. Once the view is collected, handleMessage returns without re-posting, and
     * that ends both polling loops.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VoiceRoomVideoHeadView> mRoomVideo;

        public MyHandler(VoiceRoomVideoHeadView videoView) {
            mRoomVideo = new WeakReference<VoiceRoomVideoHeadView>(videoView);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceRoomVideoHeadView videoView = mRoomVideo.get();
            if (videoView == null)
                return;
            switch (msg.what) {
                // Self-repeating poll: it samples the host stream level, then schedules itself
                // again one interval later. The loop keeps running until its messages are removed
                // or the view is gone.
                case MESSAGE_PLAY_QUALITY_UPDATE_HOST:
                    videoView.playQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                // Same self-repeating pattern for the local capture level while this user
                // publishes as host. The tick itself turns the visuals off when the mic is off,
                // but it keeps re-posting.
                case MESSAGE_PUBLISH_QUALITY_UPDATE_HOST:
                    videoView.publishQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                // Arrives only when no louder sample has re-armed it within the cancel delay. It
                // then turns the talking visuals off.
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST:
                    videoView.updateHostMicStatus(false);
                    break;
            }
        }
    }

    /**
     * Message codes. The delay constants further down share the naming pattern but are
     * milliseconds, not message codes.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_HOST = 111;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST = 211;

    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE_HOST = 110;
    /**
     * Delay in ms before the talking visuals turn off after the last loud sample on the polled
     * paths, which compare against SOUND_LEVEL.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED = 1500;
    /**
     * Shorter cancel delay used by the paths fed with pushed levels, which compare against
     * AGORA_SOUND_LEVEL.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA = 1200;


    /**
     * One handler per view. Both polling loops and the cancel message share it, so removeMessages
     * calls on one code leave the other loops running.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Talking threshold for polled levels, meaning stream or capture sound levels. A level counts
     * only when strictly above it: 5.0 does not count, 5.1 does.
     */
    private static final float SOUND_LEVEL = 5.0f;
    private VoiceRoomZoneChoiceDialog mVoiceRoomZoneChoiceDialog;
    /**
     * Threshold for levels passed into playQualityUpdate(int, int) and publishQualityUpdate(int).
     * As with SOUND_LEVEL the comparison is strict, so 28.0 stays silent and 28.5 counts as
     * talking.
     */
    private static final float AGORA_SOUND_LEVEL = 28.0F;

    public VoiceRoomVideoHeadView(Context context) {
        super(context);
    }

    public VoiceRoomVideoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the child views and wires the listeners that everyone gets. The lock button, the title
     * edit icon, the check-in icon and the fan-club icon get their listeners later, in init() and
     * its helpers, because they depend on room state.
     */
    @Override
    protected void initView() {
        anchor_seat_rl = (RelativeLayout) findViewById(R.id.anchor_seat_rl);
        tv_room_id = (TextView) findViewById(R.id.tv_room_id);
        mEditRoomTitle = (ImageView) findViewById(R.id.image_room_name);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_online = (TextView) findViewById(R.id.tv_online);
        btn_menu = (ImageButton) findViewById(R.id.imageButton_close);
        btn_lock = (ImageButton) findViewById(R.id.imageButton_lock);
        tv_voice_notice = (TextView) findViewById(R.id.tv_voice_notice);
        mMusicLayout = (LinearLayout) findViewById(R.id.room_music_rl);
        mIvMusic = (ImageView) findViewById(R.id.iv_music);
        mMusicName = (TextView) findViewById(R.id.room_music_name);
        mBall = (RoomCrystalBallImageView) findViewById(R.id.crystal_ball);
        mSign = (SimpleDraweeView) findViewById(R.id.user_sign_in);
        mFansGroup = (SimpleDraweeView) findViewById(R.id.user_fans_group);
        mDistance = (TextView) findViewById(R.id.room_distance);
        mDistance2 = (TextView) findViewById(R.id.room_distance_next);
        mHostVolume = (ImageView) findViewById(R.id.iv_host_volume_close);
        iv_host_video_icon = (ImageView) findViewById(R.id.iv_host_video_icon);
        voice_host_motion = (VoiceRoomMotionView) findViewById(R.id.voice_host_motion);
        iv_voice_host_anim = (ImageView) findViewById(R.id.iv_voice_host_anim);
        mHostRedAnim = (ImageView) findViewById(R.id.iv_host_red_anim);
        civ_voice_host_avatar = (SimpleDraweeView) findViewById(R.id.civ_voice_host_avatar);
        civ_voice_host_leave = findViewById(R.id.civ_voice_host_leave);
        mHostNoble = (ImageView) findViewById(R.id.iv_host_noble);
        tv_host_leave = (TextView) findViewById(R.id.tv_host_leave);
        mRoomZone = (TextView) findViewById(R.id.imageview_room_zone);
        mRoomZone.setOnClickListener(this);
        mBall.setOnClickListener(this);
        tv_online.setOnClickListener(this);
        tv_voice_notice.setOnClickListener(this);
        // Owner status comes from comparing the room id, cast to int, with the logged-in user id.
        // The owner therefore gets the extra menu items, and this listener requires mRoomStateInfo
        // to be set.
        btn_menu.setOnClickListener(new NoDoubleClickListener(50) {
            @Override
            public void onNoDoubleClick(View v) {
                addMenu(mRoomStateInfo.getId(), (int) mRoomStateInfo.getId() == PreferenceManager.getInstance().getUserId());
            }
        });
        iv_host_video_icon.setOnClickListener(this);
        civ_voice_host_avatar.setOnClickListener(this);
        mRoomZone.setOnClickListener(this);
        // Pre-measures the avatar so getAnchorAvatorViewMeasure can return a size before the first
        // layout pass.
        measureView();
    }

    /**
     * Makes the view visible first, even when it then returns early because the state or the
     * context is null. Otherwise it caches the state and fills every header element in turn.
     * refreshOnlineCount runs asynchronously, so the online text changes only later.
     */
    public void init() {
        setVisibility(VISIBLE);
        RoomStateInfo stateInfo = getRoomStateInfo();
        if (stateInfo == null || context == null)
            return;
        mRoomStateInfo = stateInfo;
        // Formats the numeric room id into the room_id_label resource string.
        String roomIDStr = String.format(getResources().getString(R.string.room_id_label), stateInfo.getId());
        if (tv_room_id != null)
            tv_room_id.setText(roomIDStr);

        setTitle();
        civ_voice_host_avatar.setImageURI(OtherUtils.getFileUrl(stateInfo.getAvatar()));
        // The room id equals the owner's user id. Only the owner gets a clickable lock button and
        // title editor, and the current password is fetched so the lock dialog knows which mode to
        // open in.
        if (stateInfo.getId() == PreferenceManager.getInstance().getUserId()) {
            btn_lock.setOnClickListener(this);
            mEditRoomTitle.setOnClickListener(this);
            mEditRoomTitle.setVisibility(VISIBLE);
            getRoomPassword();
        } else {
            mEditRoomTitle.setVisibility(GONE);
        }

        // With no zone name, the anchor sees the "join zone" prompt and everyone else sees the
        // "choose zone" prompt. Otherwise the zone name itself is shown.
        if (getRoomStateInfo().getVoice_zone_info() == null || TextUtils.isEmpty(getRoomStateInfo().getVoice_zone_info().getZone_name())) {
            if (RoomController.getInstance().isAnchor()) {
                mRoomZone.setText(getContext().getResources().getString(R.string.zone_join));
            } else {
                mRoomZone.setText(getContext().getResources().getString(R.string.zone_choice));
            }
        } else {
            mRoomZone.setText(getRoomStateInfo().getVoice_zone_info().getZone_name());
        }

        updateLockState();
        // The noble level is a numeric string used as a 1-based index into ImageRes.imageNoble, so
        // "3" selects index 2. A non-numeric string throws NumberFormatException, and a level
        // beyond the array length throws an index exception.
        if (!TextUtils.isEmpty(stateInfo.getNoble_level()) && Integer.valueOf(stateInfo.getNoble_level()) > 0) {
            mHostNoble.setVisibility(VISIBLE);
            mHostNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(stateInfo.getNoble_level()) - 1]);
        } else {
            mHostNoble.setVisibility(GONE);
        }

        refreshOnlineCount();

        setNotice();

        initSignIn();

        initFansGroup();

        // Passes the ball values from the same room state, so the ball is built after
        // updateLockState has run on the same data.
        updateBall(getRoomStateInfo().getBall_percent(), getRoomStateInfo().getBall_pic());
    }

    /**
     * Reads the title from the room manager's state rather than from mRoomStateInfo. After a
     * successful rename, upDataRoomNameForNet updates mRoomStateInfo and the label directly.
     */
    public void setTitle() {
        if (tv_nickname != null) {
            String roomtitle = getRoomStateInfo().getRoom_title();
            tv_nickname.setText(roomtitle);
        }
    }

    /**
     * The anchor never sees a distance. For other users, the distance goes into mDistance when the
     * room has no notice and into mDistance2 when it has one, and the unused slot is hidden.
     * Either slot stays hidden when the distance text is empty.
     */
    private void setDistance() {
        if (RoomController.getInstance().isAnchor()) {
            mDistance.setVisibility(GONE);
            mDistance2.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(getRoomStateInfo().getRoom_notice())) {
                mDistance.setVisibility(TextUtils.isEmpty(getRoomStateInfo().getDistance_text()) ? GONE : VISIBLE);
                mDistance.setText(String.format(getContext().getResources().getString(R.string.room_distance), getRoomStateInfo().getDistance_text()));
                mDistance2.setVisibility(GONE);
            } else {
                mDistance2.setVisibility(TextUtils.isEmpty(getRoomStateInfo().getDistance_text()) ? GONE : VISIBLE);
                mDistance2.setText(String.format(getContext().getResources().getString(R.string.room_distance), getRoomStateInfo().getDistance_text()));
                mDistance.setVisibility(GONE);
            }
        }
    }

    /**
     * The room notice is trimmed without a null check, so the room state must carry a non-null
     * notice. The method calls setDistance at the end because the choice of distance slot depends
     * on whether a notice exists.
     */
    public void setNotice() {
        if (tv_voice_notice == null)
            return;

        String topic = getRoomStateInfo().getRoom_notice().trim();
        // Compares the user id as a string with the room id string, so the room owner always keeps
        // the notice line. When the notice is empty the owner sees the "设置话题" placeholder, which
        // they can tap to set a topic.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            if (topic.isEmpty()) {
                tv_voice_notice.setText("设置话题");
            } else {
                tv_voice_notice.setText(topic);
            }
        } else {
            // Non-owners with an empty topic get no notice line at all.
            if (topic.isEmpty()) {
                tv_voice_notice.setVisibility(GONE);
            } else {
                tv_voice_notice.setVisibility(VISIBLE);
                tv_voice_notice.setText(topic);
            }
        }

        setDistance();
    }

    /**
     * Shown only when room_show_check_in is exactly "1", and then as an auto-playing image from
     * the asset host. Any other value leaves the visibility as it was, and updateSign can change
     * it later. Exceptions are printed and swallowed, so a failure here does not stop init().
     */
    private void initSignIn() {
        try {
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                mSign.setVisibility(VISIBLE);
                // setOldController lets Fresco reuse the previous controller attached to the view
                // instead of building all state afresh.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost() + AssetUrl.User.Room.check_in())).setAutoPlayAnimations(true).setOldController(mSign.getController()).build();
                mSign.setController(controller);
                mSign.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only for "1". Every other value hides the fan-club entry explicitly.
     */
    private void initFansGroup() {
        if ("1".equals(getRoomStateInfo().getRoom_show_club())) {
            mFansGroup.setVisibility(VISIBLE);
            // A URI with the "res" scheme and the drawable id as its path makes Fresco load the
            // bundled drawable, so it can animate like a remote image.
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.voice_xiaoemo)).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mFansGroup.getController()).build();
            mFansGroup.setController(controller);
            mFansGroup.setOnClickListener(this);
        } else {
            mFansGroup.setVisibility(GONE);
        }
    }

    /**
     * A null percent or a null picture changes nothing. A non-numeric percent throws from
     * parseInt. The ball is visible only when the percent is above 0 and room_lock is not "1".
     * Progress and image are still set while the ball is hidden. Examples: "100" shows an animated
     * ball, "40" shows a static one, "0" hides it.
     */
    public void updateBall(String ballPercent, String ballPic) {
        if (ballPercent == null || ballPic == null)
            return;
        int percent = Integer.parseInt(ballPercent);
        mBall.setVisibility(percent > 0 ? VISIBLE : GONE);
        if ("1".equals(getRoomStateInfo().getRoom_lock())) {
            mBall.setVisibility(View.GONE);
        }
        mBall.setProgress(percent, 1);
        mBall.setImage(ballPic);
        // The show animation starts only when none is attached, so repeated updates at 100 do not
        // restart it. Any value below 100 cancels and detaches it.
        if (percent == 100) {
            if (mBallAnimation == null) {
                // Loaded lazily once and reused on later fills.
                mBallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ball_show);
            }
            if (mBall.getAnimation() == null) {
                mBall.startAnimation(mBallAnimation);
            }
        } else {
            if (mBall.getAnimation() != null) {
                mBall.getAnimation().cancel();
                mBall.clearAnimation();
                mBall.setAnimation(null);
            }
        }
    }

    public void updateSign(int visibility) {
        if (mSign != null) {
            mSign.setVisibility(visibility);
        }
    }

    /**
     * Stores the count in the room state only. tv_online is updated by refreshOnlineCount and
     * refreshUserList, not here.
     */
    public void updateAllOnline(String viewCount) {
        if (viewCount != null && getRoomStateInfo() != null) {
            getRoomStateInfo().setView_count(viewCount);
        }
    }

    public void updateRoomInfo(RoomUpdate bean) {
        // Applies only to updates for this room, comparing the ids as strings, and only when they
        // carry a non-empty zone name. Empty names are ignored, so the current zone label stays.
        if (bean != null && bean.getData() != null && String.valueOf(getRoomId()).equals(bean.getRoom_id())) {
            if (bean.getData().getVoice_zone_info() != null && !TextUtils.isEmpty(bean.getData().getVoice_zone_info().getZone_name())) {
                getRoomStateInfo().setVoice_zone_info(bean.getData().getVoice_zone_info());
                mRoomZone.setText(bean.getData().getVoice_zone_info().getZone_name());
            }
        }
    }

    /**
     * hasHost and hasVideo decide both the icons and the host stream's playback. Without video, or
     * without a host, the icon is hidden and reset to "open". The host stream is then switched off
     * if it is the one playing, or otherwise deactivated.
     */
    public void setHostIcon(boolean hasHost, boolean hasVideo) {
        final String hostStreamID = getHostStreamId();
        final int hostUID = getHostUid();
        if (hasHost) {
            // Reflects whether the local user has muted the host: the leave overlay and the
            // volume-off icon are shown together in that case.
            boolean isUserClosed = isCloseUserVolume(hostUID);
            civ_voice_host_leave.setVisibility(isUserClosed ? VISIBLE : GONE);
            mHostVolume.setVisibility(isUserClosed ? VISIBLE : GONE);

            if (hasVideo) {
                iv_host_video_icon.setVisibility(View.VISIBLE);
                RoomManager mCloudRoomManager = RoomController.getInstance().getRoomManager();
                if (mCloudRoomManager != null) {
                    final String currentStreamID = mCloudRoomManager.getCurrentPlayingVideoStreamID();
                    final boolean mPlaying = isEqualsStreamId(currentStreamID, hostStreamID);
                    // The "close video" icon shows in two cases: the host stream is playing and no
                    // local publishing video is shown, or this user owns the room and is showing
                    // and publishing their own video. In every other case the icon offers "open"
                    // and the host stream is deactivated.
                    if (mPlaying && !mCloudRoomManager.isShowPublishingVideo()) {
                        iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    } else if (!mPlaying && mCloudRoomManager.isShowPublishingVideo() && mCloudRoomManager.isPublishingVideo() && TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    } else {
                        iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                        mCloudRoomManager.activateVideoPlayStream(hostStreamID, false);
                    }
                }

            } else {
                iv_host_video_icon.setVisibility(View.GONE);
                iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                RoomManager mCloudRoomManager = RoomController.getInstance().getRoomManager();
                if (mCloudRoomManager == null) {
                    return;
                }
                if (isEqualsStreamId(mCloudRoomManager.getCurrentPlayingVideoStreamID(), hostStreamID)) {
                    mCloudRoomManager.switchVideoPlay(hostUID, hostStreamID, false);
                } else {
                    mCloudRoomManager.activateVideoPlayStream(hostStreamID, false);
                }
            }
        } else {
            mHostVolume.setVisibility(GONE);
            iv_host_video_icon.setVisibility(View.GONE);
            iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
            RoomManager mCloudRoomManager = RoomController.getInstance().getRoomManager();
            if (mCloudRoomManager == null) {
                return;
            }
            if (isEqualsStreamId(mCloudRoomManager.getCurrentPlayingVideoStreamID(), hostStreamID)) {
                mCloudRoomManager.switchVideoPlay(hostUID, hostStreamID, false);
            } else {
                mCloudRoomManager.activateVideoPlayStream(hostStreamID, false);
            }
        }
    }

    /**
     * A null room_lock changes nothing. "0" shows the open lock and every other value the closed
     * lock. Only "1" hides the ball. Any other value, "0" included, recomputes the ball's
     * visibility from the stored percent.
     */
    public void updateLockState() {
        if (btn_lock != null) {
            String room_lock = getRoomStateInfo().getRoom_lock();
            if (room_lock != null) {
                if ("0".equals(room_lock)) {
                    btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                } else {
                    btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
                }

                if ("1".equals(room_lock)) {
                    mBall.setVisibility(View.GONE);
                } else {
                    RoomStateInfo bean = getRoomStateInfo();
                    if (bean != null && bean.getBall_percent() != null) {
                        // parseInt throws if the ball percent is non-numeric; a null percent
                        // leaves the ball untouched.
                        int percent = Integer.parseInt(bean.getBall_percent());
                        mBall.setVisibility(percent > 0 ? VISIBLE : GONE);
                    }
                }
            }
        }
    }

    /**
     * Used while the host is talking: 6dp margins on each side, against 11dp in
     * showAnchorSmallView. The layout params are set back so the new margins take effect.
     */
    private void showAnchorBigView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchor_seat_rl.getLayoutParams();
        params.setMargins(OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6));
        anchor_seat_rl.setLayoutParams(params);
    }

    /**
     * Idle margins of 11dp, restored when the talking visuals switch off.
     */
    private void showAnchorSmallView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchor_seat_rl.getLayoutParams();
        params.setMargins(OtherUtils.dpToPx(11), OtherUtils.dpToPx(11), OtherUtils.dpToPx(11), OtherUtils.dpToPx(11));
        anchor_seat_rl.setLayoutParams(params);
    }

    /**
     * Shows or hides the avatar overlay and the "host left" text together.
     */
    public void setMasterOnline(boolean isOnline) {
        if (isOnline) {
            civ_voice_host_leave.setVisibility(View.GONE);
            tv_host_leave.setVisibility(View.GONE);
        } else {
            civ_voice_host_leave.setVisibility(View.VISIBLE);
            tv_host_leave.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The seat view is reached through a chain of helpers. Any missing link gives null,
            // and the tap then does nothing.
            case R.id.civ_voice_host_avatar:
                getRoomId();
                VoiceRoomSeatView seatView = getVoiceRoomSeatView();
                if (seatView != null) {
                    seatView.clickOperateHost();
                }
                break;
            // Asks the seat view to show the crystal ball rules.
            case R.id.crystal_ball:
                VoiceRoomSeatView seatView0 = getVoiceRoomSeatView();
                if (seatView0 != null) {
                    seatView0.initBullRule();
                }
                break;

            case R.id.imageButton_lock://关门和开门
                // A non-empty password opens the dialog in "room_locked" mode prefilled with that
                // password. There the user can submit a new password or remove the lock. An empty
                // password opens "room_uklock" mode with no prefill, and submitting sets a
                // password.
                if (!"".equals(mLockedPassword)) {//关门
                    VoiceRoomEditInforDialog voiceRoomEditInforDialog = new VoiceRoomEditInforDialog();
                    voiceRoomEditInforDialog.showRoomInforDialog(getContext(), mLockedPassword, "room_locked", new VoiceRoomEditInforDialog.IOnResultBackListener() {
                        @Override
                        public void onResultBack(String resultPassword) {
                            upDataRoomLockedForNet(resultPassword);
                        }
                    });
                    voiceRoomEditInforDialog.setOnResultRemoveListener(new VoiceRoomEditInforDialog.IOnResultRemoveListener() {
                        @Override
                        public void onRemoveLocked() {
                            removeRoomLockedForNet();
                        }
                    });
                } else {
                    VoiceRoomEditInforDialog voiceRoomEditInforDialog = new VoiceRoomEditInforDialog();
                    voiceRoomEditInforDialog.showRoomInforDialog(getContext(), null, "room_uklock", new VoiceRoomEditInforDialog.IOnResultBackListener() {
                        @Override
                        public void onResultBack(String resultPassword) {
                            upDataRoomLockedForNet(resultPassword);
                        }
                    });
                }
                break;
            // The rename icon gets this listener only for the owner, in init().
            case R.id.image_room_name:
                pressedRename();
                break;

            case R.id.imageview_room_zone:
                // An anchor in a room without a zone gets the join dialog. The chosen name appears
                // on the label at once, but this class does not store it in the room state.
                // Everyone else, and anchors whose room already has a zone, get the zone choice
                // fragment, which is kept so hideDialog can dismiss it.
                if (RoomController.getInstance().isAnchor() && (getRoomStateInfo().getVoice_zone_info() == null
                        || TextUtils.isEmpty(getRoomStateInfo().getVoice_zone_info().getZone_name()))) {
                    final VoiceRoomZoneJoinDialog zoneJoinDialog = new VoiceRoomZoneJoinDialog(getContext());
                    zoneJoinDialog.setOnZoneDialogClickListener(new VoiceRoomZoneJoinDialog.ZoneDialogClick() {
                        @Override
                        public void onZoneClick(String zoneName) {
                            if (!TextUtils.isEmpty(zoneName)) {
                                mRoomZone.setText(zoneName);
                            }
                        }
                    });
                    zoneJoinDialog.show();
                } else {
                    if (getContext() instanceof AppCompatActivity) {
                        mVoiceRoomZoneChoiceDialog = new VoiceRoomZoneChoiceDialog();
                        mVoiceRoomZoneChoiceDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "VoiceRoomZoneChoiceDialog");
                    }
                }
                break;

            case R.id.iv_host_video_icon:
                clickHostVideoIcon();
                break;

            case R.id.tv_online:
                // Opens the user list with "needclose" set to true, but only when hosted by a
                // BaseRoomActivity.
                if (getContext() instanceof BaseRoomActivity) {
                    VoiceUserListDialog dialog = new VoiceUserListDialog();
                    Bundle args = new Bundle();
                    args.putBoolean("needclose", true);
                    dialog.setArguments(args);
                    dialog.show(((BaseRoomActivity) getContext()).getSupportFragmentManager(), "");
                }
                break;

            case R.id.tv_voice_notice:
                // The owner gets the anchor notice dialog and everyone else gets the viewer notice
                // dialog. Each fragment is created on first use and reused afterwards, and both
                // need the helper's activity to be an AppCompatActivity.
                BaseRoomHelper mBaseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (mBaseRoomHelper != null) {
                    Activity activity = mBaseRoomHelper.getActivity();
                    if (activity != null && activity instanceof AppCompatActivity) {
                        if ((int) mRoomStateInfo.getId() == PreferenceManager.getInstance().getUserId()) {
                            if (mNoticeAnchorDialogFragment == null) {
                                mNoticeAnchorDialogFragment = new VoiceRoomAnchorNoticeDialogFragment();
                            }
                            mNoticeAnchorDialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "VoiceRoomAnchorNoticeDialogFragment");
                        } else {
                            if (mNoticeDialogFragment == null) {
                                mNoticeDialogFragment = new VoiceRoomNoticeDialogFragment();
                            }
                            mNoticeDialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "VoiceRoomNoticeDialogFragment");
                        }
                    }
                }
                break;

            case R.id.user_fans_group:
                VoiceRoomSeatView seatView2 = getVoiceRoomSeatView();
                if (seatView2 != null) {
                    // Anchors and members ask the seat view for different joining conditions of
                    // the fan club.
                    if (RoomController.getInstance().isAnchor()) {
                        seatView2.getAnchorJoinCondition();
                    } else {
                        seatView2.getJoinCondition();
                    }
                }
                break;

            case R.id.user_sign_in:
                // Asks "是否给Ta签到？" and checks in only on confirmation. The seat view's initSign
                // receives five empty strings.
                PopConfirmView.getInstance().setTitle("签到")
                        .setText("是否给Ta签到？").setYesClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoiceRoomSeatView seatView1 = getVoiceRoomSeatView();
                        if (seatView1 != null) {
                            seatView1.initSign("", "", "", "", "");
                        }
                    }
                }).show(getContext());
                break;
        }
    }

    /**
     * 弹出修改房间名称的对话框
     */
    private void pressedRename() {
        // Prefills the current title in "room_name" mode. The callback's argument, despite its
        // parameter name, carries the new title, which is sent to upDataRoomNameForNet.
        VoiceRoomEditInforDialog voiceRoomEditInforDialog = new VoiceRoomEditInforDialog();
        voiceRoomEditInforDialog.showRoomInforDialog(getContext(), mRoomStateInfo.getRoom_title(), "room_name", new VoiceRoomEditInforDialog.IOnResultBackListener() {
            @Override
            public void onResultBack(String resultPassword) {
                upDataRoomNameForNet(resultPassword);
            }
        });
    }

    /**
     * Dismisses only when the fragment is added and visible, so calling this with the dialog
     * closed or never opened is harmless.
     */
    public void hideDialog() {
        if (mVoiceRoomZoneChoiceDialog != null && mVoiceRoomZoneChoiceDialog.isAdded() && mVoiceRoomZoneChoiceDialog.isVisible()) {
            mVoiceRoomZoneChoiceDialog.dismiss();
        }
    }

    /**
     * Requests the member list for this room and writes its count into tv_online, or 0 when the
     * response is null. Errors are only logged, and the previous text stays.
     */
    private void refreshOnlineCount() {
        String url = ApiUtils.getApiRoomUserList("&id=" + mRoomStateInfo.getId());
        FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList response, Map<String, String> rspHeaders) {
                tv_online.setText(String.format(getResources().getString(R.string.room_speek_online), ((response == null) ? 0 : response.getCount())));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG,"-------------refreshOnlineCount--------onErrorResponse------");
            }
        });
        // With Volley's default backoff multiplier of 1, the timeout starts at 5000 ms and doubles
        // on each of up to 3 retries: 5, 10, 20, then 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fetches room_lock for the owner uid and sets the lock icon: "0" shows it open, any other
     * value closed. Parse errors are swallowed and network errors ignored, so the icon stays as it
     * was.
     */
    private void roomLockOrOpen() {
        String url = ApiUtils.getApiUserInfo("room_lock&uid=" + mRoomStateInfo.getId());

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("room_lock").equals("0")) {
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                    } else {
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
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
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * Stores the server's room_password in mLockedPassword, and onClick uses that value to pick
     * the lock dialog mode. A failed request or a missing key leaves the previous value.
     */
    private void getRoomPassword() {
        String url = ApiUtils.getApiUserInfo("room_password");
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String data = response.getString("room_password");
                    mLockedPassword = data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    private void upDataRoomLockedForNet(final String resultPassword) {
        // The password is URI-encoded so characters such as & or = cannot break the query string.
        String url = ApiUtils.getApiRoomSetPassword("&id=" + mRoomStateInfo.getId() + "&password=" + Uri.encode(resultPassword));
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only status "ok" updates the cached password and shows the closed lock, with
                    // an optional "msg" toast. Any other status shows "err_msg". If that key is
                    // missing, the JSONException is caught and nothing is shown. Network errors
                    // are silent.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        mLockedPassword = resultPassword;
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                        }
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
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
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * On "ok" the cached password becomes "", so the next lock tap opens the set-password mode,
     * and the icon shows the open lock.
     */
    private void removeRoomLockedForNet() {
        String url = ApiUtils.getApiRoomRemovePassword("&id=" + mRoomStateInfo.getId());
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        mLockedPassword = "";
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                        }
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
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
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    private void upDataRoomNameForNet(final String roomname) {
        // Sends the new title as key=room_title, URI-encoded. Only status "ok" updates both the
        // cached state and the label. A success shows no toast.
        String url = ApiUtils.getApiUserSet("&uid=" + mRoomStateInfo.getId() + "&key=room_title&value=" + Uri.encode(roomname));
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        mRoomStateInfo.setRoom_title(roomname);
                        tv_nickname.setText(roomname);
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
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
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * Passes the owner flag straight through to showMenu.
     */
    private void addMenu(final long roomid, boolean isowner) {
        if (isowner) {
            showMenu(roomid, true);
        } else {
            showMenu(roomid, false);
        }
    }

    /**
     * A null room id does nothing, and Integer.valueOf throws on a non-numeric id. The owner can
     * only start their own video: when it is already shown, the tap changes nothing. A viewer
     * toggles the host stream, and the icon and backgrounds are then set from the manager's state
     * after the switch.
     */
    public void clickHostVideoIcon() {
        String roomID = getRoomId();
        if (roomID == null) return;

        if (Integer.valueOf(roomID) == PreferenceManager.getInstance().getUserId()) {
            RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
            if (mRoomManager != null && !mRoomManager.isShowPublishingVideo()) {
                mRoomManager.startVideo();
                iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);

                VoiceRoomConnectMicView connectMicView = getVoiceRoomConnectMicView();
                if (connectMicView != null) {
                    // -1 is the argument passed to reset the video icons on the connect-mic seats.
                    connectMicView.changeOtherVideoIcon(-1);
                }
            }
        } else {
            RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
            if (mRoomManager != null) {
                final String streamID = getHostStreamId();
                final int hostUID = getHostUid();
                // If the host stream is already current, the third argument repeats whether local
                // publishing video is shown. Otherwise true asks to play the host stream.
                if (isEqualsStreamId(mRoomManager.getCurrentPlayingVideoStreamID(), streamID)) {
                    mRoomManager.switchVideoPlay(hostUID, streamID, mRoomManager.isShowPublishingVideo());
                } else {
                    mRoomManager.switchVideoPlay(hostUID, streamID, true);
                }
                // Re-reads the current stream after the switch, so the icon shows what the manager
                // actually plays rather than what was requested.
                final String currentStreamID = mRoomManager.getCurrentPlayingVideoStreamID();
                final boolean mPlaying = isEqualsStreamId(currentStreamID, streamID);
                if (!mPlaying) {
                    iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                } else {
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                }

                if (mPlaying) {
                    VoiceRoomConnectMicView connectMicView = getVoiceRoomConnectMicView();
                    if (connectMicView != null) {
                        connectMicView.changeOtherVideoIcon(-1);
                    }
                }

                VoiceRoomSeatView seatView = getVoiceRoomSeatView();
                // With no stream playing and no local publishing, the seat view goes back to the
                // voice background. In every other case the video view is shown over it.
                if (TextUtils.isEmpty(currentStreamID) && !mRoomManager.isPublishingVideo()) {
                    if (seatView != null) {
                        seatView.showVoiceRoomBG();
                        seatView.hideVideoView();
                    }
                } else {
                    if (seatView != null) {
                        seatView.hideVoiceRoomBG();
                        seatView.showVideoView();
                    }
                }
            }
        }
    }

    /**
     * Builds the shared PopMenuView in a fixed order. For the owner, "go live" and "rename" come
     * first. Share, minimise and leave follow for everyone. The owner then gets the fan rank
     * ("粉丝榜") and background ("修改房间背景") entries. A styled cancel entry always comes last.
     */
    private void showMenu(final long roomid, boolean isowner) {
        final PopMenuView popMenuView = PopMenuView.getInstance();
        if (isowner) {
            popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_start), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().getBaseRoomHelper().changeToLive();
                }
            });
            popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_rename), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressedRename();
                }
            });
        }
        popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_share), new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share dialog needs an AppCompatActivity context to reach a support fragment
                // manager. It receives the room id and isroom=true, and is kept for
                // hideNoticeDialog.
                if (context instanceof AppCompatActivity) {
                    mVoiceRoomShareDialog = new VoiceRoomShareDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("roomid", roomid);
                    bundle.putBoolean("isroom", true);
                    mVoiceRoomShareDialog.setArguments(bundle);
                    mVoiceRoomShareDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "VoiceRoomShareDialog");
                }
            }
        });
        popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_minimize), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimising finishes the activity through the room helper. Leaving the room goes
                // through the presenter's logout instead.
                RoomController.getInstance().getBaseRoomHelper().finishActivity();
            }
        });
        popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_out), new OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().logout();
            }
        });
        if (isowner) {
            popMenuView.addMenu(R.color.black60, "粉丝榜", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BaseActivity) {
                        // The rank dialog gets the room id as "uid", because the room id equals
                        // the owner's user id.
                        RoomRankDialog rankDialog = new RoomRankDialog();
                        Bundle bundle = new Bundle();
                        bundle.putLong("uid", roomid);
                        rankDialog.setArguments(bundle);
                        rankDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                    }
                }
            });
            popMenuView.addMenu(R.color.black60, "修改房间背景", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatBackgroundActivity.class);
                    // Opens the background picker with type "speek". Its result is not handled in
                    // this class.
                    intent.putExtra("type", "speek");
                    context.startActivity(intent);
                }
            });
        }

        popMenuView.addMenu(context.getResources().getString(R.string.cancel), R.color.black60, R.color.windowBackground, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu with the same context it was shown with.
                popMenuView.close(context);
            }
        });
        popMenuView.setBgColor(R.color.white).setLineColor(R.color.white).show(context);
    }

    private void setHostBorderColor(int color) {
        // Changes only the border colour of the existing rounding params and writes them back so
        // Fresco applies the change. If the avatar has no rounding params, the call does nothing.
        RoundingParams roundingParams = civ_voice_host_avatar.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setBorderColor(color);
            civ_voice_host_avatar.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Null avatar or animation views make this a no-op. Talking sets the in-use border colour, 6dp
     * margins and two animations. Not talking restores the white30 border and 11dp margins and
     * cancels both animations.
     */
    private void updateHostMicStatus(boolean isHostTalking) {
        if (civ_voice_host_avatar == null || iv_voice_host_anim == null) {
            return;
        }

        if (isHostTalking) {
            setHostBorderColor(getResources().getColor(R.color.room_mic_used));
            showAnchorBigView();
            iv_voice_host_anim.setVisibility(View.VISIBLE);

            // Each animation starts only if none is attached, so polling ticks that repeat
            // "talking" once a second do not restart it.
            if (civ_voice_host_avatar.getAnimation() == null) {
                Animation hostMicRotateAnim = AnimationUtils.loadAnimation(context, R.anim.anim_room_talk_rotate);
                civ_voice_host_avatar.setAnimation(hostMicRotateAnim);
                hostMicRotateAnim.start();
            }

            mHostRedAnim.setVisibility(View.VISIBLE);
            if (mHostRedAnim.getAnimation() == null) {
                Animation hostMicRotateAnim = AnimationUtils.loadAnimation(context, R.anim.anim_red_seat_show);
                mHostRedAnim.setAnimation(hostMicRotateAnim);
                hostMicRotateAnim.start();
            }

        } else {
            setHostBorderColor(getResources().getColor(R.color.white30));
            showAnchorSmallView();
            iv_voice_host_anim.setVisibility(View.GONE);

            // Cancels the animation and detaches it, so the next talking state passes the null
            // check and starts a fresh animation.
            if (civ_voice_host_avatar.getAnimation() != null) {
                civ_voice_host_avatar.getAnimation().cancel();
                civ_voice_host_avatar.setAnimation(null);
            }

            mHostRedAnim.setVisibility(View.GONE);
            if (mHostRedAnim.getAnimation() != null) {
                mHostRedAnim.getAnimation().cancel();
                mHostRedAnim.setAnimation(null);
            }
        }
    }


    /**
     * Writes the pushed count to tv_online, then parses the JSON member list for its room_music
     * value. The music row shows only when that value is non-empty. A null parse result hides the
     * icon and the row.
     */
    public void refreshUserList(int mCountNums, String mRoomUserListbean) {
        tv_online.setText(String.format(getResources().getString(R.string.room_speek_online), mCountNums));
        ChatRoomMemberList mChatRoomMemberList = JSON.parseObject(mRoomUserListbean, ChatRoomMemberList.class);
        if (mChatRoomMemberList != null) {
            if (TextUtils.isEmpty(mChatRoomMemberList.getRoom_music())) {
                mMusicLayout.setVisibility(GONE);
                mIvMusic.setVisibility(GONE);
                mMusicName.setText("");
                if (mMusicName.getEllipsize() != null) {
                    mMusicName.setEllipsize(null);
                    mMusicName.setSelected(false);
                }
            } else {
                mMusicLayout.setVisibility(VISIBLE);
                mIvMusic.setVisibility(VISIBLE);
                // The text and marquee are reset only when the song changes, so routine refreshes
                // do not restart the scrolling. setSelected(true) is what lets a MARQUEE ellipsis
                // scroll.
                if (!mChatRoomMemberList.getRoom_music().equals(mMusicName.getText())) {
                    mMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mMusicName.setSelected(true);
                    mMusicName.setText(mChatRoomMemberList.getRoom_music());
                }
            }
        } else {
            mIvMusic.setVisibility(GONE);
            mMusicLayout.setVisibility(GONE);
        }
    }


    /**
     * Sets the host stream to volume 100, then removes any pending poll before posting a new one,
     * so only one once-per-second loop ever runs.
     */
    public void playQualityUpdate(String streamID) {
        setPlayVolume(100, streamID);
        mHandler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
        mHandler.sendEmptyMessage(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
    }

    public void playQualityUpdate(int uid, int soundLevel) {
        // Levels for other uids are ignored. For the host, the audio stream is unmuted on each
        // report before the level is evaluated.
        if (uid == getHostUid()) {
            muteRemoteAudioStream(uid, false);
            playQualityUpdateAnimForHost(soundLevel);
        }
    }

    private void muteRemoteAudioStream(int uid, boolean mute) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.muteRemoteAudioStream(uid, mute);
        }
    }

    /**
     * Removes the publish loop first. With the mic off, the visuals go off and no new loop starts.
     * With the mic on, the once-per-second capture-level loop starts.
     */
    public void publishQualityUpdateForHost() {
        mHandler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            mHandler.sendEmptyMessage(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        }
    }

    /**
     * Stops the publish loop and turns the visuals off at once. A cancel message already queued
     * stays queued, and it also turns them off.
     */
    public void closeMic() {
        mHandler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        updateHostMicStatus(false);
    }

    private void playQualityUpdateAnimForHost(int soundLevel) {
        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager == null) {
            return;
        }
        // 判断主播是否退出房间
        if (mRoomManager.getHostUid() == 0) {
            updateHostMicStatus(false);
            return;
        }
        // Example: a level of 35 exceeds 28, so the visuals turn on and turn off 1200 ms later
        // unless another loud report re-arms the cancel. A level of 20 turns them off immediately.
        if (soundLevel > AGORA_SOUND_LEVEL) {
            updateHostMicStatus(true);
            mHandler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
            mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
        } else {
            updateHostMicStatus(false);
        }
    }

    public void publishQualityUpdate(int soundLevel) {
        // Pushed levels replace polling: the publish poll loop is removed and not restarted here.
        mHandler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            publishQualityUpdateAnimForHost(soundLevel);
        }
    }

    private void publishQualityUpdateAnimForHost() {
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            // The room manager is read here without a null check, so this tick requires an active
            // manager. A capture level of 6 exceeds 5.0 and keeps the visuals on for at least 1500
            // ms.
            if (RoomController.getInstance().getRoomManager().getCaptureSoundLevel() > SOUND_LEVEL) {
                updateHostMicStatus(true);
                mHandler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
                mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            } else {
                updateHostMicStatus(false);
            }
        }
    }

    private void playQualityUpdateAnimForHost() {
        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager == null) {
            return;
        }
        // A null or empty host stream means there is nothing to sample, so the visuals turn off.
        final String hostStream = mRoomManager.getHostStreamId();
        if (hostStream == null || hostStream.isEmpty()) {
            updateHostMicStatus(false);
            return;
        }
        float soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(hostStream);

        Log.e(TAG,"playQualityUpdateAnimForHost:  soundLevel: "+soundLevel);
        // Example: 7.2 exceeds 5.0, so the visuals go on and the cancel message is re-armed for
        // 1500 ms. A quiet tick at 3.0 turns them off at once, without waiting for the cancel.
        if (soundLevel > SOUND_LEVEL) {
            updateHostMicStatus(true);
            mHandler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
            mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
        } else {
            updateHostMicStatus(false);
        }
    }

    private void publishQualityUpdateAnimForHost(int soundLevel) {
        // Checks the mic state again for each reported level, so a mic turned off between reports
        // still turns the visuals off.
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            if (soundLevel > AGORA_SOUND_LEVEL) {
                updateHostMicStatus(true);
                mHandler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
                mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateHostMicStatus(false);
            }
        }
    }


    /**
     * Each dialog is dismissed only when it exists, is added and is visible, so dialogs never
     * opened or already closed are skipped.
     */
    public void hideNoticeDialog() {
        if (mNoticeDialogFragment != null && mNoticeDialogFragment.isAdded() && mNoticeDialogFragment.isVisible()) {
            mNoticeDialogFragment.dismiss();
        }
        if (mNoticeAnchorDialogFragment != null && mNoticeAnchorDialogFragment.isAdded() && mNoticeAnchorDialogFragment.isVisible()) {
            mNoticeAnchorDialogFragment.dismiss();
        }
        if (mVoiceRoomShareDialog != null && mVoiceRoomShareDialog.isAdded() && mVoiceRoomShareDialog.isVisible()) {
            mVoiceRoomShareDialog.dismiss();
        }
    }

    public void setHostVideoIcon(int iconResource) {
        iv_host_video_icon.setImageResource(iconResource);
    }

    /**
     * The private getters below read RoomController's room manager without a null check, so their
     * callers require an active manager.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Reads the mic list from the base room helper rather than from the room manager.
     */
    public TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    private String getHostStreamId() {
        return RoomController.getInstance().getRoomManager().getHostStreamId();
    }

    private int getHostUid() {
        return RoomController.getInstance().getRoomManager().getHostUid();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_video_view;
    }

    /**
     * Walks the path from room helper to presenter to widgets helper and returns null at the first
     * missing link. Callers check for null before use.
     */
    private VoiceRoomConnectMicView getVoiceRoomConnectMicView() {
        BaseRoomHelper mBaseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (mBaseRoomHelper != null) {
            VoiceRoomPresenter mPresenter = mBaseRoomHelper.getVoiceRoomPresenter();
            if (mPresenter != null) {
                VoiceWidgetsHelper mVoiceWidgetsHelper = mPresenter.getWidgetsHelper();
                if (mVoiceWidgetsHelper != null) {
                    VoiceRoomConnectMicView connectMicView = mVoiceWidgetsHelper.getVoiceRoomConnectMicView();
                    if (connectMicView != null) {
                        return connectMicView;
                    }
                }
            }
        }
        return null;
    }

    private VoiceRoomSeatView getVoiceRoomSeatView() {
        BaseRoomHelper mBaseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (mBaseRoomHelper != null) {
            VoiceRoomPresenter mPresenter = mBaseRoomHelper.getVoiceRoomPresenter();
            if (mPresenter != null) {
                VoiceWidgetsHelper mVoiceWidgetsHelper = mPresenter.getWidgetsHelper();
                if (mVoiceWidgetsHelper != null) {
                    VoiceRoomSeatView seatView = mVoiceWidgetsHelper.getVoiceRoomSeatView();
                    if (seatView != null) {
                        return seatView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the avatar's top-left corner in screen coordinates as {x, y}.
     */
    public int[] getlocation() {
        int location[] = new int[2];
        civ_voice_host_avatar.getLocationOnScreen(location);
        return location;
    }

    /**
     * Re-measures when no width is known yet. If measuring still gives 0, it falls back to 85dp
     * converted to pixels.
     */
    public int getAnchorAvatorViewMeasure() {
        if (civ_voice_host_avatar.getMeasuredWidth() != 0) {
            return civ_voice_host_avatar.getMeasuredWidth();
        } else {
            measureView();
            return civ_voice_host_avatar.getMeasuredWidth() != 0 ? civ_voice_host_avatar.getMeasuredWidth() : OtherUtils.dpToPx(85);
        }
    }

    /**
     * Returns false when there is no room helper, so the host's mute icons stay hidden.
     */
    public boolean isCloseUserVolume(long uid) {
        BaseRoomHelper mBaseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (mBaseRoomHelper != null) {
            return mBaseRoomHelper.isCloseUserVolume(uid);
        }
        return false;
    }

    public void setMotion(String type, String roomId, String data) {
        if (voice_host_motion != null) {
            voice_host_motion.setMotion(type, roomId, data);
        }
    }

    private void measureView() {
        // A measure spec of 0 is UNSPECIFIED mode with size 0, so the avatar measures to its own
        // desired size whatever the parent allows.
        civ_voice_host_avatar.measure(0, 0);
    }

    private void setPlayVolume(int volume, String streamID) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.setPlayVolume(volume, streamID);
        }
    }

    /**
     * A null or empty id never matches, so two absent ids do not count as the same stream. ("",
     * "") gives false, and ("a", "a") gives true.
     */
    private boolean isEqualsStreamId(String currentStreamId, String streamId) {
        return !TextUtils.isEmpty(currentStreamId) && !TextUtils.isEmpty(streamId) && currentStreamId.equals(streamId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the music-title marquee when the view leaves the window, the same reset
        // refreshUserList applies when no song is playing.
        if (mMusicName != null && mMusicName.getEllipsize() != null) {
            mMusicName.setEllipsize(null);
            mMusicName.setSelected(false);
        }
    }
}
