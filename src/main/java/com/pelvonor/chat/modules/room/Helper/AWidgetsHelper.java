/*
 * Keeps the room screen's overlay widgets together with the dialogs around them: the chat list,
 * entry banners, car entry, gift animation views and the fly-screen container. The widgets are
 * looked up by id and wired to an ARoomPresenter. A subclass must set aRoomPresenter, and either
 * call setRootView or override findViewById, before initViews runs, because initViews passes the
 * presenter to several widgets and builds dialogs from its activity. initRoomGiftsManager then
 * hands the gift views to the shared RoomGiftsManager, so it has to follow initViews. The popup
 * and alert methods first close the text input dialog through hideInputWindow.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomBallView;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomDriveCarView;
import com.pelvonor.chat.modules.chatroom.widget.RoomFullFlyContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomIslandBigView;
import com.pelvonor.chat.modules.chatroom.widget.RoomIslandSmallView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLevelUpview;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomMyContinueGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomSeatPopwindow;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserInContainerView;
import com.pelvonor.chat.modules.chatroom.widget.dialog.InputTextMsgDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract but declares no abstract methods; subclasses supply the presenter and may
 * replace the view lookup.
 */
public abstract class AWidgetsHelper {
    /**
     * Read only by the default findViewById; if setRootView never ran, that lookup throws
     * NullPointerException.
     */
    private View rootView;
    /**
     * There is no setter here, so subclasses assign it directly; nearly every method reads its
     * activity, so it must be non-null before initViews.
     */
    protected ARoomPresenter aRoomPresenter;
    private GiftPickerDialogFragment giftPickerDialogFragment;
    private MotionDialogFragment motionDialogFragment;
    private InputTextMsgDialog inputTextMsgDialog;

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * The unchecked cast means a wrong view type shows up as a ClassCastException where the result
     * is assigned, not inside this method.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    private View msgView; // 弹幕周围的阴影
    private RoomMessageList roomMessageList; // 聊天列表
    private RoomUserInContainerView roomUserInContainerView; // 用户进入重容器
    private RoomFullFlyContainerView roomFullFlyContainerView;// 全屏飞屏容器
    private RoomDriveCarView mDriveCar; // 豪车入场
    private RoomContinueGiftContainerView roomContinueGiftContainerView; // 连击礼物容器
    private RoomMyContinueGiftView roomMyContinueGiftView; // 我的连击礼物
    private RoomContinueGiftContainerView roomContinueGiftVideoView; // 视频连击礼物
    private RoomIslandSmallView roomIslandSmallView;// 神壕坠落的广播图标
    private RoomIslandBigView roomIslandBigView;    //神壕坠落的图片
    private ImageView animEffectView;   //普通礼物 动画效果
    private RoomBallView mRoomBallView; //送高价礼物的动画效果
    private RoomLuxuryGiftView roomLuxuryGiftView;  //神壕坠落的动画效果
    private RoomAllMicGiftView roomAllMicGiftView;
    private RoomLevelUpview roomLevelUpview;    //直播间升级效果

