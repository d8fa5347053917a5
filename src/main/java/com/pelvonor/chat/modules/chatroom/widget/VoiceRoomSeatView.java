/*
 * Draws a voice room's host avatar and eight numbered seat tiles, keeps them in step with seat
 * state shared through RoomController's BaseRoomHelper, and animates whoever is talking. init()
 * reads the room's RoomStateInfo and asks for the mic list. Each list that comes back enters
 * through updateMicList, which calls setTalkList: it rebuilds the seat-to-user maps, redraws each
 * changed seat and its video icon, and starts per-seat animation polling through a Handler. Volume
 * callbacks and polled stream levels enlarge a seat or the host avatar, and a delayed cancel
 * message shrinks it again. While mTypeVideo is true, most updates go to VoiceRoomConnectMicView
 * and VoiceRoomVideoHeadView instead. Taps and long presses open dialogs and menus or send Volley
 * requests for sign-in, fan clubs, and closing, opening, muting or unmuting seats.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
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
import com.pelvonor.chat.model.AnchorStatusData;
import com.pelvonor.chat.model.ClubData;
import com.pelvonor.chat.model.JoinStatusData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.fragment.AnchorFansListDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.EditFansGroupNameDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.JoinTrueLoveDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomAnchorNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomSignInDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.ShuiJingQiuDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceUserListDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the host video icon and View.OnLongClickListener for
 * the eight seats. Ordinary seat taps go through the debounced noDoubleClickListener instead.
 */
