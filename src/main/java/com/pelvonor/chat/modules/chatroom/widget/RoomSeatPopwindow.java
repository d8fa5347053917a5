/*
 * Shows a bottom popup card for a user tapped in a chat room, fills it from a user-info request,
 * and lets the viewer act on that user. show() records the target user, seat, seat map and room.
 * On the first call it inflates and wires the view, and on later calls it reuses that view. It
 * then dims the activity window and calls initData, whose response picks one of three button
 * layouts: the room owner viewing themselves, a non-anchor viewer tapping the host, or any other
 * case. initPkRoom then overrides that layout when the target is the PK host. Every click goes
 * through one NoDoubleClickListener switch that reads the fields set by show() and by the
 * response. Its actions either call room helpers taken from RoomController or send Volley
 * requests, whose callbacks update user_info and the button labels.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.pelvonor.chat.customview.PopLockAccountView;
import com.pelvonor.chat.customview.PopStopLiveView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.fragment.JoinTrueLoveDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.AnchorPerformanceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.MyPerformanceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomSignInDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.SettingPerformanceDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.widget.RemarksDialog;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The popup window and every view reference are created on the first show() call and kept for the
 * life of this object. Until then all view fields are null, so clear(), setFavState and the other
 * view setters must only run after show() has inflated the layout.
 */
public class RoomSeatPopwindow {
    private static final String TAG = "RoomSeatPopwindow";
    private Activity context;
    private SimpleDraweeView civ_avatar;
    private TextView tv_nickname;
    private TextView tv_remark_name;
    private TextView tv_sign, tv_location;
    private TextView btn_fav, btn_at, btn_gifts, btn_kick, btn_gag, btn_chat, btn_anchor_homepage;
    private ImageView btn_remark_name;
    private View btn_anchor_homepage_bg;
    private SimpleDraweeView btn_anchor_fav, btn_club, btn_sign;
    private TextView tv_uid;
    /**
     * Both are overwritten on every show(). user_id is the tapped uid, except when a non-anchor
     * viewer taps the host; then it is taken from the room state's id. A user_id of 0 makes
     * several click branches return without acting.
     */
    private long room_id, user_id;
    private PopupWindow popupWindow;
    /**
     * Cleared at the start of each show() and filled from the response's skill_list. It is
     * declared as an ArrayList, so the cast in the performance branch succeeds when the list is
     * put into a Bundle as Parcelable.
     */
    private List<SkillList.SkillListBean> mSkillList = new ArrayList<>();
    /**
     * Start empty unless the target is the host clicked by a non-anchor, where room state supplies
     * them. The response then replaces the avatar, and it replaces the nickname when one is
     * present. Chat and gift actions send these cached values.
     */
    private String user_nickname;
    private String avator;
    private TextView btn_admin;
    private View relative_bottom;
    private TextView btn_closure;
    private TextView btn_stop_live;
    private View loading_layout;
    private ImageView loading_img;
    private TextView loading_text;
    /**
     * Assigned only in initData's response handler, so it is null before the first response
     * arrives. The fav, @, closure, fans-rank and web-report branches check it for null before
     * reading it.
     */
    private Room_User_Info user_info;
    private TextView start_video;
    /**
     * Seat index of the tapped user. initData treats -1 as "not on a seat". kickOut sends the seat
     * only when it is greater than 0.
     */
    private int mSeat;
    /**
     * Seat index to seat data, passed in by show(). Every lookup uses mSeat as the key and is
     * guarded by a null/empty check, except in the layout code that runs only when mSeat is not
     * -1.
     */
    private Map<Integer, TalkUserList.SeatData> mSeatDataMap;
    private LinearLayout mSexLayout;
    private ImageView mSex;
    private TextView mAge;
    private RelativeLayout mClubLayout;
    private RelativeLayout mClubLayoutBg;
    private TextView mClubName;
    private TextView mClubLevel;
    private ImageView mLiveLevel, mUserLevel, mNoble;
    private ConstraintLayout mUserBtnLayout;
    private TextView mFansRank;
    private TextView mMicClose, mMicDown, mMicProhibit, mMicVolume;
    private ConstraintLayout mClickAnchorLayout;
    private TextView mMicAnchorVoice;
    private TextView mReprot, mReprotWeb;
    private TextView mTask;
    private LinearLayout mPkLayout;
    private TextView mPkVideo, mPkAll, mPkAudio, mPerformance;
    private TextView mMicInvite;
    private TextView mTvStartLive;
    private View mline2, mline3;
    private ConstraintLayout mPkAnchorLayout;
    /**
     * mIsAnchor copies RoomController.isAnchor() for the viewer. mIsOtherClickAnchor is true only
     * when a non-anchor viewer tapped the uid equal to the room id, i.e. opened the host's card.
     */
    private boolean mIsAnchor;
    private boolean mIsOtherClickAnchor;
    private ConstraintLayout mAnchorLayout;


    /**
     * Only the shared click listener is built here. Views are inflated lazily by the first show().
     */
    public RoomSeatPopwindow(Activity context) {
        this.context = context;
        initNoDoubleClickListener();
    }

    /**
     * One listener instance is attached to every clickable view, so all taps pass through the same
     * switch and the same repeat-tap guard. The guard is built with an argument of 1000.
     */
    private NoDoubleClickListener noDoubleClickListener;

