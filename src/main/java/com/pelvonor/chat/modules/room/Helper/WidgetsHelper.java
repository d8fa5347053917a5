/*
 * Binds the live-room widgets inside the root view and updates them as room events arrive: horn
 * and luxury-road banners built from room-state JSON, floating hearts for thumb-ups, a loading
 * cover, and the end-of-live popup or fragment. setRootView must run first, because it calls
 * initViews, which finds each widget and hands the presenter to it; most other methods read those
 * fields. Heart animations are queued on one background executor that sends
 * MESSAGE_WHAT_SHOW_HEART to a Handler, so the views change on the handler's thread. The
 * loaded_video flag and the finishFragment and popupWindow fields are shared state that later
 * calls read to decide whether to show, reuse or rebuild a view.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fy.tablayout.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.HeartLayout;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.ConnectDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.FinishFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomKeeperFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.EndLiveEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.widget.RoomActionList;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonOtherAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLaBaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryPaodaoView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMicList;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.InputTextMsgDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.LoadingLayout;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WidgetsHelper extends AWidgetsHelper {
    public static final int MESSAGE_WHAT_SAVE_ROOM_COVER = 102;
    public static final int MESSAGE_DELAY_CLOSE_EFFECT = 103;
    public static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 105;
    /**
     * Private what-code for a single heart; it is sent from the executor thread, and MyHandler
     * answers it by adding one favor to heartLayout.
     */
    private static final int MESSAGE_WHAT_SHOW_HEART = 1005;
    public static final String TAG = "WidgetsHelper";

    private View container;
    private LoadingLayout loadingLayout;
    private RoomUserList roomUserList;
    private FinishFragment finishFragment;
    private View tv_restart_live;
    private HeartLayout heartLayout;
    /**
     * A single-thread executor, so heart batches queued by refreshThumbUp play one after another
     * rather than overlapping.
     */
    private ExecutorService mExecutorService;
    private RoomLaBaView mRoomLaba;
    private RoomCommonAwardView roomCommonAwardView1;
    private RoomCommonOtherAwardView roomCommonAwardView2;
    private RoomCommonOtherAwardView roomCommonAwardView3;
    private RoomLuxuryPaodaoView roomLuxuryPaodaoView;
    private RoomMicList roomMicList;
    private RoomActionList roomActionList;

    //结束页用到的
    private SimpleDraweeView imageView_avatar;
    private TextView textView_nickname;
    private ImageView iv_vip_level;
    private TextView textView_back_hall_big, textView_time, textView_count, textView_income;


    private RoomKeeperFragment roomKeeperFragment;
    private ConnectDialogFragment connectDialogFragment;

    /**
     * Only the presenter and the executor are set here; no views are looked up, so the widget
     * getters return null until setRootView has run.
     */
    public WidgetsHelper(ARoomPresenter aBaseRoomPresenter) {
        this.aRoomPresenter = aBaseRoomPresenter;
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void setRootView(View v) {
        super.setRootView(v);
        initViews();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // The views toggled below belong to the helper held by the base room presenter, not to
        // this object's own fields. Roles other than anchor and audience leave both views
        // unchanged, and an anchor sees the start-live layout only when the room type is live.
        BaseWidgetsHelper widgetsHelper = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper();
        if ("anchor".equals(roomManager.getRoomRole())) {
            widgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            if ("live".equals(roomManager.getRoomType())) {
                widgetsHelper.getStartLiveLayout().setVisibility(View.VISIBLE);
            }
        } else if ("audience".equals(roomManager.getRoomRole())) {
            widgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            widgetsHelper.getStartLiveLayout().setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        container = findViewById(R.id.container);
        // Every cast to LiveRoomPresenter below assumes aRoomPresenter is one; any other presenter
        // makes the first cast throw ClassCastException and leaves the later fields unset.
        loadingLayout = new LoadingLayout(aRoomPresenter.getActivity(), findViewById(com.quezhao.huakui.R.id.loading_layout));
        roomUserList = findViewById(com.quezhao.huakui.R.id.users_container);
        roomUserList.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);

        heartLayout = findViewById(com.quezhao.huakui.R.id.heart_layout);
        roomCommonAwardView1 = findViewById(com.quezhao.huakui.R.id.common_award_view);
        roomCommonAwardView2 = findViewById(com.quezhao.huakui.R.id.common_award_view1);
        roomCommonAwardView3 = findViewById(com.quezhao.huakui.R.id.common_award_view2);

        roomCommonAwardView1.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);

        // Registers the three award views with the gift manager singleton; initRoomGiftsManager
        // registers them again after its superclass step.
        RoomGiftsManager.getInstance().setRoomCommonAwardView(roomCommonAwardView1, roomCommonAwardView2, roomCommonAwardView3);
        roomLuxuryPaodaoView = findViewById(com.quezhao.huakui.R.id.luxury_paodao);
        mRoomLaba = findViewById(com.quezhao.huakui.R.id.ll_room_horn);

        View mic_list = findViewById(com.quezhao.huakui.R.id.mic_list);
        roomMicList = new RoomMicList((LiveRoomPresenter) aRoomPresenter, mic_list);
        roomActionList = findViewById(com.quezhao.huakui.R.id.room_action_layout);
        roomActionList.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);

        tv_restart_live = findViewById(com.quezhao.huakui.R.id.tv_restart_live);
        // Tapping restart hides the button and, for a live presenter, opens the cover setup;
        // onBackPressed treats a visible button as the finished-anchor state.
        tv_restart_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aRoomPresenter instanceof LiveRoomPresenter) {
                    ((LiveRoomPresenter) aRoomPresenter).showSetCover();
                }
                tv_restart_live.setVisibility(View.GONE);
            }
        });
        // Starts hidden; showFinishForAnchor makes it visible when the anchor's live ends.
        tv_restart_live.setVisibility(View.GONE);

        // Both fragments are created on each initViews call and then reused through their getters.
        roomKeeperFragment = new RoomKeeperFragment();
        roomKeeperFragment.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        connectDialogFragment = new ConnectDialogFragment();
        connectDialogFragment.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
    }

    @Override
    public void initRoomGiftsManager() {
        super.initRoomGiftsManager();
        RoomGiftsManager.getInstance().setRoomCommonAwardView(getRoomCommonAwardView1(), getRoomCommonAwardView2(), getRoomCommonAwardView3());
    }

    public ExecutorService getmExecutorService() {
        return mExecutorService;
    }

    public View getContainer() {
        return container;
    }

    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    public RoomUserList getRoomUserList() {
        return roomUserList;
    }

    public HeartLayout getHeartLayout() {
        return heartLayout;
    }

    public RoomLaBaView getmRoomLaba() {
        return mRoomLaba;
    }

    public RoomLuxuryPaodaoView getRoomLuxuryPaodaoView() {
        return roomLuxuryPaodaoView;
    }

    public RoomCommonAwardView getRoomCommonAwardView1() {
        return roomCommonAwardView1;
    }

    public RoomCommonOtherAwardView getRoomCommonAwardView2() {
        return roomCommonAwardView2;
    }

    public RoomCommonOtherAwardView getRoomCommonAwardView3() {
        return roomCommonAwardView3;
    }

    public RoomMicList getRoomMicList() {
        return roomMicList;
    }

    public RoomActionList getRoomActionList() {
        return roomActionList;
    }

    public RoomKeeperFragment getRoomKeeperFragment() {
        return roomKeeperFragment;
    }

    public ConnectDialogFragment getConnectDialogFragment() {
        return connectDialogFragment;
    }

    public void toggleConnectDialogFragment() {
        if (getConnectDialogFragment() == null || getConnectDialogFragment().isAdded())
            return;
        if (!getConnectDialogFragment().isVisible()) {
            getConnectDialogFragment().show(aRoomPresenter.getActivity().getFragmentManager(), "");
        } else {
            getConnectDialogFragment().dismiss();
        }
    }

    public boolean onBackPressed() {
        // The message list gets the first chance to consume Back. If it hides its message view,
        // Back is consumed; otherwise the restart-live check below runs.
        if (getRoomMessageList() != null && getRoomMessageList().onBackPressed())
            return true;
        if (getRoomMessageList() != null && getRoomMessageList().hideRoomMessageView())
            return true;

        // A visible restart button means the anchor's live has ended. Back then closes the room,
        // finishes the activity and clears the controller's activity reference. The method returns
        // false only when nothing consumed Back, which leaves the activity to handle it.
        if (tv_restart_live != null && tv_restart_live.getVisibility() == View.VISIBLE) {
            RoomController.getInstance().getBaseRoomHelper().onClose();
            RoomController.getInstance().getBaseRoomHelper().getActivity().finish();
            RoomController.getInstance().getBaseRoomHelper().setActivity(null);
            return true;
        }
        return false;
    }

    /**
     * Adds one luxury-road banner; a null entity or a missing view is ignored without any notice.
     */
    public void showRoad(RoomRoadEntity roomRoadEntity) {
        if (roomRoadEntity == null) {
            return;
        }
        if (getRoomLuxuryPaodaoView() == null) {
            return;
        }
        getRoomLuxuryPaodaoView().addChatEntity(aRoomPresenter.getActivity(), roomRoadEntity);
    }

    /**
     * room_road is a JSON string that must carry non-null room_id and data keys, or nothing is
     * shown. Any parse error is caught and printed, so bad room data never reaches the caller. For
     * example, a JSON object with room_id "12" and some data builds a RoomRoadEntity with UI type
     * AUDIO in a voice room and VIDEO otherwise.
     */
    public void initRoadView(RoomStateInfo roomStateInfo) {
        if (getRoomLuxuryPaodaoView() == null) {
            return;
        }
        try {
            String room_road = roomStateInfo.getRoom_road();
            if (room_road != null && !room_road.trim().isEmpty()) {
                JSONObject roomRoadJsonObject = JSON.parseObject(room_road);
                if (roomRoadJsonObject == null || roomRoadJsonObject.get("room_id") == null || roomRoadJsonObject.get("data") == null) {
                    return;
                }
                CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
                String room_id = roomRoadJsonObject.getString("room_id");
                String data = roomRoadJsonObject.getString("data");
                final RoomRoadEntity roomRoadEntity = new RoomRoadEntity(uiType, room_id, data);
                // View.post queues the add on the UI thread's message queue instead of running it
                // inline.
                getRoomUserList().post(() -> getRoomLuxuryPaodaoView().addChatEntity(aRoomPresenter.getActivity(), roomRoadEntity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a horn that is still playing when the room state loads. Unlike the road banner, the
     * room id comes from roomStateInfo.getId, not from the JSON.
     */
    public void initHornView(RoomStateInfo roomStateInfo) {
        if (getmRoomLaba() == null) {
            return;
        }
        try {
            String room_speaker = roomStateInfo.getRoom_speaker();
            String room_speaker_end_in = roomStateInfo.getRoom_speaker_end_in();
            if (room_speaker == null || room_speaker.trim().isEmpty()) {
                return;
            }
            JSONObject hornJsonObject = JSON.parseObject(room_speaker);
            if (hornJsonObject == null || hornJsonObject.get("data") == null) {
                return;
            }
            CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
            String room_id = String.valueOf(roomStateInfo.getId());
            String data = hornJsonObject.getString("data");
            final RoomHornEntity roomHornEntity = new RoomHornEntity(uiType, room_id, data);
            // room_speaker_end_in is the remaining time in seconds, as a string. If it is null or
            // not an integer, Integer.valueOf throws NumberFormatException, the catch prints it,
            // and no horn is shown.
            roomHornEntity.setEnd_in(Integer.valueOf(room_speaker_end_in));
            showHorn(roomHornEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a non-null entity with end_in in seconds; for example, end_in 15 becomes 15000 ms
     * for the horn view. The input dialog's horn display is refreshed only when that dialog is
     * both added and resumed.
     */
    public void showHorn(RoomHornEntity roomHornEntity) {
        int end_in = roomHornEntity.getEnd_in() * 1000;
        getmRoomLaba().setVisibility(View.VISIBLE);
        getmRoomLaba().showHorn(roomHornEntity, end_in);

        InputTextMsgDialog inputTextMsgDialog = getInputTextMsgDialog();
        if (inputTextMsgDialog == null || !inputTextMsgDialog.isAdded() || !inputTextMsgDialog.isResumed())
            return;
        inputTextMsgDialog.updateHorn();
    }

    public void startLive() {
        hideAllLoading();
    }

    public void restartLive() {
        hideAllLoading();
    }

    /**
     * Splits the count into batches of three hearts plus a remainder. For thumbUp 7, p is 2, so
     * the shared runnable is queued twice for six hearts, and last_num is 1, so one extra task
     * with a single heart is queued. A count of zero or less returns before anything is queued.
     */
    public void refreshThumbUp(int thumbUp) {
        if (getHeartLayout() != null) {
            if (thumbUp <= 0)
                return;
            int p = thumbUp / 3;//高波次
            final int last_num = thumbUp % 3;//次级

            // Recreated lazily if null, so there is a thread for the tasks below.
            if (mExecutorService == null)
                mExecutorService = Executors.newSingleThreadExecutor();
            for (int j = 0; j < p; j++) {
                mExecutorService.execute(runnable);
            }
            if (last_num != 0) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A heart is sent only while the top activity is a room activity that is
                        // not stopped. Each sent heart is followed by a random 150 to 299 ms
                        // pause, and the task ends with a 500 to 749 ms pause so the next queued
                        // batch starts after a gap.
                        for (int m = 0; m < last_num; m++) {
                            Activity activity = MyApplication.getInstance().getTopActivityStance();
                            if (activity instanceof BaseRoomActivity && !((BaseRoomActivity) activity).isStop()) {
                                handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                                try {
                                    Thread.sleep(new Random().nextInt(150) + 150);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        try {
                            Thread.sleep(new Random().nextInt(250) + 500);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared task for a full batch of three hearts. The same instance is queued many times, which
     * works because it keeps no state between runs. Its timing matches the remainder task: 150 to
     * 299 ms between hearts, then 500 to 749 ms before the executor moves on.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < 3; i++) {
                Activity activity = MyApplication.getInstance().getTopActivityStance();
                if (activity instanceof BaseRoomActivity) {
                    if (!((BaseRoomActivity) activity).isStop()) {
                        handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                        try {
                            Thread.sleep(new Random().nextInt(150) + 150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                Thread.sleep(new Random().nextInt(250) + 500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the looper of the thread that built this helper, since the handler field uses the
     * no-argument Handler constructor. That is where heart messages from the executor become view
     * updates.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MESSAGE_DELAY_CLOSE_EFFECT and MESSAGE_WHAT_SET_VIDEO_EFFECT are received and
            // consumed with no action; only the heart message changes a view.
            switch (msg.what) {
                case MESSAGE_DELAY_CLOSE_EFFECT:
                    break;
                case MESSAGE_WHAT_SET_VIDEO_EFFECT:
                    break;
                case MESSAGE_WHAT_SHOW_HEART:
                    // The height is recomputed before each heart, so hearts rise above the gift
                    // picker whenever it is open.
                    setHeartLayoutHeight();
                    getHeartLayout().addFavor();
                    break;
            }
        }
    }

    /**
     * Uses the picker's dialog height only when the picker is added and not hidden; otherwise the
     * heart layout falls back to its default favor height.
     */
    private void setHeartLayoutHeight() {
        if (getGiftPickerDialogFragment() != null && getGiftPickerDialogFragment().isAdded() && !getGiftPickerDialogFragment().isDialoghide())
            heartLayout.setGiftLayoutHeght(getGiftPickerDialogFragment().getDialogHeight());
        else
            getHeartLayout().setFavourtHeight();
    }

    public void setRestartLiveVisibility(int visibility) {
        if (this.tv_restart_live != null)
            tv_restart_live.setVisibility(visibility);
    }

    /**
     * Created as part of construction, and onDestroy clears its queue.
     */
    private Handler handler = new MyHandler();

    /**
     * 主播结束直播
     */
    private PopupWindow popupWindow = null;

    /**
     * The popup is built once and reused while popupWindow is non-null; each close path sets it to
     * null, so the next call inflates a new view. The numbers are refreshed on every call. If
     * getRoomStateInfo returns null, the method returns after filling the numbers and before the
     * popup is shown.
     */
    public void showFinishDialog(final int income, int onlineNum, final int time) {
        //展示直播结束PopupWindow
        if (popupWindow == null) {
            // Inflated with a null parent, so the layout's own root params are ignored and the
            // PopupWindow's match-parent size applies.
            View contentView = LayoutInflater.from(aRoomPresenter.getActivity()).inflate(com.quezhao.huakui.R.layout.chat_room_finish_dialog2, null);

            imageView_avatar = contentView.findViewById(com.quezhao.huakui.R.id.imageView_avatar);
            textView_nickname = contentView.findViewById(com.quezhao.huakui.R.id.textView_nickname);
            textView_back_hall_big = contentView.findViewById(com.quezhao.huakui.R.id.textView_back_hall_big);
            iv_vip_level = contentView.findViewById(com.quezhao.huakui.R.id.iv_vip_level);
            textView_time = contentView.findViewById(com.quezhao.huakui.R.id.textView_time);
            textView_count = contentView.findViewById(com.quezhao.huakui.R.id.textView_count);
            textView_income = contentView.findViewById(com.quezhao.huakui.R.id.textView_income);


            contentView.findViewById(com.quezhao.huakui.R.id.imageButton_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss is skipped while the activity is finishing, but the reference is
                    // still dropped, so no later call reuses this popup.
                    if (!aRoomPresenter.getActivity().isFinishing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                }
            });

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!aRoomPresenter.getActivity().isFinishing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                }
            });

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Income and online count go through format3Num and the duration through getTimeStr, taken
        // straight from the int arguments.
        textView_income.setText(OtherUtils.format3Num(income));
        textView_count.setText(OtherUtils.format3Num(onlineNum));
        textView_time.setText(OtherUtils.getTimeStr(time));
        // This listener is attached again on each call and replaces the previous one.
        textView_back_hall_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!aRoomPresenter.getActivity().isFinishing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        });

        if (getRoomStateInfo() == null) {
            return;
        }
        imageView_avatar.setImageURI(OtherUtils.getFileUrl(getRoomStateInfo().getAvatar()));
        textView_nickname.setText(getRoomStateInfo().getNickname());
        // When the vip data or its level is null, the badge keeps whatever visibility it had.
        // Level "0" hides it, and any other level loads the matching icon.
        if (getRoomStateInfo().getVip_data() != null && getRoomStateInfo().getVip_data().getLevel() != null) {
            //把level=0隐藏掉
            if (!"0".equalsIgnoreCase(getRoomStateInfo().getVip_data().getLevel())) {
                iv_vip_level.setImageResource(ImageRes.getVipLevel(getRoomStateInfo().getVip_data().getLevel()));
                iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                iv_vip_level.setVisibility(View.GONE);
            }
        }

        // Skipped while the activity is finishing; the popup stays built and can be shown by a
        // later call.
        if (!aRoomPresenter.getActivity().isFinishing()) {
            popupWindow.showAtLocation(aRoomPresenter.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Hides the gift picker and the input before showing the finish page. The fragment and its
     * arguments are created only when finishFragment is null, so a second call just shows the
     * existing fragment with its first room state, liveItems and showDialog values. removeFinish
     * clears the field so that the next call rebuilds it. Any exception is printed and swallowed.
     */
    public void showFinish(ArrayList<EndLiveEntity.LiveItem> liveItems, boolean showDialog) {
        try {
            hideGiftPickerView();
            if (aRoomPresenter.getActivity() != null) {
                hideInputWindow();
            }

            FragmentTransaction ft = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getChildFragmentManager().beginTransaction();
            if (finishFragment == null) {
                finishFragment = new FinishFragment();
                ft.add(com.quezhao.huakui.R.id.finish_container, finishFragment, "finishFragment");

                Bundle bundle = new Bundle();
                bundle.putSerializable("room_state", getRoomStateInfo());
                bundle.putBoolean("showDialog", showDialog);
                bundle.putSerializable("liveItems", liveItems);
                finishFragment.setArguments(bundle);
            }
            // commitAllowingStateLoss lets this run even after the host has saved its state, at
            // the cost that the change may be lost on restore.
            ft.show(finishFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the anchor, only the room background and the restart button are shown; no finish
     * fragment is added.
     */
    public void showFinishForAnchor() {
        setRoomBackground();
        setRestartLiveVisibility(View.VISIBLE);
    }

    /**
     * Becomes true once loadingFinish runs while the loading layout is visible, and while it is
     * true showLoadingCover does nothing; showFinishForAudience resets it.
     */
    public boolean loaded_video = false;

    /**
     * Resetting loaded_video first lets the background image loaded by setRoomBackground appear
     * again as the loading cover.
     */
    public void showFinishForAudience(ArrayList<EndLiveEntity.LiveItem> liveItems, boolean showDialog) {
        loaded_video = false;
        hideLoading();
        setRoomBackground();
        showFinish(liveItems, showDialog);
    }

    /**
     * Loads the room background asynchronously. Only a successful non-null bitmap reaches
     * showLoadingCover; failures and cancels are ignored.
     */
    public void setRoomBackground() {
        if (getRoomStateInfo() != null
                && getRoomStateInfo().getRoom_background() != null
                && !getRoomStateInfo().getRoom_background().isEmpty()) {
            try {
                String backgroundPath = getRoomStateInfo().getRoom_background();
                OtherUtils.loadImage(aRoomPresenter.getActivity(), OtherUtils.getFileUrl(backgroundPath), null, new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null)
                            showLoadingCover(new BitmapDrawable(loadedImage));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null image still makes the loading layout visible but leaves the inner cover untouched.
     */
    public void showLoadingCover(Drawable image) {
        if (!loaded_video) {
            getLoadingLayout().setVisibility(View.VISIBLE);

            if (image != null) {
                getLoadingLayout().linearLayout_loading.setBackgroundDrawable(image);
                getLoadingLayout().linearLayout_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the cover and stops the animation only if the loading layout is visible, and only
     * then sets loaded_video. The activity is told that the stream loaded whenever the presenter's
     * activity is a room activity, whether or not the layout was visible.
     */
    public void loadingFinish() {
        if (getLoadingLayout().getVisibility() == View.VISIBLE) {
            loaded_video = true;

            getLoadingLayout().linearLayout_loading.setBackgroundDrawable(null);

            if (getLoadingLayout().animationDrawable_loading != null) {
                getLoadingLayout().animationDrawable_loading.stop();
            }
            getLoadingLayout().imageView_loading.setVisibility(View.GONE);
            getLoadingLayout().textView_loading.setVisibility(View.GONE);

            getLoadingLayout().linearLayout_loading.setVisibility(View.GONE);
            getLoadingLayout().setVisibility(View.GONE);
        }

        if (aRoomPresenter != null && aRoomPresenter.getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) aRoomPresenter.getActivity()).onViewStreamLoadSuccess();
        }
    }

    /**
     * Hides the whole layout and the text but leaves imageView_loading and the cover background as
     * they were; showLoading makes them visible again.
     */
    public void hideAllLoading() {
        Log.w(TAG, "hideAllLoading: 隐藏整个加载界面，停止动画");
        getLoadingLayout().setVisibility(View.GONE);
        if (getLoadingLayout().animationDrawable_loading != null) {
            getLoadingLayout().animationDrawable_loading.stop();
        }
        if (getLoadingLayout().textView_loading != null) {
            getLoadingLayout().textView_loading.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        Log.w(TAG, "showLoading: 显示整个加载界面");
        getLoadingLayout().setVisibility(View.VISIBLE);
        getLoadingLayout().imageView_loading.setVisibility(View.VISIBLE);
        if (getLoadingLayout().animationDrawable_loading != null) {
            getLoadingLayout().animationDrawable_loading.start();
        }
        if (getLoadingLayout().textView_loading != null) {
            getLoadingLayout().textView_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the loading layout and its cover visible and only stops the animation and hides the
     * spinner and text. This runs only when the spinner is visible.
     */
    public void hideLoading() {
        Log.w(TAG, "hideLoading: 只隐藏加载动画，主播结束直播的时候");
        if (getLoadingLayout().imageView_loading.getVisibility() == View.VISIBLE) {
            getLoadingLayout().animationDrawable_loading.stop();
            getLoadingLayout().imageView_loading.setVisibility(View.GONE);
            getLoadingLayout().textView_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading spinner first, then removes any finish page so the stream can load under
     * the loading layout again.
     */
    public void rePullStream() {
        showLoading();
        removeFinish();
    }

    /**
     * Removes the fragment only when it is added. Setting finishFragment to null makes the next
     * showFinish create a new fragment with fresh arguments. Exceptions are printed and swallowed.
     */
    public void removeFinish() {
        try {
            if (finishFragment != null && finishFragment.isAdded()) {
                FragmentTransaction ft = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getChildFragmentManager().beginTransaction();
                ft.remove(finishFragment);
                ft.commitAllowingStateLoss();
                finishFragment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read from the room manager on every call rather than cached, so it reflects the current room
     * state.
     */
    public RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Drops pending heart messages; tasks already queued on the executor can still send new ones
     * after this.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both club notices pass straight to the action list, which initViews must already have bound.
     */
    public void refreshJoinClubNotice(String clubName, String joinTime) {
        getRoomActionList().refreshJoinClubNotice(clubName, joinTime);
    }

    public void refreshReviewClubNotice(String club_name, String application_club_name, String application_time) {
        getRoomActionList().refreshReviewClubNotice(club_name, application_club_name, application_time);
    }
}
