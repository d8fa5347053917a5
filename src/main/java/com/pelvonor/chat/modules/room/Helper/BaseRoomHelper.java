/*
 * Coordinates one chat-room screen. It sends the room's HTTP calls through a shared Volley queue,
 * parses the replies with fastjson, and pushes the results into the live or voice layout through
 * the presenters' widget helpers. setActivity must run before setLiveRoomFragment,
 * setVoiceRoomFragment and setPkRoomHelper, because each presenter and the PK helper capture
 * getActivity() when they are created. Entry goes roomIn, then startEnterRoom, then roomInSuc,
 * which picks showLiveRoom or showVoiceRoom from the role and room type; seat requests feed
 * setMicList, and onClose tears everything down. Shared state lives in the RoomController
 * singleton's RoomManager and in this object's seat, mic, video and mute fields, while timed gift
 * stickers and the invite timeout run as messages on one Handler.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.brivivo.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.fragment.ConnectDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomMicList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomVideoHeadView;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomMusicDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomZoneJoinDialog;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.widget.AuthDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.BaseRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.social.weight.EnterPasswordDialog;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseRoomHelper {

    /**
     * Host activity used for dialogs, toasts and finish(). It becomes null after
     * setActivity(null), which the kick, end-room and float-exit paths call after finishing it.
     */
    private Activity activity;
    private BaseRoomPresenter baseRoomPresenter;
    private LiveRoomPresenter liveRoomPresenter;
    private VoiceRoomPresenter voiceRoomPresenter;
    private LiveRoomFragment liveRoomFragment;
    private VoiceRoomFragment voiceRoomFragment;
    private PkRoomHelper mPkRoomHelper;
    private MsgHelper msgHelper;

    private TalkUserList talkUserList;//当前的对麦列表
    private boolean bMicOn = true;//真实麦克风状态
    private boolean bOnMic = false;//麦上状态，主要控制留言区麦的显示与否
    /**
     * Last value passed to toggleSpeaker. It starts true, and roomInSuc and showLiveRoom set it to
     * true again.
     */
    private boolean bSpeakerOn = true;
    /**
     * Only stored here: setRefreshing writes it and initRoomProperty resets it to false.
     */
    private boolean bRefreshing = false;
    public boolean userMicToggle = true;//用户的麦克风状态
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this helper. That thread needs a Looper for the sticker, sticker-close and
     * invite-timeout messages to run.
     */
    private Handler handler = new MyHandler();
    /**
     * Seat number the local user holds, where 0 means none. upUserMic, doUpMic and doUpMicBySeat
     * set it, a successful room entry resets it to 0, and roomOut and closeUserMic send it only
     * when it is above 0.
     */
    public int seat;

    /**
     * These maps are handed out through the getters. onClose swaps in fresh instances, so a caller
     * that kept an old map keeps reading the pre-close contents.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = new HashMap<>();
    private Map<Integer, TalkUserList.TalkUser> old_talk_map = new HashMap<>();
    private Map<Integer, TalkUserList.SeatData> seat_map = new HashMap<>();
    /**
     * Set of locally muted user ids. Key and value are both the uid, and presence alone means
     * muted, as openOrCloseUserVolume and isCloseUserVolume show.
     */
    private Map<Long, Long> volume_map = new HashMap<>();

    /**
     * True while the local user's own seat video runs. startVideo sets it only after the server
     * agrees. endVideo, downMemberVideo, room entry, onClose and showLiveRoom for an anchor clear
     * it. startLive and doUpMicBySeat add "&video=1" while it is true.
     */
    public boolean isVideoPlaying = false;

    /**
     * Millisecond times of the last trigger for each sticker family. Each update method compares
     * its own stamp with VIDEO_EFFECT_TIME_DURATION. A stamp of 0 means the family has not fired,
     * so its first gift always passes the elapsed test.
     */
    private long baozhaEffectTimeStamp = 0;
    private long nosePigEffectTimeStamp = 0;
    private long cakeEffectTimeStamp = 0;
    private long videoEffectTimeStamp = 0;

    /**
     * Name of the sticker last sent to the controller. When an incoming name differs from it,
     * MyHandler forces a switch.
     */
    private String videoEffectGiftName = "";
    /**
     * Delay before MyHandler closes an unanswered mic invite dialog: 10 * 1000 = 10,000 ms.
     */
    public static final int TIME_DELAY_CLOSE_DIALOG = 10 * 1000;

    /**
     * Compared with RoomManager.getRoomType() using equals, so the match is case-sensitive
     * everywhere except onBackPressed.
     */
    public static final String ROOM_TYPE_VOICE = "voice";
    public static final String ROOM_TYPE_LIVE = "live";

    /**
     * The field has no initializer, so this check is always true here and each new helper gets its
     * own MsgHelper.
     */
    public BaseRoomHelper() {
        if (msgHelper == null) {
            msgHelper = new MsgHelper();
        }
    }

    public MsgHelper getMsgHelper() {
        return msgHelper;
    }

    /**
     * A null activity only clears the field and returns, leaving the existing presenters in place.
     * A non-null activity clears RoomController's close flag and builds a new BaseRoomPresenter on
     * every call.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            return;
        }

        RoomController.getInstance().setClose(false);
        baseRoomPresenter = new BaseRoomPresenter();
        baseRoomPresenter.setActivity(getActivity());
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Each call replaces the live presenter with one bound to the activity that is current at that
     * moment, so setActivity must already have run.
     */
    public void setLiveRoomFragment(LiveRoomFragment liveRoomFragment) {
        this.liveRoomFragment = liveRoomFragment;
        liveRoomPresenter = new LiveRoomPresenter();
        liveRoomPresenter.setActivity(getActivity());
    }

    public LiveRoomFragment getLiveRoomFragment() {
        return liveRoomFragment;
    }

    /**
     * Same as the live setter: a fresh VoiceRoomPresenter bound to the current activity replaces
     * any previous one.
     */
    public void setVoiceRoomFragment(VoiceRoomFragment voiceRoomFragment) {
        this.voiceRoomFragment = voiceRoomFragment;
        voiceRoomPresenter = new VoiceRoomPresenter();
        voiceRoomPresenter.setActivity(getActivity());
    }

    public VoiceRoomFragment getVoiceRoomFragment() {
        return voiceRoomFragment;
    }

    /**
     * The PK helper receives this helper, the fragment and the current activity. roomInSuc calls
     * getPkRoomHelper() directly on the live paths and the audience-voice path, so set it before
     * entering a room.
     */
    public void setPkRoomHelper(PKRoomFragment pkRoomFragment) {
        mPkRoomHelper = new PkRoomHelper(this, pkRoomFragment, getActivity());
    }

    public PkRoomHelper getPkRoomHelper() {
        return mPkRoomHelper;
    }

    /**
     * Picks the presenter that matches the manager's room type: "live" gives the live presenter
     * and "voice" gives the voice one. No manager, or any other type, gives null.
     */
    public ARoomPresenter getARoomPresenter() {
        if (RoomController.getInstance().getRoomManager() != null) {
            if (ROOM_TYPE_LIVE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                return getLiveRoomPresenter();
            }
            if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                return getVoiceRoomPresenter();
            }
        }
        return null;
    }

    public BaseRoomPresenter getBaseRoomPresenter() {
        return baseRoomPresenter;
    }

    public LiveRoomPresenter getLiveRoomPresenter() {
        return liveRoomPresenter;
    }

    public VoiceRoomPresenter getVoiceRoomPresenter() {
        return voiceRoomPresenter;
    }

    /**
     * Only an anchor entering a live room sends room_type=live; every other combination sends no
     * type. A need_password or password_error reply opens a password dialog whose input calls
     * roomIn again with that password. Entry can therefore repeat until the server accepts or the
     * user stops.
     */
    public void roomIn(String room_password) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        String room_role = roomManager.getRoomRole();
        String room_type = roomManager.getRoomType();
        String type = null;
        if (ROOM_TYPE_LIVE.equals(room_type)) {
            if ("anchor".equals(room_role)) {
                type = ROOM_TYPE_LIVE;
            } else {
                type = null;
            }
        } else {
            type = null;
        }
        // getRoomId() is a string here. Long.valueOf throws NumberFormatException for a
        // non-numeric id before any request is made.
        startEnterRoom(activity, Long.valueOf(roomManager.getRoomId()), room_password, type, new RoomInCallback() {
            @Override
            public void onSuccess(RoomStateInfo room_state_info) {
                // Local per-room state resets before RoomManager takes the new state, so roomInSuc
                // starts with no seat and no own video.
                seat = 0;
                isVideoPlaying = false;
                GiftPickerView.clear();
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    roomManager.roomIn(room_state_info);
                }
                roomInSuc();
            }

            @Override
            public void onFail(JSONObject response) {
                // startEnterRoom calls onFail for every non-ok reply after doing its own handling,
                // so only the two password codes need work here. A reply missing err_code or
                // err_msg throws JSONException, which the catch swallows.
                try {
                    String err_code = response.getString("err_code");
                    String err_msg = response.getString("err_msg");
                    if (err_code.equalsIgnoreCase("need_password")) {
                        new EnterPasswordDialog(activity, err_msg, true, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String pwd) {
                                roomIn(pwd);
                            }
                        });
                    } else if (err_code.equalsIgnoreCase("password_error")) {
                        new EnterPasswordDialog(activity, err_msg, true, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String pwd) {
                                roomIn(pwd);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the query by appending pairs. Example: room 42, password "a b", type "live", latitude
     * 31.2 and longitude 121.5 give "&id=42&password=a%20b&room_type=live&x=31.2&y=121.5". The
     * password is URI-encoded but the type is not, and coordinates go out only when either one is
     * above 0.
     */
    private void startEnterRoom(final Context context, long room_id, String password, String type, final RoomInCallback callback) {
        String params = "&id=" + room_id;
        if (password != null && !password.isEmpty()) {
            params += ("&password=" + Uri.encode(password));
        }
        if (type != null && !type.isEmpty()) {
            params += ("&room_type=" + type);
        }
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            params += ("&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE);
        }

        String url = ApiUtils.getApiRoomIn(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    // status is compared case-insensitively. On "ok" the user info is refreshed
                    // and the whole response body, not a nested field, is mapped onto
                    // RoomStateInfo.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        UserHelper.getInstance().refreshUserInfo();
                        RoomStateInfo room_state_info = JSON.parseObject(response.toString(), RoomStateInfo.class);
                        if (callback != null) {
                            callback.onSuccess(room_state_info);
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // kicked, room_404 and in_blacklist each toast the message, run the full
                        // onClose teardown, finish the activity and drop it. Any other code goes
                        // to MySingleton.showErrorCode.
                        if (err_code.equalsIgnoreCase("kicked")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                            onClose();
                            getActivity().finish();
                            setActivity(null);
                        } else if (err_code.equalsIgnoreCase("room_404")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                            onClose();
                            getActivity().finish();
                            setActivity(null);
                        } else if (err_code.equalsIgnoreCase("in_blacklist")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                            onClose();
                            getActivity().finish();
                            setActivity(null);
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }

                        // Runs for every non-ok reply, including the three exit codes above, after
                        // the activity has already been cleared for those.
                        if (callback != null) {
                            callback.onFail(response);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // A transport failure only shows the error. The callback is not called, so roomIn gets
            // neither onSuccess nor onFail.
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1, so each retry doubles the
        // timeout. That is up to 4 attempts (5, 10, 20, 40 s), about 75 s in all.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * A null reconnect flag is not "1", so this overload always takes the fresh-entry path.
     */
    public void roomInSuc() {
        roomInSuc(null);
    }

    /**
     * Any is_reconnect other than "1", null included, counts as a fresh entry: the subscription is
     * dropped and the PK topic and view are reset. With "1" those are kept, and the presenters
     * receive the flag through initData.
     */
    public void roomInSuc(String is_reconnect) {
        RoomController.getInstance().setRoomIn(true);
        if (!TextUtils.equals("1", is_reconnect)) {
            unsubscribe();
            if (getPkRoomHelper() != null) {
                getPkRoomHelper().clearTopic();
                PKRoomFragment pKRoomFragment = getPkRoomHelper().getPkRoomFragment();
                if (pKRoomFragment != null) {
                    pKRoomFragment.pkEnd();
                }
            }
        }

        // Branches on role and the server's room_type. Anchor live and audience live both rebuild
        // PK from pk_info or mark it complete. Anchor voice sets ROOM_VOICE and takes the mic
        // state from the user toggle. Audience paths reset the mic flags unless RoomController
        // reports an existing room session. A role that is neither anchor nor audience only gets
        // the speaker turned on.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            toggleSpeaker(true);
            String room_role = roomManager.getRoomRole();
            if ("anchor".equals(room_role)) {
                if ("live".equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    roomManager.setRoomType("live");
                    // The presenter gets its data before showLiveRoom switches the layout.
                    getLiveRoomPresenter().initData(is_reconnect);
                    showLiveRoom();
                    RoomStateInfo.PkInfoBean pkInfoBean = roomManager.getRoomStateInfo().getPk_info();
                    if (pkInfoBean != null && pkInfoBean.getData() != null) {
                        // A non-null data block rebuilds the PK view from it; otherwise the PK
                        // state is marked complete.
                        getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                    } else {
                        getPkRoomHelper().pkComplete();
                    }
                } else {
                    roomManager.setRoomType("voice");
                    // Only the anchor voice path sets ROOM_VOICE here. The audience paths keep
                    // whatever state type the manager already had.
                    roomManager.setRoomStateType(RoomStateType.ROOM_VOICE);
                    anchorEnterVoice();
                    getVoiceRoomPresenter().initData(is_reconnect);
                    showVoiceRoom();
                }
            } else if ("audience".equals(room_role)) {
                if ("live".equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    roomManager.setRoomType("live");
                    // reMicState clears bMicOn and the on-mic flag. It is skipped when an existing
                    // room session is reported, so the current mic state is kept.
                    if (!RoomController.getInstance().isExistZegoRoom()) {
                        reMicState();
                    }
                    getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();
                    getLiveRoomPresenter().getWidgetsHelper().showLoading();
                    getLiveRoomPresenter().initData(is_reconnect);
                    showLiveRoom();
                    RoomStateInfo.PkInfoBean pkInfoBean = roomManager.getRoomStateInfo().getPk_info();
                    if (pkInfoBean != null && pkInfoBean.getData() != null) {
                        getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                    } else {
                        getPkRoomHelper().pkComplete();
                    }
                } else {
                    roomManager.setRoomType("voice");
                    if (!RoomController.getInstance().isExistZegoRoom()) {
                        reMicState();
                    }
                    getPkRoomHelper().pkComplete();
                    getVoiceRoomPresenter().initData(is_reconnect);
                    showVoiceRoom();
                    // On API 23 and above, camera and record-audio are requested together with
                    // request code 101 when either one is missing. The result arrives in the
                    // activity's permission callback. Only the voice-audience path asks here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            if (getActivity() != null) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                            }
                        }
                    }

                    // Only the voice-audience path tells the activity at this point that its
                    // stream has loaded.
                    if (getActivity() != null && getActivity() instanceof BaseRoomActivity) {
                        ((BaseRoomActivity) getActivity()).onViewStreamLoadSuccess();
                    }
                }
            }
        }

        // Runs on every path, even when no RoomManager exists, so the enter cover is removed
        // whenever this method finishes without throwing.
        getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover().setVisibility(View.GONE);
    }

    public void showBeautyPanel() {
        getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
    }

    public void showLoading() {
    }

    /**
     * Switches the screen to the live layout. In ROOM_TALK with the user toggle on, the mic goes
     * on and the checkbox follows bMicOn, which is now true. With the toggle off, the checkbox is
     * unchecked and the real mic is left alone. Voice-side dialogs and motion views are then
     * closed, and the manager is moved to live and to window view.
     */
    public void showLiveRoom() {
        try {
            toggleSpeaker(true);
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().showMicBtn();
                if (isUserMicToggle()) {
                    toggleMic(true);
                    onMicChecked(isMicOn());
                } else {
                    onMicChecked(false);
                }
            }

            if (getActivity() instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();
                VoiceWidgetsHelper voiceWidgetsHelper = getVoiceRoomPresenter().getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    voiceWidgetsHelper.dismissGiftPickerView();
                    voiceWidgetsHelper.hideMotionView();
                    voiceWidgetsHelper.getVoiceRoomSeatView().resetMotionView();
                    voiceWidgetsHelper.getVoiceRoomSeatView().setTypeVideo(false);
                    voiceWidgetsHelper.getVoiceRoomSeatView().hideDialog();
                    voiceWidgetsHelper.getVoiceRoomTopView().hideDialog();
                    voiceWidgetsHelper.getVoiceRoomVideoHeadView().hideNoticeDialog();
                    voiceWidgetsHelper.hideUserInfoPopWindow();
                    VoiceRoomVideoHeadView voiceRoomVideoHeadView = voiceWidgetsHelper.getVoiceRoomVideoHeadView();
                    if (voiceRoomVideoHeadView != null) {
                        voiceRoomVideoHeadView.hideDialog();
                    }
                }
            }

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType("live");
                roomManager.changeViewToWindow();
                roomManager.voiceToLiveConfirm();
                if ("anchor".equals(roomManager.getRoomRole())) {
                    // For an anchor whose own seat video is flagged, the seat view's video icon is
                    // reset with seat -1 and false, and the flag is cleared.
                    if (isVideoPlaying) {
                        getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(-1, false);
                        isVideoPlaying = false;
                    }
                }
            }

            // The message list is backed out and its bottom margin set to 0 before the activity
            // hides the message view and shows the live room.
            if (getActivity() instanceof BaseRoomActivity) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                getVoiceRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                PopMenuView.getInstance().close(getActivity());
                ((BaseRoomActivity) getActivity()).hideRoomMessageView();
                ((BaseRoomActivity) getActivity()).showLiveRoom();
            }
        } catch (Exception e) {
            // If any step above throws, the manager still ends in live type and window view, so
            // its state follows the requested layout even when widget teardown failed.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType("live");
                roomManager.changeViewToWindow();
                roomManager.voiceToLiveConfirm();
            }
            e.printStackTrace();
        }

    }

    /**
     * Voice counterpart of showLiveRoom. It closes live-side panels, sets the manager to voice and
     * full-screen view, then asks the activity to show voice. Mic and speaker state are not
     * touched.
     */
    public void showVoiceRoom() {
        try {
            if (getActivity() instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();
                getLiveRoomPresenter().getWidgetsHelper().dismissGiftPickerView();
            }

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType("voice");
                roomManager.changeViewToFullScreen();
            }

            if (getActivity() instanceof BaseRoomActivity) {
                WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
                if (widgetsHelper != null) {
                    widgetsHelper.getRoomMessageList().onBackPressed();
                    widgetsHelper.setMessageListBottomMargin(OtherUtils.dpToPx(0));
                    widgetsHelper.hideUserInfoPopWindow();
                    widgetsHelper.getRoomUserList().hideDialog();
                }
                PopMenuView.getInstance().close(getActivity());
                ((BaseRoomActivity) getActivity()).hideRoomMessageView();
                ((BaseRoomActivity) getActivity()).showVoiceRoom();
            }

        } catch (Exception e) {
            // Same fallback as the live case: the manager still ends in voice type and full-screen
            // view.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType("voice");
                roomManager.changeViewToFullScreen();
            }
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the manager and throws NullPointerException when no RoomManager exists.
     */
    public void beEndedVideo() {
        RoomController.getInstance().getRoomManager().beEndedVideo();
    }

    /**
     * Order matters: the layout switches first, then the live presenter consumes the switch
     * message, then the manager changes role.
     */
    public void changeToLiveAudience(Msg msg) {
        showLiveRoom();
        fromVoice(msg);
        RoomController.getInstance().getRoomManager().changeToLiveAudience();
    }

    /**
     * Mirror of the live case: voice layout first, then the voice presenter consumes the message,
     * then the manager changes role.
     */
    public void changeToVoiceAudience(Msg msg) {
        showVoiceRoom();
        fromLive(msg);
        RoomController.getInstance().getRoomManager().changeToVoiceAudience();
    }

    /**
     * Switches an anchor from live to voice. The containers swap at once, any PK matching is
     * cancelled, and endLive(false) asks the server; the voice layout itself appears only when
     * that reply carries a "msg".
     */
    public void changeToVoice() {
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.INVISIBLE);
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.VISIBLE);
        if (getPkRoomHelper() != null) {
            getPkRoomHelper().cancelMatching();
            getPkRoomHelper().pkComplete();
        }
        endLive(false);
    }

    /**
     * Hides both room containers and shows the start-live layout tagged as coming from voice. The
     * stream starts later, through startLive with from set to "voice".
     */
    public void changeToLive() {
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.INVISIBLE);
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.INVISIBLE);
        StartLiveLayout startLiveLayout = getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
        startLiveLayout.setFrom(ROOM_TYPE_VOICE);
        startLiveLayout.setVisibility(View.VISIBLE);
        RoomController.getInstance().getRoomManager().changToLive();
    }

    /**
     * Backs out of changeToLive: the voice container is visible again, the start layout is gone,
     * and the manager is told to cancel.
     */
    public void closeFromVoice() {
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.VISIBLE);
        getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);
        RoomController.getInstance().getRoomManager().cancelToLive();
    }

    public void fromLive(Msg msg) {
        getVoiceRoomPresenter().fromLive(msg);
    }

    public void fromVoice(Msg msg) {
        getLiveRoomPresenter().fromVoice(msg);
    }

    /**
     * Called by a fresh entry in roomInSuc and by the full teardown in onClose.
     */
    public void unsubscribe() {
        MqttReceiver.getInstance().unSubscribe();
    }

    /**
     * Asks the server to start a live stream. The reply's "msg" field, a JSON string, is parsed
     * into Msg and handed to startLiveSuccess together with the caller's restart and from values.
     */
    public void startLive(final boolean restart, final String from) {
        String params = "";
        if (isVideoPlaying) {
            params += "&video=1";
        }

        String url = ApiUtils.getApiRoomStartLive(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);
                        startLiveSuccess(restart, from, msg);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // uid_or_token_err gets no UI from this handler.
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                        } else if (err_code.equalsIgnoreCase("kicked")) {
                            ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_LONG).show();
                            // On kicked, both the toast and the info dialog appear; the activity
                            // finishes only when the dialog is dismissed.
                            PopInfoView.getInstance().setText(err_msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getActivity().finish();
                                }
                            }).show(getActivity());
                        } else {
                            // For the remaining codes, no_auth opens AuthDialog, need_zone opens
                            // the zone-join dialog with false, and any other code shows err_msg in
                            // the info popup.
                            switch (err_code) {
                                case "no_auth":
                                    AuthDialog authDialog = new AuthDialog(getActivity());
                                    authDialog.show();
                                    break;
                                case "need_zone":
                                    new RoomZoneJoinDialog(getActivity(),false).show();
                                    break;
                                default:
                                    if (err_msg != null) {
                                        PopInfoView.getInstance().setText(err_msg).show(getActivity());
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // Same retry policy as room entry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Marks the room live, hides the start layout and turns the mic on, then branches on where the
     * start came from. A from value other than "live" or "voice" skips both branches and only runs
     * the start or restart step at the end.
     */
    private void startLiveSuccess(boolean restart, String from, Msg msg) {
        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_LIVE);
        getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);
        toggleMic(true);
        if (ROOM_TYPE_LIVE.equals(from)) {
            // Starting from the live screen: publishing starts, the live container is forced
            // visible and the voice container invisible.
            RoomController.getInstance().getRoomManager().startPublishing();
            if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
            }
            if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.INVISIBLE);
            }
        } else if (ROOM_TYPE_VOICE.equals(from)) {
            // Starting from voice: the camera is enabled, the live layout is shown and the message
            // is handed over. The same container visibility fix is posted 50 ms later, so it runs
            // after the layout switch above has been processed.
            RoomController.getInstance().getRoomManager().enableCamera(true);
            showLiveRoom();
            fromVoice(msg);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                    }
                    if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.INVISIBLE);
                    }
                }
            }, 50);
        }
        // restart chooses restartLive over startLive on the live widgets helper.
        if (restart) {
            getLiveRoomPresenter().getWidgetsHelper().restartLive();
        } else {
            getLiveRoomPresenter().getWidgetsHelper().startLive();
        }
    }

    public void onStopRoom() {
        endLive(true);
    }

    /**
     * Ends the live stream on the server. With endRoom true, a success closes everything and
     * finishes the activity. With false, it clears pending mic links and moves the manager to
     * voice, showing the voice layout only when the reply has "msg". A transport error closes and
     * finishes in both cases.
     */
    public void endLive(final boolean endRoom) {
        String url = ApiUtils.getApiRoomEndLive(("&id=" + RoomController.getInstance().getRoomManager().getRoomId()));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        if (endRoom) {
                            onClose();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            setActivity(null);
                        } else {
                            if (getLiveRoomPresenter() != null && getLiveRoomPresenter().getWidgetsHelper() != null) {
                                RoomMessageList roomMessageList = getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
                                if (roomMessageList != null) {
                                    roomMessageList.clearMicLinkConnecting();
                                }
                            }
                            RoomController.getInstance().getRoomManager().changeToVoice();
                            if (response.has("msg")) {
                                showVoiceRoom();
                                Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);
                                fromLive(msg);
                            }
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                        } else if (err_code.equalsIgnoreCase("kicked")) {
                            ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                            PopInfoView.getInstance().setText(err_msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getActivity().finish();
                                }
                            }).show(getActivity());
                        } else {
                            ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Unlike the non-ok branch, a network failure takes the full exit path, even when only
            // a switch to voice was asked for.
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
                onClose();
                getActivity().finish();
                setActivity(null);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Marks the room as left first, then builds the query with the current state type's value and
     * with the seat when it is above 0. downMemberVideo runs after the query string is built, so
     * the STATE_UNKNOWN it sets is not the value sent. The reply is ignored.
     */
    public void roomOut() {
        RoomController.getInstance().setRoomIn(false);
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&created_in_action=" + RoomController.getInstance().getRoomManager().getRoomStateType().getValue();
        if (seat > 0) {
            params += ("&seat=" + seat);
        }
        String url = ApiUtils.getApiRoomOut(params);
        downMemberVideo();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Result interface of startEnterRoom. onSuccess receives the parsed state and onFail the raw
     * non-ok reply; network errors call neither.
     */
    public interface RoomInCallback {
        void onSuccess(RoomStateInfo room_state_info);

        void onFail(JSONObject response);
    }

    public int getSeat() {
        return seat;
    }

    public boolean isUserMicToggle() {
        return userMicToggle;
    }

    public void setUserMicToggle(boolean userMicToggle) {
        this.userMicToggle = userMicToggle;
    }

    /**
     * These getters return the maps this helper uses, not copies, so callers' edits change this
     * helper's state.
     */
    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        return new_talk_map;
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        return old_talk_map;
    }

    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        return seat_map;
    }

    /**
     * Returns the mute set this helper uses, so changes made through it affect isCloseUserVolume
     * at once.
     */
    public Map<Long, Long> getVolume_map() {
        return volume_map;
    }

    public boolean isVideoPlaying() {
        return isVideoPlaying;
    }

    /**
     * Replaces the stored mic list with an empty one.
     */
    public void initTalkUserList() {
        talkUserList = new TalkUserList();
    }

    /**
     * Clears the mute set and resets the refreshing flag.
     */
    public void initRoomProperty() {
        if (volume_map != null) {
            volume_map.clear();
        }
        setRefreshing(false);
    }

    /**
     * Applies a mic list given as JSON text. After setMicList, an anchor in a live room refreshes
     * the connect dialog if it is resumed. When RoomController.isVoice() is false, a non-anchor
     * shows the motion control only while their uid is among talk_user. A null talk_user list
     * throws, and the catch drops the visibility update.
     */
    public void refreshMicList(String data) {
        try {
            TalkUserList talkUserList = JSON.parseObject(data, TalkUserList.class);
            if (talkUserList != null) {
                setMicList(talkUserList);
                if (RoomController.getInstance().isAnchor()) {
                    if (ROOM_TYPE_LIVE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                        if (getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment() != null && getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment().isResumed()) {
                            getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment().updateMicList();
                        }
                    }
                }
                if (!RoomController.getInstance().isVoice()) {
                    if (!RoomController.getInstance().isAnchor()) {
                        // The loop returns on the first match, so the GONE below runs only when
                        // the local user is not in talk_user.
                        for (TalkUserList.TalkUser user : talkUserList.getTalk_user()) {
                            if (PreferenceManager.getInstance().getUserId() == user.getUid()) {
                                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMotionVisibility(View.VISIBLE);

                                return;
                            }
                        }
                        getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMotionVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seat 0 leaves the seat parameter out of the request.
     */
    public void inviteMic(long toUid) {
        inviteMicBySeat(toUid, 0);
    }

    /**
     * Makes a single 5 s attempt with 0 retries. The reply only goes through showErrorCode, and
     * the stored mic list is not changed here.
     */
    public void inviteMicBySeat(long toUid, int seat) {
        try {
            String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + toUid;
            if (seat > 0)
                params += ("&seat=" + seat);
            String url = ApiUtils.getApiRoomInviteTalk(params);
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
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
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the value, then forwards it to the manager. A missing RoomManager throws
     * NullPointerException.
     */
    public void toggleSpeaker(boolean toggle) {
        bSpeakerOn = toggle;
        RoomController.getInstance().getRoomManager().toggleSpeaker(toggle);
    }

    public boolean isbSpeakerOn() {
        return bSpeakerOn;
    }

    /**
     * Closes the mic in the voice layout's seat view; does nothing when there is no seat view.
     */
    public void closeMicVoice() {
        if (getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().closeMic();
        }
    }

    public void openMicVoice() {
        if (getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().openMic();
        }
    }

    /**
     * Reports bMicOn, the last state this helper set, not a value read back from the engine.
     */
    public boolean isMicOn() {
        return bMicOn;
    }

    public boolean isRefreshing() {
        return bRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        bRefreshing = refreshing;
    }

    /**
     * Sets the flag first, then the engine. toggleMic, reMicState, anchorEnterVoice and
     * downMemberVideo are the only writers of bMicOn, and only toggleMic also calls the engine.
     */
    public void toggleMic(boolean toggle) {
        bMicOn = toggle;
        RoomController.getInstance().getRoomManager().toggleMic(toggle);
    }

    public boolean isOnMic() {
        return bOnMic;
    }

    /**
     * Applies to both message lists, so both presenters and their widget helpers must exist.
     */
    public void onMicEnabled(boolean enabled) {
        getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(enabled);
        getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(enabled);
    }

    public void onMicChecked(boolean checked) {
        getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(checked);
        getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(checked);
    }

    /**
     * bOnMic and the voice list's motion control change together.
     */
    public void changeOnMic(boolean on) {
        this.bOnMic = on;

        getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMotionVoiceVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the list, copies its queue flag into the room state, then routes by type. "live"
     * refreshes the live mic widgets; "voice" redraws the seats, with master online when
     * master_online is 1 and master video when master_video is "1"; other types only store the
     * list. The list is stored before anything can throw, so a failure leaves the new list stored
     * with a partial UI update.
     */
    public void setMicList(TalkUserList talkUserList) {
        if (talkUserList != null) {
            try {
                this.talkUserList = talkUserList;
                RoomController.getInstance().getRoomManager().getRoomStateInfo().setQueue(talkUserList.getQueue());

                if (ROOM_TYPE_LIVE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    initOnMicList();
                } else if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.updateMicList(talkUserList.getTalk_user(), talkUserList.getSeat_list_data(), talkUserList.getMaster_online() == 1, "1".equals(talkUserList.getMaster_video()));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TalkUserList getMicList() {
        return talkUserList;
    }

    /**
     * Needs the live presenter and its widgets helper. With no stored list, only the connect
     * dialog refresh runs.
     */
    private void initOnMicList() {
        try {
            if (getLiveRoomPresenter() == null || getLiveRoomPresenter().getWidgetsHelper() == null) {
                return;
            }

            if (talkUserList != null) {
                WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();

                RoomMicList roomMicList = widgetsHelper.getRoomMicList();
                if (roomMicList != null) {
                    roomMicList.updateMicList(talkUserList);
                }

                widgetsHelper.getRoomUserList().updateHostVolume();

                RoomMessageList roomMessageList = getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
                if (roomMessageList != null)
                    roomMessageList.updateMicLinkConnecting(talkUserList);
            }
            ConnectDialogFragment connectDialogFragment = getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment();
            if (connectDialogFragment != null && connectDialogFragment.isResumed()) {
                connectDialogFragment.updateMicList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the mic list by room id. In a voice room the seat map is cleared first, on success
     * and failure alike, so seats stay empty until setMicList refills them. This endpoint nests
     * the list under "data", while the start and end talk calls parse the whole reply.
     */
    public void getMicList(long room_id) {
        String params = "&id=" + room_id;
        String url = ApiUtils.getApiRoomTalkUserList(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                        VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                        if (voiceRoomSeatView != null) {
                            voiceRoomSeatView.clearSeatMap();
                        }
                    }

                    boolean isErrorCode = MySingleton.showErrorCode(getActivity(), response);
                    // response.get throws JSONException when "data" is missing, and the catch
                    // swallows it. A true result from showErrorCode skips parsing.
                    if (!isErrorCode && response.get("data") != null) {
                        TalkUserList talkUserList = JSON.parseObject(response.getString("data"), TalkUserList.class);
                        if (talkUserList != null) {
                            setMicList(talkUserList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
                if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.clearSeatMap();
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Local only: bMicOn goes false and the on-mic flag clears without telling the engine.
     */
    public void reMicState() {
        bMicOn = false;
        changeOnMic(false);
    }

    /**
     * Copies the user toggle into bMicOn and the on-mic flag; the engine is not called here.
     */
    public void anchorEnterVoice() {
        if (isUserMicToggle()) {
            bMicOn = true;
        } else {
            bMicOn = false;
        }
        changeOnMic(bMicOn);
    }

    /**
     * Passes !RoomController.isVoice() as micOn, so the mic starts on when isVoice() is false and
     * off when it is true.
     */
    public void upMemberVideo() {
        upMemberVideo(!RoomController.getInstance().isVoice());
    }

    /**
     * Joins the stream, sets ROOM_TALK, updates the controls for the room type, then sets the mic
     * and marks the user on-mic. Example: upMemberVideo(false) in a voice room sets the queue
     * label, turns the engine mic off and still marks the user on-mic.
     */
    public void upMemberVideo(boolean micOn) {
        RoomController.getInstance().getRoomManager().joinLive();
        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_TALK);
        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
            if (voiceRoomSeatView != null) {
                voiceRoomSeatView.setTvVoiceUpMicQueueText("正在麦上");
            }
        } else {
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().showMicBtn();
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().hideShareBtn();
            onMicChecked(true);
        }

        toggleMic(micOn);
        changeOnMic(true);
    }

    /**
     * Leaves the seat locally. It ends the user's own video, restoring the voice background or the
     * big view only when no other video stream is playing. It then stops publishing and resets the
     * state to STATE_UNKNOWN and the controls. The last three steps run even without a
     * RoomManager.
     */
    public void downMemberVideo() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            if (isVideoPlaying) {
                roomManager.endVideo();
                if (TextUtils.isEmpty(roomManager.getCurrentPlayingVideoStreamID())) {
                    if (roomManager.isVoiceRoom()) {
                        showVoiceRoomBG();
                    } else {
                        roomManager.showBigView();
                    }
                }
                isVideoPlaying = false;
            }
            // stopPublish runs whether or not the user's own video was on.
            roomManager.stopPublish();

            roomManager.setRoomStateType(RoomStateType.STATE_UNKNOWN);

            if (roomManager.isVoiceRoom()) {
                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                if (voiceRoomSeatView != null) {
                    voiceRoomSeatView.setTvVoiceUpMicQueueText("排麦");
                }
            } else {
                WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
                if (widgetsHelper != null) {
                    widgetsHelper.getRoomMicList().setConnectMicViewState();
                    widgetsHelper.getRoomMessageList().hideMicBtn();
                    widgetsHelper.getRoomMessageList().showShareBtn();
                    widgetsHelper.getRoomMessageList().setMoreLayout(0);
                }
            }
        }
        // bMicOn goes back to its initial true here without an engine call.
        bMicOn = true;
        changeOnMic(false);

        getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
    }

    /**
     * Shows the removal notice on whatever activity is on top, then tears down by room type. In a
     * voice room the mic controls are also disabled and unchecked.
     */
    public void beOffMic(String errMsg, String message) {
        PopInfoView popInfoView = PopInfoView.getInstance();
        Activity mActivity = MyApplication.getInstance().getTopActivityStance();
        if (mActivity != null) {
            popInfoView.setText(errMsg).setTitle(message).show(mActivity);
        }
        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            downMemberVideoVoice();
        } else {
            downMemberVideo();
        }
    }

    /**
     * -1 makes the seat fall back to the local seat.
     */
    public void closeUserMic(long uid) {
        closeUserMic(uid, -1);
    }

    /**
     * Seat rule: an explicit seat above 0 wins, then the local seat if above 0, else no seat.
     * Example: closeUserMic(7, -1) while the local seat is 3 sends "&seat=3". When uid is the
     * local user, local teardown runs before the request, so the UI leaves the mic whatever the
     * server replies.
     */
    public void closeUserMic(long uid, int seat) {
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        if (seat > 0) {
            params += ("&seat=" + seat);
        } else if (getSeat() > 0) {
            params += ("&seat=" + getSeat());
        }
        if (uid == PreferenceManager.getInstance().getUserId()) {
            if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                downMemberVideoVoice();
            } else {
                downMemberVideo();
            }
        }
        String url = ApiUtils.getApiRoomEndTalk(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On a clean reply the whole body is read as the new mic list.
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        TalkUserList list = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (list != null) {
                            Log.e("closeUserMic", "getMicList want_count:" + list.getWant_talk_user_count());
                            setMicList(list);
                        }
                    }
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Turns the engine mic off first, then runs the shared seat teardown, then disables and
     * unchecks the mic in both message lists. Afterwards bMicOn reads true, because
     * downMemberVideo resets it.
     */
    public void downMemberVideoVoice() {
        toggleMic(false);
        downMemberVideo();
        onMicEnabled(false);
        onMicChecked(false);
    }

    /**
     * Scans the stored seat list for the local uid and goes up once for each matching entry. A
     * null stored list does nothing.
     */
    public void doUpMemberVideo() {
        if (talkUserList != null) {
            List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
            for (TalkUserList.SeatData item : seat_list_data) {
                if (item.getUid() == PreferenceManager.getInstance().getUserId()) {
                    doUpMemberVideo(item.getSeat(), item.getMute());
                }
            }
        }

    }

    /**
     * Marks the seat's mic in the seat view, then goes up only if the state is not already
     * ROOM_TALK; mute 0 means the mic is on. Example: seat 2 with mute 1 from an idle state sets
     * the toggle true and calls upMemberVideo(false). A repeat call while talking only refreshes
     * the seat view.
     */
    public void doUpMemberVideo(int seat, int mute) {
        getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMuteMic(seat);
        if (RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK) {
            userMicToggle = true;
            upMemberVideo(mute == 0);
        }
    }

    /**
     * An invite that arrives while the user is queued (ROOM_WANT_TALK) is accepted at once with no
     * dialog. Otherwise only one dialog is shown at a time: voice rooms use a titled layout, live
     * rooms plain text. Accepting takes the given seat when it is above 0, else any seat. The
     * handler closes the dialog after TIME_DELAY_CLOSE_DIALOG.
     */
    public void beInvitedMic(final int seat) {
        if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
            doUpMic(PreferenceManager.getInstance().getUserId());
        } else {
            if (invite_dialog == null) {
                invite_dialog = PopConfirmView.getInstance();
                if (RoomController.getInstance().isVoice()) {
                    invite_dialog.setLayoutId(R.layout.customview_popconfirmview2);
                    invite_dialog.setTitle(activity.getResources().getString(R.string.voice_room_mic_be_invited))
                            .setText(activity.getResources().getString(R.string.room_mic_be_invited_tips));
                } else {
                    invite_dialog.setText(activity.getResources().getString(R.string.room_mic_be_invited));
                }
                invite_dialog.setYesText(activity.getResources().getString(R.string.room_mic_be_invited_ok))
                        .setNoText(activity.getResources().getString(R.string.room_mic_be_invited_cancel))
                        .setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View view) {
                                // A positive seat chooses the seat-specific start request; 0 or
                                // less uses the plain one.
                                if (seat > 0) {
                                    doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seat);
                                } else {
                                    doUpMic(PreferenceManager.getInstance().getUserId());
                                }
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the field lets the next invite open a new dialog.
                                invite_dialog = null;
                            }
                        });
                invite_dialog.show(activity);

                // Removing pending messages first keeps a single close message, timed from this
                // dialog.
                handler.removeMessages(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG);
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG, TIME_DELAY_CLOSE_DIALOG);
            }
        }
    }

    /**
     * Takes a mic without a chosen seat, in a single attempt. The stream id comes from the reply.
     * The list is applied and the local seat looked up only when the reply has "master_online".
     * Example: seat data {uid: local, seat: 2, mute: 1} sets seat 2 and calls doUpMemberVideo(2,
     * 1).
     */
    public void doUpMic(long uid) {
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        String url = ApiUtils.getApiRoomStartTalk(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        TalkUserList list = JSON.parseObject(response.toString(), TalkUserList.class);
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();

                        if (roomManager != null)
                            roomManager.setStreamId(list.getStream_id());

                        int seat = 0;
                        int mute = 0;
                        // Without a "master_online" key the reply is not applied as a mic list;
                        // seat stays 0 and the scan over the stored list decides.
                        if (list != null && response.has("master_online")) {
                            Log.e("doUpMic", "getMicList want_count:" + list.getWant_talk_user_count());
                            setMicList(list);
                            List<TalkUserList.SeatData> seat_list_data = list.getSeat_list_data();
                            if (seat_list_data != null) {
                                for (TalkUserList.SeatData item : seat_list_data) {
                                    if (item.getUid() == PreferenceManager.getInstance().getUserId()) {
                                        seat = item.getSeat();
                                        mute = item.getMute();
                                        break;
                                    }
                                }
                            }
                        }

                        if (seat > 0) {
                            BaseRoomHelper.this.seat = seat;
                            doUpMemberVideo(seat, mute);
                        } else {
                            doUpMemberVideo();
                        }
                    }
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Takes a specific seat, adding "&video=1" while the user's own video plays. The mute flag
     * comes from the entry at the requested seat. doUpMemberVideo runs whenever the seat list is
     * present, with mute 0 if no entry matched.
     */
    public void doUpMicBySeat(long uid, final int seat) {
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid + "&seat=" + seat;
        String url = ApiUtils.getApiRoomStartTalk(isVideoPlaying ? params + "&video=1" : params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        TalkUserList list = JSON.parseObject(response.toString(), TalkUserList.class);
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();

                        if (roomManager != null)
                            roomManager.setStreamId(list.getStream_id());
                        // The requested seat is stored once the reply passes showErrorCode, before
                        // the seat list is inspected.
                        BaseRoomHelper.this.seat = seat;
                        int mute = 0;
                        if (list != null) {
                            setMicList(list);
                            List<TalkUserList.SeatData> seat_list_data = list.getSeat_list_data();
                            if (seat_list_data != null) {
                                for (TalkUserList.SeatData item : seat_list_data) {
                                    if (item.getSeat() == BaseRoomHelper.this.seat) {
                                        mute = item.getMute();
                                        break;
                                    }
                                }

                                doUpMemberVideo(BaseRoomHelper.this.seat, mute);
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
                MySingleton.showVolleyError(activity, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Joins the mic queue. On ok it shows the server's "msg" or a default text, sets
     * ROOM_WANT_TALK and updates the voice queue label. optString returns "" for a missing key, so
     * the fallback covers missing and blank messages alike.
     */
    public void doRequestMic(final long room_id, final long uid) {
        String params = "&id=" + room_id + "&uid=" + uid;
        String url = ApiUtils.getApiRoomWantTalk(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        String defaultMessage = activity.getResources().getString(R.string.room_mic_request_send_succ);
                        String message = response.optString("msg") != null && !response.optString("msg").trim().isEmpty() ? response.optString("msg") : defaultMessage;
                        String title = activity.getResources().getString(R.string.room_mic_request_send_succ_title);
                        PopInfoView.getInstance().setText(message).setTitle(title).show(activity);
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);

                        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null) {
                                voiceRoomSeatView.setTvVoiceUpMicQueueText("正在排麦");
                            }
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // no_talk shows a plain info popup.
                        if (err_code.equalsIgnoreCase("no_talk")) {
                            PopInfoView.getInstance().setText(err_msg).show(activity);
                        } else if (err_code.equalsIgnoreCase("wait")) {
                            // For wait, the confirm dialog's yes button does nothing, so the
                            // request stays queued; its no button cancels the request through
                            // cancelRequestMic.
                            PopConfirmView.getInstance()
                                    .setTitle(activity.getResources().getString(R.string.room_mic_in_request_title))
                                    .setText(err_msg)
                                    .setYesText(activity.getResources().getString(R.string.room_mic_in_request_continue))
                                    .setNoText(activity.getResources().getString(R.string.room_mic_in_request_cancel))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    })
                                    .setOnNoClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelRequestMic(room_id, uid);
                                        }
                                    })
                                    .show(activity);
                        } else if (err_code.equalsIgnoreCase("need_vip")) {
                            // For need_vip, the yes button opens RechargeActivity with
                            // pagerPosition 1.
                            PopConfirmView.getInstance()
                                    .setTitle(activity.getResources().getString(R.string.room_mic_in_request_title))
                                    .setText(err_msg)
                                    .setYesText(activity.getResources().getString(R.string.room_mic_request_full_ok))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(activity, RechargeActivity.class);
                                            intent.putExtra("pagerPosition", 1);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .show(activity);
                        } else if (err_code.equalsIgnoreCase("in_talk")) {
                            // For in_talk, the yes button leaves the mic through the controller's
                            // helper with the same uid.
                            PopConfirmView.getInstance()
                                    .setTitle(activity.getResources().getString(R.string.room_mic_query_down_title))
                                    .setText(activity.getResources().getString(R.string.room_mic_query_down))
                                    .setYesText(activity.getResources().getString(R.string.room_mic_down))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                        }
                                    })
                                    .show(activity);
                        } else {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_LONG).show();
                        }
                    }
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Withdraws a queued request. Only after showErrorCode reports no error does it apply the
     * returned list, reset the state to STATE_UNKNOWN and restore the voice queue label.
     */
    private void cancelRequestMic(final long room_id, final long uid) {
        String params = "&id=" + room_id + "&uid=" + uid;
        String url = ApiUtils.getApiRoomEndWantTalk(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        TalkUserList list = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (list != null) {
                            Log.e("cancelRequestMic", "getMicList want_count:" + list.getWant_talk_user_count());
                            RoomController.getInstance().getBaseRoomHelper().setMicList(list);
                        }

                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);

                        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null) {
                                voiceRoomSeatView.setTvVoiceUpMicQueueText("排麦");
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
                MySingleton.showVolleyError(activity, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Starts talk for uid with created_from=agree in a single attempt, then applies the returned
     * list.
     */
    public void agreeUserMic(long uid) {
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid + "&created_from=agree";
        String url = ApiUtils.getApiRoomStartTalk(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        TalkUserList list = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (list != null) {
                            Log.e("agreeUserMic", "getMicList want_count:" + list.getWant_talk_user_count());
                            setMicList(list);
                        }
                    }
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Opens the mic queue on the server. After a clean reply, the local room state's queue flag
     * becomes 1 and the voice seat view shows the open queue. Nothing is sent without a
     * RoomManager.
     */
    public void openQueue() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null)
            return;

        String url = ApiUtils.getApiRoomOpenQueue("&id=" + roomManager.getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                            if (roomStateInfo != null) {
                                roomStateInfo.setQueue(1);
                            }
                        }

                        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null) {
                                voiceRoomSeatView.openQueue();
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
                MySingleton.showVolleyError(activity, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirror of openQueue: after a clean reply the queue flag becomes 0 and the voice seat view
     * shows the closed queue.
     */
    public void closeQueue() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null)
            return;

        String url = ApiUtils.getApiRoomCloseQueue("&id=" + roomManager.getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                            if (roomStateInfo != null) {
                                roomStateInfo.setQueue(0);
                            }
                        }

                        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null) {
                                voiceRoomSeatView.closeQueue();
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
                MySingleton.showVolleyError(activity, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Takes the given seat locally with no server request and shows the big view if the activity
     * is still alive. It then goes up through the controller's helper, which applies the isVoice()
     * mic rule.
     */
    public void upUserMic(int position) {
        this.seat = position;

        if (activity != null && !activity.isFinishing()) {
            RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getVlBigView().setVisibility(View.VISIBLE);
        }
        RoomController.getInstance().getBaseRoomHelper().upMemberVideo();
    }

    /**
     * Server first: the engine video starts, the icons update and the flag is set only after a
     * clean reply. With no RoomManager, before or after the call, a failure toast shows instead.
     */
    public void startVideo(final int seat) {
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            ToastUtils.getInstance().showToast(activity, "开启视频失败");
            return;
        }
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + PreferenceManager.getInstance().getUserId() + "&seat=" + seat;
        String url = ApiUtils.getApiRoomStartVideo(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isErrorCode = MySingleton.showErrorCode(activity, response);
                    if (!isErrorCode) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            roomManager.startVideo();
                            if (roomManager.isVoiceRoom()) {
                                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(seat, true);
                                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMoreLVoiceLayout(0);
                                hideVoiceRoomBG();
                            } else {
                                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMoreLayout(0);
                                getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().changeMyVideoIcon(seat, true);
                            }
                            isVideoPlaying = true;
                        } else {
                            ToastUtils.getInstance().showToast(activity, "开启视频失败");
                        }

                    }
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Local first: the voice background is restored only if no other stream is playing, a check
     * made before endVideo. The engine stops, the icons reset and the flag clears, then the server
     * is told; its reply only surfaces errors.
     */
    public void endVideo(final int seat) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            ToastUtils.getInstance().showToast(activity, "关闭视频失败");
            return;
        }
        if (TextUtils.isEmpty(roomManager.getCurrentPlayingVideoStreamID()))
            showVoiceRoomBG();
        roomManager.endVideo();

        if (roomManager.isVoiceRoom()) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(seat, false);
            getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMoreLVoiceLayout(0);
        } else {
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMoreLayout(0);
            getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().changeMyVideoIcon(seat, false);
        }
        isVideoPlaying = false;

        String params = "&id=" + roomManager.getRoomId() + "&uid=" + PreferenceManager.getInstance().getUserId() + "&seat=" + seat;
        String url = ApiUtils.getApiRoomEndVideo(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * Does nothing when there is no voice presenter.
     */
    public void showVoiceRoomBG() {
        VoiceRoomPresenter voiceRoomPresenter = getVoiceRoomPresenter();
        if (voiceRoomPresenter != null) {
            voiceRoomPresenter.showBG();
        }
    }

    public void hideVoiceRoomBG() {
        if (getVoiceRoomPresenter() != null)
            getVoiceRoomPresenter().hideBG();
    }

    /**
     * Applies a gift's sticker only when MyApplication.wtEnabled is set and the gift is addressed
     * to the local user.
     */
    public void startVideoEffect(GiftModel giftModel) {
        if (!MyApplication.wtEnabled) {
            return;
        }
        if (giftModel.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
            setVideoEffect(giftModel.getVideo_effect_name());
        }
    }

    /**
     * Makes sure the "video_effect" resources are present, then hands the name to the handler. The
     * sticker change therefore runs on the handler's thread, whatever thread the callback uses. A
     * download error drops the effect.
     */
    public void setVideoEffect(final String videoEffectName) {
        ResourceHelper.getInstance().checkOneResourceFile("video_effect", new ResourceHelper.IDownloadRes() {
            @Override
            public void DownloadFinish() {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_SET_VIDEO_EFFECT;
                message.obj = videoEffectName;
                handler.sendMessage(message);
            }

            @Override
            public void DownloadError() {

            }
        });
    }

    /**
     * When RoomController.isVoice() is true, the seat view handles the update; otherwise the
     * stream is matched to a live seat.
     */
    public void publishQualityUpdate(String streamID) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().publishQualityUpdate(streamID);
            }
        } else {
            publishMicUpdateForSeat(streamID);
        }
    }

    /**
     * A local user whose id equals the room id is treated as host: if bMicOn is false,
     * toggleMic(isMicOn()) sends that false to the engine again. Otherwise the stream is matched
     * to a seat and animated as local; if nothing matches, the mic is turned off.
     */
    private void publishMicUpdateForSeat(String streamId) {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            if (!isMicOn()) {
                toggleMic(isMicOn());
            }
            return;
        }
        TalkUserList talkUserList = getMicList();
        if (talkUserList == null) return;
        List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
        if (seat_list_data == null) return;
        for (TalkUserList.SeatData item : seat_list_data) {
            if (streamId.equals(item.getStream_id())) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAnimation(item, true);
                return;
            }
        }
        toggleMic(false);
    }

    public void playQualityUpdate(String streamID) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().playQualityUpdate(streamID);
            }
        } else {
            playVolumeUpdateForSeat(streamID);
        }
    }

    /**
     * Sets playback volume for each stream. The host stream plays at 0 when the room id is in the
     * mute set, else 100. The PK host stream plays at 0 when the controller reports audio closed.
     * Seat streams follow the mic list's own mute check, and any other stream is logged and set to
     * 0. Example: a stream owned by seat uid 55 that RoomMicList has muted plays at 0.
     */
    private void playVolumeUpdateForSeat(String streamId) {
        boolean isHostStream = streamId.equals(RoomController.getInstance().getRoomManager().getHostStreamId());
        int volume = 100;
        if (isHostStream) {
            // The room id is parsed as the host uid for the mute lookup; a non-numeric id throws
            // NumberFormatException.
            boolean isMute = isCloseUserVolume(Long.parseLong(RoomController.getInstance().getRoomManager().getRoomId()));
            RoomController.getInstance().getRoomManager().setPlayVolume(isMute ? 0 : 100, streamId);
            return;
        }

        if (TextUtils.equals(streamId, RoomController.getInstance().getRoomManager().getPkHostStreamId())) {
            volume = RoomController.getInstance().isCloseAudio() ? 0 : 100;
            RoomController.getInstance().getRoomManager().setPlayVolume(volume, streamId);
            return;
        }

        TalkUserList talkUserList = getMicList();
        if (talkUserList == null) return;
        List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
        if (seat_list_data == null) return;
        for (TalkUserList.SeatData item : seat_list_data) {
            if (streamId.equals(item.getStream_id())) {
                RoomMicList roomMicList = getLiveRoomPresenter().getWidgetsHelper().getRoomMicList();
                roomMicList.updateAnimation(item, false);
                boolean isMute = roomMicList.isCloseUserVolume(item.getUid());
                RoomController.getInstance().getRoomManager().setPlayVolume(isMute ? 0 : 100, streamId);
                return;
            }
        }

        MqttReceiver.getInstance().showLogMsg("BaseRoomHelper setVolume:'0'\nstreamID:" + streamId);
        RoomController.getInstance().getRoomManager().setPlayVolume(0, streamId);
    }

    /**
     * When isVoice() is true, the seat view handles the update. Otherwise uid 0 covers the local
     * user: a host, meaning an id equal to the room id, gets the mic turned on if it is off; a
     * seated user animates their seat; anyone else has the mic turned off. The host uid and seated
     * uids are unmuted, seated ones also animated, and any other uid is muted and logged.
     */
    public void updateAudioVolumeIndication(int uid, int volume) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().updateAudioVolumeIndication(uid, volume);
            }
        } else {
            // uid 0 is the local user
            if (uid == 0) {
                if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), RoomController.getInstance().getRoomManager().getRoomId())) {
                    if (!isMicOn()) {
                        toggleMic(true);
                    }
                } else {
                    TalkUserList talkUserList = getMicList();
                    if (talkUserList == null) return;
                    List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
                    if (seat_list_data == null) return;
                    for (TalkUserList.SeatData item : seat_list_data) {
                        if (PreferenceManager.getInstance().getUserId() == item.getUid()) {
                            getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAudioVolumeIndication(item, volume, true);
                            return;
                        }
                    }
                    toggleMic(false);
                }
                return;
            }

            // Host audio is always unmuted here, whatever the mute set holds.
            if (uid == RoomController.getInstance().getRoomManager().getHostUid()) {
                RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, false);
                return;
            }

            TalkUserList talkUserList = getMicList();
            if (talkUserList == null) return;
            List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
            if (seat_list_data == null) return;
            for (TalkUserList.SeatData item : seat_list_data) {
                if (uid == item.getUid()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAudioVolumeIndication(item, volume, false);
                    RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, false);
                    return;
                }
            }

            MqttReceiver.getInstance().showLogMsg("BaseRoomHelper setVolume:'0'\nuid:" + uid);
            RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, true);
        }
    }

    /**
     * Scans the keys one by one. getKey() == uid unboxes the Long, so values are compared, with
     * the same result as containsKey(uid).
     */
    public boolean isCloseUserVolume(long uid) {
        boolean isMute = false;
        for (Map.Entry<Long, Long> item : getVolume_map().entrySet()) {
            if (item.getKey() == uid) {
                isMute = true;
                break;
            }
        }
        return isMute;
    }

    /**
     * Returns an empty string when there is no manager; otherwise returns whatever the manager
     * reports.
     */
    public String getCurrentPlayingVideoStreamID() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null ? roomManager.getCurrentPlayingVideoStreamID() : "";
    }

    /**
     * True when both the host stream id and the currently playing id are non-empty; the two ids
     * are not compared with each other.
     */
    public boolean isHostVideoPlaying() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();

        if (roomManager != null) {
            String hostStreamId = roomManager.getHostStreamId();
            String playStreamId = roomManager.getCurrentPlayingVideoStreamID();
            if (!TextUtils.isEmpty(playStreamId) && !TextUtils.isEmpty(hostStreamId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * close adds uid to the mute set, and adding it again changes nothing. Opening removes the one
     * matching entry through the iterator and stops.
     */
    public void openOrCloseUserVolume(long uid, boolean close) {
        if (close) {
            Map<Long, Long> volumeMap = getVolume_map();
            if (volumeMap != null) {
                volumeMap.put(uid, uid);
            }
            return;
        }
        Iterator<Map.Entry<Long, Long>> iterator = getVolume_map().entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getKey() == uid) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Non-static inner handler, so it reads and writes this helper's fields directly on its Looper
     * thread.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_SET_VIDEO_EFFECT:
                    final String videoEffectName = (String) msg.obj;
                    // Example of the forcing rule: baozha fired at t=0 and a cake gift arrives at
                    // t=3 s unforced. If cake last fired at t=-2 s, 5 s ago and within 8,000 ms,
                    // it is not re-applied, though its close timer and stamp still refresh. If
                    // cake never fired, its stamp is 0, so the elapsed test passes and it is
                    // applied.
                    boolean isForce = !TextUtils.equals(videoEffectGiftName, videoEffectName);
                    // Within VIDEO_EFFECT_TIME_DURATION of the last baozha, no other effect is
                    // forced, even if its name differs.
                    if (!TextUtils.equals("baozha", videoEffectName) && System.currentTimeMillis() - baozhaEffectTimeStamp <= VIDEO_EFFECT_TIME_DURATION) {
                        isForce = false;
                    }
                    if (TextUtils.equals("baozha", videoEffectName)) {
                        updateBaozhaEffect(videoEffectName, isForce);
                    } else if (TextUtils.equals("nose_pig", videoEffectName)) {
                        updateNosePigEffect(videoEffectName, isForce);
                    } else if (TextUtils.equals("cake", videoEffectName)) {
                        updateCakeEffect(videoEffectName, isForce);
                    } else {
                        updateVideoEffect(videoEffectName, isForce);
                    }
                    break;
                case MESSAGE_DELAY_CLOSE_EFFECT:
                    // On timeout the sticker is disabled and VideoEffectHelper's
                    // current_effect_path sticker is set back.
                    WTBeautyApiManager.setStickerEnable(false);
                    VideoEffectHelper.getInstance().setSticker(VideoEffectHelper.current_effect_path);
                    break;
                // On invite timeout the dialog is closed if still open, and the field is cleared
                // so a later invite can show.
                case MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG:
                    if (invite_dialog != null) {
                        invite_dialog.close(activity);
                        invite_dialog = null;
                    }
                    break;
            }
        }
    }

    /**
     * Applies the sticker when forced or when more than 8,000 ms have passed since the last
     * baozha. Either way the close timer restarts and the stamp moves to now. Example: same-name
     * gifts at 0 s, 5 s and 10 s apply once and keep the sticker on until 18 s.
     */
    private void updateBaozhaEffect(final String videoEffectName, boolean isForce) {
        if (isForce || (System.currentTimeMillis() - baozhaEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION)) {
            this.videoEffectGiftName = videoEffectName;
            WTBeautyController controller = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (controller != null) {
                controller.onStickerChanged(videoEffectName);
            }
        }

        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);

        baozhaEffectTimeStamp = System.currentTimeMillis();
    }

    /**
     * Same rule for nose_pig with its own stamp. The close message is shared, so any effect's gift
     * restarts the close timer for whichever sticker is showing.
     */
    private void updateNosePigEffect(final String videoEffectName, boolean isForce) {
        if (isForce || (System.currentTimeMillis() - nosePigEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION)) {
            this.videoEffectGiftName = videoEffectName;
            WTBeautyController controller = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (controller != null) {
                controller.onStickerChanged(videoEffectName);
            }
        }

        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);

        nosePigEffectTimeStamp = System.currentTimeMillis();
    }

    /**
     * Same rule for cake, using its own stamp.
     */
    private void updateCakeEffect(final String videoEffectName, boolean isForce) {
        if (isForce || (System.currentTimeMillis() - cakeEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION)) {
            this.videoEffectGiftName = videoEffectName;
            WTBeautyController controller = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (controller != null) {
                controller.onStickerChanged(videoEffectName);
            }
        }

        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);

        cakeEffectTimeStamp = System.currentTimeMillis();
    }

    /**
     * Catch-all effects share one stamp, so a different unknown name within 8 s is applied only
     * through the name-change force in MyHandler.
     */
    private void updateVideoEffect(final String videoEffectName, boolean isForce) {
        if (isForce || (System.currentTimeMillis() - videoEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION)) {
            this.videoEffectGiftName = videoEffectName;
            WTBeautyController controller = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (controller != null) {
                controller.onStickerChanged(videoEffectName);
            }
        }

        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);

        videoEffectTimeStamp = System.currentTimeMillis();
    }

    /**
     * Delegates to the presenter for the current type, compared case-insensitively. Returns false
     * when no presenter or type matches, and needs a non-null RoomManager.
     */
    public boolean onBackPressed() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (ROOM_TYPE_LIVE.equalsIgnoreCase(roomManager.getRoomType())) {
            LiveRoomPresenter presenter = getLiveRoomPresenter();
            if (presenter != null) return presenter.onBackPressed();
        } else if (ROOM_TYPE_VOICE.equalsIgnoreCase(roomManager.getRoomType())) {
            VoiceRoomPresenter presenter = getVoiceRoomPresenter();
            if (presenter != null) return presenter.onBackPressed();
        }
        return false;
    }

    /**
     * Exits into the floating window. It stores the room avatar for the floating layer, asks for
     * the float and runs onClose(false), which keeps the room session. It then finishes and drops
     * the activity, and always returns true.
     */
    public boolean finishActivity() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                FloatingLayer.ImageUrl = roomStateInfo.getAvatar();
            }
        }

        RoomController.getInstance().setNeedFloat(true);
        onClose(false);

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        setActivity(null);
        return true;
    }


    public void onClose() {
        onClose(true);
    }

    /**
     * With isStopRoom true, it resets the maps, the video flag and the mic toggle, logs out,
     * releases the live view, unsubscribes and calls roomOut. It then sets STATE_UNKNOWN and
     * destroys the music dialog and message lists. With false, all of that is skipped. Both modes
     * close PK dialogs, stop music, clear gifts and shut down the live widgets.
     */
    public void onClose(boolean isStopRoom) {
        if (isStopRoom) {
            new_talk_map = new HashMap<>();
            old_talk_map = new HashMap<>();
            seat_map = new HashMap<>();
            // The mute set is cleared in place rather than replaced, so references taken from
            // getVolume_map stay current.
            volume_map.clear();
            isVideoPlaying = false;

            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null)
                baseRoomHelper.setUserMicToggle(true);

            RoomController.getInstance().getRoomManager().logoutRoom();

            RoomController.getInstance().getRoomManager().releaseViewLive();

            unsubscribe();
            // roomOut reads the state type before the STATE_UNKNOWN below, so the server receives
            // the state from before the close.
            roomOut();

            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);

            if (activity != null)
                RoomMusicDialog.getInstance(activity).onDestroy();

            if (getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList() != null)
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();

            if (getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList() != null)
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();
        }
        PkRoomHelper pkRoomHelper = getPkRoomHelper();
        if (pkRoomHelper != null)
            pkRoomHelper.dismissPKDialog();

        MusicManager.getInstance().stopAll();
        GiftEffectMusicManager.getInstance().stopAll();

        RoomGiftsManager.getInstance().clear();

        // shutdownNow interrupts running tasks and drops queued ones; the executor accepts no new
        // tasks afterwards.
        if (getLiveRoomPresenter().getWidgetsHelper().getmExecutorService() != null)
            getLiveRoomPresenter().getWidgetsHelper().getmExecutorService().shutdownNow();

        if (getLiveRoomPresenter().getWidgetsHelper() != null)
            getLiveRoomPresenter().getWidgetsHelper().onDestroy();

        if (isStopRoom) {
            // The close flag is raised last and only for a full stop; setActivity with a non-null
            // activity lowers it again.
            RoomController.getInstance().setClose(true);
        }
    }

    /**
     * Message ids for the single handler; each case in MyHandler matches one of these.
     */
    public static final int MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG = 106;
    public static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 105;
    public static final int MESSAGE_DELAY_CLOSE_EFFECT = 103;
    /**
     * Sticker lifetime and re-trigger window: 8 * 1000 = 8,000 ms.
     */
    public static final int VIDEO_EFFECT_TIME_DURATION = 8 * 1000;
    /**
     * Non-null while an invite dialog is open. beInvitedMic shows no new dialog until a dismissal
     * or the timeout clears it.
     */
    private PopConfirmView invite_dialog;
}