    private void initNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Branches that end with break fall through to the dismiss() after the switch.
                // Branches that return skip it and keep the popup open, for example on a blocked @
                // or a missing user.
                switch (v.getId()) {
                    // The card root has no action, but breaking still reaches dismiss(), so a tap
                    // on empty card area closes the popup.
                    case R.id.root:
                        break;
                    case R.id.btn_fav:
                    case R.id.btn_anchor_fav:
                        Log.i("btn_fav", "btn_fav");
                        // Following yourself is refused with a toast, and returning keeps the card
                        // open. Otherwise is_fav from the last response picks follow or unfollow.
                        // With no response yet nothing is sent, but the popup still closes.
                        if (PreferenceManager.getInstance().getUserId() == user_id) {
                            ToastUtils.getInstance().showToast(context, context.getString(R.string.do_fav_tips));
                            return;
                        } else if (user_info != null) {
                            if (user_info.is_fav()) {
                                doCancelFav();
                            } else {
                                doFav();
                            }
                        }
                        break;
                    case R.id.btn_chat:
                        // Chatting with yourself only shows a tip. A user_id of 0 or a finishing
                        // activity opens nothing, and the popup is dismissed either way.
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_chat_tips));
                        } else {
                            if (null != context && !context.isFinishing()) {
                                if (user_id != 0 && user_id != PreferenceManager.getInstance().getUserId()) {
                                    ChatActivity.navToChat(context, String.valueOf(user_id), user_nickname, avator);
                                }
                            }
                        }
                        break;
                    // Same behaviour as btn_chat, but for the chat buttons in the anchor and PK
                    // layouts.
                    case R.id.btn_anchor_chat:
                    case R.id.btn_pk_chat:
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_chat_tips));
                        } else {
                            if (null != context && !context.isFinishing()) {
                                if (user_id != 0 && user_id != PreferenceManager.getInstance().getUserId()) {
                                    ChatActivity.navToChat(context, String.valueOf(user_id), user_nickname, avator);
                                }
                            }
                        }
                        break;
                    case R.id.btn_at:
                        Log.i("btn_at", "btn_at");
                        // The @ mention is refused for yourself. For a user with gender 2 whose
                        // in_room value does not equal this room id, a toast is shown and return
                        // keeps the card open. Otherwise the message input opens prefilled with
                        // the target's uid, nickname and avatar.
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_at_tips));
                        } else {
                            if (user_info != null) {
                                if (user_info.getGender() == 2 && room_id != Long.valueOf(user_info.getIn_room())) {
                                    ToastUtils.getInstance().showToast(context, "TA当前不在此房间中，不能@TA");
                                    return;
                                }
                                showInputWindow(user_id + "", user_info.getNickname(), user_info.getAvatar());
                            }
                        }
                        break;
                    case R.id.btn_gifts:
                        // Gifting yourself is refused with a toast. Otherwise the gift panel opens
                        // for the cached uid, nickname and avatar; the PK and anchor gift buttons
                        // below behave the same way.
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.send_gift_to_own_tips));
                        } else {
                            showGiftView(user_id, user_nickname, avator);
                        }
                        break;
                    case R.id.btn_pk_gift:
                    case R.id.btn_anchor_gift:
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.send_gift_to_own_tips));
                        } else {
                            showGiftView(user_id, user_nickname, avator);
                        }
                        break;
                    case R.id.btn_kick:
                        // Kicking yourself is refused. Otherwise a confirmation is shown and
                        // kickOut() runs only on yes. The break still dismisses this card right
                        // after the confirmation appears.
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.kick_tips));
                        } else {
                            PopConfirmView.getInstance().setTitle("踢出房间").setText("是否将此人踢出房间？").setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    kickOut();
                                }
                            }).show(context);
                        }
                        break;
                    case R.id.btn_gag:
                        // isMuted() is read when the tap happens, both to word the prompt and to
                        // choose the call. Confirming sends the inverse, so a muted user is
                        // unmuted and vice versa.
                        PopConfirmView
                                .getInstance()
                                .setTitle("禁言")
                                .setText((isMuted() ? "是否解除对此人禁言" : "是否对此人禁言") + "?")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setTempMute(!isMuted());
                                    }
                                })
                                .show(context);
                        break;
                    case R.id.btn_admin:
                        // The current is_admin value decides the prompt. It is read again on
                        // confirm, so setAdmin receives true when the user is already an admin,
                        // which means remove. Example: is_admin 1 leads to setAdmin(true).
                        String str = user_info.getIs_admin() > 0 ? "是否取消管理员" : "是否设置成管理员";
                        PopConfirmView
                                .getInstance()
                                .setTitle("管理员")
                                .setText(str + "?")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setAdmin(user_info.getIs_admin() > 0);
                                    }
                                })
                                .show(context);
                        break;
                    case R.id.btn_closure:
                        // Needs both a loaded user_info and a non-zero user_id, otherwise it
                        // returns with the card open. State -1 sends an unlock request directly;
                        // any other state opens the lock dialog. The uid is narrowed to int for
                        // these calls.
                        if (user_info != null) {
                            if (user_id == 0) {
                                return;
                            }
                            if (user_info.getState() == -1) {
                                btn_closure.setText(context.getResources().getString(R.string.admin_unseal));
                                PopLockAccountView.getInstance().setUid((int) user_id).unLockRequest(context);
                            } else {
                                btn_closure.setText(context.getResources().getString(R.string.admin_closure));
                                PopLockAccountView.getInstance().setUid((int) user_id).show(context);
                            }
                        } else {
                            return;
                        }
                        break;
                    case R.id.btn_stop_live:
                        // Passes the target's user_id, narrowed to int, as the room id of the
                        // stop-live dialog; a user_id of 0 does nothing.
                        if (user_id == 0) {
                            return;
                        }
                        PopStopLiveView.getInstance().setRoomId((int) user_id).show(context);
                        break;
                    case R.id.btn_report:
                        doReport();
                        break;
                    // Dismisses before starting the homepage activity. The second dismiss() after
                    // the switch is then a no-op because the popup is no longer showing.
                    case R.id.civ_avatar:
                        dismiss();
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", (int) user_id);
                        intent.putExtra("created_in", "room");
                        context.startActivity(intent);
                        break;
                    case R.id.btn_sign:
                        // On confirm, initSign is called with empty captcha values, which takes
                        // its plain path that sends only sm_id; a captcha retry may follow from
                        // the response.
                        String str1 = "是否给Ta签到？";
                        PopConfirmView
                                .getInstance()
                                .setTitle("签到")
                                .setText(str1)
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        initSign("", "", "", "", "");
                                    }
                                })
                                .show(context);
                        break;
                    case R.id.btn_fans_rank:
                        // Opens the rank dialog for the target. The "club" flag is added only when
                        // room_show_club is "1" and club_data has state "1", the same test used
                        // for the club button. It does nothing unless the context is a
                        // BaseActivity.
                        if (user_info != null && user_id != 0) {
                            if (context instanceof BaseActivity) {
                                RoomRankDialog dialog = new RoomRankDialog();
                                Bundle bundle = new Bundle();
                                bundle.putLong("uid", user_id);
                                if ("1".equals(user_info.getRoom_show_club()) &&
                                        user_info.getClub_data() != null &&
                                        "1".equals(user_info.getClub_data().getState())) {
                                    bundle.putBoolean("club", true);
                                }
                                dialog.setArguments(bundle);
                                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
                            }
                        } else {
                            return;
                        }
                        break;
                    case R.id.btn_club:
                        joinClub();
                        break;
                    case R.id.image_remarks:
                        showRemarks();
                        break;
                    case R.id.btn_task:
                        // The task dialog is given notshowrate=true and is shown only when the
                        // context is an AppCompatActivity.
                        if (context instanceof AppCompatActivity) {
                            RoomTaskFragmentDialog dialog = new RoomTaskFragmentDialog();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("notshowrate", true);
                            dialog.setArguments(bundle);
                            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                        }
                        break;
                    case R.id.start_video:
                        // Checks run in order. The first match wins: the anchor viewer in a voice
                        // room toggles their own host video (seat -1); a non-anchor viewing the
                        // host toggles watching the host video; otherwise the seat decides.
                        // Missing room state or widgets helper skips all of them, and the popup
                        // still closes.
                        final RoomStateInfo roomStateInfo = getRoomStateInfo();
                        AWidgetsHelper widgetsHelper = getWidgetHelper();
                        VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomSeatView();
                        boolean isVoice = RoomController.getInstance().isVoice();
                        if (roomStateInfo == null) {
                            break;
                        }
                        if (widgetsHelper == null) {
                            break;
                        }
                        if (mIsAnchor && isVoice && voiceRoomSeatView != null) {
                            voiceRoomSeatView.switchVideo(-1);
                        } else if (mIsOtherClickAnchor && isVoice && voiceRoomSeatView != null) {
                            voiceRoomSeatView.clickHostVideoIcon();
                        } else if (mSeatDataMap != null && !mSeatDataMap.isEmpty()
                                && mSeatDataMap.get(mSeat) != null) {
                            // On your own seat, video can be toggled only when the room's
                            // talk_video is "1". On someone else's seat, the video-icon action
                            // runs only if that seat reports video 1. The helper type picks
                            // between the voice seat view and the mic list.
                            if (mSeatDataMap.get(mSeat).getUid() == PreferenceManager.getInstance().getUserId()) {
                                if ("1".equals(roomStateInfo.getTalk_video())) {
                                    if (widgetsHelper instanceof VoiceWidgetsHelper) {
                                        ((VoiceWidgetsHelper) widgetsHelper).getVoiceRoomSeatView()
                                                .switchVideo(mSeat);
                                    } else if (widgetsHelper instanceof WidgetsHelper) {
                                        ((WidgetsHelper) widgetsHelper).getRoomMicList()
                                                .switchVideo(mSeat);
                                    }
                                }
                            } else if (1 == mSeatDataMap.get(mSeat).getVideo()) {
                                if (widgetsHelper instanceof VoiceWidgetsHelper) {
                                    ((VoiceWidgetsHelper) widgetsHelper).getVoiceRoomSeatView()
                                            .clickVideoIcon(mSeat);
                                } else if (widgetsHelper instanceof WidgetsHelper) {
                                    ((WidgetsHelper) widgetsHelper).getRoomMicList()
                                            .clickVideoIcon(mSeat);
                                }
                            }
                        }
                        break;
                    case R.id.btn_pk_roomin:
                        // Leaving for the PK host's voice room first clears the PK topic, then
                        // starts that room with the target's id. Nothing happens without a
                        // BaseRoomHelper, though the popup is still dismissed.
                        if (user_id == 0) {
                            return;
                        }
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                            if (pkRoomHelper != null) {
                                pkRoomHelper.clearTopic();
                            }
                            // 进入语音房
                            RoomController.getInstance().startVoiceRoom(context, String.valueOf(user_id));
                            dismiss();
                        }
                        break;
                    case R.id.btn_web:
                        // Opens the web report page with the report script from the loaded user
                        // info. Without user info it returns and the card stays open.
                        if (user_info == null) {
                            return;
                        }
                        MyWebView
                                .getInstance()
                                .setTitle("12318")
                                .setGoVUrl("http://www.12318.gov.cn/12318/")
                                .addJs(user_info.getReport_js())
                                .show(context);
                        break;
                    case R.id.btn_mic_down:
                        // Takes the uid from the seat data rather than user_id and asks the room
                        // helper to remove it from that seat.
                        OtherUtils.clickAnimation(mMicDown);
                        if (mSeatDataMap != null && !mSeatDataMap.isEmpty()
                                && mSeatDataMap.get(mSeat) != null) {
                            closeUserMic(mSeatDataMap.get(mSeat).getUid(), mSeat);// 下麦
                        }
                        dismiss();
                        break;
                    case R.id.btn_mic_close:
                        // Closing a seat is available only through the voice seat view; in other
                        // room types getVoiceRoomSeatView() returns null and the tap just
                        // dismisses.
                        OtherUtils.clickAnimation(mMicClose);
                        VoiceRoomSeatView voiceRoomSeatView1 = getVoiceRoomSeatView();
                        if (voiceRoomSeatView1 != null) {
                            voiceRoomSeatView1.doRequestCloseSeat(mSeat);
                        }
                        break;
                    case R.id.btn_mic_prohibit:
                        OtherUtils.clickAnimation(mMicProhibit);
                        if (mSeatDataMap != null && !mSeatDataMap.isEmpty()
                                && mSeatDataMap.get(mSeat) != null) {
                            AWidgetsHelper helper = getWidgetHelper();
                            if (helper instanceof VoiceWidgetsHelper) {
                                VoiceRoomSeatView voiceRoomSeatView2 = ((VoiceWidgetsHelper) helper).getVoiceRoomSeatView();
                                if (voiceRoomSeatView2 != null) {
                                    // A seat mute value of 1 means the seat is currently muted, so
                                    // the tap unmutes it. Any other value mutes it. Voice rooms
                                    // use the seat view's open/close calls, and other rooms use
                                    // the mic list's doRequestMic with a mute flag.
                                    if (1 == mSeatDataMap.get(mSeat).getMute()) {
                                        voiceRoomSeatView2.doRequestOpenMic(mSeat);// 取消禁麦
                                    } else {
                                        voiceRoomSeatView2.doRequestCloseMic(mSeat);// 禁麦
                                    }
                                }
                            } else if (helper instanceof WidgetsHelper) {
                                RoomMicList roomMicList = ((WidgetsHelper) helper).getRoomMicList();
                                if (roomMicList != null) {
                                    if (1 == mSeatDataMap.get(mSeat).getMute()) {
                                        roomMicList.doRequestMic(mSeat, false);// 取消禁麦
                                    } else {
                                        roomMicList.doRequestMic(mSeat, true);// 禁麦
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.btn_close_anchor_voice:
                        // Toggles the viewer's own microphone using isMicOn() as the current
                        // state. The same four steps keep the helper's mic state, the message
                        // list's mic checkbox and the user-toggle flag in step. Only closeMicVoice
                        // versus openMicVoice differs between turning off and on.
                        AWidgetsHelper helper = getWidgetHelper();
                        final BaseRoomHelper baseRoomHelper1 = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null && baseRoomHelper1 != null) {
                            final RoomMessageList roomMessageList = helper.getRoomMessageList();
                            if (roomMessageList == null) {
                                break;
                            }
                            final boolean state = baseRoomHelper1.isMicOn();
                            if (state) {
                                // Turning the mic off asks for confirmation only when the card
                                // belongs to the room owner (user_id equals room_id). Turning it
                                // off from a seat, or back on, happens immediately.
                                if (user_id == room_id) {// 主播
                                    PopConfirmView.getInstance()
                                            .setTitle("提示")
                                            .setText("是否关闭麦克风。")
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    baseRoomHelper1.toggleMic(!state);
                                                    roomMessageList.setMicChecked(!state);
                                                    baseRoomHelper1.setUserMicToggle(!state);
                                                    baseRoomHelper1.closeMicVoice();
                                                }
                                            })
                                            .show(context);
                                } else {
                                    baseRoomHelper1.toggleMic(!state);
                                    roomMessageList.setMicChecked(!state);
                                    baseRoomHelper1.setUserMicToggle(!state);
                                    baseRoomHelper1.closeMicVoice();
                                }
                            } else {
                                baseRoomHelper1.toggleMic(!state);
                                roomMessageList.setMicChecked(!state);
                                baseRoomHelper1.setUserMicToggle(!state);
                                baseRoomHelper1.openMicVoice();
                            }
                        }
                        break;
                    case R.id.btn_close_voice:
                        final BaseRoomHelper help = getBaseRoomHelper();
                        if (help != null) {
                            // isCloseUserVolume tells whether this user's sound is muted locally.
                            // Reopening it also restores the host stream to 100 when the target is
                            // the host. setMicList is re-applied with the same list so the seat
                            // display reflects the new volume state.
                            if (help.isCloseUserVolume(user_id)) {
                                // 打开音量
                                help.openOrCloseUserVolume(user_id, false);
                                if (mIsOtherClickAnchor) {
                                    setHostVolume(false);
                                    help.setMicList(help.getMicList());
                                }
                            } else {
                                // 关闭音量，主播需要提示
                                if (mIsOtherClickAnchor) {
                                    dismiss();
                                    PopConfirmView.getInstance()
                                            .setTitle("提示")
                                            .setText(context.getResources().getString(R.string.room_close_voice))
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    help.openOrCloseUserVolume(user_id, true);
                                                    setHostVolume(true);
                                                    help.setMicList(help.getMicList());
                                                }
                                            })
                                            .show(context);
                                } else {
                                    help.openOrCloseUserVolume(user_id, true);
                                    help.setMicList(help.getMicList());
                                }
                            }
                        }
                        break;
                    case R.id.btn_invite:
                        // Sends a mic invitation to the target through the room helper; a user_id
                        // of 0 returns with the card open.
                        if (user_id == 0) {
                            return;
                        }
                        BaseRoomHelper baseRoomHelper2 = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper2 != null) {
                            baseRoomHelper2.inviteMic(user_id);
                        }
                        break;
                    case R.id.tv_start_live:
                        // In a voice room this switches the room to live mode. Elsewhere it opens
                        // the target's homepage, matching the label that initData sets for each
                        // case.
                        if (RoomController.getInstance().isVoice()) {
                            RoomController.getInstance().getBaseRoomHelper().changeToLive();
                        } else {
                            Intent intent1 = new Intent(context, HomepageActivity.class);
                            intent1.putExtra("uid", (int) user_id);
                            context.startActivity(intent1);
                        }
                        break;
                    case R.id.btn_close_video:
                        // Only in PK mode inside a BaseRoomActivity. updateAudioVideo takes 1 for
                        // open and 0 for closed. Video is flipped and audio keeps its current
                        // state. Example: video closed, audio open gives (1, 1, true, false).
                        // Outside PK mode the tap just dismisses.
                        if (isPkMode()) {
                            if (context instanceof BaseRoomActivity) {
                                boolean closeVideo = RoomController.getInstance().isCloseVideo();
                                boolean closeAudio = RoomController.getInstance().isCloseAudio();
                                updateAudioVideo(closeVideo ? 1 : 0, closeAudio ? 0 : 1, true, false);
                            }
                        } else {
                            dismiss();
                        }
                        break;
                    case R.id.btn_close_audio:
                        // Mirror of the video case: video keeps its state and audio is flipped.
                        // Example: video open, audio closed gives (1, 1, false, true), reopening
                        // the audio.
                        if (isPkMode()) {
                            if (context instanceof BaseRoomActivity) {
                                boolean closeVideo = RoomController.getInstance().isCloseVideo();
                                boolean closeAudio = RoomController.getInstance().isCloseAudio();
                                updateAudioVideo(closeVideo ? 0 : 1, closeAudio ? 1 : 0, false, true);
                            }
                        } else {
                            dismiss();
                        }
                        break;
                    case R.id.btn_close_all:
                        if (isPkMode()) {
                            if (context instanceof BaseRoomActivity) {
                                boolean closeVideo = RoomController.getInstance().isCloseVideo();
                                boolean closeAudio = RoomController.getInstance().isCloseAudio();
                                // If both streams are closed, both are opened (1, 1); otherwise
                                // both are closed (0, 0). This matches the label
                                // logic in initPkRoom, which shows "open all" only when both are
                                // closed.
                                if (closeVideo && closeAudio) {
                                    updateAudioVideo(1, 1, true, true);
                                } else {
                                    updateAudioVideo(0, 0, true, true);
                                }
                            }
                        } else {
                            dismiss();
                        }
                        break;
                    case R.id.btn_close:
                        break;
                    case R.id.tv_perfermance:
                        // Another user's skills open the anchor performance dialog with the list,
                        // uid and name. For yourself, an empty list triggers a fresh fetch in
                        // anchorPerformance(), and a loaded list opens MyPerformanceDialog
                        // directly. Contexts that are not BaseActivity return and keep the card
                        // open.
                        if (user_id == 0) {
                            return;
                        }
                        if (context instanceof BaseActivity) {
                            if (user_id != PreferenceManager.getInstance().getUserId()) {
                                AnchorPerformanceDialog dialog = new AnchorPerformanceDialog();
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                                bundle.putLong("uid", user_id);
                                bundle.putString("name", user_nickname);
                                dialog.setArguments(bundle);
                                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
                            } else {
                                if (mSkillList.isEmpty()) {
                                    anchorPerformance();
                                } else {
                                    MyPerformanceDialog dialog = new MyPerformanceDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                                    dialog.setArguments(bundle);
                                    dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    case R.id.btn_anchor_homepage:
                        // Opens the target's homepage, tagged as created in a room. It needs a
                        // non-zero user_id and a context; otherwise it returns and keeps the card
                        // open.
                        if (user_id != 0 && context != null) {
                            Intent intent2 = new Intent(context, HomepageActivity.class);
                            intent2.putExtra("uid", (int) user_id);
                            intent2.putExtra("created_in", "room");
                            context.startActivity(intent2);
                        } else {
                            return;
                        }
                        break;
                }
                // Reached by every branch that breaks, so most actions close the card even when
                // they only opened a confirmation dialog or did nothing.
                dismiss();
            }
        };
    }

    /**
     * Entry point for each tap on a user. It sets the target fields, inflates and wires the view
     * on first use, shows the popup with a loading animation and a dimmed window, then starts the
     * user-info request. If the viewer is the anchor, or a non-anchor taps the host, room state
     * must be available; without it the method returns and nothing is shown.
     */
    public void show(final long uid, final Map<Integer, TalkUserList.SeatData> seatDataMap, int seat, final long roomId) {
        boolean isAnchor = RoomController.getInstance().isAnchor();
        // True only for a non-anchor viewer whose tapped uid equals the room id. Example: viewer
        // not anchor, uid 500, roomId 500 gives true, and user_id is then taken from
        // roomStateInfo.getId().
        boolean IsOther = !isAnchor && uid == roomId ? true : false;
        if (isAnchor || IsOther) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo == null) {
                return;
            }
            user_id = IsOther ? roomStateInfo.getId() : uid;
            user_nickname = IsOther ? roomStateInfo.getNickname() : "";
            avator = IsOther ? roomStateInfo.getAvatar() : "";
        } else {
            user_id = uid;
            user_nickname = "";
            avator = "";
        }
        this.room_id = roomId;
        this.mSeatDataMap = seatDataMap;
        this.mSeat = seat;
        this.mIsAnchor = isAnchor;
        this.mIsOtherClickAnchor = IsOther;
        // Emptied here because the response appends to it, so skills from the previous target
        // would otherwise remain.
        mSkillList.clear();
        // Inflation, view lookup and listener wiring happen once. Later calls reuse the same popup
        // and only reset visibility through clear().
        if (popupWindow == null) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(context).inflate(R.layout.room_voice_seat_popwindow_layout, null);
            loading_layout = view.findViewById(R.id.room_user_loading_layout);
            loading_img = (ImageView) view.findViewById(R.id.room_user_loading_img);
            loading_text = (TextView) view.findViewById(R.id.room_user_loading_text);
            start_video = (TextView) view.findViewById(R.id.start_video);
            civ_avatar = (SimpleDraweeView) view.findViewById(R.id.civ_avatar);
            mNoble = (ImageView) view.findViewById(R.id.iv_noble);
            tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            tv_remark_name = (TextView) view.findViewById(R.id.tv_remark_name);
            btn_sign = view.findViewById(R.id.btn_sign);
            btn_club = view.findViewById(R.id.btn_club);
            btn_remark_name = (ImageView) view.findViewById(R.id.image_remarks);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_sign = (TextView) view.findViewById(R.id.tv_sign);
            tv_uid = (TextView) view.findViewById(R.id.tv_uid);
            btn_chat = (TextView) view.findViewById(R.id.btn_chat);
            btn_fav = (TextView) view.findViewById(R.id.btn_fav);
            btn_anchor_homepage_bg = view.findViewById(R.id.btn_anchor_homepage_bg);
            btn_anchor_homepage = (TextView) view.findViewById(R.id.btn_anchor_homepage);
            btn_anchor_fav = view.findViewById(R.id.btn_anchor_fav);
            btn_at = (TextView) view.findViewById(R.id.btn_at);
            btn_gifts = (TextView) view.findViewById(R.id.btn_gifts);
            btn_kick = (TextView) view.findViewById(R.id.btn_kick);
            btn_gag = (TextView) view.findViewById(R.id.btn_gag);
            btn_admin = (TextView) view.findViewById(R.id.btn_admin);
            relative_bottom = view.findViewById(R.id.relative_bottom);
            btn_closure = (TextView) view.findViewById(R.id.btn_closure);
            btn_stop_live = (TextView) view.findViewById(R.id.btn_stop_live);

            mSexLayout = (LinearLayout) view.findViewById(R.id.info_sex_layout);
            mSex = (ImageView) view.findViewById(R.id.rank_sex);
            mAge = (TextView) view.findViewById(R.id.rank_age);
            mClubLayout = (RelativeLayout) view.findViewById(R.id.info_club_level_layout);
            mClubLayoutBg = (RelativeLayout) view.findViewById(R.id.info_club_level_bg);
            mClubName = (TextView) view.findViewById(R.id.info_club_level_name);
            mClubLevel = (TextView) view.findViewById(R.id.info_club_level);
            mLiveLevel = (ImageView) view.findViewById(R.id.info_user_live_level);
            mUserLevel = (ImageView) view.findViewById(R.id.info_user_level);
            mUserBtnLayout = (ConstraintLayout) view.findViewById(R.id.btn_user_layout);
            mFansRank = (TextView) view.findViewById(R.id.btn_fans_rank);
            mMicDown = (TextView) view.findViewById(R.id.btn_mic_down);
            mMicClose = (TextView) view.findViewById(R.id.btn_mic_close);
            mMicProhibit = (TextView) view.findViewById(R.id.btn_mic_prohibit);
            mMicVolume = (TextView) view.findViewById(R.id.btn_close_voice);
            mAnchorLayout = (ConstraintLayout) view.findViewById(R.id.btn_anchor_layout);
            mMicAnchorVoice = (TextView) view.findViewById(R.id.btn_close_anchor_voice);
            mClickAnchorLayout = (ConstraintLayout) view.findViewById(R.id.btn_click_anchor_layout);
            mReprotWeb = (TextView) view.findViewById(R.id.btn_web);
            mTask = (TextView) view.findViewById(R.id.btn_task);
            mReprot = (TextView) view.findViewById(R.id.btn_report);
            mTvStartLive = (TextView) view.findViewById(R.id.tv_start_live);
            mMicInvite = (TextView) view.findViewById(R.id.btn_invite);
            mPkAnchorLayout = (ConstraintLayout) view.findViewById(R.id.btn_pk_layout);
            mPkLayout = (LinearLayout) view.findViewById(R.id.pk_room_layout);
            mPkVideo = (TextView) view.findViewById(R.id.btn_close_video);
            mPkAll = (TextView) view.findViewById(R.id.btn_close_all);
            mPkAudio = (TextView) view.findViewById(R.id.btn_close_audio);
            mline2 = view.findViewById(R.id.bottom_line_2);
            mline3 = view.findViewById(R.id.bottom_line_3);
            mPerformance = (TextView) view.findViewById(R.id.tv_perfermance);

            // The popup spans the full screen width with content height and is focusable. Setting
            // a background drawable lets the popup window handle outside touches and the back key
            // to dismiss.
            popupWindow = new PopupWindow(view, OtherUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.beautyDialogAnim);
            mFansRank.setOnClickListener(noDoubleClickListener);
            btn_chat.setOnClickListener(noDoubleClickListener);
            btn_sign.setOnClickListener(noDoubleClickListener);
            btn_club.setOnClickListener(noDoubleClickListener);
            btn_remark_name.setOnClickListener(noDoubleClickListener);
            civ_avatar.setOnClickListener(noDoubleClickListener);
            btn_fav.setOnClickListener(noDoubleClickListener);
            btn_anchor_homepage.setOnClickListener(noDoubleClickListener);
            btn_anchor_fav.setOnClickListener(noDoubleClickListener);
            btn_at.setOnClickListener(noDoubleClickListener);
            btn_gifts.setOnClickListener(noDoubleClickListener);
            btn_kick.setOnClickListener(noDoubleClickListener);
            btn_gag.setOnClickListener(noDoubleClickListener);
            btn_admin.setOnClickListener(noDoubleClickListener);

            // The root view and the PK/anchor buttons are looked up here only to attach the
            // listener; no field keeps them.
            view.findViewById(R.id.root).setOnClickListener(noDoubleClickListener);
            mReprot.setOnClickListener(noDoubleClickListener);
            btn_closure.setOnClickListener(noDoubleClickListener);
            btn_stop_live.setOnClickListener(noDoubleClickListener);
            start_video.setOnClickListener(noDoubleClickListener);
            mMicDown.setOnClickListener(noDoubleClickListener);
            mMicClose.setOnClickListener(noDoubleClickListener);
            mMicVolume.setOnClickListener(noDoubleClickListener);
            mMicProhibit.setOnClickListener(noDoubleClickListener);
            mMicAnchorVoice.setOnClickListener(noDoubleClickListener);
            mClickAnchorLayout.setOnClickListener(noDoubleClickListener);
            mMicInvite.setOnClickListener(noDoubleClickListener);
            mTvStartLive.setOnClickListener(noDoubleClickListener);
            mReprotWeb.setOnClickListener(noDoubleClickListener);
            mTask.setOnClickListener(noDoubleClickListener);
            mPkVideo.setOnClickListener(noDoubleClickListener);
            mPkAll.setOnClickListener(noDoubleClickListener);
            mPkAudio.setOnClickListener(noDoubleClickListener);
            mPerformance.setOnClickListener(noDoubleClickListener);
            view.findViewById(R.id.btn_pk_chat).setOnClickListener(noDoubleClickListener);
            view.findViewById(R.id.btn_pk_roomin).setOnClickListener(noDoubleClickListener);
            view.findViewById(R.id.btn_pk_gift).setOnClickListener(noDoubleClickListener);
            view.findViewById(R.id.btn_anchor_chat).setOnClickListener(noDoubleClickListener);
            view.findViewById(R.id.btn_anchor_gift).setOnClickListener(noDoubleClickListener);
        } else {
            // Hides the per-user seat, report and task buttons left from the last target until the
            // new response decides them again.
            clear();
        }
        // The loading frame animation is restarted on every show. The response handler stops it
        // and hides the layout, and the error handler stops it and shows the failure text.
        loading_img.setImageResource(R.drawable.loading_img_anim);
        ((AnimationDrawable) loading_img.getDrawable()).start();
        loading_layout.setVisibility(View.VISIBLE);

        if (!context.isFinishing()) {
            // Anchored to the bottom of the activity's decor view with no offset.
            popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

        // Dims the whole activity to 0.35 alpha behind the card; the dismiss listener restores
        // 1.0.
        Window window = context.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.35f;
            window.setAttributes(lp);
        }

        // Re-registered on each show. It runs on every kind of dismissal, including outside taps,
        // resetting buttons through clear() and restoring the window alpha.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clear();
                if (context != null && context.getWindow() != null) {
                    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    context.getWindow().setAttributes(lp);
                }
            }
        });
        // initData sends the user-info request. initLocate may start location updates so that
        // later requests can include coordinates.
        initData();
        initLocate();
    }

    /**
     * Acts only while the popup is showing and the activity is alive. Repeated calls, such as the
     * avatar branch followed by the shared dismiss, are therefore harmless.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing() && !context.isFinishing()) {
            popupWindow.dismiss();
            clear();
        }
    }

    /**
     * Hides the five buttons whose visibility depends on the target and the seat. The response
     * handler makes them visible again where they apply. It must run only after the first show()
     * has inflated the views.
     */
    private void clear() {
        this.mMicDown.setVisibility(View.GONE);
        this.mMicProhibit.setVisibility(View.GONE);
        this.mMicClose.setVisibility(View.GONE);
        this.mReprot.setVisibility(View.GONE);
        this.mTask.setVisibility(View.GONE);
    }

    /**
     * Only the room owner, i.e. the viewer whose id equals room_id, can see the admin button, and
     * only while a RoomManager exists. The label offers cancel when the target is already an admin
     * and set otherwise.
     */
    private void setAdminOperaInfo(boolean isAdmin) {
        btn_admin.setVisibility(View.GONE);
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            if (RoomController.getInstance().getRoomManager() != null) {
                btn_admin.setVisibility(View.VISIBLE);
            }
            btn_admin.setText(context.getResources().getString(isAdmin ? R.string.manager_cancel : R.string.manager_set));
        }
    }

    /**
     * Sets the play volume of the host stream to 0 to mute it or 100 to restore it; without a
     * RoomManager nothing changes.
     */
    private void setHostVolume(boolean isClose) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            if (isClose) {
                roomManager.setPlayVolume(0, roomManager.getHostStreamId());
            } else {
                roomManager.setPlayVolume(100, roomManager.getHostStreamId());
            }
        }
    }

    /**
     * Requests the target's profile and permissions and builds the card from the response. The gag
     * button is made unclickable first when the target is the viewer, and the remark button is
     * hidden for the viewer's own card.
     */
    private void initData() {
        setMutedState(user_id == PreferenceManager.getInstance().getUserId() ? true : false);
        btn_remark_name.setVisibility(PreferenceManager.getInstance().getUserId() == user_id ? View.GONE : View.VISIBLE);
        // The pipe-separated list selects the fields returned into Room_User_Info. created_in_id
        // is the current room id from the room manager, not room_id.
        String apiTmp = "room_show_club|can_invite_talk|gov12318|can_close_seat|can_mute_seat|report_js|in_room|avatar|state|wealth_level|live_level|nickname|is_join_club|gender|age|sign|is_fav|can_kick|room_show_check_in|card_intro_text|can_shut_up|shut_up_state|is_admin|can_stop_live|can_lock|has_skill|skill_list|remark_name|can_lock|can_stop_live|state|in_club_level|in_club_name|club_data|noble_level&uid=" + user_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();

        // Coordinates are appended only when at least one is positive, so an unset location sends
        // none. LATITUDE is sent as x and LONGITUDE as y.
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            apiTmp += "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }
        String api_user_info = ApiUtils.getApiUserInfo(apiTmp);
        FastJsonRequest GsonObjectRequest = new FastJsonRequest<>(api_user_info, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {

            @Override
            public void onResponse(Room_User_Info userInfo, Map<String, String> headers) {
                try {
                    // Without a BaseRoomHelper the response is dropped and the loading layout
                    // stays visible. The whole body is in one try, so an exception aborts the
                    // remaining view updates and is only printed.
                    BaseRoomHelper helper = getBaseRoomHelper();
                    if (helper == null) {
                        return;
                    }
                    ((AnimationDrawable) loading_img.getDrawable()).stop();
                    loading_layout.setVisibility(View.GONE);
                    user_info = userInfo;
                    // Gender 2 selects the nv background and icon; any other value, including 0,
                    // selects the nan ones.
                    if (userInfo.getGender() == 2) {
                        mSexLayout.setBackgroundResource(R.drawable.nv_bg);
                        mSex.setBackgroundResource(R.drawable.nv);
                    } else {
                        mSexLayout.setBackgroundResource(R.drawable.nan_bg);
                        mSex.setBackgroundResource(R.drawable.nan);
                    }
                    mAge.setText(String.valueOf(userInfo.getAge()));

                    // State -1 shows a fixed asset image instead of the user's avatar; the same
                    // state makes the closure button send an unlock.
                    if (user_info.getState() == -1) {
                        civ_avatar.setImageURI(ApiUtils.getAssetHost() + "img/title_mark.png");
                    } else {
                        civ_avatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));
                    }

                    // The noble level arrives as a string. A positive level n shows imageNoble[n -
                    // 1], so level 1 uses index 0. An empty or non-positive level hides the badge.
                    if (!TextUtils.isEmpty(userInfo.getNoble_level()) && Integer.valueOf(userInfo.getNoble_level()) > 0) {
                        mNoble.setVisibility(View.VISIBLE);
                        mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(userInfo.getNoble_level()) - 1]);
                    } else {
                        mNoble.setVisibility(View.GONE);
                    }
                    initSignIn(userInfo);// 签到
                    initFansGroup(userInfo);// 后援团
                    avator = userInfo.getAvatar();
                    boolean hasSkill = false;

                    // Appends to the list cleared in show(). hasSkill then decides whether another
                    // user's card offers the performance button.
                    if (userInfo.getSkill_list() != null && !userInfo.getSkill_list().isEmpty()) {
                        mSkillList.addAll(userInfo.getSkill_list());
                        hasSkill = true;
                    }

                    // Your own card always shows the performance button with the "mine" label.
                    // Another user's card shows it with the "other" label only when skills came
                    // back.
                    if (user_id == PreferenceManager.getInstance().getUserId()) {
                        mPerformance.setVisibility(View.VISIBLE);
                        mPerformance.setText(context.getResources().getString(R.string.setting_performance_mine));
                    } else {
                        if (hasSkill) {
                            mPerformance.setVisibility(View.VISIBLE);
                            mPerformance.setText(context.getResources().getString(R.string.setting_performance_other));
                        } else {
                            mPerformance.setVisibility(View.GONE);
                        }
                    }

                    int live_level = userInfo.getLive_level();
                    int wealth_level = userInfo.getWealth_level();
                    // Each level is clamped to the last index of its icon array. Example: with an
                    // array of 10 entries, level 12 uses index 9. A level of 0 still picks index
                    // 0, but that icon is hidden just below.
                    int level_live = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
                    int level_user = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];

                    mLiveLevel.setImageResource(level_live);
                    mUserLevel.setImageResource(level_user);
                    mLiveLevel.setVisibility((live_level == 0) ? View.GONE : View.VISIBLE);
                    mUserLevel.setVisibility((wealth_level == 0) ? View.GONE : View.VISIBLE);
                    tv_nickname.setText(userInfo.getNickname());

                    // 设置备注名称
                    if (user_info.getRemark_name() != null && !user_info.getRemark_name().trim().isEmpty()) {
                        tv_remark_name.setText("(昵称：" + userInfo.getNickname() + ")");
                        tv_remark_name.setVisibility(View.VISIBLE);
                        tv_nickname.setText(userInfo.getRemark_name());
                    } else {
                        tv_remark_name.setVisibility(View.GONE);
                    }

                    // A null nickname leaves the earlier value in place, which may be the empty
                    // string from show() or the host name from room state.
                    if (userInfo.getNickname() != null) {
                        user_nickname = userInfo.getNickname();
                    }

                    // 设置位置
                    if (userInfo.getCard_intro_text().trim().isEmpty()) {
                        tv_location.setVisibility(View.GONE);
                    } else {
                        tv_location.setText(userInfo.getCard_intro_text());
                        tv_location.setVisibility(View.VISIBLE);
                    }

                    // 设置签名
                    if (userInfo.getSign().isEmpty()) {
                        tv_sign.setVisibility(View.GONE);
                    } else {
                        tv_sign.setText(userInfo.getSign());
                        tv_sign.setVisibility(View.VISIBLE);
                    }
                    setFavState(userInfo.is_fav());

                    // "∞" shows the leader background with no number. Any other non-empty value is
                    // parsed as an integer and shown with its level background when non-zero.
                    // Empty or "0" hides the club badge, and a non-numeric value throws into the
                    // outer catch.
                    String levelStr = userInfo.getIn_club_level();
                    if ("∞".equals(levelStr)) {
                        mClubLayout.setVisibility(View.VISIBLE);
                        mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
                        mClubLevel.setText("");
                        mClubName.setText(userInfo.getIn_club_name());
                    } else {
                        if (!TextUtils.isEmpty(levelStr) && Integer.valueOf(levelStr) != 0) {
                            mClubLayout.setVisibility(View.VISIBLE);
                            mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(levelStr));
                            mClubLevel.setText(levelStr);
                            mClubName.setText(userInfo.getIn_club_name());
                        } else {
                            mClubLayout.setVisibility(View.GONE);
                        }
                    }

                    // Kick and gag buttons follow the server's can_kick and can_shut_up flags. The
                    // gag label is then set from the current mute state.
                    if (userInfo.isCan_kick()) {
                        btn_kick.setVisibility(View.VISIBLE);
                    } else {
                        btn_kick.setVisibility(View.GONE);
                    }

                    if (userInfo.isCan_shut_up()) {
                        btn_gag.setVisibility(View.VISIBLE);
                        setGagOperaInfo(isMuted());
                    } else {
                        btn_gag.setVisibility(View.GONE);
                    }

                    tv_uid.setText(String.format(context.getResources().getString(R.string.homepage_id), user_id));
                    setAdminOperaInfo(userInfo.getIs_admin() > 0);

                    // The bottom bar is hidden on the room owner's own card; otherwise it takes
                    // the same visibility as the kick button.
                    relative_bottom.setVisibility(room_id == user_id ? View.GONE : btn_kick.getVisibility());
                    btn_closure.setVisibility(user_info.isCan_lock() ? View.VISIBLE : View.GONE);
                    btn_stop_live.setVisibility(user_info.isCan_stop_live() ? View.VISIBLE : View.GONE);

                    // The web report button appears only when the response carries a non-empty
                    // value for that field.
                    mReprotWeb.setVisibility(TextUtils.isEmpty(userInfo.getGov12318()) ? View.GONE : View.VISIBLE);

                    // First layout: the room owner viewing their own card, which requires room_id,
                    // user_id and the viewer id to be equal. It offers mic control and tasks and
                    // hides every seat-management and report button.
                    if (room_id == user_id && user_id == PreferenceManager.getInstance().getUserId()) {
                        // 主播本人
                        mAnchorLayout.setVisibility(View.VISIBLE);
                        mMicAnchorVoice.setVisibility(View.VISIBLE);
                        mTask.setVisibility(View.VISIBLE);
                        mUserBtnLayout.setVisibility(View.GONE);
                        mClickAnchorLayout.setVisibility(View.GONE);
                        mMicInvite.setVisibility(View.GONE);
                        mMicDown.setVisibility(View.GONE);
                        mMicProhibit.setVisibility(View.GONE);
                        mMicClose.setVisibility(View.GONE);
                        mMicVolume.setVisibility(View.GONE);
                        mReprot.setVisibility(View.GONE);
                        mline3.setVisibility(View.VISIBLE);

                        mMicAnchorVoice.setText(context.getResources().getString(helper.isMicOn()
                                ? R.string.room_mic_anchor_close
                                : R.string.room_mic_anchor_open));
                        // In a voice room the owner gets a video toggle labelled from
                        // isVideoPlaying(), and the start-live button keeps its start-live label.
                        // In other rooms the video toggle is hidden and the same button is
                        // labelled for the homepage, matching the tv_start_live click branch.
                        if (RoomController.getInstance().isVoice()) {
                            start_video.setVisibility(View.VISIBLE);
                            mline2.setVisibility(View.VISIBLE);
                            mTvStartLive.setText("开始直播");
                            start_video.setText(context.getResources().getString(helper.isVideoPlaying()
                                    ? R.string.room_video_close
                                    : R.string.room_video_open));
                        } else {
                            start_video.setVisibility(View.GONE);
                            mline2.setVisibility(View.GONE);
                            mTvStartLive.setText("个人主页");
                        }
                    } else if (mIsOtherClickAnchor) {
                        // Second layout: a non-anchor viewer on the host's card. It shows the
                        // click-anchor buttons, report and a volume toggle labelled from whether
                        // this user is locally muted.
                        mAnchorLayout.setVisibility(View.GONE);
                        mMicAnchorVoice.setVisibility(View.GONE);
                        mUserBtnLayout.setVisibility(View.GONE);
                        mMicInvite.setVisibility(View.GONE);
                        mClickAnchorLayout.setVisibility(View.VISIBLE);
                        mMicDown.setVisibility(View.GONE);
                        mMicProhibit.setVisibility(View.GONE);
                        mMicClose.setVisibility(View.GONE);
                        mTask.setVisibility(View.GONE);
                        mReprot.setVisibility(View.VISIBLE);
                        mMicVolume.setVisibility(View.VISIBLE);
                        mMicVolume.setText(context.getResources().getString(helper.isCloseUserVolume(user_id) ? R.string.room_volume_open : R.string.room_volume_close));
                        mline3.setVisibility(RoomController.getInstance().isVoice() ? View.VISIBLE : View.GONE);
                        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        final TalkUserList talkUserList = helper.getMicList();

                        // The host video toggle appears only with a RoomManager, a mic list and
                        // master_video equal to "1". Its label comes from isHostVideoPlaying().
                        if (roomManager != null && talkUserList != null && "1".equals(talkUserList.getMaster_video())) {
                            start_video.setVisibility(View.VISIBLE);
                            mline2.setVisibility(View.VISIBLE);
                            start_video.setText(context.getResources().getString(helper.isHostVideoPlaying() ? R.string.room_video_close : R.string.room_video_open));
                        } else {
                            start_video.setVisibility(View.GONE);
                            mline2.setVisibility(View.GONE);
                        }
                    } else {
                        // 观众 或者 点击其他麦上人
                        // 判断是否是主播和自己
                        mAnchorLayout.setVisibility(View.GONE);
                        mClickAnchorLayout.setVisibility(View.GONE);
                        mUserBtnLayout.setVisibility(View.VISIBLE);

                        // 控制房主权限
                        if (mSeat != -1) {// 麦上的人
                            if (userInfo.isCan_mute_seat()) {
                                // 控制禁麦
                                mMicProhibit.setText(context.getResources()
                                        .getString(mSeatDataMap.get(mSeat).getMute() == 1
                                                ? R.string.room_mic_prohibit_open
                                                : R.string.room_mic_prohibit));
                            }
                            mMicProhibit.setVisibility(userInfo.isCan_mute_seat() ? View.VISIBLE : View.GONE);

                            mMicClose.setVisibility(userInfo.isCan_close_seat() && RoomController.getInstance().isVoice() ? View.VISIBLE : View.GONE);
                            boolean showMicDown = mIsAnchor
                                    || userInfo.isCan_kick()
                                    || mSeatDataMap.get(mSeat).getUid() == PreferenceManager.getInstance().getUserId();
                            mMicInvite.setVisibility(View.GONE);
                            mMicDown.setVisibility(showMicDown ? View.VISIBLE : View.GONE);
                        } else {
                            // Off a seat, all seat controls are hidden. In voice rooms the invite
                            // appears for the anchor or for viewers with can_invite_talk, but
                            // never on the viewer's own card. In other rooms only the anchor sees
                            // it.
                            mMicProhibit.setVisibility(View.GONE);
                            mMicClose.setVisibility(View.GONE);
                            mMicDown.setVisibility(View.GONE);
                            if (RoomController.getInstance().isVoice()) {
                                mMicInvite.setVisibility((mIsAnchor || userInfo.isCan_invite_talk()) && user_id != PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);
                            } else {
                                mMicInvite.setVisibility(mIsAnchor ? View.VISIBLE : View.GONE);
                            }
                        }
                        // On your own card, the mic toggle appears only when you sit on a seat,
                        // and tasks replace report. On another user's card, report shows, and the
                        // local volume toggle appears only when that user is on a seat.
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            mMicVolume.setVisibility(View.GONE);
                            if (mSeat == -1) {
                                mMicAnchorVoice.setVisibility(View.GONE);
                            } else {
                                mMicAnchorVoice.setVisibility(View.VISIBLE);
                                mMicAnchorVoice.setText(context.getResources().getString(helper.isMicOn()
                                        ? R.string.room_mic_anchor_close
                                        : R.string.room_mic_anchor_open));
                            }

                            mTask.setVisibility(View.VISIBLE);
                            mline3.setVisibility(View.VISIBLE);
                            mReprot.setVisibility(View.GONE);
                        } else {
                            mTask.setVisibility(View.GONE);
                            mReprot.setVisibility(View.VISIBLE);
                            mMicAnchorVoice.setVisibility(View.GONE);
                            if (mSeat == -1) {
                                mMicVolume.setVisibility(View.GONE);
                                mline3.setVisibility(View.GONE);
                            } else {
                                mline3.setVisibility(View.VISIBLE);
                                mMicVolume.setVisibility(View.VISIBLE);
                                mMicVolume.setText(context.getResources().getString(helper.isCloseUserVolume(user_id)
                                        ? R.string.room_volume_open
                                        : R.string.room_volume_close));
                            }
                        }

                        // The video toggle follows the same seat rules as the start_video click.
                        // With no room state, no seat map, or seat -1 it is hidden.
                        if (getRoomStateInfo() == null || mSeatDataMap == null || mSeat == -1) {
                            mline2.setVisibility(View.GONE);
                            start_video.setVisibility(View.GONE);
                        } else {
                            if (mSeatDataMap.get(mSeat).getUid() == PreferenceManager.getInstance().getUserId()) {
                                // 自己
                                if ("1".equals(getRoomStateInfo().getTalk_video())) {
                                    start_video.setVisibility(View.VISIBLE);
                                    mline2.setVisibility(View.VISIBLE);
                                    start_video.setText(context.getResources().getString(helper.isVideoPlaying() ? R.string.room_video_close : R.string.room_video_open));
                                } else {
                                    start_video.setVisibility(View.GONE);
                                    mline2.setVisibility(View.GONE);
                                }
                            } else if (1 == mSeatDataMap.get(mSeat).getVideo()) {
                                start_video.setVisibility(View.VISIBLE);
                                mline2.setVisibility(View.VISIBLE);
                                // For another user's seat with video on, the label offers close
                                // only when the currently playing stream id equals that seat's
                                // stream id.
                                start_video.setText(context.getResources().getString(TextUtils.equals(helper.getCurrentPlayingVideoStreamID(), mSeatDataMap.get(mSeat).getStream_id()) ? R.string.room_video_close : R.string.room_video_open));
                            } else {
                                start_video.setVisibility(View.GONE);
                                mline2.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs last so that the PK host layout can hide buttons that the branches
                    // above made visible.
                    initPkRoom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the animation stops and the loading text switches to the failure
                // message; the loading layout stays visible over the card.
                MySingleton.showVolleyError(context, error);
                ((AnimationDrawable) loading_img.getDrawable()).stop();
                loading_text.setText(context.getResources().getString(R.string.text_loading_fail));
            }
        });
        // A 5000 ms timeout with up to 3 retries, the same as most requests here.
        GsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(GsonObjectRequest);
    }

    /**
     * A muted user gets the cancel-gag label and an unmuted user the set-gag label.
     */
    private void setGagOperaInfo(boolean muted) {
        btn_gag.setText(context.getResources().getString(muted ? R.string.gag_cancel : R.string.gag_set));
    }

    /**
     * Starts the location helper only when a coordinate is missing (zero or negative), the context
     * is a BaseActivity, and permissionCheck returns true for the location permissions.
     */
    private void initLocate() {
        if (LocHelper.LONGITUDE <= 0 || LocHelper.LATITUDE <= 0) {
            if (context instanceof BaseActivity) {
                if (((BaseActivity) context).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE)) {
                    MyApplication.locHelper.start();
                }
            }
        }
    }

    /**
     * Two follow controls are kept in step. When followed, the text button shows the followed
     * style, and in the anchor layout the follow image is replaced by the homepage button and its
     * background. When not followed, the follow image is shown with its drawable instead.
     */
    private void setFavState(boolean fav) {
        if (fav) {
            btn_fav.setText(context.getResources().getString(R.string.rank_item_faved));
            btn_fav.setBackground(context.getResources().getDrawable(R.drawable.icon_yiguanzhu_bg));
            btn_anchor_fav.setVisibility(View.GONE);
            btn_anchor_homepage.setVisibility(View.VISIBLE);
            btn_anchor_homepage_bg.setVisibility(View.VISIBLE);
        } else {
            btn_fav.setText(context.getResources().getString(R.string.index_label_first));
            btn_fav.setBackground(context.getResources().getDrawable(R.drawable.icon_guanzhu_bg));
            btn_anchor_fav.setVisibility(View.VISIBLE);
            OtherUtils.setLoactionWeb(btn_anchor_fav, R.drawable.fav);
            btn_anchor_homepage.setVisibility(View.GONE);
            btn_anchor_homepage_bg.setVisibility(View.GONE);
        }
    }

    // 部落
    private void initFansGroup(Room_User_Info userInfo) {
        if (userInfo == null) {
            return;
        }
        Room_User_Info.ClubDataBean clubData = userInfo.getClub_data();
        if ("1".equals(userInfo.getRoom_show_club()) && clubData != null && ("1".equals(clubData.getState()))) {
            btn_club.setVisibility(View.VISIBLE);
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(ApiUtils.getAssetHost() + AssetUrl.User.Room.club()))
                    .setAutoPlayAnimations(true)
                    .setOldController(btn_club.getController())
                    .build();
            btn_club.setController(draweeController);
        } else {
            btn_club.setVisibility(View.GONE);
        }
    }

    /**
     * The sign-in button is visible only when room_show_check_in is "1", and it loads the check-in
     * asset with autoplayed animation.
     */
    private void initSignIn(Room_User_Info userInfo) {
        if (userInfo == null) {
            return;
        }
        if ("1".equals(userInfo.getRoom_show_check_in())) {
            btn_sign.setVisibility(View.VISIBLE);
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(ApiUtils.getAssetHost() + AssetUrl.User.Room.check_in()))
                    .setAutoPlayAnimations(true)
                    .setOldController(btn_sign.getController())
                    .build();
            btn_sign.setController(draweeController);
        } else {
            btn_sign.setVisibility(View.GONE);
        }
    }

    /**
     * Your own card opens the rank dialog on index 2 when the club conditions hold. Another user's
     * card opens the join dialog when is_join_club is "0", and the rank dialog otherwise, with the
     * same club tab rule.
     */
    private void joinClub() {
        if (user_id == PreferenceManager.getInstance().getUserId()) {
            RoomRankDialog dialog = new RoomRankDialog();
            Bundle bundle = new Bundle();
            bundle.putLong("uid", user_id);
            if ("1".equals(user_info.getRoom_show_club()) &&
                    user_info.getClub_data() != null &&
                    "1".equals(user_info.getClub_data().getState())) {
                bundle.putBoolean("club", true);
                bundle.putInt("index", 2);
            }
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
        } else {
            if ("0".equals(user_info.getIs_join_club())) {
                JoinTrueLoveDialogFragment joinTrueLoveDialogFragment = new JoinTrueLoveDialogFragment(context);
                Bundle bundle = new Bundle();
                bundle.putLong("uid", user_id);
                joinTrueLoveDialogFragment.setArguments(bundle);
                joinTrueLoveDialogFragment.setIsAnchor(false);
                joinTrueLoveDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
            } else {
                RoomRankDialog dialog = new RoomRankDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("uid", user_id);
                if ("1".equals(user_info.getRoom_show_club()) && user_info.getClub_data() != null &&
                        "1".equals(user_info.getClub_data().getState())) {
                    bundle.putBoolean("club", true);
                    bundle.putInt("index", 2);
                }
                dialog.setArguments(bundle);
                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Compares the target with the PK host uid. For the PK host it shows the PK layouts and hides
     * the user buttons and every management control. The PK labels are refreshed from
     * RoomController's close flags whenever the context is a BaseRoomActivity.
     */
    private void initPkRoom() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && context != null) {
            boolean isPkHost = user_id == roomManager.getPkHostUid();
            mPkLayout.setVisibility(isPkHost ? View.VISIBLE : View.GONE);
            mPkAnchorLayout.setVisibility(isPkHost ? View.VISIBLE : View.GONE);
            if (isPkHost) {
                mUserBtnLayout.setVisibility(View.GONE);

                mMicProhibit.setVisibility(View.GONE);
                mMicClose.setVisibility(View.GONE);
                mMicDown.setVisibility(View.GONE);
                mMicInvite.setVisibility(View.GONE);

                btn_kick.setVisibility(View.GONE);
                btn_gag.setVisibility(View.GONE);
                btn_admin.setVisibility(View.GONE);
                relative_bottom.setVisibility(View.GONE);
            }
            if (context instanceof BaseRoomActivity) {
                boolean closeVideo = RoomController.getInstance().isCloseVideo();
                boolean closeAudio = RoomController.getInstance().isCloseAudio();
                mPkVideo.setText(context.getResources().getString(closeVideo ? R.string.room_open_video : R.string.room_close_video));
                mPkAudio.setText(context.getResources().getString(closeAudio ? R.string.room_open_audio : R.string.room_close_audio));
                // The combined button offers "open all" only when both streams are closed,
                // matching the choice made by the btn_close_all click.
                if (closeVideo && closeAudio) {
                    mPkAll.setText(context.getResources().getString(R.string.room_open_all));
                } else {
                    mPkAll.setText(context.getResources().getString(R.string.room_close_all));
                }
            }
        }
    }

    /**
     * Sends a room check-in for the target. The first call passes empty captcha values and sends
     * only sm_id. If the server demands a captcha, this method calls itself again with the captcha
     * id, ticket and rand, plus the route and key taken from the first error response.
     */
    private void initSign(String captChaID, String ticket, String rand, final String route, final String key) {
        String api = "&id=" + user_id;
        String smid = MyApplication.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()));
        if (!TextUtils.isEmpty(captChaID)) {
            api += "&c_id=" + captChaID + "&c_route=" + route + "&c_key=" + key + "&c_ticket=" + ticket + "&c_rand=" + rand + "&sm_id=" + smid;
        } else {
            api += "&sm_id=" + smid;
        }
        String apiURL = ApiUtils.getApiRoomCheckIn(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A response counts as an error only when status is present and not "ok" and
                    // err_code exists. Any other response, including one without status, is
                    // handled as a success.
                    if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok") && jsonObject.has("err_code")) {
                        if ("need_captcha".equalsIgnoreCase(jsonObject.getString("err_code"))) {
                            JSONObject captChaObj = jsonObject.getJSONObject("err_msg_detail");
                            final String captChaId = captChaObj.getString("id");
                            final String route = captChaObj.getString("route");
                            final String key = captChaObj.getString("key");
                            MySingleton.getInstance().showTCaptchaDialog(context, captChaId, route, key, new CaptchaListener() {

                                @Override
                                public void onSuccess(String newCaptChaId, String ticket, String rand) {
                                    initSign(newCaptChaId, ticket, rand, route, key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(context, jsonObject);
                        }
                    } else {
                        // On success the result dialog opens and the sign button hides. When the
                        // target is the room's host per room state, check-in is marked "0" locally
                        // and the room action list refreshes its sign-in entry, then the card
                        // closes.
                        SignSuccessBean successBean = JSON.parseObject(jsonObject.toString(), SignSuccessBean.class);
                        new RoomSignInDialog(context, successBean).show();
                        btn_sign.setVisibility(View.GONE);
                        if (getRoomStateInfo() != null &&
                                getRoomStateInfo().getId() == user_id) {
                            getRoomStateInfo().setRoom_show_check_in("0");
                            RoomController.getInstance()
                                    .getBaseRoomHelper()
                                    .getLiveRoomPresenter()
                                    .getWidgetsHelper()
                                    .getRoomActionList()
                                    .updateSignIn();
                        }
                        dismiss();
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
        // Zero retries, so Volley does not resend a check-in after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Makes the gag button unclickable on the viewer's own card and clickable otherwise; the null
     * check skips it before the view exists.
     */
    private void setMutedState(boolean isSelf) {
        if (btn_gag != null) {
            btn_gag.setClickable(!isSelf);
        }
    }

    /**
     * 设置房间管理员/取消管理员
     */
    private void setAdmin(final boolean isAdmin) {
        String url = ApiUtils.getApiRoomSetAdmin("&uid=" + user_id + "&id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        String result = isAdmin ? "取消管理员成功" : "设置管理员成功";
                        ToastUtils.getInstance().showToast(context, result, Toast.LENGTH_SHORT).show();
                        if (isAdmin) {
                            dismiss();
                        }
                        user_info.setIs_admin(isAdmin ? 0 : 1);
                        setAdminOperaInfo(!isAdmin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Adds the seat parameter only for seats above 0. Example: mSeat 3 sends seat=3, while 0 or -1
     * sends none. The card closes only after a successful kick.
     */
    private void kickOut() {
        String api = "&uid=" + user_id + "&id=" + room_id;
        if (mSeat > 0) {
            api += "&seat=" + mSeat;
        }
        String apiURL = ApiUtils.getApiRoomKick(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        ToastUtils.getInstance().showToast(context, "踢出成功！", Toast.LENGTH_SHORT).show();
                        dismiss();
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
     * Both values use 1 for open and 0 for closed. After any parsed response the RoomController
     * flags are set to value == 0. The PK host stream volume goes to 0 or 100 when audio is
     * included, and video playback and the PK fragment's closed flag are updated when video is
     * included.
     */
    private void updateAudioVideo(final int closeVideo, final int closeAudio, final boolean isNeedUpdateVideo, final boolean isNeedUpdateAudio) {
        String api = "&uid=" + user_id + "&id=" + room_id + "&video=" + closeVideo + "&audio=" + closeAudio;
        String apiURL = ApiUtils.getApiRoomSetPkVideo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (context instanceof BaseRoomActivity) {
                        RoomController.getInstance().setCloseVideo(closeVideo == 0);
                        RoomController.getInstance().setCloseAudio(closeAudio == 0);
                        String hostStreamId = RoomController.getInstance().getRoomManager().getPkHostStreamId();
                        if (isNeedUpdateAudio) {
                            RoomController.getInstance().getRoomManager().setPlayVolume(closeAudio == 0 ? 0 : 100, hostStreamId);
                        }
                        if (isNeedUpdateVideo) {
                            if (closeVideo == 0) {
                                //关闭视频流
                                RoomController.getInstance().getRoomManager().activateVideoPlayStream(hostStreamId, false);
                            } else {
                                // 开启视频流
                                RoomController.getInstance().getRoomManager().activateVideoPlayStream(hostStreamId, true);
                            }
                            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper != null) {
                                PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                                if (pkRoomHelper != null) {
                                    PKRoomFragment pkRoomFragment = pkRoomHelper.getPkRoomFragment();
                                    if (pkRoomFragment != null) {
                                        pkRoomFragment.setPkCloseVideo(closeVideo == 0 ? true : false);
                                    }
                                }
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * On the room owner's card the report targets the room by room_id; on any other card it
     * targets the user by user_id.
     */
    private void doReport() {
        boolean room = (room_id == user_id);
        ReportActivity.intentToReport(context, room ? "room" : "user", room ? room_id : user_id, String.valueOf(room ? room_id : user_id));
    }

    /**
     * Follows the target and toasts on success; the card's follow state is not redrawn here.
     */
    private void doFav() {
        String api = "&fuid=" + user_id;
        String url = ApiUtils.getApiUserFavCreate(api);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_fav_tips_ok), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fetches only the viewer's skill list. Some skills open MyPerformanceDialog, and none open
     * SettingPerformanceDialog; neither dialog receives the list as arguments.
     */
    private void anchorPerformance() {
        if (user_id == 0) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + user_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        SkillList skillList = JSON.parseObject(jsonObject.toString(), SkillList.class);
                        if (context instanceof BaseActivity) {
                            if (skillList != null && !skillList.getSkill_list().isEmpty()) {
                                MyPerformanceDialog dialog = new MyPerformanceDialog();
                                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
                            } else {
                                SettingPerformanceDialog dialog = new SettingPerformanceDialog();
                                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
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
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Unfollows the target, sending the room id both as roomid and as created_in_id with the room
     * creation type.
     */
    private void doCancelFav() {
        String api = "&fuid=" + user_id + "&roomid=" + room_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id;
        String url = ApiUtils.getApiUserFavDelete(api);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_fav_tips_cancel), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Any non-zero shut_up_state counts as muted; no loaded user info counts as not muted.
     */
    private boolean isMuted() {
        return user_info != null && user_info.getShut_up_state() != 0;
    }

    /**
     * Stores the local mute state as 1 or 0 after the server accepts the change; no-op without
     * user info.
     */
    private void setMuted(boolean isMuted) {
        if (user_info == null) return;
        if (isMuted) {
            user_info.setShut_up_state(1);
        } else {
            user_info.setShut_up_state(0);
        }
    }

    /**
     * Uses the same shut-up URL for muting and unmuting. The flag only chooses the toast and the
     * local state and label written after success.
     */
    private void setTempMute(final boolean isMuted) {
        String api = "&uid=" + user_id + "&id=" + room_id;
        String url = ApiUtils.getApiRoomShutUp(api);
        JsonObjectRequest GsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast(context, isMuted ? "禁言成功" : "已取消禁言");

                        setMuted(isMuted);
                        setGagOperaInfo(isMuted);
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
        GsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(GsonObjectRequest);
    }

    // 设置备注
    private void showRemarks() {
        String remarksName;
        boolean isRemarks = user_info.getRemark_name() == null || user_info.getRemark_name().trim().isEmpty() ? false : true;
        if (isRemarks) {
            remarksName = user_info.getRemark_name();
        } else {
            remarksName = "";
        }
        RemarksDialog remarksDialog = new RemarksDialog(context, remarksName, user_id);

        remarksDialog.setOnRemarksSuccessListener(new RemarksDialog.RemarksSuccessListener() {
            @Override
            public void remarksResult() {
                initData();
            }
        });
    }

    /**
     * Parses the room manager's room id with Long.valueOf. It is used as created_in_id in
     * initData, separate from the room_id passed to show().
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * Reads room state from the room manager. show() returns early when this is null on anchor or
     * host cards.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Forwards to the current widgets helper's gift panel with the given recipient.
     */
    private void showGiftView(long uId, String uName, String avatar) {
        getWidgetHelper().showGiftView(uId, uName, avatar);
    }

    /**
     * Opens the message input with an @ mention of the given user.
     */
    private void showInputWindow(String atUid, String atName, String atAvatar) {
        getWidgetHelper().getRoomMessageList().showInputWindow(atUid, atName, atAvatar);
    }

    /**
     * Asks the room helper to remove the given uid from the given seat.
     */
    public void closeUserMic(final long uid, final int seat) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid, seat);
    }

    /**
     * Reaches the widgets helper through the room presenter. start_video and mic-prohibit branch
     * on its concrete type.
     */
    private AWidgetsHelper getWidgetHelper() {
        return RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
    }

    private BaseRoomHelper getBaseRoomHelper() {
        return RoomController.getInstance().getBaseRoomHelper();
    }

    /**
     * Returns the voice seat view only when the widgets helper is a VoiceWidgetsHelper; for other
     * room types it returns null, which callers treat as "skip".
     */
    private VoiceRoomSeatView getVoiceRoomSeatView() {
        AWidgetsHelper helper = getWidgetHelper();
        if (helper instanceof VoiceWidgetsHelper) {
            return ((VoiceWidgetsHelper) helper).getVoiceRoomSeatView();
        }
        return null;
    }

    /**
     * PK mode is false when either helper in the chain is missing; otherwise the PK helper
     * decides.
     */
    private boolean isPkMode() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null) {
                return pkRoomHelper.isPKMode();
            }
        }
        return false;
    }
}