public class VoiceRoomSeatView extends CustomBaseViewRelative implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "VoiceRoomSeatView";
    /**
     * Container for the mic-queue button. openQueue shows it and closeQueue hides it, following
     * the room state's queue flag on every mic-list update.
     */
    private RelativeLayout rl_voice_up_mic_queue;

    private View civ_voice_host_leave;
    private ImageView iv_host_video_icon;
    private TextView tv_host_leave;
    private ImageView mHostVolume;
    private ImageView civ_voice_host_avatar_bg;
    private TextView tv_voice_up_mic_queue;
    private TextView tv_voice_notice;
    private ImageView iv_voice_host_anim;
    private SimpleDraweeView civ_voice_host_avatar;
    private SimpleDraweeView mSign;
    private SimpleDraweeView mFansGroup;
    private ImageView mHostNoble;
    private ImageView mHostRedAnim;

    /**
     * Crystal-ball progress widget. updateBall sets it from a percent string, and room lock state
     * can hide it whatever the percent is.
     */
    private RoomCrystalBallImageView mBall;

    /**
     * Loaded the first time the ball reaches 100 and reused after that, so repeated full updates
     * do not reload the animation resource.
     */
    private Animation mBallAnimation;

    /**
     * The eight seat views. getSeatView maps seat numbers 1 to 8 onto them, and every per-seat
     * getter finds its child views inside the view it returns.
     */
    private View seat1, seat2, seat3, seat4, seat5, seat6, seat7, seat8;

    /**
     * Set from RoomStateInfo.getId() in init() and zero before that. It is compared with the local
     * user id to decide owner-only menus, and it is sent as the room id in seat requests.
     */
    private long room_id;
    private String room_notice;
    private String room_background;

    // 是否正在使用视频连麦
    private boolean mTypeVideo = false;

    /**
     * Both notice dialogs are created on first tap and reused afterwards; hideDialog dismisses
     * them only when they are attached and visible.
     */
    private VoiceRoomNoticeDialogFragment mNoticeDialogFragment;
    private VoiceRoomAnchorNoticeDialogFragment mNoticeAnchorDialogFragment;
    /**
     * A single debounced listener built in initClickListener and shared by the seats, the ball,
     * the notice, the host avatar, the queue button, and the sign-in and fan-group badges.
     */
    private NoDoubleClickListener noDoubleClickListener;
    /**
     * Seat number to the user sitting there, rebuilt from each new list in setTalkList. The map
     * object comes from BaseRoomHelper, so other views share it, and the helper must exist when
     * this view is constructed.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = getNewTalkMap();
    /**
     * Snapshot of new_talk_map from the previous list. setUpdateSeatInfo compares against it to
     * decide which fields of a seat changed.
     */
    private Map<Integer, TalkUserList.TalkUser> old_talk_map = getOldTalkMap();
    /**
     * Seat number to SeatData: whether the seat is closed or muted, its uid, stream id and video
     * flag. Taps, polling and video handling all read it. It is shared with BaseRoomHelper, and an
     * entry is missing until the first seat list arrives.
     */
    private Map<Integer, TalkUserList.SeatData> seat_map = getSeatMap();

    /**
     * One-shot change flags. setTalkList or setUpdateSeatInfo raises them, and updateSeat applies
     * the matching UI change and clears each flag, so they only live for the duration of a single
     * seat update.
     */
    private boolean isUpdateUid = false;
    private boolean isUpdateNickname = false;
    private boolean isUpdateAvatar = false;
    private boolean isUpdateVipData = false;
    private boolean isUpdateWardData = false;
    private boolean isUpdateNoble = false;

    public VoiceRoomSeatView(Context context) {
        super(context);
    }

    public VoiceRoomSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Motion overlay on the host avatar. setMotion uses it when the motion's creator is the room
     * owner and the video header is not in use.
     */
    private VoiceRoomMotionView voice_host_motion;


    /**
     * Binds every child view, then sizes and wires the seats. initClickListener must run before
     * any setOnClickListener call that passes noDoubleClickListener; otherwise those views would
     * be given a null listener.
     */
    @Override
    protected void initView() {
        civ_voice_host_avatar_bg = (ImageView) findViewById(R.id.civ_voice_host_avatar_bg);
        iv_host_video_icon = (ImageView) findViewById(R.id.iv_host_video_icon);
        voice_host_motion = (VoiceRoomMotionView) findViewById(R.id.voice_host_motion);
        iv_voice_host_anim = (ImageView) findViewById(R.id.iv_voice_host_anim);
        mHostRedAnim = (ImageView) findViewById(R.id.iv_host_red_anim);
        civ_voice_host_avatar = (SimpleDraweeView) findViewById(R.id.civ_voice_host_avatar);

        mNickName = (TextView) findViewById(R.id.tv_voice_host_name);

        civ_voice_host_leave = findViewById(R.id.civ_voice_host_leave);
        tv_host_leave = (TextView) findViewById(R.id.tv_host_leave);

        rl_voice_up_mic_queue = (RelativeLayout) findViewById(R.id.rl_voice_up_mic_queue);
        tv_voice_up_mic_queue = (TextView) findViewById(R.id.tv_voice_up_mic_queue);
        mSign = (SimpleDraweeView) findViewById(R.id.user_sign_in);
        mFansGroup = (SimpleDraweeView) findViewById(R.id.user_fans_group);

        mHostNoble = (ImageView) findViewById(R.id.iv_host_noble);

        mBall = (RoomCrystalBallImageView) findViewById(R.id.crystal_ball);

        mHostVolume = (ImageView) findViewById(R.id.iv_host_volume_close);
        tv_voice_notice = (TextView) findViewById(R.id.tv_voice_notice);

        seat1 = findViewById(R.id.seat1);
        seat2 = findViewById(R.id.seat2);
        seat3 = findViewById(R.id.seat3);
        seat4 = findViewById(R.id.seat4);
        seat5 = findViewById(R.id.seat5);
        seat6 = findViewById(R.id.seat6);
        seat7 = findViewById(R.id.seat7);
        seat8 = findViewById(R.id.seat8);

        // Makes each seat's mic area a square one fifth of the screen width and caps the name at
        // the same width. For example, a 1080 px screen gives 216 × 216 px tiles with names at
        // most 216 px wide.
        setIvMicLayout(OtherUtils.getScreenWidth(context) / 5);

        // Builds noDoubleClickListener; the listener assignments that follow depend on it being
        // non-null.
        initClickListener();

        seat1.setOnClickListener(noDoubleClickListener);
        seat2.setOnClickListener(noDoubleClickListener);
        seat3.setOnClickListener(noDoubleClickListener);
        seat4.setOnClickListener(noDoubleClickListener);
        seat5.setOnClickListener(noDoubleClickListener);
        seat6.setOnClickListener(noDoubleClickListener);
        seat7.setOnClickListener(noDoubleClickListener);
        seat8.setOnClickListener(noDoubleClickListener);
        mBall.setOnClickListener(noDoubleClickListener);

        seat1.setOnLongClickListener(this);
        seat2.setOnLongClickListener(this);
        seat3.setOnLongClickListener(this);
        seat4.setOnLongClickListener(this);
        seat5.setOnLongClickListener(this);
        seat6.setOnLongClickListener(this);
        seat7.setOnLongClickListener(this);
        seat8.setOnLongClickListener(this);

        tv_voice_notice.setOnClickListener(noDoubleClickListener);
        // Video icons use a plain listener, not the debounced one. finalSeat captures a copy of
        // the loop value so each icon reports its own seat, 1 to 8.
        for (int i = 1; i <= 8; i++) {
            int finalSeat = i;
            getSeatImgVideoIcon(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVideoIcon(finalSeat);
                }
            });
        }
        // The host video icon is handled by this class's onClick, which only knows about this one
        // id.
        iv_host_video_icon.setOnClickListener(this);

        civ_voice_host_avatar.setOnClickListener(noDoubleClickListener);
        rl_voice_up_mic_queue.setOnClickListener(noDoubleClickListener);

        // The owner's user id equals the room id, so for the owner the host avatar is marked
        // online right away; for other users updateMicList sets the online state from each list.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId()))
            setMasterOnline(true);
        // Measures ahead of layout so getSeatViewMeasure and getAnchorAvatorViewMeasure can return
        // a width before the first layout pass.
        measureView();
    }


    /**
     * Shows the animated sign-in badge only when room_show_check_in is "1"; otherwise its
     * visibility stays as it was. Any exception, for example from a null state info, is printed
     * and the badge is left unchanged.
     */
    private void initSignIn() {
        try {
            // The asset URL is the asset host plus the sign-in path; setOldController lets Fresco
            // reuse the previous controller when the badge is initialised again.
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                mSign.setVisibility(View.VISIBLE);
                AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(ApiUtils.getAssetHost() + AssetUrl.User.Room.check_in()))
                        .setAutoPlayAnimations(true)
                        .setOldController(mSign.getController())
                        .build();

                mSign.setController(mDraweeController);

                mSign.setOnClickListener(noDoubleClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the percent and image in the shared RoomStateInfo and redraws the ball. A null
     * percent or image returns without any change, and a non-numeric percent throws
     * NumberFormatException from parseInt.
     */
    public void updateBall(String percent, String image) {
        if (percent == null || image == null) return;
        RoomStateInfo stateInfo = getRoomStateInfo();
        if (stateInfo != null) {
            stateInfo.setBall_percent(percent);
            stateInfo.setBall_pic(image);
        }

        // Visible above zero and hidden at zero, then forced hidden when the room is locked. For
        // example, "40" in an unlocked room shows the ball at 40, "0" hides it, and any value in a
        // locked room hides it.
        int p = Integer.parseInt(percent);
        mBall.setVisibility(p > 0 ? View.VISIBLE : View.GONE);
        if ("1".equals(getRoomStateInfo().getRoom_lock())) {
            mBall.setVisibility(View.GONE);
        }
        mBall.setProgress(p, 1);
        mBall.setImage(image);
        // The show animation runs only at exactly 100 and is started only when none is attached,
        // so repeated 100 updates do not restart it. Any other value cancels and detaches the
        // animation.
        if (p == 100) {
            if (mBallAnimation == null) {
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

    /**
     * Lock state "1" hides the ball. Unlocking recomputes visibility from the stored percent
     * instead of showing the ball unconditionally.
     */
    public void updateRoomLock() {
        if ("1".equals(getRoomStateInfo().getRoom_lock())) {
            mBall.setVisibility(View.GONE);
        } else {
            RoomStateInfo stateInfo = getRoomStateInfo();
            if (stateInfo != null && stateInfo.getBall_percent() != null) {
                // Visibility is recomputed from the stored percent, which must be an integer
                // string. It is visible above 0 and hidden at 0; a null percent leaves the ball.
                int p = Integer.parseInt(stateInfo.getBall_percent());
                mBall.setVisibility(p > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The fan-group badge appears only when room_show_club is "1". The anchor always keeps it so
     * the club can be managed, while other users see it only when the club state is "1"; this path
     * reads getClub_data() without a null check.
     */
    private void initFansGroup() {
        if ("1".equals(getRoomStateInfo().getRoom_show_club())) {
            mFansGroup.setVisibility(View.VISIBLE);
            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(ApiUtils.getAssetHost() + AssetUrl.User.Room.club()))
                    .setAutoPlayAnimations(true)
                    .setOldController(mFansGroup.getController())
                    .build();

            mFansGroup.setController(mDraweeController);

            mFansGroup.setOnClickListener(noDoubleClickListener);

            // Non-anchors lose the badge unless the club is active. For example, club state "0"
            // hides it for viewers, while the anchor keeps it to set the club up.
            if (!RoomController.getInstance().isAnchor() && !getRoomStateInfo().getClub_data().getState().equals("1")) {
                mFansGroup.setVisibility(View.GONE);
            }
        } else {
            mFansGroup.setVisibility(View.GONE);
        }
    }

    /**
     * measure(0, 0) passes a MeasureSpec of 0, which is UNSPECIFIED mode, so the views report
     * their natural size without needing a parent layout.
     */
    private void measureView() {
        seat1.measure(0, 0);
        civ_voice_host_avatar.measure(0, 0);
    }

    /**
     * Every debounced tap is routed by view id. The NoDoubleClickListener is constructed with 300
     * and calls onNoDoubleClick only for taps it does not filter out.
     */
    private void initClickListener() {
        /**
         初始化点击事件监听器
         */
        noDoubleClickListener = new NoDoubleClickListener(300) {
            @Override
            public void onNoDoubleClick(View v) {

                switch (v.getId()) {
                    // Each seat case follows the same three-way rule. With no seat_map entry yet
                    // the tap is ignored. A closed seat goes to onCloseSeat, an occupied seat (uid
                    // not 0) opens the user popup, and an open empty seat goes to
                    // onEmptySeatClicked.
                    case R.id.seat1:
                        if (seat_map.get(1) == null) break;
                        if (seat_map.get(1).getClose() == 1) {
                            onCloseSeat(1);
                        } else if (seat_map.get(1).getUid() != 0) {
                            onSeatClicked(1);
                        } else {
                            onEmptySeatClicked(1);
                        }
                        break;
                    // Same dispatch as seat 1, for seat 2; seats 3 to 8 below repeat it with their
                    // own numbers.
                    case R.id.seat2:
                        if (seat_map.get(2) == null) break;
                        if (seat_map.get(2).getClose() == 1) {
                            onCloseSeat(2);
                        } else if (seat_map.get(2).getUid() != 0) {
                            onSeatClicked(2);
                        } else {
                            onEmptySeatClicked(2);
                        }
                        break;
                    case R.id.seat3:
                        if (seat_map.get(3) == null) break;
                        if (seat_map.get(3).getClose() == 1) {
                            onCloseSeat(3);
                        } else if (seat_map.get(3).getUid() != 0) {
                            onSeatClicked(3);
                        } else {
                            onEmptySeatClicked(3);
                        }
                        break;
                    case R.id.seat4:
                        if (seat_map.get(4) == null) break;
                        if (seat_map.get(4).getClose() == 1) {
                            onCloseSeat(4);
                        } else if (seat_map.get(4).getUid() != 0) {
                            onSeatClicked(4);
                        } else {
                            onEmptySeatClicked(4);
                        }
                        break;
                    case R.id.seat5:
                        if (seat_map.get(5) == null) break;
                        if (seat_map.get(5).getClose() == 1) {
                            onCloseSeat(5);
                        } else if (seat_map.get(5).getUid() != 0) {
                            onSeatClicked(5);
                        } else {
                            onEmptySeatClicked(5);
                        }
                        break;
                    case R.id.seat6:
                        if (seat_map.get(6) == null) break;
                        if (seat_map.get(6).getClose() == 1) {
                            onCloseSeat(6);
                        } else if (seat_map.get(6).getUid() != 0) {
                            onSeatClicked(6);
                        } else {
                            onEmptySeatClicked(6);
                        }
                        break;
                    case R.id.seat7:
                        if (seat_map.get(7) == null) break;
                        if (seat_map.get(7).getClose() == 1) {
                            onCloseSeat(7);
                        } else if (seat_map.get(7).getUid() != 0) {
                            onSeatClicked(7);
                        } else {
                            onEmptySeatClicked(7);
                        }
                        break;
                    case R.id.seat8:
                        if (seat_map.get(8) == null) break;
                            if (seat_map.get(8).getClose() == 1) {
                                onCloseSeat(8);
                            } else if (seat_map.get(8).getUid() != 0) {
                                onSeatClicked(8);
                            } else {
                                onEmptySeatClicked(8);
                            }
                        break;
                    // The host avatar opens the user popup for the room owner, using seat -1.
                    case R.id.civ_voice_host_avatar:
                        clickOperateHost();
                        break;
                    // The crystal ball fetches its rules text and shows it in a dialog.
                    case R.id.crystal_ball:
                        initBullRule();
                        break;
                    // Anchors ignore the queue button. Viewers need a helper, an activity and
                    // audio permission, and the request is sent only when the room state is not
                    // already ROOM_TALK.
                    case R.id.rl_voice_up_mic_queue:

                        // 判断是否是主播
                        if (RoomController.getInstance().isAnchor()) {
                            break;
                        }

                        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null) {
                            Activity activity = helper.getActivity();
                            if (activity != null) {
                                // The activity is cast to BaseActivity for the permission check,
                                // so the helper's activity must be a BaseActivity.
                                if (RoomController.checkAudioPermissions((BaseActivity) activity)) {
                                    // A user already talking gets no second mic request; the break
                                    // that follows skips the request in that case as well.
                                    if (RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK) {
                                        helper.doRequestMic(room_id, PreferenceManager.getInstance().getUserId());
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    // Anchors and viewers each get their own cached notice dialog, shown with a
                    // fixed tag. Nothing happens unless the helper's activity is an
                    // AppCompatActivity.
                    case R.id.tv_voice_notice:
                        BaseRoomHelper helper1 = RoomController.getInstance().getBaseRoomHelper();
                        if (helper1 != null) {
                            Activity activity = helper1.getActivity();
                            if (activity != null && activity instanceof AppCompatActivity) {
                                if (RoomController.getInstance().isAnchor()) {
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
                    // The confirmation's yes button calls initSign with empty captcha arguments,
                    // which takes the plain branch that sends only the room id and sm_id.
                    case R.id.user_sign_in:
                        PopConfirmView.getInstance().setTitle("签到").setText("是否给Ta签到？").setYesClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initSign("","","","","");
                            }
                        }).show(getContext());
                        break;
                    case R.id.user_fans_group:

                        // The anchor's path checks whether the club has been set up, and a
                        // viewer's path checks whether they have joined; both decide which dialog
                        // to open.
                        if (RoomController.getInstance().isAnchor()) { //主播
                            getAnchorJoinCondition();
                        } else {
                            //判断是否加入
                            getJoinCondition();
                        }
                        break;
                }
            }
        };
    }

    /**
     判断主播加入条件
     */
    public void getAnchorJoinCondition() {
        // Asks for the current user's club_data. When name or state is empty, or state is not "1",
        // the name-editing dialog opens preloaded with the current values; otherwise
        // RoomRankDialog opens on index 2 for the host.
        String url = ApiUtils.getApiUserInfo("club_data");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returning true means the error has already been shown to the
                    // user, so the success handling is skipped.
                    if (MySingleton.showErrorCode(context, response)) {

                    } else {
                        // The club_data object inside the parsed response must be present; if it
                        // is missing the resulting exception is caught below and no dialog
                        // appears.
                        AnchorStatusData status_data = JSON.parseObject(response.toString(), AnchorStatusData.class);

                        //状态为1  弹窗
                        if (TextUtils.isEmpty(status_data.getClub_data().getName()) || TextUtils.isEmpty(status_data.getClub_data().getState()) || !status_data.getClub_data().getState().equals("1")) {

                            EditFansGroupNameDialogFragment dialog = new EditFansGroupNameDialogFragment(context);
                            dialog.setFansGroupStatus(status_data.getClub_data().getState());
                            dialog.setFansGroupName(status_data.getClub_data().getName());
                            // Casts context to AppCompatActivity to get the fragment manager, and
                            // uses the context class name as the tag.
                            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
                        } else {
                            if (getContext() instanceof BaseActivity) {
                                RoomRankDialog dialog = new RoomRankDialog();
                                Bundle bundle = new Bundle();
                                bundle.putLong("uid", RoomController.getInstance().getRoomManager().getHostUid());
                                // club=true is added only when the room state also shows the club
                                // and its club_data state is "1", so a stale room state leaves the
                                // rank dialog without the club flag.
                                if ("1".equals(getRoomStateInfo().getRoom_show_club())) {
                                    if (getRoomStateInfo().getClub_data() != null) {
                                        if ("1".equals(getRoomStateInfo().getClub_data().getState())) {
                                            bundle.putBoolean("club", true);
                                        }
                                    }
                                }

                                bundle.putInt("index", 2);
                                dialog.setArguments(bundle);
                                dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                            }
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

        // Volley retry: 5000 ms initial timeout, up to 3 retries, default backoff multiplier.
        // Network errors are ignored on purpose by the empty error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     判断是否加入条件
     */
    public void getJoinCondition() {
        // Requests two fields joined by "|", plus the host uid as a query parameter, so the answer
        // is about joining this host's club.
        String url = ApiUtils.getApiUserInfo(new StringBuilder().append("join_club_data")
                .append("|join_club_button_text")
                .append("&uid=" + RoomController.getInstance().getRoomManager().getHostUid()).toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                    } else {
                        // A non-empty join-button text, or the anchor, goes to
                        // getRoomFansGroupData to pick a join or manage dialog. An empty text
                        // opens the rank dialog on index 2 with club=true.
                        JoinStatusData status_data = JSON.parseObject(response.toString(), JoinStatusData.class);

                        //状态为空  弹窗
                        if (!TextUtils.isEmpty(status_data.getJoin_club_button_text()) || RoomController.getInstance().isAnchor()) {
                            getRoomFansGroupData();
                        } else {
                            RoomRankDialog dialog = new RoomRankDialog();
                            Bundle bundle = new Bundle();
                            bundle.putLong("uid", RoomController.getInstance().getRoomManager().getHostUid());
                            bundle.putBoolean("club", true);
                            bundle.putInt("index", 2);
                            dialog.setArguments(bundle);
                            dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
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

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Fetches the ball_rules text and shows it in ShuiJingQiuDialog. A response without that key
     * throws JSONException, which is caught and printed, so no dialog appears.
     */
    public void initBullRule() {
        String url = ApiUtils.getApiUserInfo("ball_rules");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                    } else {
                        ShuiJingQiuDialog dialog = new ShuiJingQiuDialog(context, response.getString("ball_rules"));
                        dialog.show();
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

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     显示正式管理粉丝弹窗
     */
    private void getRoomFansGroupData() {
        // A club counts as not set up when its name or state is empty or its state is not "1". The
        // anchor can then edit the name if the context is an AppCompatActivity, and everyone else
        // gets the join dialog.
        if (TextUtils.isEmpty(getRoomStateInfo().getClub_data().getName()) || TextUtils.isEmpty(getRoomStateInfo().getClub_data().getState()) || !getRoomStateInfo().getClub_data().getState().equals("1")) {
            if (RoomController.getInstance().isAnchor() && context instanceof AppCompatActivity) {
                EditFansGroupNameDialogFragment dialog = new EditFansGroupNameDialogFragment(context);
                dialog.setFansGroupStatus(getRoomStateInfo().getClub_data().getState());
                dialog.setFansGroupName(getRoomStateInfo().getClub_data().getName());
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
            } else {
                JoinTrueLoveDialogFragment mJoinTrueLoveDialogFragment = new JoinTrueLoveDialogFragment(context);
                Bundle bundle = new Bundle();
                // The join dialog's uid is the room id parsed as a long, so the room id must be
                // numeric.
                bundle.putLong("uid", Long.parseLong(getRoomId()));
                mJoinTrueLoveDialogFragment.setArguments(bundle);
                mJoinTrueLoveDialogFragment.setIsAnchor(false);
                mJoinTrueLoveDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
            }

        } else if (context instanceof AppCompatActivity && RoomController.getInstance().isAnchor()) {
            new AnchorFansListDialogFragment(context).show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
        } else {
            JoinTrueLoveDialogFragment mJoinTrueLoveDialogFragment = new JoinTrueLoveDialogFragment(context);
            Bundle bundle = new Bundle();
            bundle.putLong("uid", Long.parseLong(getRoomId()));
            mJoinTrueLoveDialogFragment.setArguments(bundle);
            mJoinTrueLoveDialogFragment.setIsAnchor(false);
            mJoinTrueLoveDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
        }
    }

    /**
     * Sends the room check-in. After a captcha has been solved, c_id, route, key, ticket and rand
     * are added; sm_id is always sent.
     */
    public void initSign(String c_id,String c_ticket,String c_rand,String route,String key) {
        String params = "&id=" + getRoomId();
        String sm_id = MyApplication.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()));

        // An empty c_id selects the first-attempt form without captcha fields; this is what the
        // sign-in badge's confirmation sends.
        if (!TextUtils.isEmpty(c_id)) {
            params += "&c_id=" + c_id + "&c_route=" + route + "&c_key=" + key+"&c_ticket="+c_ticket+"&c_rand="+c_rand+"&sm_id="+sm_id;
        }else{
            params += "&sm_id="+sm_id;
        }
        String url = ApiUtils.getApiRoomCheckIn(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The error branch needs all three: a status key, a status other than "ok",
                    // and an err_code. A response missing any of these is treated as success and
                    // parsed as SignSuccessBean.
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        String errCode = response.getString("err_code");
                        // "need_captcha" shows a captcha using the id, route and key from
                        // err_msg_detail. On success, initSign runs again with appid as c_id and
                        // the same route and key, so the retry goes through the captcha branch.
                        if ("need_captcha".equalsIgnoreCase(errCode)) {
                            JSONObject errMsgDetail = response.getJSONObject("err_msg_detail");
                            final String c_id = errMsgDetail.getString("id");
                            final String c_route = errMsgDetail.getString("route");
                            final String c_key = errMsgDetail.getString("key");
                            MySingleton.getInstance().showTCaptchaDialog(getContext(), c_id, c_route, c_key, new CaptchaListener() {
                                @Override
                                public void onSuccess(String appid, String ticket, String randstr) {
                                    initSign(appid,ticket,randstr,c_route,c_key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(getContext(), response);
                        }
                    } else {
                        // On success the result dialog is shown, room_show_check_in is set to "0"
                        // so initSignIn will not bring the badge back, and the badge is hidden
                        // here and in the video header.
                        SignSuccessBean data = JSON.parseObject(response.toString(), SignSuccessBean.class);

                        RoomSignInDialog dialog = new RoomSignInDialog(getContext(), data);
                        dialog.show();

                        getRoomStateInfo().setRoom_show_check_in(String.valueOf("0"));

                        mSign.setVisibility(View.GONE);

                        //更新voiceRoomVideoHeadView签到
                        VoiceRoomVideoHeadView headView = getVoiceRoomVideoHeadView();
                        if (headView != null) {
                            headView.updateSign(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "initSign : onErrorResponse: ");
                error.printStackTrace();
            }
        });

        // Zero retries, so a timed-out check-in is not sent again automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Applies the square size to each of the eight seats; the caller passes one fifth of the
     * screen width.
     */
    private void setIvMicLayout(int width) {
        for (int i = 1; i <= 8; i++) {
            View view = getSeatView(i).findViewById(R.id.iv_mic_layout);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = width;
            view.setLayoutParams(params);
            getSeatNameText(i).setMaxWidth(width);
        }
    }

    /**
     * Does nothing without RoomStateInfo. Otherwise it copies the room fields, sets the queue
     * button, draws the host avatar, name and noble badge, asks for the mic list, and refreshes
     * sign-in, fan group, ball and notice.
     */
    public void init() {
        RoomStateInfo room_state_info = getRoomStateInfo();
        if (room_state_info == null) return;
        room_id = room_state_info.getId();
        room_notice = room_state_info.getRoom_notice();
        room_background = room_state_info.getRoom_background();
        if (room_state_info.getQueue() == 1) {
            openQueue();
        } else {
            closeQueue();
        }
        civ_voice_host_avatar.setImageURI(OtherUtils.getFileUrl(room_state_info.getAvatar()));
        mNickName.setText(room_state_info.getNickname());

        // Noble level n > 0 selects imageNoble[n - 1]; for example "3" uses index 2. An empty
        // level or "0" hides the badge, and a level larger than the array throws.
        if (!TextUtils.isEmpty(room_state_info.getNoble_level()) && Integer.valueOf(room_state_info.getNoble_level()) > 0) {
            mHostNoble.setVisibility(View.VISIBLE);
            mHostNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(room_state_info.getNoble_level()) - 1]);
        } else {
            mHostNoble.setVisibility(View.GONE);
        }

        // Only starts the fetch; seats are drawn later when the list reaches updateMicList.
        getMicList(room_state_info.getId());

        initSignIn();
        initFansGroup();

        updateBall(getRoomStateInfo().getBall_percent(), getRoomStateInfo().getBall_pic());

        setNotice();
    }

    /**
     * The room notice must be non-null because it is trimmed. The owner always sees the label,
     * with a fixed prompt when the notice is blank; other users see it only when it is non-blank.
     */
    public void setNotice() {
        if (tv_voice_notice == null) return;
        String notice = getRoomStateInfo().getRoom_notice().trim();
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            if (notice.isEmpty()) {
                tv_voice_notice.setText("设置话题");
            } else {
                tv_voice_notice.setText(notice);
            }
        } else {
            if (notice.isEmpty()) {
                tv_voice_notice.setVisibility(View.GONE);
            } else {
                tv_voice_notice.setText(notice);
                tv_voice_notice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets the UI of seats 1 to size before clearing, so a full map of 8 resets every seat tile.
     * Motion overlays are left as they are.
     */
    public void clearSeatMap() {
        if (seat_map == null) return;
        for (int i = 1; i <= seat_map.size(); i++) {
            removeSeat(i);
        }
        seat_map.clear();
    }

    /**
     * The anchor always sees the default label. A viewer's label follows RoomStateType:
     * ROOM_WANT_TALK, ROOM_TALK, or anything else. With no RoomManager the label is left
     * unchanged.
     */
    public void openQueue() {
        setRlVoiceUpMicQueueVisibility(View.VISIBLE);
        if (RoomController.getInstance().isAnchor()) {
            setTvVoiceUpMicQueueText("排麦");
        } else {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                // The two-step check means a user already on the mic sees the on-mic label instead
                // of a queue button that would request again.
                if (roomManager.getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
                    setTvVoiceUpMicQueueText("正在排麦");
                } else if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                    setTvVoiceUpMicQueueText("正在麦上");
                } else {
                    setTvVoiceUpMicQueueText("排麦");
                }
            }
        }
    }

    /**
     * Resets the label before hiding, so the button shows the default text when the queue is
     * opened again.
     */
    public void closeQueue() {
        setTvVoiceUpMicQueueText("排麦");
        setRlVoiceUpMicQueueVisibility(View.GONE);
    }

    public void setTvVoiceUpMicQueueText(String s) {
        if (tv_voice_up_mic_queue != null) {
            tv_voice_up_mic_queue.setText(s);
        }
    }

    /**
     * A big seat uses a 6 dp margin and a small one 7 dp, so a talking avatar grows by 1 dp on
     * each side. The anchor uses 8 dp and 13 dp below, so it grows by 5 dp.
     */
    private void showSeatBigView(int seat) {
        RelativeLayout layout = getSeatLayout(seat);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int p = OtherUtils.dpToPx(6);
        params.setMargins(p, p, p, p);
        layout.setLayoutParams(params);
    }

    private void showSeatSmallView(int seat) {
        RelativeLayout layout = getSeatLayout(seat);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int p = OtherUtils.dpToPx(7);
        params.setMargins(p, p, p, p);
        layout.setLayoutParams(params);
    }

    private void showAnchorBigView() {
        RelativeLayout layout = getZhuboSeatLayout();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int p = OtherUtils.dpToPx(8);
        params.setMargins(p, p, p, p);
        layout.setLayoutParams(params);
    }

    private void showAnchorSmallView() {
        RelativeLayout layout = getZhuboSeatLayout();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int p = OtherUtils.dpToPx(13);
        params.setMargins(p, p, p, p);
        layout.setLayoutParams(params);
    }

    public void setRlVoiceUpMicQueueVisibility(int visibility) {
        if (rl_voice_up_mic_queue != null) {
            rl_voice_up_mic_queue.setVisibility(visibility);
        }
    }

    /**
     * These getters look up children inside getSeatView(seat), so a seat number outside 1 to 8
     * returns seat 1's children.
     */
    public SimpleDraweeView getSeatAvatar(int seat) {
        return (SimpleDraweeView) getSeatView(seat).findViewById(R.id.civ_mic);
    }

    public ImageView getDefaultBackground(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_default);
    }

    public ImageView getSeatStateAnimImg(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_mic_anim);
    }

    public ImageView getSeatRedAnimImg(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_red_anim);
    }

    public TextView getSeatNameText(int seat) {
        return (TextView) getSeatView(seat).findViewById(R.id.tv_name);
    }

    public ImageView getSeatImgVideoIcon(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_video_icon);
    }

    public ImageView getSeatImgMicCLose(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_mic_close);
    }

    public ImageView getSeatVolumeCLose(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_volume_close);
    }

    public View getSeatImgMicCLoseBg(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_mic_close_bg);
    }

    public VoiceRoomMotionView getSeatVoiceMotion(int seat) {
        return (VoiceRoomMotionView) getSeatView(seat).findViewById(R.id.voice_motion);
    }

    public ImageView getSeatImgNoble(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_noble);
    }

    public ImageView getSeatShouHu(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_mic_shouhu);
    }

    public RelativeLayout getSeatLayout(int seat) {
        return (RelativeLayout) getSeatView(seat).findViewById(R.id.seat_rl);
    }

    public RelativeLayout getZhuboSeatLayout() {
        return (RelativeLayout) findViewById(R.id.zhubo_seat_rl);
    }

    /**
     * Maps seat numbers 1 to 8 onto the eight views; any other value, including -1 or 0, falls
     * back to seat1.
     */
    private View getSeatView(int seat) {
        View seatView = null;
        switch (seat) {
            case 1:
                seatView = seat1;
                break;
            case 2:
                seatView = seat2;
                break;
            case 3:
                seatView = seat3;
                break;
            case 4:
                seatView = seat4;
                break;
            case 5:
                seatView = seat5;
                break;
            case 6:
                seatView = seat6;
                break;
            case 7:
                seatView = seat7;
                break;
            case 8:
                seatView = seat8;
                break;
            // Changes club state and name in place on the shared club data and then refreshes the
            // badge. status must be non-null.
            default:
                seatView = seat1;
                break;
        }
        return seatView;
    }

    /**
     * Entry point for each mic-list update. It refreshes the connect-mic view state, the queue
     * button, the host icon and the seats in that order, and repeats the seat and host work in the
     * video views while in video mode.
     */
    public void updateMicList(List<TalkUserList.TalkUser> talk_list, List<TalkUserList.SeatData> seat_list, boolean hostMute, boolean hostClose) {
        // Runs before any seat work so the connect-mic view's state is current when its own seat
        // list is set below.
        setConnectMicViewState();

        if (getRoomStateInfo().getQueue() == 1) {
            openQueue();
        } else {
            closeQueue();
        }

        // The host icon is drawn before the seats; setTalkList may draw it again after changing
        // the published video preview.
        setHostIcon(hostMute,hostClose);

        setTalkList(talk_list, seat_list,hostMute,hostClose);
        //更新VoiceRoomConnectMicView的麦序图
        if (mTypeVideo) {
            VoiceRoomConnectMicView connectMicView = getVoiceRoomConnectMicView();
            if (connectMicView != null) {
                connectMicView.setTalkList(talk_list, seat_list ,hostMute, hostClose);
            }

            VoiceRoomVideoHeadView headView = getVoiceRoomVideoHeadView();
            if (headView != null) {
                headView.setHostIcon(hostMute,hostClose);
            }
        }

        //主播不在线状态
        if (!TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            // For non-owners, hostMute is passed as the online status, so true hides the leave
            // overlay; in video mode the header view takes the update instead.
            VoiceRoomVideoHeadView headView = getVoiceRoomVideoHeadView();
            if (mTypeVideo && headView != null) {
                headView.setMasterOnline(hostMute);
            } else {
                setMasterOnline(hostMute);
            }
        }
    }

    /**
     设置主播麦序图
     */
    private void setHostIcon(boolean hostMute, boolean hostClose) {

        // The host's icons depend on hostMute and hostClose together. With hostMute true, the
        // leave overlay and volume icon follow whether the user has silenced the host. With
        // hostClose also true, the video icon shows and its image depends on what is currently
        // playing.
        String stream_id = getHostStreamId();
        int uid = getHostUid();

        // The volume icon and the leave overlay both show only when the local user has turned the
        // host's volume off.
        if (hostMute) {
            boolean isCloseUserVolume = isCloseUserVolume(uid);

            civ_voice_host_leave.setVisibility(isCloseUserVolume ? View.VISIBLE : View.GONE);
            mHostVolume.setVisibility(isCloseUserVolume ? View.VISIBLE : View.GONE);

            // Close icon with the video view shown when the host's stream is the one playing and
            // the local preview is not shown, or when the owner's own preview is shown and
            // publishing. Otherwise the open icon is shown and the host stream is deactivated.
            if (hostClose) {
                iv_host_video_icon.setVisibility(View.VISIBLE);

                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    boolean isPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id);
                    // isEqualsStreamId treats empty ids as unequal, so a host with no stream id
                    // never counts as playing.
                    if (isPlaying && !roomManager.isShowPublishingVideo()) {
                        iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                        showVideoView();
                    } else if (!isPlaying && roomManager.isShowPublishingVideo()
                            && roomManager.isPublishingVideo()  // 判断本地视频是否在播放
                            && TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                        showVideoView();
                    } else {
                        iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                        roomManager.activateVideoPlayStream(stream_id, false);
                    }
                }
            } else {
                // Without the video flag the icon is hidden and reset. A host stream that is
                // playing is switched off, and otherwise it is deactivated.
                iv_host_video_icon.setVisibility(View.GONE);
                iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);

                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    boolean isPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id);
                    if (isPlaying) {
                        roomManager.switchVideoPlay(uid, stream_id, false);
                    } else {
                        roomManager.activateVideoPlayStream(stream_id, false);
                    }
                }
            }
        } else {
            // With hostMute false, the volume and video icons are hidden and the host stream is
            // stopped or deactivated in the same way.
            mHostVolume.setVisibility(View.GONE);

            iv_host_video_icon.setVisibility(View.GONE);
            iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                boolean isPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id);
                if (isPlaying) {
                    roomManager.switchVideoPlay(uid, stream_id, false);
                } else {
                    roomManager.activateVideoPlayStream(stream_id, false);
                }
            }
        }
    }


    /**
     设置主播在线状态

     @param status 是否在线
     */
    private void setMasterOnline(boolean status) {
        // true hides the leave overlay and its text; false shows both.
        if (status) {
            civ_voice_host_leave.setVisibility(View.GONE);
            tv_host_leave.setVisibility(View.GONE);
        } else {
            civ_voice_host_leave.setVisibility(View.VISIBLE);
            tv_host_leave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one full seat list. It returns at once if either list is null. Otherwise it maps
     * users onto seats, redraws each seat, stores normalized seat data in seat_map, manages the
     * local mic and video state, and ends by restarting the talk animation polls.
     */
    public void setTalkList(List<TalkUserList.TalkUser> talk_list, List<TalkUserList.SeatData> seat_list, boolean hostMute, boolean hostClose) {
        if (talk_list == null || seat_list == null) {
            return;
        }

        try {
            // Builds a debug dump of every seat, joined with the nickname of the matching user.
            // Failures while building it are caught so logging never blocks the update.
            String s = "";
            for (int i = 0; i < seat_list.size(); i++) {
                s += " seat:" + seat_list.get(i).getSeat();
                s += " uid:" + seat_list.get(i).getUid();
                s += " close:" + seat_list.get(i).getClose();
                s += " mute:" + seat_list.get(i).getMute();
                s += " video:" + seat_list.get(i).getVideo();
                s += " streamId:" + seat_list.get(i).getStream_id();
                for (TalkUserList.TalkUser talkUser : talk_list) {
                    if (seat_list.get(i).getUid() == talkUser.getId()) {
                        s += " id:" + talkUser.getId() + " nickname:" + talkUser.getNickname();
                        break;
                    }
                }
                s += "\n";
            }
            Log.e(TAG, "setTalkList: \n" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A user is mapped to the first seat whose uid matches their id; users with no matching
        // seat are left out.
        new_talk_map.clear();
        for (int i = 0; i < talk_list.size(); i++) {
            for (int j = 0; j < seat_list.size(); j++) {
                if (talk_list.get(i).getId() == seat_list.get(j).getUid()) {
                    new_talk_map.put(seat_list.get(j).getSeat(), talk_list.get(i));
                    break;
                }
            }
        }

        // find tracks whether the local user holds a seat. isMyVideoOpen becomes true when any
        // seat's stream is the video now playing.
        boolean find = false;
        boolean isMyVideoOpen = false;
        for (int i = 0; i < seat_list.size(); i++) {
            TalkUserList.SeatData seatData = seat_list.get(i);
            int seat = seatData.getSeat();
            int uid = (int) seatData.getUid();

            //设置视频标识
            if (setVideoIcon(seatData)) {
                // setVideoIcon also stops or deactivates each seat's stream that has no video.
                isMyVideoOpen = true;
            }

            // 禁麦
            boolean mute = seatData.getMute() == 1;
            // 封禁
            if (seatData.getClose() == 1) {
                // A closed seat is reset, shows the closed avatar in front of a hidden default
                // background, and keeps its motion overlay visible but reset.
                removeSeat(seat);
                getSeatAvatar(seat).setImageResource(R.drawable.icon_yyl_fengjin);
                getSeatAvatar(seat).setVisibility(View.VISIBLE);
                getDefaultBackground(seat).setVisibility(View.INVISIBLE);
                resetSeatMotion(seat, false);
            } else {
                // With all 8 seats already stored, the update is incremental: uid 0 resets the
                // seat and hides its motion, and an occupied seat is compared field by field.
                // Before that, an occupied seat with user data is redrawn in full.
                if (seat_map.size() == 8) {
                    if (uid == 0) {
                        removeSeat(seat);
                        resetSeatMotion(seat, true);
                    } else {
                        setUpdateSeatInfo(seatData, seat);
                    }
                } else {
                    // Setting isUpdateUid forces updateSeat to redraw every field, because no
                    // earlier state exists to compare with.
                    if (uid != 0 && new_talk_map.get(seat) != null) {
                        isUpdateUid = true;
                        updateSeat(seat, new_talk_map.get(seat));
                    }
                }

                // Remote audio follows the seat's mute flag for everyone except the local user.
                if (uid != 0 && uid != PreferenceManager.getInstance().getUserId()) {
                    muteRemoteAudioStream(uid, mute);
                }

                // An empty muted seat shows the muted placeholder avatar instead of the add icon.
                if (mute && uid == 0) {
                    getSeatAvatar(seat).setImageResource(R.drawable.yuyin_wutouxiangjinmai);
                    getSeatAvatar(seat).setVisibility(View.VISIBLE);
                    getDefaultBackground(seat).setVisibility(View.INVISIBLE);
                }
                // The mic-closed icon is for a muted occupied seat, and the volume-closed icon
                // only for an unmuted user whose volume the local user has turned off. Either one
                // shows the shared background.
                boolean isCloseUser = isCloseUserVolume(uid);
                boolean micMuted = mute && uid != 0;
                boolean showCloseBg = micMuted || isCloseUser;
                getSeatImgMicCLose(seat).setVisibility(micMuted ? View.VISIBLE : View.GONE);
                getSeatVolumeCLose(seat).setVisibility(!micMuted && isCloseUser ? View.VISIBLE : View.GONE);
                getSeatImgMicCLoseBg(seat).setVisibility(showCloseBg ? View.VISIBLE : View.GONE);
            }

            // A seat with no user data, or with an empty nickname, empty avatar or id 0, is stored
            // with uid 0 and an empty stream, so taps and polls treat it as empty. The drawing
            // above already used the original uid.
            if (new_talk_map.get(seat) == null) {
                seatData.setUid(0);
                seatData.setStream_id("");
            } else {
                if (new_talk_map.get(seat).getNickname().isEmpty() || new_talk_map.get(seat).getAvatar().isEmpty() || new_talk_map.get(Integer.valueOf(seat)).getId() == 0) {
                    seatData.setUid(0);
                    seatData.setStream_id("");
                }
            }
            // seat_map is updated only after drawing, so setUpdateSeatInfo above could still read
            // the previous seat data.
            seat_map.put(seat, seatData);

            // Compares the original uid, so the local user's mic enable and check state follows
            // their seat's mute flag.
            if (uid == PreferenceManager.getInstance().getUserId()) {
                setMuteMic(seat);
                find = true;
            }
        }
        // Saves this list as the baseline for the next round of comparisons.
        old_talk_map.clear();
        old_talk_map.putAll(new_talk_map);

        // A viewer without a seat has their mic turned off; the anchor's mic is not touched here.
        if (!RoomController.getInstance().isAnchor()) {
            if (!find) {
                toggleMic(false);
            }
        }

        // A playing host stream also counts as open video, so the video view stays up.
        if (isHostVideoPlaying()) {
            isMyVideoOpen = true;
        }

        // With no seat or host video playing, any leftover playing stream is stopped and cleared.
        // If the local user is publishing, the small preview is shown and the seat and host icons
        // are recomputed to match.
        if (!isMyVideoOpen) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String streamId = roomManager.getCurrentPlayingVideoStreamID();
                if (!TextUtils.isEmpty(streamId)) {
                    roomManager.stopPlay(streamId);
                    roomManager.setCurrentPlayingVideoStreamID(null);
                    if (roomManager.isPublishingVideo()) {
                        roomManager.showSmallViewPublish();
                        roomManager.setShowPublishingVideo(true);

                        for (TalkUserList.SeatData seat : seat_list) {
                            setVideoIcon(seat);
                        }
                        setHostIcon(hostMute,hostClose);
                    }
                }
            }
        }

        // The room background and the video view are mutually exclusive: the background returns
        // only when nothing plays and local video is not playing either.
        if (!isMyVideoOpen && !isMyVideoPlaying()) {
            //显示房间背景
            showVoiceRoomBG();

            hideVideoView();
        } else {
            hideVoiceRoomBG();

            showVideoView();
        }

        // Runs last so the polls read the seat_map that was just normalized.
        refreshVoiceAnim(seat_list);
    }

    /**
     * Switches to video layout: initialises the header only when it is not visible and then sets
     * mTypeVideo, marks the connect-mic list active, and hides the top view and this view. The
     * helper and presenter must be present.
     */
    public void showVideoView() {
        VoiceWidgetsHelper widgetsHelper = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper();
        if (widgetsHelper != null) {
            VoiceRoomVideoHeadView headView = widgetsHelper.getVoiceRoomVideoHeadView();
            // Checking visibility first keeps repeated calls from initialising the header more
            // than once.
            if (headView != null && headView.getVisibility() != VISIBLE) {
                headView.init();
                mTypeVideo = true;
            }

            VoiceRoomConnectMicView connectMicView = widgetsHelper.getVoiceRoomConnectMicView();
            connectMicView.setMicListStatus(true);

            widgetsHelper.getVoiceRoomTopView().setVisibility(GONE);

            this.setVisibility(GONE);
        }
    }

    /**
     * Reverses showVideoView: hides the header and clears mTypeVideo, marks the connect-mic list
     * inactive, and shows the top view and this view again.
     */
    public void hideVideoView() {
        VoiceWidgetsHelper widgetsHelper = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper();
        if (widgetsHelper != null) {
            VoiceRoomVideoHeadView headView = widgetsHelper.getVoiceRoomVideoHeadView();
            if (headView != null && headView.getVisibility() != GONE) {
                headView.setVisibility(GONE);
                mTypeVideo = false;
            }

            //更新麦列表
            VoiceRoomConnectMicView connectMicView = widgetsHelper.getVoiceRoomConnectMicView();
            if (connectMicView != null) {
                connectMicView.setMicListStatus(false);
            }

            widgetsHelper.getVoiceRoomTopView().setVisibility(VISIBLE);

            this.setVisibility(VISIBLE);
        }
    }

    /**
     站位上麦中，判断是否有更新

     @param talkUser   麦位数据
     @param seat       麦位
     */
    private void setUpdateSeatInfo(TalkUserList.SeatData talkUser, int seat) {
        // Decides which of the seat's fields need redrawing and then always calls updateSeat. It
        // returns without drawing when either the new seat data or the stored one is null.
        TalkUserList.SeatData oldTalkUser = seat_map.get(seat);

        if (talkUser == null || oldTalkUser == null) return;

        // A new occupant raises isUpdateUid: empty to occupied, or one user replaced by another.
        // For example, stored uid 0 and new uid 500 is a new occupant, and so is 500 replaced by
        // 600.
        if ((oldTalkUser.getUid() == 0 && talkUser.getUid() != 0) || (oldTalkUser.getUid() != 0 && talkUser.getUid() != 0 && oldTalkUser.getUid() != talkUser.getUid())) {
            isUpdateUid = true;
        } else {
            TalkUserList.TalkUser new_talkUser = new_talk_map.get(seat);
            TalkUserList.TalkUser old_talkUser = old_talk_map.get(seat);

            // With no previous user data for the seat, every field flag is raised so the seat is
            // drawn in full.
            if (old_talkUser == null) {
                isUpdateNickname = true;
                isUpdateAvatar = true;
                isUpdateVipData = true;
                isUpdateWardData = true;
                isUpdateNoble = true;
            } else {
                // Each field counts as changed only when both the old and new values are non-empty
                // and differ, so a field that arrives empty never triggers a redraw. For example,
                // nickname "A" to "B" sets isUpdateNickname, while "A" to "" does not.
                if (new_talkUser != null) {
                    //用户昵称
                    if (!new_talkUser.getNickname().isEmpty() && !old_talkUser.getNickname().isEmpty()) {
                        if (!old_talkUser.getNickname().equals(new_talkUser.getNickname())) {
                            isUpdateNickname = true;
                        }
                    }
                    //用户头像
                    if (!new_talkUser.getAvatar().isEmpty() && !old_talkUser.getAvatar().isEmpty()) {
                        if (!old_talkUser.getAvatar().equals(new_talkUser.getAvatar())) {
                            isUpdateAvatar = true;
                        }
                    }
                    //用户贵族等级
                    if (!new_talkUser.getNoble_level().isEmpty() && !old_talkUser.getNoble_level().isEmpty()) {
                        if (!old_talkUser.getNoble_level().equals(new_talkUser.getNoble_level())) {
                            isUpdateNoble = true;
                        }
                    }
                    //用户Vip等级
                    Vip_data new_vip_data = new_talkUser.getVip_data();
                    Vip_data old_vip_data = old_talkUser.getVip_data();
                    // Vip and ward levels are compared only when both objects exist, using the
                    // same both-non-empty rule.
                    if (new_vip_data != null && old_vip_data != null) {

                        if (!new_vip_data.getLevel().isEmpty() && !old_vip_data.getLevel().isEmpty()) {
                            if (!old_vip_data.getLevel().equals(new_vip_data.getLevel())) {
                                isUpdateVipData = true;
                            }
                        }
                    }
                    //用户守护等级
                    Ward_data new_ward_data = new_talkUser.getWard_data();
                    Ward_data old_ward_data = old_talkUser.getWard_data();
                    if (new_ward_data != null && old_ward_data != null) {
                        if (!new_ward_data.getLevel().isEmpty() && !old_ward_data.getLevel().isEmpty()) {
                            if (!old_ward_data.getLevel().equals(new_ward_data.getLevel())) {
                                isUpdateWardData = true;
                            }
                        }
                    }
                }

            }
        }

        // Runs even when no flag is set; updateSeat then changes nothing except clearing
        // isUpdateUid.
        updateSeat(seat, new_talk_map.get(seat));
    }

    /**
     * Redraws only the fields whose flag is set; isUpdateUid stands for all of them. Each flag is
     * cleared once its field is drawn, and a null user clears every flag after any reset.
     */
    private void updateSeat(int seat, TalkUserList.TalkUser talkUser) {
        // A new occupant first loses the previous talker's enlarged size, sound wave and
        // animations.
        if (isUpdateUid) {
            //站位背景变小
            showSeatSmallView(seat);
            //音律波波隐藏
            getSeatStateAnimImg(seat).setVisibility(View.GONE);
            if (getSeatAvatar(seat).getAnimation() != null) {
                getSeatAvatar(seat).getAnimation().cancel();
                getSeatAvatar(seat).setAnimation(null);
            }
            //心动提示隐藏
            getSeatRedAnimImg(seat).setVisibility(View.GONE);
            if (getSeatRedAnimImg(seat).getAnimation() != null) {
                getSeatRedAnimImg(seat).getAnimation().cancel();
                getSeatRedAnimImg(seat).setAnimation(null);
            }
        }

        // With no user data the seat keeps its reset look and all flags are cleared for the next
        // seat.
        if (talkUser == null) {
            isUpdateUid = isUpdateNickname = isUpdateAvatar = isUpdateVipData = isUpdateWardData = isUpdateNoble = false;
            return;
        }
        //用户昵称
        if (isUpdateUid || isUpdateNickname) {
            getSeatNameText(seat).setText(talkUser.getNickname());
            isUpdateNickname = false;
        }
        //用户头像
        if (isUpdateUid || isUpdateAvatar) {
            getSeatAvatar(seat).setImageURI(OtherUtils.getFileUrl(talkUser.getAvatar()));
            getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));
            getSeatAvatar(seat).setVisibility(View.VISIBLE);
            getDefaultBackground(seat).setVisibility(View.INVISIBLE);
            isUpdateAvatar = false;
        }
        //用户贵族等级
        if (isUpdateUid || isUpdateNoble) {
            // Same indexing as the host badge: level n > 0 uses imageNoble[n - 1].
            if (!TextUtils.isEmpty(talkUser.getNoble_level()) && Integer.valueOf(talkUser.getNoble_level()) > 0) {
                getSeatImgNoble(seat).setVisibility(View.VISIBLE);
                getSeatImgNoble(seat).setImageResource(ImageRes.imageNoble[Integer.valueOf(talkUser.getNoble_level()) - 1]);
            } else {
                getSeatImgNoble(seat).setVisibility(View.GONE);
            }
            isUpdateNoble = false;
        }
        //用户守护等级
        if (isUpdateUid || isUpdateWardData) {
            setSeatShouhu(seat, talkUser.getWard_data().getLevel());
            isUpdateWardData = false;
        }
        //用户Vip等级
        if (isUpdateUid || isUpdateVipData) {
            // Vip level "0", compared ignoring case, removes the icon next to the name. Other
            // levels draw an 11 dp icon to its left. A null vip_data leaves the previous icon in
            // place.
            if (talkUser.getVip_data() != null) {
                if (!"0".equalsIgnoreCase(talkUser.getVip_data().getLevel())) {
                    Drawable drawable = getContext().getResources().getDrawable(ImageRes.getVipLevel(talkUser.getVip_data().getLevel()));
                    drawable.setBounds(0, 0, OtherUtils.dpToPx(11), OtherUtils.dpToPx(11));
                    getSeatNameText(seat).setCompoundDrawables(drawable, null, null, null);
                } else {
                    getSeatNameText(seat).setCompoundDrawables(null, null, null, null);
                }
            }
            isUpdateVipData = false;
        }

        // Cleared last because the noble, ward and vip branches above all test it.
        isUpdateUid = false;
    }


    /**
     * Puts a seat back to its empty look: status icons hidden, badges cleared, name blank, add
     * icon hidden behind the default background, animations cancelled, small size. seat_map and
     * the motion overlay are not touched.
     */
    private void removeSeat(int seat) {
        getSeatImgMicCLose(seat).setVisibility(View.GONE);
        getSeatVolumeCLose(seat).setVisibility(View.GONE);
        getSeatImgMicCLoseBg(seat).setVisibility(View.GONE);
        getSeatShouHu(seat).setImageDrawable(null);
        getSeatShouHu(seat).setVisibility(View.GONE);
        getSeatImgNoble(seat).setImageDrawable(null);
        getSeatImgNoble(seat).setVisibility(View.GONE);
        getSeatNameText(seat).setText("");
        getSeatNameText(seat).setCompoundDrawables(null, null, null, null);
        getSeatAvatar(seat).setImageResource(R.drawable.icon_yyl_add);
        getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));
        getSeatAvatar(seat).setVisibility(View.INVISIBLE);
        getDefaultBackground(seat).setVisibility(View.VISIBLE);
        getSeatStateAnimImg(seat).setVisibility(View.GONE);
        // Restores the small margin in case the seat was enlarged while someone was talking.
        showSeatSmallView(seat);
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
     更新麦位

     @param seat 麦位
     @param on   是否开麦
     */
    private void updateSeatMicStatus(int seat, boolean on) {
        // on enlarges the seat, hides the ward badge, shows the sound wave and starts the avatar
        // and red animations. off reverses all of this and drops the pending cancel message for
        // the seat.
        if (on) {
            showSeatBigView(seat);
            getSeatShouHu(seat).setVisibility(View.GONE);
            getSeatStateAnimImg(seat).setVisibility(View.VISIBLE);
            // Animations and the white border are added only when none is attached, so loud
            // samples arriving every poll keep the animation already running instead of restarting
            // it.
            if (getSeatAvatar(seat).getAnimation() == null) {
                getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.white));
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
            // The cancel message for a seat is 200 + seat, for example 204 for seat 4; once the
            // seat is already off, that pending cancel has nothing left to do.
            handler.removeMessages(seat + 200);
            getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));
            showSeatSmallView(seat);
            getSeatShouHu(seat).setVisibility(View.VISIBLE);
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
    }

    /**
     更新主播开麦状态

     @param on 是否开麦
     */
    private void updateHostMicStatus(boolean on) {
        // Host version of the seat talk state. It returns when the avatar or wave view is not
        // bound, and off removes the pending host cancel (211).
        if (civ_voice_host_avatar == null || iv_voice_host_anim == null) return;
        if (on) {
            civ_voice_host_avatar.getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.room_mic_used));
            iv_voice_host_anim.setVisibility(View.VISIBLE);
            showAnchorBigView();
            civ_voice_host_avatar_bg.setVisibility(View.GONE);
            if (civ_voice_host_avatar.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_room_talk_rotate);
                civ_voice_host_avatar.setAnimation(animation);
                animation.start();
            }
            mHostRedAnim.setVisibility(View.VISIBLE);
            if (mHostRedAnim.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_red_seat_show);
                mHostRedAnim.setAnimation(animation);
                animation.start();
            }
        } else {
            showAnchorSmallView();
            // Removes the pending host cancel, because the host is being turned off directly.
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
            civ_voice_host_avatar.getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.white30));
            iv_voice_host_anim.setVisibility(View.GONE);
            civ_voice_host_avatar_bg.setVisibility(View.VISIBLE);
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
     * Always shows the same ward icon, whatever value is passed in.
     */
    public void setSeatShouhu(int seat, String shouhu) {
        getSeatShouHu(seat).setVisibility(View.VISIBLE);
        getSeatShouHu(seat).setImageResource(R.drawable.icon_yyl_seat);
    }


    /**
     * Only the host video icon is routed here; it starts the owner's video or plays the host's
     * video.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_host_video_icon://开视频/观视频

                clickHostVideoIcon();
                break;
        }

    }

    /**
     * Long press on a seat with no seat_map entry is ignored. An occupied seat opens the user
     * popup, and an empty seat goes to the admin path.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.seat1:
                if (seat_map.get(1) == null) break;
                if (seat_map.get(1).getUid() != 0)
                    onSeatLongClicked(1);
                else
                    onEmptySeatLongClicked(1);
                break;
            case R.id.seat2:
                if (seat_map.get(2) == null) break;
                if (seat_map.get(2).getUid() != 0)
                    onSeatLongClicked(2);
                else
                    onEmptySeatLongClicked(2);
                break;
            case R.id.seat3:
                if (seat_map.get(3) == null) break;
                if (seat_map.get(3).getUid() != 0)
                    onSeatLongClicked(3);
                else
                    onEmptySeatLongClicked(3);
                break;
            case R.id.seat4:
                if (seat_map.get(4) == null) break;
                if (seat_map.get(4).getUid() != 0)
                    onSeatLongClicked(4);
                else
                    onEmptySeatLongClicked(4);
                break;
            case R.id.seat5:
                if (seat_map.get(5) == null) break;
                if (seat_map.get(5).getUid() != 0)
                    onSeatLongClicked(5);
                else
                    onEmptySeatLongClicked(5);
                break;
            case R.id.seat6:
                if (seat_map.get(6) == null) break;
                if (seat_map.get(6).getUid() != 0)
                    onSeatLongClicked(6);
                else
                    onEmptySeatLongClicked(6);
                break;
            case R.id.seat7:
                if (seat_map.get(7) == null) break;
                if (seat_map.get(7).getUid() != 0)
                    onSeatLongClicked(7);
                else
                    onEmptySeatLongClicked(7);
                break;
            case R.id.seat8:
                if (seat_map.get(8) == null) break;
                    if (seat_map.get(8).getUid() != 0)
                        onSeatLongClicked(8);
                    else
                        onEmptySeatLongClicked(8);
                break;
        }
        // Returning true consumes the long press, so releasing the finger does not also fire the
        // tap.
        return true;
    }

    /**
     * Tapping a closed seat leads to the same owner menu or admin check as long-pressing an empty
     * one.
     */
    public void onCloseSeat(int seat) {
        onEmptySeatLongClicked(seat);
    }

    /**
     * Expects a seat_map entry for the seat; onLongClick checks this before calling.
     */
    public void onSeatLongClicked(int seat) {
        doSeatUser(seat_map.get(seat).getUid(), seat);
    }

    /**
     * The owner gets the seat menu at once. Other users trigger a permission query for this room,
     * and the menu opens only when is_admin is above 0; non-admins get nothing.
     */
    public void onEmptySeatLongClicked(int seat) {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            onEmptySeatClicked(seat);
        } else {
            // The "|" separated fields ask for the user's seat and moderation permissions scoped
            // by the ROOM created_in value and this room's id.
            String params = new StringBuilder().append("shut_up_state").append("|can_close_seat").append("|can_mute_seat").append("|can_kick").append("|can_shut_up").append("|is_admin").append("&created_in=" + CreateInType.ROOM.getValue()).append("&created_in_id=" + room_id).toString();
            String url = ApiUtils.getApiUserInfo(params);
            FastJsonRequest<Room_User_Info> request = new FastJsonRequest<Room_User_Info>(
                    url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
                @Override
                public void onResponse(Room_User_Info response, Map<String, String> responseHeaders) {
                    try {
                        // The menu offers invite, close or open depending on the seat's close
                        // flag, mute or unmute depending on its mute flag, and cancel. All but
                        // cancel appear only when the seat has a seat_map entry.
                        if (response.getIs_admin() > 0) {
                            final PopMenuView popMenuView = PopMenuView.getInstance();
                            popMenuView.setBgColor(R.color.white);
                            popMenuView.setTextColor(R.color.black60);
                            popMenuView.setLineColor(R.color.white);
                            if (seat_map.get(seat) != null) {
                                popMenuView.addMenu("邀请上麦", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getContext() instanceof BaseRoomActivity) {
                                            VoiceUserListDialog dialog = new VoiceUserListDialog();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("seat", seat);
                                            bundle.putBoolean("needclose", true);
                                            dialog.setArguments(bundle);
                                            dialog.show(((BaseRoomActivity) getContext()).getSupportFragmentManager(), "");
                                        }
                                    }
                                });
                                // Each flag is read when the menu is built; a seat list that
                                // arrives while the menu is open does not change it.
                                if (seat_map.get(Integer.valueOf(seat)).getClose() == 0) {
                                    popMenuView.addMenu("封禁此麦位", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestCloseSeat(seat);
                                        }
                                    });
                                } else {
                                    popMenuView.addMenu("解封此麦位", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestOpenSeat(seat);
                                        }
                                    });
                                }

                                if (seat_map.get(Integer.valueOf(seat)).getMute() == 0) {
                                    popMenuView.addMenu("禁麦", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestCloseMic(seat);
                                        }
                                    });
                                } else {
                                    popMenuView.addMenu("解麦", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestOpenMic(seat);
                                        }
                                    });
                                }
                            }
                            popMenuView.addMenu(context.getResources().getString(R.string.cancel), R.color.black60, R.color.windowBackground, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popMenuView.close(context);
                                }
                            });
                            popMenuView.show(getContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(context, error);
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Both a tap and a long press on an occupied seat open the same user popup for the seat's uid.
     */
    public void onSeatClicked(int seat) {
        doSeatUser(seat_map.get(seat).getUid(), seat);
    }

    /**
     * The owner gets the invite, close or open, and mute or unmute menu. Other users ask for the
     * seat directly once audio permission is granted.
     */
    public void onEmptySeatClicked(int seat) {
        if (room_id == PreferenceManager.getInstance().getUserId()) {    //是房主
            final PopMenuView popMenuView = PopMenuView.getInstance();
            popMenuView.setBgColor(R.color.white);
            popMenuView.setTextColor(R.color.black60);
            popMenuView.setLineColor(R.color.white);
            if (seat_map.get(seat) != null) {
                popMenuView.addMenu("邀请上麦", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() instanceof BaseRoomActivity) {
                            VoiceUserListDialog dialog = new VoiceUserListDialog();
                            Bundle bundle = new Bundle();
                            bundle.putInt("seat", seat);
                            bundle.putBoolean("needclose", true);
                            dialog.setArguments(bundle);
                            dialog.show(((BaseRoomActivity) getContext()).getSupportFragmentManager(), "");
                        }
                    }
                });
                if (seat_map.get(Integer.valueOf(seat)).getClose() == 0) {
                    popMenuView.addMenu("封禁此麦位", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestCloseSeat(seat);
                        }
                    });
                } else {
                    popMenuView.addMenu("解封此麦位", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestOpenSeat(seat);
                        }
                    });
                }
                if (seat_map.get(Integer.valueOf(seat)).getMute() == 0) {
                    popMenuView.addMenu("禁麦", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestCloseMic(seat);
                        }
                    });
                } else {
                    popMenuView.addMenu("解麦", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestOpenMic(seat);
                        }
                    });
                }

            }
            popMenuView.addMenu(context.getResources().getString(R.string.cancel), R.color.black60, R.color.windowBackground, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popMenuView.close(context);
                }
            });
            popMenuView.show(context);
        } else {
            // Casts context to BaseActivity for the permission check, so this path needs the view
            // to be hosted in one.
            if (RoomController.checkAudioPermissions((BaseActivity) context)) {
                doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seat);
            }
        }
    }

    /**
     * Syncs the local user's mic with their seat. A muted seat disables and unchecks the mic and
     * switches it off if it was on. Otherwise the mic is enabled, and it is checked and switched
     * on if the user had turned it on before.
     */
    public void setMuteMic(int seat) {
        boolean micOn = isMicOn();
        // An unknown seat is treated as not muted.
        if (seat_map.get(seat) != null && seat_map.get(Integer.valueOf(seat)).getMute() == 1) {
            onMicEnabled(false);
            onMicChecked(false);
            if (micOn)
                toggleMic(false);
        } else {
            onMicEnabled(true);

            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (helper != null) {
                // The mic is switched on only when the user had it on, so an unmuted seat does not
                // open a mic the user left closed.
                if (helper.isUserMicToggle()) {
                    onMicChecked(true);
                    if (!micOn)
                        toggleMic(true);
                }
            }
        }
    }

    /**
     * Returns the first key in map iteration order whose uid matches, or -1. Passing 0 matches an
     * empty seat, because empty seats store uid 0.
     */
    public int getUserSeat(long user_id) {
        Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iterator = seat_map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TalkUserList.SeatData> entry = iterator.next();
            int key = entry.getKey();
            if (seat_map.get(key).getUid() == user_id)
                return key;
        }
        return -1;
    }

    /**
     * Asks the server to close a seat. The response only surfaces errors; seat_map and the tiles
     * change only when a later seat list reaches setTalkList.
     */
    public void doRequestCloseSeat(int seat) {
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomCloseSeat(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The result of showErrorCode is ignored because a success needs no local
                    // action here.
                    MySingleton.showErrorCode(getContext(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void doRequestOpenSeat(int seat) {
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomOpenSeat(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(getContext(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void doRequestCloseMic(int seat) {
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomCloseMic(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(getContext(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void doRequestOpenMic(int seat) {
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomOpenMic(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(getContext(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * true when getUserSeat finds the user on any seat.
     */
    public boolean isUserOnSeat(long user_id) {
        if (getUserSeat(user_id) == -1)
            return false;
        else
            return true;
    }

    /**
     * Kick request for a user in this room, with a seat added only when seat > 0. Success shows a
     * toast, and server errors show their message except uid_or_token_err.
     */
    private void doRequestKickOut(long to_uid, int seat) {
        String params = "&uid=" + to_uid + "&id=" + room_id;
        if (seat > 0)
            params += "&seat=" + seat;
        String url = ApiUtils.getApiRoomKick(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(context, "踢出成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        String error_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // uid_or_token_err produces no toast.
                        if (!error_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Applies a pushed room update only when it is for this room (its uid equals the room id) and
     * carries both room_show_club and club_data. The shared RoomStateInfo is updated before the
     * badge is redrawn.
     */
    public void updateRoomInfo(RoomUpdate model) {
        if (model.getData() == null) return;
        // getRoomId() returns a String, so String.valueOf passes it through unchanged, and a null
        // id becomes the text "null".
        if (String.valueOf(getRoomId()).equals(model.getData().getUid())) {
            if (model.getData().getRoom_show_club() != null) {
                if (model.getData().getClub_data() != null) {
                    // 更新单例中房间信息
                    getRoomStateInfo().setRoom_show_club(model.getData().getRoom_show_club());
                    getRoomStateInfo().setClub_data(model.getData().getClub_data());

                    showClubText(getRoomStateInfo().getClub_data().getState(), getRoomStateInfo().getClub_data().getName());

                    initFansGroup();
                }
            }
        }
    }

    public void showClubText(String status, String name) {
        ClubData club_data = getRoomStateInfo().getClub_data();
        if (club_data != null) {
            club_data.setState(status);
            club_data.setName(name);
            getRoomStateInfo().setClub_data(club_data);
        }
        // State "1" always refreshes the badge. For the anchor, "-1" and "0" refresh it too, so a
        // club being set up or rejected updates the anchor's badge.
        if (status.equals("1")) {
            initFansGroup();
        } else {
            if (RoomController.getInstance().isAnchor()) {
                if (status.equals("-1") || status.equals("0") || status.equals("-1")) {
                    initFansGroup();
                }
            }
        }
    }

    /**
     * Updates the member count on the shared club data; nothing is redrawn here.
     */
    public void setNumber(String member_number) {
        ClubData club_data = getRoomStateInfo().getClub_data();
        if (club_data != null) {
            club_data.setNumber(member_number);
            getRoomStateInfo().setClub_data(club_data);
        }
    }

    /**
     * seat is -1 when the user holds no seat, which is the value the host popup uses.
     */
    public void showUserInfoPopWindow(long uid) {
        int seat = getUserSeat(uid);
        doSeatUser(uid, seat);
    }

    /**
     点击头像显示用户信息PopWindow

     @param uid       用户id
     @param seat      坐位
     */
    private void doSeatUser(long uid, int seat) {
        // Hands the full seat_map to the widgets helper so the popup can read the seat's state; -1
        // stands for the host. The helper and its presenter must be present.
        RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().showSeatUserPopWindow(uid, seat_map, seat);
    }


    //点击房主
    public void clickOperateHost() {
        // Opens the popup for the room owner's id with seat -1; nothing happens before the room
        // state is loaded.
        RoomStateInfo stateInfo = getRoomStateInfo();
        if (stateInfo != null) {
            doSeatUser(stateInfo.getId(), -1);
        }
    }

    /**
     * Read fresh from RoomManager on every call, not cached; RoomManager must be present.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public String getHostStreamId() {
        return RoomController.getInstance().getRoomManager().getHostStreamId();
    }

    private int getHostUid() {
        return RoomController.getInstance().getRoomManager().getHostUid();
    }

    /**
     * Volume 0 silences a stream and 100 plays it at full volume, as used by playQualityUpdate;
     * without a RoomManager nothing is done.
     */
    private void setPlayVolume(int volume, String playUrl) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.setPlayVolume(volume, playUrl);
        }
    }

    /**
     * Mutes or unmutes a remote user's audio by uid; without a RoomManager nothing is done.
     */
    private void muteRemoteAudioStream(int uid, boolean muted) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.muteRemoteAudioStream(uid, muted);
        }
    }

    /**
     * These delegates call BaseRoomHelper without a null check, so they need the helper to be
     * present.
     */
    public void getMicList(long roomId) {
        RoomController.getInstance().getBaseRoomHelper().getMicList(roomId);
    }

    public void doUpMicBySeat(long uid, int seat) {
        RoomController.getInstance().getBaseRoomHelper().doUpMicBySeat(uid, seat);
    }

    public boolean isMicOn() {
        return RoomController.getInstance().getBaseRoomHelper().isMicOn();
    }

    public void onMicEnabled(boolean enable) {
        RoomController.getInstance().getBaseRoomHelper().onMicEnabled(enable);
    }

    public void onMicChecked(boolean checked) {
        RoomController.getInstance().getBaseRoomHelper().onMicChecked(checked);
    }

    public void toggleMic(boolean open_mic_before_request_talk) {
        RoomController.getInstance().getBaseRoomHelper().toggleMic(open_mic_before_request_talk);
    }

    private void agreeUserUpMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().agreeUserMic(uid);
    }

    /**
     * Called from field initializers, so the map instances are fixed when the view is created and
     * shared with the helper from then on.
     */
    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        return RoomController.getInstance().getBaseRoomHelper().getNewTalkMap();
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        return RoomController.getInstance().getBaseRoomHelper().getOldTalkMap();
    }

    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        return RoomController.getInstance().getBaseRoomHelper().getSeatMap();
    }

    /**
     * In video mode the connect-mic view handles it. Otherwise the owner stops the host publish
     * poll (110) and the host avatar shrinks, and a seated user stops the own-seat poll (100) and
     * their seat shrinks.
     */
    public void closeMic() {
        if (mTypeVideo) {
            VoiceRoomConnectMicView connectMicView = getVoiceRoomConnectMicView();
            if (connectMicView != null) {
                connectMicView.closeMic();
            }
        } else {
            // The owner's mic is drawn on the host avatar, not on a seat, so the host branch comes
            // first.
            if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
                handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
                updateHostMicStatus(false);
            } else {
                for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                    int seat = entry.getKey();
                    TalkUserList.SeatData v = entry.getValue();
                    if (v.getUid() == PreferenceManager.getInstance().getUserId()) {
                        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                        updateSeatMicStatus(seat, false);
                    }
                }
            }
        }
    }

    /**
     * Starts the stream-level publish poll; the empty argument has no effect on which branch runs.
     */
    public void openMic() {
        publishQualityUpdate("");
    }

    /**
     * For each seat in the list, either stops its animation and polling or starts the matching
     * poll.
     */
    public void refreshVoiceAnim(List<TalkUserList.SeatData> seat_list) {
        for (int i = 0; i < seat_list.size(); i++) {
            TalkUserList.SeatData seatData = seat_list.get(i);
            int seat = seatData.getSeat();
            // An empty, muted or closed seat is drawn as silent. The own-seat publish poll (100)
            // is stopped when the local user sits here or holds no seat at all.
            if (seatData.getUid() == 0 || seatData.getMute() == 1 || seatData.getClose() == 1) {
                updateSeatMicStatus(seat, false);
                // isUserOnSeat searches seat_map, which setTalkList has already updated for this
                // list.
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid() || !isUserOnSeat(PreferenceManager.getInstance().getUserId())) {
                    handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                }
                // This stops the play poll for the seat, 100 + seat, so seat 2 removes 102. The
                // own-seat publish poll (100) is stopped when the local user sits here or holds no seat.
                handler.removeMessages(100 + seat);
            } else {
                // The local user's seat is driven by capture level (publish poll). Other seats are
                // driven by the level of their own stream (play poll).
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                    publishQualityUpdateForSeat(seat, seatData);
                } else {
                    String streamID = seatData.getStream_id();
                    playQualityUpdateForSeat(streamID, seat, seatData);
                }
            }
        }

    }

    /**
     * Thresholds: SOUND_LEVEL 5 is compared with levels polled from RoomManager, and
     * AGORA_SOUND_LEVEL 28 with integer volumes from updateAudioVolumeIndication. For example,
     * volume 30 counts as talking and 20 does not.
     */
    private static final float SOUND_LEVEL = 5f;
    private static final float AGORA_SOUND_LEVEL = 28f;

    /**
     * speaker 0 is the local user and any other value is a remote uid. Video mode forwards to the
     * connect-mic view; otherwise the integer overloads update the seats.
     */
    public void updateAudioVolumeIndication(int speaker, int volume) {

        if (mTypeVideo) {
            VoiceRoomConnectMicView connectMicView = getVoiceRoomConnectMicView();
            if (connectMicView != null) {
                if (speaker == 0) {
                    //本地发声音
                    connectMicView.publishQualityUpdate(volume);
                } else {
                    //远端接收音频
                    connectMicView.playQualityUpdate(speaker, volume);
                }
            }
        } else {
            if (speaker == 0) {
                //本地发声音
                publishQualityUpdate(volume);
            } else {
                //远端接收音频
                playQualityUpdate(speaker, volume);
            }
        }
    }


    /**
     * Own-seat publish poll; it reposts itself every REFRESH_ANIM_INTERVAL until removed.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE = 100;
    /**
     * Per-seat play polls use 101 + (seat - 1), so seat 1 is 101 and seat 8 is 108.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_1 = 101;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_2 = 102;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_3 = 103;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_4 = 104;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_5 = 105;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_6 = 106;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_7 = 107;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_8 = 108;
    /**
     * 110 polls the host's capture level and 111 polls the host's stream; both repost every
     * REFRESH_ANIM_INTERVAL.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE_HOST = 110;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_HOST = 111;
    /**
     * Per-seat cancels use 200 + seat, for example 203 for seat 3. Each one shrinks its seat once
     * when it fires.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 = 201;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2 = 202;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3 = 203;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4 = 204;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5 = 205;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6 = 206;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7 = 207;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8 = 208;
    /**
     * One-shot host cancel, removed whenever the host is turned off directly.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST = 211;

    /**
     * Delay before a cancel: 1500 ms on the polled paths and 1200 ms on the volume-callback paths.
     * Each loud sample reschedules it, so a seat loud at 0 ms and 1000 ms stays enlarged until
     * 2200 ms on the 1200 path.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED = 1500;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA = 1200;

    /**
     * Period of every repeating poll message.
     */
    private static final int REFRESH_ANIM_INTERVAL = 1000;

    /**
     * Local volume callback. For the owner it first removes the host publish poll so the callbacks
     * take over from polling. A seated user has their mic turned back on if needed and their seat
     * animated; a user with no seat has the mic turned off.
     */
    public void publishQualityUpdate(int soundLevel) {

        // The owner is recognized by the user id being equal to the room id.
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            //发主播音律
            handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
            // With the mic off the host shrinks and no animation runs.
            if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                updateHostMicStatus(false);
                return;
            }

            publishQualityUpdateAnimForHost(soundLevel);
        } else {
            //发用户音律
            if (RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                return;
            }
            // Only the local user's seats are animated; find stays false when they hold no seat.
            boolean find = false;
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData v = entry.getValue();
                if (v.getUid() == PreferenceManager.getInstance().getUserId()) {
                    // On an open seat the mic is turned back on if the user had it on, or if no
                    // helper exists and it is off.
                    if (v.getMute() == 0 && v.getClose() == 0) {
                        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null) {
                            if (helper.isUserMicToggle() && !isMicOn())
                                toggleMic(true);
                        } else {
                            if (!isMicOn())
                                toggleMic(true);
                        }
                    }
                    publishQualityUpdateAnim(seat, v, soundLevel);
                    find = true;
                }
            }
            // A user with no seat gets the mic turned off on every callback.
            if (!find) {
                toggleMic(false);
            }
        }
    }

    /**
     * Volume above 28 enlarges the host and moves its cancel to 1200 ms later, and anything lower
     * shrinks it at once. For example, 30 then 10 shrinks it on the second sample.
     */
    private void publishQualityUpdateAnimForHost(int soundLevel) {
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            // The cancel is removed before being posted, so only one is ever pending and it always
            // counts from the latest loud sample.
            if (soundLevel > AGORA_SOUND_LEVEL) {
                updateHostMicStatus(true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateHostMicStatus(false);
            }
        }
    }

    /**
     * Per-seat version of the host rule, using cancel 200 + seat; a muted or closed seat, or a mic
     * that is off, shrinks the seat.
     */
    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int soundLevel) {
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateSeatMicStatus(seat, false);
        } else {
            if (soundLevel > AGORA_SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1));
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1), MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateSeatMicStatus(seat, false);
            }
        }
    }

    /**
     * Remote volume callback. The host is unmuted and animated; each seat whose uid matches is
     * unmuted and animated. A uid on no seat is logged and muted remotely.
     */
    public void playQualityUpdate(int uid, int soundLevel) {
        if (uid == getHostUid()) {
            //远端主播
            muteRemoteAudioStream(uid, false);
            playQualityUpdateAnimForHost(soundLevel);
        } else {
            boolean find = false;
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData v = entry.getValue();
                if (uid == v.getUid()) {
                    muteRemoteAudioStream(uid, false);
                    playQualityUpdateAnim(seat, v, soundLevel);
                    find = true;
                }
            }
            // Muting unseated speakers keeps audio from anyone not on a seat out of the room.
            if (!find) {
                MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:'0'\nuid:" + uid);
                muteRemoteAudioStream(uid, true);
            }
        }
    }

    /**
     * Host with uid 0 shrinks. Otherwise volume above 28 enlarges it and re-arms the 1200 ms
     * cancel, and lower volume shrinks it.
     */
    private void playQualityUpdateAnimForHost(int soundLevel) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        // A hostUid of 0 means no host is present, so the avatar is drawn as silent.
        if (roomManager.getHostUid() == 0) {
            updateHostMicStatus(false);
        } else {
            if (soundLevel > AGORA_SOUND_LEVEL) {
                updateHostMicStatus(true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateHostMicStatus(false);
            }
        }
    }

    /**
     主动设置麦序音律动画

     @param seat         麦位
     @param seatData     玩家
     @param soundLevel   volume
     */
    private void playQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int soundLevel) {
        // Remote seat version; unlike the local one, it does not look at the local mic state.
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {
            if (soundLevel > AGORA_SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1));
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1), MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateSeatMicStatus(seat, false);
            }
        }
    }

    /**
     * Polling counterpart of the local volume callback. The owner starts the host poll, or the
     * header's poll in video mode, and a seated user starts the own-seat poll after the same mic
     * recovery as the callback path.
     */
    public void publishQualityUpdate(String url) {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            if (mTypeVideo) {
                VoiceRoomVideoHeadView headView = getVoiceRoomVideoHeadView();
                if (headView != null) {
                    headView.publishQualityUpdateForHost();
                }
            } else {

                publishQualityUpdateForHost();
            }
        } else {
            // With the helper present and the mic off, nothing is started.
            if (RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                return;
            }
            boolean find = false;
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData v = entry.getValue();
                if (v.getUid() == PreferenceManager.getInstance().getUserId()) {
                    if (v.getMute() == 0 && v.getClose() == 0) {
                        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null) {
                            if (helper.isUserMicToggle() && !isMicOn())
                                toggleMic(true);
                        } else {
                            if (!isMicOn())
                                toggleMic(true);
                        }

                    }

                    // In video mode the connect-mic view runs the seat poll instead of this view.
                    if (mTypeVideo) {
                        VoiceRoomConnectMicView connectMicView = getVoiceRoomConnectMicView();
                        if (connectMicView != null) {
                            connectMicView.publishQualityUpdateForSeat(seat, v);
                        }
                    } else {
                        publishQualityUpdateForSeat(seat, v);
                    }

                    find = true;
                }
            }
            if (!find) {
                toggleMic(false);
            }
        }
    }

    /**
     * Restarts the host publish poll: any pending one is removed, then an immediate 110 begins the
     * cycle while the mic is on. With the mic off the host simply shrinks.
     */
    private void publishQualityUpdateForHost() {
        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            // An immediate first message that the handler then reposts every
            // REFRESH_ANIM_INTERVAL.
            handler.sendEmptyMessage(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        }
    }

    /**
     * Capture level above 5 enlarges the host and re-arms a 1500 ms cancel. A quiet sample does
     * nothing, so the host shrinks only when that cancel fires.
     */
    private void publishQualityUpdateAnimForHost() {
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            // For example, levels 8, 3, 3 polled at 0, 1000 and 2000 ms enlarge at 0 and shrink at
            // 1500 when the cancel fires.
            if (RoomController.getInstance().getRoomManager().getCaptureSoundLevel() > SOUND_LEVEL) {
                updateHostMicStatus(true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }

    /**
     * Restarts the own-seat poll (100). With the mic off the seat is drawn once as silent and no
     * poll is posted.
     */
    private void publishQualityUpdateForSeat(int seat, TalkUserList.SeatData seatData) {
        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            publishQualityUpdateAnim(seat, seatData);
        } else {
            // The Bundle holds the seat data as it was when the poll started, and the handler
            // reuses that bundle on every repost, so mute or close changes only apply once the
            // poll is restarted.
            Message message = Message.obtain();
            message.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putInt("seat", seat);
            bundle.putSerializable("seatData", seatData);
            message.obj = bundle;
            handler.sendMessage(message);
        }
    }

    /**
     * Polled version: muted or closed seat, or mic off, shrinks it. Capture level above 5 enlarges
     * it and re-arms the 1500 ms cancel; quieter samples leave it for the cancel to handle.
     */
    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData) {
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateSeatMicStatus(seat, false);
        } else {
            if (RoomController.getInstance().getRoomManager().getCaptureSoundLevel() > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1));
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1), MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }

        }
    }

    /**
     * Stream-based play update. The host stream gets its volume set and its poll restarted. A seat
     * stream gets its volume set and a per-seat poll, and an unknown stream is logged and
     * silenced.
     */
    public void playQualityUpdate(String playUrl) {
        if (mTypeVideo) {
            VoiceRoomConnectMicView connectMicView = getVoiceRoomConnectMicView();
            if (connectMicView != null) {
                connectMicView.playQualityUpdate(playUrl);
            }
        } else {
            // Requires a non-null playUrl, and the room id must parse as a long.
            if (playUrl.equals(getHostStreamId())) {
                boolean isCloseUserVolume = isCloseUserVolume(Long.parseLong(getRoomId()));
                // Volume 0 when the local user turned the host off, otherwise 100. The poll is
                // restarted only for an audible host, so a silenced host never animates.
                setPlayVolume(isCloseUserVolume ? 0 : 100, playUrl);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
                if (!isCloseUserVolume) {
                    handler.sendEmptyMessage(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
                }
            } else {
                // Each seat whose stream id matches gets a volume and a poll; more than one seat
                // with the same id would each get both.
                boolean find = false;
                Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iterator = seat_map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, TalkUserList.SeatData> entry = iterator.next();
                    int seat = entry.getKey();
                    TalkUserList.SeatData v = entry.getValue();
                    if (playUrl.equals(v.getStream_id())) {
                        find = true;
                        setPlayVolume(isCloseUserVolume(v.getUid()) ? 0 : 100, playUrl);
                        playQualityUpdateForSeat(playUrl, seat, v);
                    }
                }
                // An unknown stream is set to volume 0, which keeps unseated streams from being
                // heard.
                if (!find) {
                    MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:'0'\nstreamID:" + playUrl);
                    setPlayVolume(0, playUrl);
                }
            }
        }
    }

    /**
     * Replaces any pending poll for this seat and starts a new one at once; for example, seat 5
     * uses message code 105.
     */
    private void playQualityUpdateForSeat(String playUrl, int seat, TalkUserList.SeatData seatData) {
        handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_1 + (seat - 1));
        Message message = Message.obtain();
        // The code is reused on each repost, so removeMessages(100 + seat) in refreshVoiceAnim can
        // stop this seat's poll.
        message.what = MESSAGE_PLAY_QUALITY_UPDATE_1 + (seat - 1);
        Bundle bundle = new Bundle();
        bundle.putString("streamID", playUrl);
        bundle.putInt("seat", seat);
        bundle.putSerializable("seatData", seatData);
        message.obj = bundle;
        handler.sendMessage(message);
    }

    /**
     * A muted, closed or volume-silenced seat shrinks. Otherwise a polled stream level above 5
     * enlarges it and re-arms the 1500 ms cancel, and quieter samples wait for that cancel.
     */
    private void playQualityUpdateAnim(String playUrl, int seat, TalkUserList.SeatData seatData) {
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || isCloseUserVolume(seatData.getUid())) {
            updateSeatMicStatus(seat, false);
        } else {
            // The level is read on each poll tick using the stream id stored when the poll began.
            float soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(playUrl);
            Log.e(TAG, "playQualityUpdateAnim: seat: " + seat + " streamID: " + playUrl + " soundLevel: " + soundLevel);
            if (soundLevel > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1));
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + (seat - 1), MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }

    /**
     * With no host stream id the host is drawn as silent. Otherwise a polled level above 5
     * enlarges it and re-arms the 1500 ms cancel.
     */
    private void playQualityUpdateAnimForHost() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        String playUrl = roomManager.getHostStreamId();
        if (playUrl == null || playUrl.isEmpty()) {
            updateHostMicStatus(false);
        } else {
            float soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(playUrl);
            Log.e(TAG, "playQualityUpdateAnimForHost: " + " soundLevel: " + soundLevel);
            if (soundLevel > SOUND_LEVEL) {
                updateHostMicStatus(true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }

    }

    /**
     * Removes every pending poll and cancel message, so no poll continues until one of the start
     * methods runs again.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructs this view. Poll messages repost themselves and cancel messages run once.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any missing helper, activity or RoomManager, a room type other than "voice", or a
            // finishing activity removes every message; this is the only place the polls end on
            // their own.
            if (RoomController.getInstance().getBaseRoomHelper() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getRoomManager() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            // Room type must be exactly "voice", so polls stop as soon as the manager holds
            // another room type.
            if (!"voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity().isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            // Polls do their work and then repost with the same bundle after
            // REFRESH_ANIM_INTERVAL. Cancels shrink their target once.
            switch (msg.what) {
                case MESSAGE_PUBLISH_QUALITY_UPDATE_HOST:
                    // The quiet samples of this poll leave the host enlarged until cancel 211
                    // fires.
                    publishQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST:
                    updateHostMicStatus(false);
                    break;
                case MESSAGE_PLAY_QUALITY_UPDATE_HOST:
                    playQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                // The seat data comes from the bundle snapshot, not from seat_map, so this poll
                // keeps using the values it started with.
                case MESSAGE_PUBLISH_QUALITY_UPDATE: {
                    Bundle bundle = (Bundle) msg.obj;
                    int seat = bundle.getInt("seat");
                    TalkUserList.SeatData seatData = (TalkUserList.SeatData) bundle.getSerializable("seatData");
                    publishQualityUpdateAnim(seat, seatData);
                    // Reposted with the same code so publishQualityUpdateForSeat and closeMic can
                    // remove it by code 100.
                    Message message = Message.obtain();
                    message.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
                    message.obj = bundle;
                    sendMessageDelayed(message, REFRESH_ANIM_INTERVAL);
                    break;
                }
                // All eight play-poll codes share one body; the seat number and stream id come
                // from the bundle, not from the code.
                case MESSAGE_PLAY_QUALITY_UPDATE_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_8: {
                    Bundle bundle = (Bundle) msg.obj;
                    String playUrl = bundle.getString("streamID");
                    int seat = bundle.getInt("seat");
                    TalkUserList.SeatData seatData = (TalkUserList.SeatData) bundle.getSerializable("seatData");
                    playQualityUpdateAnim(playUrl, seat, seatData);
                    Message message = Message.obtain();
                    // Keeps msg.what so the poll stays tied to its seat's code, 100 + seat.
                    message.what = msg.what;
                    message.obj = bundle;
                    sendMessageDelayed(message, REFRESH_ANIM_INTERVAL);
                    break;
                }
                // Cancel codes map back to seats by subtracting 200, for example 207 → seat 7.
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8:
                    // The subtraction assumes codes 201 to 208, which are the only ones routed to
                    // this case.
                    int seat = msg.what - 200;
                    updateSeatMicStatus(seat, false);
                    break;
            }
        }
    }

    /**
     * Field-initialized Handler that every poll and cancel message in this class goes through.
     */
    private MyHandler handler = new MyHandler();

    /**
     * 设置动画
     *
     * @param type   动画key
     * @param roomId 房间id
     * @param data   动画资源
     */
    public void setMotion(String type, String roomId, String data) {
        // Builds the motion entity to learn who created it; the room type picks the AUDIO or VIDEO
        // UI type.
        CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        RoomMotionEntity roomMotionEntity = new RoomMotionEntity(uiType, roomId, data);
        String motionUid = roomMotionEntity.getCreated_by();
        // A motion from anyone but the owner plays on the first seat whose uid, as text, matches
        // the creator, ignoring case. A creator holding no seat shows nothing. The creator value
        // must be non-null.
        if (!motionUid.equalsIgnoreCase(getRoomId())) {
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                // Seat uids are compared as decimal strings because the creator id arrives as
                // text.
                if (String.valueOf(seatData.getUid()).equalsIgnoreCase(motionUid)) {
                    if (mTypeVideo) {
                        VoiceRoomConnectMicView voiceRoomConnectMicView = getVoiceRoomConnectMicView();
                        if (voiceRoomConnectMicView != null) {
                            voiceRoomConnectMicView.setMotion(seat, type, roomId, data);
                        }
                    } else {
                        VoiceRoomMotionView voice_motion = getSeatVoiceMotion(seat);
                        if (voice_motion != null) {
                            voice_motion.setMotion(type, roomId, data);
                        }
                    }
                    // Only the first matching seat plays the motion.
                    break;
                }
            }
        } else {
            // The owner's motion goes to the video header in video mode and to the host avatar
            // overlay otherwise.
            if (mTypeVideo) {
                VoiceRoomVideoHeadView headView = getVoiceRoomVideoHeadView();
                if (headView != null) {
                    headView.setMotion(type, roomId, data);
                }
            } else {
                if (voice_host_motion != null) {
                    voice_host_motion.setMotion(type, roomId, data);
                }
            }
        }
    }

    // 更新钻石
    public void updateMoney(GiftModel data) {
        // Stores income, live level and level progress in the shared room state, only when
        // room_money is non-zero. Nothing is redrawn here.
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // A zero room_money means the gift changed no room totals, so the stored values are kept.
        if (data.getRoom_money() != 0) {
            roomStateInfo.setIncome(data.getRoom_money());
            roomStateInfo.setLive_level(data.getTo_user_live_level());
            roomStateInfo.setLive_next_level_progress(data.getTo_user_live_level_percent());
        }
    }

    /**
     * Resets the host overlay and seats 1 to 8 without hiding them; onDetachedFromWindow calls
     * this.
     */
    public void resetMotionView() {
        Log.w(TAG, "resetMotionView");
        if (voice_host_motion != null) {
            voice_host_motion.reset(false);
        }
        for (int i = 1; i < 9; i++) {
            resetSeatMotion(i, false);
        }
    }

    /**
     * hide is passed to the overlay's reset; empty seats pass true so their overlay disappears.
     */
    private void resetSeatMotion(int seat, boolean hide) {
        View seatView = getSeatView(seat);
        if (seatView != null) {
            VoiceRoomMotionView voice_motion = (VoiceRoomMotionView) seatView.findViewById(R.id.voice_motion);
            if (voice_motion != null) {
                voice_motion.reset(hide);
            }
        }
    }

    /**
     * false when there is no helper, so every user counts as audible.
     */
    public boolean isCloseUserVolume(long uid) {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.isCloseUserVolume(uid);
        }
        return false;
    }

    /**
     * Reports the helper's local video state; false without a helper.
     */
    public boolean isMyVideoPlaying() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.isVideoPlaying();
        }
        return false;
    }

    /**
     * Toggles the local video for the seat through the helper: ends it when playing and starts it
     * otherwise.
     */
    public void switchVideo(int seat) {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            if (helper.isVideoPlaying()) {
                helper.endVideo(seat);
            } else {
                helper.startVideo(seat);
            }
        }
    }

    /**
     * true only when the host stream id is non-empty and equal to the currently playing video
     * stream.
     */
    public boolean isHostVideoPlaying() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        boolean isPlaying = false;
        if (roomManager != null) {
            String stream_id = roomManager.getHostStreamId();
            isPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id);
        }
        return isPlaying;
    }

    /**
     * null for an unknown seat, which isEqualsStreamId never treats as playing.
     */
    private String getStreamIdBySeat(int seat) {
        if (seat_map == null) {
            return null;
        }
        if (seat_map.get(seat) == null) {
            return null;
        }
        return seat_map.get(seat).getStream_id();
    }

    /**
     * 0 for an unknown seat, the same value used for empty seats.
     */
    private int getUidBySeat(int seat) {
        if (seat_map == null) {
            return 0;
        }
        if (seat_map.get(seat) == null) {
            return 0;
        }
        return (int) seat_map.get(seat).getUid();
    }

    /**
     * Video toggle for a seat. On the local user's own seat it starts publishing if the preview is
     * not shown. On another seat it plays or switches that seat's stream, then updates every icon
     * and picks the background or the video view.
     */
    public void clickVideoIcon(int seat) {//点击麦序开关视频
        if (seat_map == null) return;
        if (seat_map.get(seat) == null) return;
        // Own seat: once the local preview is showing, taps do nothing, so video is not started
        // twice.
        if (seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId()) {
            //点击自己麦位，，，眼睛用来开播
            RoomManager roomManager = RoomController.getInstance().getRoomManager();

            if (roomManager != null) {
                if (!roomManager.isShowPublishingVideo()) {
                    roomManager.startVideo();

                    getSeatImgVideoIcon(seat).setImageResource(R.drawable.icon_guanshipin);
                    changeOtherVideoIcon(seat);
                }
            }
        } else {
            //点击他人麦位，，，播放他们的视频
            RoomManager roomManager = RoomController.getInstance().getRoomManager();

            if (roomManager != null) {
                String streamId = getStreamIdBySeat(seat);
                int uid = getUidBySeat(seat);
                // The last argument to switchVideoPlay is true when the stream is not current, or
                // when it is current while the local preview is showing; it is false only for a
                // current stream with no local preview.
                if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId)) {
                    if (roomManager.isShowPublishingVideo()) {
                        roomManager.switchVideoPlay(uid, streamId, true);
                    } else {
                        roomManager.switchVideoPlay(uid, streamId, false);
                    }
                } else {
                    roomManager.switchVideoPlay(uid, streamId, true);
                }

                // The current stream is read again after the switch, so the icon reflects what
                // actually ended up playing.
                String StreamId = roomManager.getCurrentPlayingVideoStreamID();
                boolean isPlaying = isEqualsStreamId(StreamId, streamId);
                getSeatImgVideoIcon(seat).setImageResource(isPlaying ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);
                if (isPlaying) {
                    //切换时把其他的都更换为【开视频】
                    changeOtherVideoIcon(seat);
                }

                // The room background returns only when nothing is playing and the user is not
                // publishing video.
                if (TextUtils.isEmpty(StreamId) && !roomManager.isPublishingVideo()) {
                    //显示房间背景
                    showVoiceRoomBG();

                    hideVideoView();
                } else {
                    hideVoiceRoomBG();

                    showVideoView();
                }
            }
        }
    }

    /**
     * Host counterpart of clickVideoIcon. The owner starts publishing, and others toggle the host
     * stream; -1 tells changeOtherVideoIcon to reset every seat.
     */
    public void clickHostVideoIcon() {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            //点击自己麦位，，，眼睛用来开播
            RoomManager roomManager = RoomController.getInstance().getRoomManager();

            if (roomManager != null) {
                if (!roomManager.isShowPublishingVideo()) {
                    roomManager.startVideo();
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    changeOtherVideoIcon(-1);
                }
            }
        } else {
            //点击他人麦位，，，播放他们的视频
            RoomManager roomManager = RoomController.getInstance().getRoomManager();

            if (roomManager != null) {
                String streamId = roomManager.getHostStreamId();
                int uid = getHostUid();
                // Same switchVideoPlay rule as for seats, applied to the host stream.
                if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId)) {
                    if (roomManager.isShowPublishingVideo()) {
                        roomManager.switchVideoPlay(uid, streamId, true);
                    } else {
                        roomManager.switchVideoPlay(uid, streamId, false);
                    }
                } else {
                    roomManager.switchVideoPlay(uid, streamId, true);
                }

                String StreamId = roomManager.getCurrentPlayingVideoStreamID();
                boolean isPlaying = isEqualsStreamId(StreamId, streamId);
                iv_host_video_icon.setImageResource(isPlaying ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);
                if (isPlaying) {
                    changeOtherVideoIcon(-1);
                }

                if (TextUtils.isEmpty(StreamId) && !roomManager.isPublishingVideo()) {
                    //显示房间背景
                    showVoiceRoomBG();

                    hideVideoView();
                } else {
                    hideVoiceRoomBG();

                    showVideoView();
                }

            }
        }
    }

    /**
     * Sets the icon for the local user's video: seat -1 is the host icon, and any other value is
     * that seat. close true shows the preview and the close icons, while false shows the open
     * icons; the other icons are then reset.
     */
    public void changeMyVideoIcon(int seat, boolean close) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // -1 selects the host icon, the same marker used in changeOtherVideoIcon and
            // doSeatUser.
            if (seat == -1) {
                if (close) {
                    roomManager.showSmallViewPublish();
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    // 设置VoiceRoomConnectMicView 关闭视频icon
                    setConnectMicViewVideoImageResource(R.drawable.icon_room_guanbishipin);
                } else {
                    iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                    // 设置VoiceRoomConnectMicView 打开视频icon
                    setConnectMicViewVideoImageResource(R.drawable.icon_room_kaiqishipin);
                }
                changeOtherVideoIcon(-1);
            } else {
                // On a seat, close shows the back live view instead of the small preview used for
                // the host.
                ImageView imgIcon = getSeatImgVideoIcon(seat);
                if (close) {
                    roomManager.showBackViewLive();
                    imgIcon.setImageResource(R.drawable.icon_guanshipin);
                    setConnectMicViewVideoImageResource(R.drawable.icon_room_guanbishipin);//更换icon
                } else {
                    imgIcon.setImageResource(R.drawable.icon_kaishipin);
                    setConnectMicViewVideoImageResource(R.drawable.icon_room_kaiqishipin);//更换icon
                }
                changeOtherVideoIcon(seat);
            }
        }
    }

    /**
     * Each link from helper to connect-mic view is checked, so the call is skipped when any of
     * them is missing.
     */
    private void setConnectMicViewState() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            VoiceRoomPresenter presenter = helper.getVoiceRoomPresenter();
            if (presenter != null) {
                VoiceWidgetsHelper widgetsHelper = presenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    VoiceRoomConnectMicView connectMicView = widgetsHelper.getVoiceRoomConnectMicView();
                    if (connectMicView != null) {
                        //设置麦序位 状态
                        connectMicView.setConnectMicViewState();
                    }
                }
            }
        }
    }

    /**
     设置麦序 视频mv icon

     @param resId 打开icon资源
     */
    private void setConnectMicViewVideoImageResource(int resId) {
        // Sets the connect-mic view's video icon; skipped when any link in the chain is missing.
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            VoiceRoomPresenter presenter = helper.getVoiceRoomPresenter();
            if (presenter != null) {
                VoiceWidgetsHelper widgetsHelper = presenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    VoiceRoomConnectMicView connectMicView = widgetsHelper.getVoiceRoomConnectMicView();
                    if (connectMicView != null) {
                        connectMicView.setConnectVideoImageResource(resId);
                    }
                }
            }
        }
    }

    /**
     * Resets video icons other than the one just used. Any real seat also resets the host icon.
     * Each other seat gets the open icon unless its stream is the one playing and no local preview
     * is both shown and publishing.
     */
    public void changeOtherVideoIcon(int seat) {
        if (seat != -1) {
            iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
        }
        if (seat_map == null) {
            return;
        }
        Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iterator = seat_map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TalkUserList.SeatData> entry = iterator.next();
            int key = entry.getKey();
            if (key != seat) {
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    // For example, with seat 2's stream playing and no local preview, seat 2 keeps
                    // its icon while seats 1 and 3 to 8 are reset; with a local preview that is
                    // publishing, every other seat is reset.
                    if (!isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), seat_map.get(key).getStream_id()) || (roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo())) {
                        getSeatImgVideoIcon(key).setImageResource(R.drawable.icon_kaishipin);
                    }
                }
            }
        }
    }

    /**
     * Null or empty ids never match, so ("", "") and (null, null) both return false.
     */
    public boolean isEqualsStreamId(String streamId, String streamId2) {
        return !TextUtils.isEmpty(streamId) && !TextUtils.isEmpty(streamId2) && streamId.equals(streamId2);
    }

    /**
     * Draws one seat's video icon and returns true only when the seat is occupied, has the video
     * flag, and its stream is the one playing. Seats without video get a hidden icon, and their
     * stream is stopped or deactivated.
     */
    private boolean setVideoIcon(TalkUserList.SeatData seatData) {
        int seat = seatData.getSeat();
        String streamId = seatData.getStream_id();
        int uid = (int) seatData.getUid();
        ImageView viewById = getSeatImgVideoIcon(seat);

        boolean isMyVideoOpen = false;
        // Occupied with video: the close icon when its stream plays without the local preview, or
        // when it is the local user's seat while their preview is shown and publishing. Otherwise
        // the open icon is shown and the stream deactivated.
        if (seatData.getUid() != 0 && seatData.getVideo() == 1) {
            viewById.setVisibility(View.VISIBLE);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                // An empty stream id never counts as open because of isEqualsStreamId.
                isMyVideoOpen = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId);
                if (isMyVideoOpen && !roomManager.isShowPublishingVideo()) {
                    viewById.setImageResource(R.drawable.icon_guanshipin);
                } else if (!isMyVideoOpen && roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo()  // 判断本地视频是否在播放
                        && seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    //判断本地观众视频是否在播放
                    viewById.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    viewById.setImageResource(R.drawable.icon_kaishipin);
                    roomManager.activateVideoPlayStream(streamId, false);
                }
            }
        } else {
            // Without video the icon is reset, and a stream still playing for the seat is switched
            // off; otherwise it is deactivated.
            viewById.setVisibility(View.GONE);
            viewById.setImageResource(R.drawable.icon_kaishipin);

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                boolean isPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId);
                if (isPlaying) {
                    roomManager.switchVideoPlay(uid, streamId, false);
                } else {
                    roomManager.activateVideoPlayStream(streamId, false);
                }
            }
        }
        return isMyVideoOpen;
    }

    /**
     * 显示房间背景
     */
    public void showVoiceRoomBG() {
        // Delegates to the helper; nothing happens without one.
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            helper.showVoiceRoomBG();
        }
    }

    public void hideVoiceRoomBG() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            helper.hideVoiceRoomBG();
        }
    }

    /**
     * Checks isAdded and isVisible before each dismiss, so only a dialog that is showing is
     * dismissed.
     */
    public void hideDialog() {
        if (mNoticeDialogFragment != null && mNoticeDialogFragment.isAdded() && mNoticeDialogFragment.isVisible()) {
            mNoticeDialogFragment.dismiss();
        }

        if (mNoticeAnchorDialogFragment != null && mNoticeAnchorDialogFragment.isAdded() && mNoticeAnchorDialogFragment.isVisible()) {
            mNoticeAnchorDialogFragment.dismiss();
        }
    }

    /**
     * Host nickname view, bound in initView and filled in init().
     */
    private TextView mNickName;


    /**
     * 获取VoiceRoomVideoHeadView
     *
     * @return VoiceRoomVideoHeadView
     */
    private VoiceRoomVideoHeadView getVoiceRoomVideoHeadView() {
        // Returns null when the helper, presenter or widgets helper is missing, and callers check
        // for that.
        VoiceRoomVideoHeadView headView = null;
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            VoiceRoomPresenter presenter = helper.getVoiceRoomPresenter();
            if (presenter != null) {
                VoiceWidgetsHelper widgetsHelper = presenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    headView = widgetsHelper.getVoiceRoomVideoHeadView();
                    if (headView != null) {
                        return headView;
                    }
                }

            }
        }
        return headView;
    }

    /**
     获取麦位置View
     */
    private VoiceRoomConnectMicView getVoiceRoomConnectMicView() {
        // Same null-returning chain as getVoiceRoomVideoHeadView, for the connect-mic view.
        VoiceRoomConnectMicView connectMicView = null;
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            VoiceRoomPresenter presenter = helper.getVoiceRoomPresenter();
            if (presenter != null) {
                VoiceWidgetsHelper widgetsHelper = presenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    connectMicView = widgetsHelper.getVoiceRoomConnectMicView();
                    if (connectMicView != null) {
                        return connectMicView;
                    }
                }

            }
        }
        return connectMicView;

    }

    /**
     * true while the video header layout is active; mic, motion and volume updates are then sent
     * to the video views.
     */
    public boolean isTypeVideo() {
        return mTypeVideo;
    }

    /**
     * Lets outside code change the mode without showVideoView or hideVideoView, so the views'
     * visibility is not changed here.
     */
    public void setTypeVideo(boolean typeVideo) {
        this.mTypeVideo = typeVideo;
    }

    /**
     * Screen coordinates of the seat's top-left corner; a seat outside 1 to 8 returns seat 1's
     * position.
     */
    public int[] getlocation(int seat) {
        int[] local = new int[2];
        getSeatView(seat).getLocationOnScreen(local);
        return local;
    }

    /**
     获取主播坐标
     */
    public int[] getlocation() {
        // Screen coordinates of the host avatar's top-left corner.
        int[] local = new int[2];
        civ_voice_host_avatar.getLocationOnScreen(local);
        return local;
    }

    /**
     获取麦位宽度
     */
    public int getSeatViewMeasure() {
        // Uses seat 1's measured width. If it is 0 the view is measured again, and if it is still
        // 0 the fallback is 52 dp.
        if (seat1.getMeasuredWidth() != 0) {
            return seat1.getMeasuredWidth();
        } else {
            measureView();
            if (seat1.getMeasuredWidth() != 0) {
                return seat1.getMeasuredWidth();
            } else {
                return OtherUtils.dpToPx(52);
            }
        }
    }

    /**
     获取主播头像宽度
     */
    public int getAnchorAvatorViewMeasure() {
        // Same approach for the host avatar, with an 85 dp fallback.
        if (civ_voice_host_avatar.getMeasuredWidth() != 0) {
            return civ_voice_host_avatar.getMeasuredWidth();
        } else {
            measureView();
            if (civ_voice_host_avatar.getMeasuredWidth() != 0) {
                return civ_voice_host_avatar.getMeasuredWidth();
            } else {
                return OtherUtils.dpToPx(85);
            }
        }
    }

    /**
     * Resets every motion overlay when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetMotionView();
    }

    /**
     * Layout inflated by the base class; it must contain every id bound in initView, including
     * seat1 to seat8.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_seat_view;
    }
}