    /**
     * Looks up every overlay widget and creates the gift, motion and input dialogs. msg_view,
     * chat_container and continue_gift_container are cast and dereferenced without checks, so the
     * layout must contain them; the my-gift and video gift containers are optional.
     */
    protected void initViews() {
        msgView = findViewById(R.id.msg_view);
        // Replaces the animation used when children of the message area change position; the cast
        // below requires msg_view to be a LinearLayout.
        LayoutTransition transition = new LayoutTransition();
        ObjectAnimator animator = ObjectAnimator.ofFloat(null, "TranslationY", 0);
        transition.setAnimator(LayoutTransition.CHANGING, animator);
        ((LinearLayout) msgView).setLayoutTransition(transition);
        roomMessageList = (RoomMessageList) findViewById(R.id.chat_container);
        ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
        // The chat list height is fixed at a third of the screen height, using integer division: a
        // 1920 px screen gives 640 px and a 1000 px screen gives 333 px.
        layoutParams.height = OtherUtils.getScreenHeight(MyApplication.applicationContext) / 3;
        roomMessageList.setLayoutParams(layoutParams);
        roomMessageList.setRoomPresenter(aRoomPresenter);
        // Built from the presenter's activity; initInputTextMsgDialog can later replace it.
        inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity());
        giftPickerDialogFragment = new GiftPickerDialogFragment();
        giftPickerDialogFragment.setRoomPresenter(aRoomPresenter);
        roomUserInContainerView = (RoomUserInContainerView) findViewById(R.id.room_in_container);
        mDriveCar = (RoomDriveCarView) findViewById(R.id.my_car_view);
        roomContinueGiftContainerView = (RoomContinueGiftContainerView) findViewById(R.id.continue_gift_container);
        roomContinueGiftContainerView.setRoomPresenter(aRoomPresenter);
        roomMyContinueGiftView = (RoomMyContinueGiftView) findViewById(R.id.my_gift_container);
        roomContinueGiftVideoView = (RoomContinueGiftContainerView) findViewById(R.id.continue_gift_video_container);
        roomFullFlyContainerView = (RoomFullFlyContainerView) findViewById(R.id.full_fly_view);
        // These two containers may be missing from a layout, unlike the continue-gift container,
        // which is used at once without a check.
        if (roomMyContinueGiftView != null) {
            roomMyContinueGiftView.setRoomPresenter(aRoomPresenter);
        }
        if (roomContinueGiftVideoView != null) {
            roomContinueGiftVideoView.setRoomPresenter(aRoomPresenter);
        }
        animEffectView = (ImageView) findViewById(R.id.animation_view);
        roomIslandSmallView = (RoomIslandSmallView) findViewById(R.id.island_small_view);
        roomIslandBigView = (RoomIslandBigView) findViewById(R.id.island_big_view);
        roomLuxuryGiftView = (RoomLuxuryGiftView) findViewById(R.id.luxury_gift_view);
        roomAllMicGiftView = (RoomAllMicGiftView) findViewById(R.id.allmic_gift_view);
        roomLevelUpview = (RoomLevelUpview) findViewById(R.id.level_up_view);
        mRoomBallView = (RoomBallView) findViewById(R.id.ball_view);
        motionDialogFragment = new MotionDialogFragment();
    }

    public View getMsgView() {
        return msgView;
    }

    public RoomMessageList getRoomMessageList() {
        return roomMessageList;
    }

    public InputTextMsgDialog getInputTextMsgDialog() {
        return inputTextMsgDialog;
    }

    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return giftPickerDialogFragment;
    }

    public RoomUserInContainerView getRoomUserInContainerView() {
        return roomUserInContainerView;
    }

    public RoomDriveCarView getmDriveCar() {
        return mDriveCar;
    }

    public RoomContinueGiftContainerView getRoomContinueGiftContainerView() {
        return roomContinueGiftContainerView;
    }

    public RoomContinueGiftContainerView getRoomContinueGiftVideoView() {
        return roomContinueGiftVideoView;
    }

    public RoomMyContinueGiftView getRoomMyContinueGiftView() {
        return roomMyContinueGiftView;
    }

    public ImageView getAnimEffectView() {
        return animEffectView;
    }
    public RoomBallView getRoomBallView() {
        return mRoomBallView;
    }

    public RoomIslandSmallView getRoomIslandSmallView() {
        return roomIslandSmallView;
    }

    public RoomIslandBigView getRoomIslandBigView() {
        return roomIslandBigView;
    }

    public RoomLuxuryGiftView getRoomLuxuryGiftView() {
        return roomLuxuryGiftView;
    }

    public RoomAllMicGiftView getRoomAllMicGiftView() {
        return roomAllMicGiftView;
    }

    public RoomLevelUpview getRoomLevelUpview() {
        return roomLevelUpview;
    }
    public RoomFullFlyContainerView getRoomFullFlyContainerView() {
        return roomFullFlyContainerView;
    }

    public MotionDialogFragment getMotionDialogFragment() {
        return motionDialogFragment;
    }

    /**
     * Replaces the input dialog with a new one bound to the given presenter's activity; this
     * helper's own aRoomPresenter field stays unchanged.
     */
    public void initInputTextMsgDialog(ARoomPresenter aRoomPresenter) {
        inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity());
    }

    /**
     * Points the singleton RoomGiftsManager at the current room and at this helper's gift views.
     * If initViews has not run, getRoomContinueGiftContainerView() is null and the call throws.
     */
    public void initRoomGiftsManager() {
        RoomGiftsManager roomGiftsManager = RoomGiftsManager.getInstance();
        // Clearing comes first, so whatever the shared instance held is dropped before the new
        // room id and views are attached.
        roomGiftsManager.clear();
        roomGiftsManager.setRoomId(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()));
        roomGiftsManager.setRoomContinueGiftsManager(getRoomContinueGiftContainerView().getRoomGiftsManager());
        roomGiftsManager.setRoomContinueGiftsVideoManager(getRoomContinueGiftVideoView());
        roomGiftsManager.setAnimationView(getAnimEffectView());
        roomGiftsManager.setRoomIslandView(getRoomIslandSmallView(), getRoomIslandBigView());
        roomGiftsManager.setRoomBallView(getRoomBallView());
        roomGiftsManager.setRoomLuxuryGiftView(getRoomLuxuryGiftView());
        roomGiftsManager.setRoomAllMicGiftView(getRoomAllMicGiftView());
        roomGiftsManager.setRoomMyContinueGiftView(getRoomMyContinueGiftView());
    }

    /**
     * Builds a room-entry event for the local user, shaped as {user:{...}, like_count,
     * view_count}, and shows it in up to three places: a chat line, a car entry and an entry
     * banner. Any exception is caught and printed, which also skips the steps after the failing
     * one.
     */
    public void showLocalRoomIn(RoomStateInfo roomStateInfo) {
        try {
            JSONObject user = new JSONObject();
            if (roomStateInfo.getUser() != null) {
                user.put("nickname", roomStateInfo.getUser().getNickname());
                user.put("avatar", roomStateInfo.getUser().getAvatar());
                user.put("gender", roomStateInfo.getUser().getGender());
                user.put("live_level", roomStateInfo.getUser().getLive_level());
                user.put("wealth_level", roomStateInfo.getUser().getWealth_level());
                user.put("in_club_level", roomStateInfo.getUser().getIn_club_level());
                user.put("in_club_name", roomStateInfo.getUser().getIn_club_name());
                user.put("noble_level", roomStateInfo.getUser().getNoble_level());
                user.put("pet_in_pic", roomStateInfo.getUser().getPet_in_pic());
                user.put("in_room_tips", roomStateInfo.getUser().getIn_room_tips());
                user.put("role", roomStateInfo.getUser().getRole());
                user.put("is_stealth", roomStateInfo.getUser().getIs_stealth());
            }
            Vip_data vip_data = roomStateInfo.getVip_data();
            if (vip_data != null) {
                user.put("vip_data", vip_data);
            }
            Ward_data ward_data = roomStateInfo.getWard_data();
            if (ward_data != null) {
                user.put("ward_data", ward_data);
            }
            // The id always comes from the stored user id in PreferenceManager, not from
            // roomStateInfo.
            user.put("id", PreferenceManager.getInstance().getUserId());
            user.put("room_show_in", roomStateInfo.getRoom_show_in());
            JSONObject result = new JSONObject();
            result.put("user", user);
            result.put("like_count", roomStateInfo.getLike_count());
            result.put("view_count", roomStateInfo.getView_count());
            // The UI type is AUDIO for voice rooms and VIDEO otherwise; the payload is the JSON
            // built above, serialized to a string.
            RoomInEntity roomInEntity = new RoomInEntity(
                    RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                    String.valueOf(roomStateInfo.getId()),
                    result.toString());
            if (getRoomMessageList() != null) {
                // A user whose is_stealth is the string "1" gets no chat entry line; a missing
                // user counts as not stealthy.
                if (roomStateInfo.getUser() == null || !"1".equals(roomStateInfo.getUser().getIs_stealth())) {
                    getRoomMessageList().showLocalRoomIn(roomInEntity);
                }
                // The car entry runs only when the state's id differs from the stored user id and
                // a limo is present; in every other case this step does nothing.
                if (roomStateInfo.getId() == PreferenceManager.getInstance().getUserId() || roomStateInfo.getLimo() == null) {
                } else {
                    RoomDriveCar car = roomStateInfo.getLimo();
                    // The user's avatar, nickname and wealth level, plus any vip and ward data,
                    // are set on the car object returned by getLimo before it is shown.
                    if (roomStateInfo.getUser() != null) {
                        car.setAvatar(roomStateInfo.getUser().getAvatar());
                        car.setNickname(roomStateInfo.getUser().getNickname());
                        car.setWealth_level(roomStateInfo.getUser().getWealth_level());
                    }
                    if (vip_data != null) {
                        car.setVip_data(vip_data);
                    }
                    if (ward_data != null) {
                        car.setWard_data(ward_data);
                    }
                    showUserCarIn(car);
                }
                // The banner needs three things: a room_show_in of 1 as reported by the entity, a
                // user who is not stealthy, and no Android car animation. For example, a limo with
                // a non-empty animation_android is shown only through the car view, and the banner
                // is skipped.
                if (roomInEntity.getRoom_show_in() == 1 && (roomStateInfo.getUser() == null || !"1".equals(roomStateInfo.getUser().getIs_stealth()))) {
                    Log.w("showLocalRoomIn", "showLocalRoomIn: showUserIn");
                    if (roomStateInfo.getLimo() == null || roomStateInfo.getLimo().getAnimation_android() == null || roomStateInfo.getLimo().getAnimation_android().isEmpty()) {
                        showUserIn(roomInEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a margin of 0 does anything: it hides the chat list's input window. Any other value is
     * ignored.
     */
    public void setMessageListBottomMargin(int bottomMargin) {
        if (bottomMargin == 0) {
            getRoomMessageList().hideInputWindow();
        }
    }

    // 用户进入直播间
    public void showUserIn(RoomInEntity userIn) {
        Log.w("showUserIn", "showUserIn: addUserInfo");
        if (getRoomUserInContainerView() != null) {
            getRoomUserInContainerView().addUserInfo(userIn);
        }
    }

    // 用户进入直播间座驾
    public void showUserCarIn(RoomDriveCar roomDriveCar) {
        if (getmDriveCar() != null && roomDriveCar != null) {
            getmDriveCar().addDriveCarView(roomDriveCar);
        }
    }

    /**
     * Looks for uid in the mic seat list. On a match, the popup gets a one-entry map keyed by that
     * seat plus the seat number; otherwise it gets null and -1. With no BaseRoomHelper or no mic
     * list, no popup is shown.
     */
    public void showUserInfoPopWindow(long uid) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            TalkUserList talkUserList = baseRoomHelper.getMicList();
            if (talkUserList != null) {
                // The first matching seat wins and ends the search through the early return.
                for (TalkUserList.SeatData seatData : talkUserList.getSeat_list_data()) {
                    if (uid == seatData.getUid()) {
                        Map<Integer, TalkUserList.SeatData> seatDataMap = new HashMap<>();
                        seatDataMap.put(seatData.getSeat(), seatData);
                        showSeatUserPopWindow(uid, seatDataMap, seatData.getSeat());
                        return;
                    }
                }
                showSeatUserPopWindow(uid, null, -1);
            }
        }
    }

    // 显示弹窗
    public void showSeatUserPopWindow(long uid, Map<Integer, TalkUserList.SeatData> seatDataMap, int seat) {
        hideInputWindow();
        // One RoomSeatPopwindow is created lazily for each helper and reused on later calls.
        if (roomSeatPopwindow == null) {
            roomSeatPopwindow = new RoomSeatPopwindow(aRoomPresenter.getActivity());
        }
        roomSeatPopwindow.show(uid, seatDataMap, seat, Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()));
    }

    // 隐藏弹窗
    public void hideUserInfoPopWindow() {
        if (roomSeatPopwindow != null)
            roomSeatPopwindow.dismiss();
    }

    // 显示飞屏
    public void showFlyScrren(RoomBulletEntity flyEntity) {
        // No null check is made, so the layout must contain full_fly_view.
        getRoomFullFlyContainerView().addFullFly(flyEntity);
    }

    /**
     * Created on the first showAlert and reused afterwards, together with tv_content.
     */
    private PopupWindow roomAlertPop;

    private TextView tv_content;

    // 显示警告窗口
    public void showAlert(String str) {
        hideInputWindow();
        if (roomAlertPop == null) {
            View view = LayoutInflater.from(aRoomPresenter.getActivity()).inflate(R.layout.room_alert_pop_layout, null);
            roomAlertPop = new PopupWindow(view, -1, -1, true);
            roomAlertPop.setFocusable(true);
            roomAlertPop.setBackgroundDrawable(new BitmapDrawable());
            tv_content = view.findViewById(R.id.tv_content);
            // Tapping either the root area or the OK button dismisses the alert, but only while it
            // is showing and the activity is not finishing.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomAlertPop != null && roomAlertPop.isShowing() && !aRoomPresenter.getActivity().isFinishing()) {
                        roomAlertPop.dismiss();
                    }
                }
            };
            view.findViewById(R.id.root).setOnClickListener(listener);
            view.findViewById(R.id.tv_ok).setOnClickListener(listener);
        }
        tv_content.setText(str);
        // The text is still updated, but showing is skipped while the activity is finishing.
        if (!aRoomPresenter.getActivity().isFinishing())
            roomAlertPop.showAtLocation(aRoomPresenter.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private RoomSeatPopwindow roomSeatPopwindow;

    /**
     * Dismisses the motion dialog when it is visible and otherwise shows it under the tag
     * "MotionDialogFragment"; the cast requires the activity to be an AppCompatActivity.
     */
    public void toggleMotionView() {
        if (getMotionDialogFragment() != null) {
            if (getMotionDialogFragment().isVisible()) {
                getMotionDialogFragment().dismiss();
            } else {
                getMotionDialogFragment().show(((AppCompatActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "MotionDialogFragment");
            }
        }

    }

    /**
     * Checks isAdded instead of isVisible, so it also dismisses a dialog that is attached but not
     * currently visible.
     */
    public void hideMotionView() {
        if (getMotionDialogFragment() != null) {
            if (getMotionDialogFragment().isAdded()) {
                getMotionDialogFragment().dismiss();
            }
        }
    }

    /**
     * Opens the gift picker through showGiftView with uid 0 and no broadcast or dress info.
     */
    public void toggleGiftView() {
        showGiftView(0, "", "");
    }

    /**
     * Does nothing unless the presenter's activity is a BaseRoomActivity.
     */
    public void showGiftView(long uid, String broadcastInfo, String dressInfo) {
        if (aRoomPresenter.getActivity() instanceof BaseRoomActivity) {
            getGiftPickerDialogFragment().show(((BaseRoomActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "", uid, broadcastInfo, dressInfo);
        }
    }

    // 隐藏礼物弹窗
    public void hideGiftPickerView() {
        // Calls the fragment's own hideGiftDialog, while dismissGiftPickerView below removes it
        // with dismiss; both do nothing when the fragment is not added.
        if (getGiftPickerDialogFragment().isAdded()) {
            getGiftPickerDialogFragment().hideGiftDialog();
        }
    }

    public void dismissGiftPickerView() {
        if (getGiftPickerDialogFragment().isAdded()) {
            getGiftPickerDialogFragment().dismiss();
        }
    }

    /**
     * Returns true only after dismissing an input dialog that was resumed; returns false when the
     * dialog is null or not resumed.
     */
    public boolean hideInputWindow() {
        if (getInputTextMsgDialog() != null && getInputTextMsgDialog().isResumed()) {
            getInputTextMsgDialog().dismiss();
            return true;
        }
        return false;
    }

}
