/*
 * Drives a room's switch between the normal live layout and the PK battle layout from PK state
 * pushes. pkInfo compares each incoming stage with the last applied stage in pkStageEnum to pick a
 * transition (start, refresh, result into punishment, restart, or end). It then records the new
 * stage and mirrors the data into the room manager's state. Entering PK goes through switchPkMode,
 * which shows the PK fragment and plays the opponent's stream, after which pkInfo subscribes the
 * PK topics; leaving goes through switchLiveMode, which undoes these steps. The invite and answer
 * dialogs, plus the invite's elapsed-seconds timer, are also held here and closed on every layout
 * switch.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKAcceptEntity;
import com.pelvonor.chat.modules.chatroom.widget.dialog.PKInviteDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.PkAniDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.PkAnswerDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PkRoomHelper {

    /**
     * Gives access to the seat, the video state and the presenters; pkStart, switchLiveMode and
     * switchPkMode return early when it is null.
     */
    private BaseRoomHelper mBaseRoomHelper;
    private Activity mActivity;
    private boolean isPKMode;

    private PKRoomFragment mPkRoomFragment;
    private PkAnswerDialog mPkAnswerDialog;
    private PKInviteDialog mPKInviteDialog;
    /**
     * Stage last applied to the UI, where UNKNOWN means no PK is shown. Incoming updates are
     * compared with it to pick a transition, so it may only change after that transition has run.
     */
    private PKInfo.PKStageEnum pkStageEnum = PKInfo.PKStageEnum.UNKNOWN;
    /**
     * Adds one to mTime each second while the invite dialog reports a status; every dismiss path
     * cancels it and sets it to null.
     */
    private Timer mTimer;
    private long mTime;//pk邀请计时（秒）
    /**
     * Topics currently subscribed over MQTT for this PK; while it is non-empty, subcrible does
     * nothing, so repeated PK pushes subscribe only once.
     */
    private ArrayList<String> mTopic = new ArrayList<>();

    public PkRoomHelper(BaseRoomHelper baseRoomHelper, PKRoomFragment pkRoomFragment, Activity activity) {
        this.mBaseRoomHelper = baseRoomHelper;
        this.mPkRoomFragment = pkRoomFragment;
        this.mActivity = activity;
    }

    public boolean isPKMode() {
        return isPKMode;
    }

    private void setPKMode(boolean PKMode) {
        isPKMode = PKMode;
    }

    private PKInfo.PKStageEnum getPkStageEnum() {
        return pkStageEnum;
    }

    private void setPkStageEnum(PKInfo.PKStageEnum pkStageEnum) {
        this.pkStageEnum = pkStageEnum;
    }

    public PKRoomFragment getPkRoomFragment() {
        return mPkRoomFragment;
    }

    /**
     * Empties the list without unsubscribing from MqttReceiver.
     */
    public void clearTopic() {
        mTopic.clear();
    }

    /**
     * Entry point for each PK state push. Example: with stored stage PUNISH and incoming PK,
     * punishToPK ends the old PK (switchLiveMode resets the stored stage to UNKNOWN) and starts
     * the new one, and the stage is then set to PK below. Subscription runs after the transition
     * because switchPkMode clears mTopic, which lets subcrible take the new topics.
     */
    public void pkInfo(PKInfo pkInfo) {
        if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {//pk中
            updatePKInfo(pkInfo);
            //主题订阅
            subcrible(pkInfo);
        } else if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {//惩罚
            pkInfoSetPunish(pkInfo);
            subcrible(pkInfo);
        } else { //空闲或未知状态
            updateIdle();
        }
        // Must follow the dispatch above, which reads the previous stage.
        setPkStageEnum(pkInfo.getPkStageEnum());
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // Mirrors the push into the room manager's cached room state; this is skipped when
            // there is no room manager or no pk_info.
            RoomStateInfo.PkInfoBean pk_info = roomManager.getRoomStateInfo().getPk_info();
            if (pk_info != null) {
                pk_info.setData(pkInfo);
            }
        }
    }

    /**
     * The previous stage decides the path: PK only refreshes the fragment, PUNISH tears down and
     * restarts, and any other stage starts fresh.
     */
    private void updatePKInfo(PKInfo pkInfo) {
        if (getPkStageEnum() == PKInfo.PKStageEnum.PK) { //pk中
            updatePK(pkInfo);
        } else if (getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
            punishToPK(pkInfo);
        } else {
            idleToPK(pkInfo);
        }

    }

    private void idleToPK(PKInfo pkInfo) {
        pkStart(pkInfo);
    }

    /**
     * pkComplete runs first so the old stream and topics are released before pkStart records the
     * new opponent; it acts only while PK mode is on.
     */
    private void punishToPK(PKInfo pkInfo) {
        pkComplete();
        pkStart(pkInfo);
    }

    private void updatePK(PKInfo pkInfo) {
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null) pkRoomFragment.updateRoomInfo(pkInfo);//更新pk 信息
    }

    /**
     * Previous PK shows the animated result and starts the punishment countdown, previous PUNISH
     * only refreshes the countdown, and any other stage builds the whole PK view without the start
     * animation through initPKInfo.
     */
    private void pkInfoSetPunish(PKInfo pkInfo) {
        if (getPkStageEnum() == PKInfo.PKStageEnum.PK) {
            pkToPunish(pkInfo);
        } else if (getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
            updatePunishTime(pkInfo);
        } else {
            idleToPunish(pkInfo);
        }
    }

    private void pkToPunish(PKInfo pkInfo) {
        pkResult(pkInfo);
        updatePunishTime(pkInfo);
        updatePK(pkInfo);

    }

    /**
     * Restarts the fragment countdown from punish_time and refreshes levels, avatars and awards;
     * does nothing without data or a fragment.
     */
    private void updatePunishTime(PKInfo pkInfo) {
        if (pkInfo == null) return;
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null) {
            pkRoomFragment.setCountDownTimeStart(pkInfo.getPunish_time());
            pkRoomFragment.updatePkLevelAndAvatar(pkInfo);
            pkRoomFragment.updatePkAward(pkInfo);
        }
    }


    private void idleToPunish(PKInfo pkInfo) {
        if (pkInfo != null) {
            initPKInfo(pkInfo);//pk页面数据
        }
    }

    private void updateIdle() {
        pkComplete();//pk结束返回常态面板
    }

    /**
     * Acts only while PK mode is on, so repeated idle pushes do nothing.
     */
    public void pkComplete() {
        if (isPKMode()) {
            switchLiveMode();
        }
    }

    public void cancelMatching() {
        if (mPKInviteDialog != null) {
            mPKInviteDialog.cancelMatching();
        }
    }

    /**
     * Animated result used when a running PK turns into punishment; pkResultView below does the
     * same with a static result, for a PK layout built directly in punishment without animation.
     */
    private void pkResult(PKInfo pkInfo) {
        String winUid = pkInfo.getWin_uid();
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null) {
            pkRoomFragment.updatePunishInfo(true);
            pkRoomFragment.showPkResult(winUid);
            pkRoomFragment.updatePkAward(pkInfo);
        }
    }

    private void pkResultView(PKInfo pkInfo) {
        String winUid = pkInfo.getWin_uid();
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null) {
            pkRoomFragment.updatePunishInfo(true);
            pkRoomFragment.showPkResultView(winUid);
            pkRoomFragment.updatePkAward(pkInfo);
        }
    }

    /**
     * Shows the busy toast only when the refusal is addressed to the current user.
     */
    public void pkRefuse(String toUid) {
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), toUid)) {
            ToastUtils.getInstance().showToast(mActivity, "对方正忙");
        }
    }

    private void subcrible(PKInfo pkInfo) {
        // info2's topic list is copied into mTopic and passed, cast to ArrayList, to MqttReceiver.
        if (mTopic.isEmpty() && pkInfo != null && pkInfo.getInfo2() != null && pkInfo.getInfo2().getTopic() != null) {
            mTopic.addAll(pkInfo.getInfo2().getTopic());
            MqttReceiver.getInstance().subscribe((ArrayList<String>) pkInfo.getInfo2().getTopic());//订阅pk主题
        }
    }

    /**
     * Unsubscribes every held topic and empties the list, so a later PK can subscribe again.
     */
    private void clearSbucrible() {
        if (mTopic != null && !mTopic.isEmpty()) {
            MqttReceiver.getInstance().unSubscribe(mTopic);
            mTopic.clear();
        }
    }

    /**
     * Ignored in voice rooms and shown only to the invited user, on the topmost activity rather
     * than mActivity; the reference is kept so pkStart can close it.
     */
    public void showAnswerPKDialog(final PKAcceptEntity entity) {
        if (entity == null || RoomController.getInstance().isVoice()) {
            return;
        }
        if (TextUtils.equals(entity.getTo_user().getUid(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            mPkAnswerDialog = new PkAnswerDialog(MyApplication.getInstance().getTopActivityStance());
            mPkAnswerDialog.show();
            mPkAnswerDialog.setInfo(entity);
        }
    }

    /**
     * Any earlier timer is cancelled so only one counts. The dialog receives mTime, the seconds
     * already spent on an invite: reopened at mTime 12, it is given 12. onStatus stores the
     * reported time, updates the PK button image and schedules a task adding 1 to mTime every
     * second after a one-second delay; dismiss stops the timer and resets mTime to 0.
     */
    public void showInvitePKDialog() {
        if (mActivity == null) return;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mPKInviteDialog = new PKInviteDialog(mActivity, mTime, new PKInviteDialog.StatusListener() {
            @Override
            public void onStatus(int status, long time) {
                mTime = time;
                mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomActionList().updatePkImage(status);
                if (mTimer != null) {
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTime++;
                        }
                    }, 1000, 1000);
                }
            }

            @Override
            public void dismiss(int status, long time) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTime = 0;
                mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomActionList().updatePkImage(2);
            }

        });
        // The dialog is built and stored even when PK mode blocks showing it, so cancelMatching
        // and dismissPKDialog still reach it.
        if (!isPKMode && !mPKInviteDialog.isShowing())
            mPKInviteDialog.show();
    }

    private void dismissAnswerPKDialog() {
        if (mPkAnswerDialog != null && mPkAnswerDialog.isShowing())
            mPkAnswerDialog.dismiss();
    }

    /**
     * Closes the invite dialog, stops its timer and resets the elapsed time and the PK button
     * image to status 2, the same status the dialog's dismiss callback sends. Any exception from
     * the presenter chain while updating the image is caught here.
     */
    public void dismissPKDialog() {
        if (mPKInviteDialog != null) {
            mPKInviteDialog.dismiss();
            mPKInviteDialog = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTime = 0;
        try {
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomActionList().updatePkImage(2);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Builds the PK view from a state snapshot without the start animation.
     */
    public void initPKInfo(PKInfo pkInfo) {
        initPKInfo(pkInfo, false);
    }

    /**
     * UNKNOWN only ends a PK that was shown. Any other stage needs info1 and its user; the
     * opponent is the side that is not this room, so if the room id equals info1's uid the
     * opponent is info2, otherwise info1. The layout then switches, and in PUNISH the result
     * (animated or static per isAnima) and the punishment countdown follow.
     */
    public void initPKInfo(PKInfo pkInfo, boolean isAnima) {
        if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.UNKNOWN) {
            if (getPkStageEnum() != PKInfo.PKStageEnum.UNKNOWN) {
                pkComplete();//pk结束返回常态面板
            }
        } else {
            if (pkInfo.getInfo1() != null && pkInfo.getInfo1().getUser() != null) {
                String hostStreamId;
                String hostUid;
                if (TextUtils.equals(String.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), pkInfo.getInfo1().getUser().getUid())) {
                    hostStreamId = pkInfo.getInfo2().getUser().getLive_code();
                    hostUid = pkInfo.getInfo2().getUser().getUid();
                } else {
                    hostStreamId = pkInfo.getInfo1().getUser().getLive_code();
                    hostUid = pkInfo.getInfo1().getUser().getUid();
                }
                RoomController.getInstance().getRoomManager().setPkHostStreamId(hostStreamId);
                // Integer.valueOf throws NumberFormatException for a non-numeric uid.
                RoomController.getInstance().getRoomManager().setPkHostUid(Integer.valueOf(hostUid));
                switchPkMode(pkInfo, isAnima);
                updatePK(pkInfo);
                if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                    if (isAnima) {
                        pkResult(pkInfo);
                    } else {
                        pkResultView(pkInfo);
                    }
                    updatePunishTime(pkInfo);
                }
            }
        }
        setPkStageEnum(pkInfo.getPkStageEnum());
    }

    /**
     * Starts a new PK with animation: closes both dialogs and records the opponent by the same
     * rule as initPKInfo, so info1, info2 and their users must be non-null here. A user holding a
     * mic seat (seat above 0) with video playing has that video ended before the switch.
     */
    private void pkStart(PKInfo pkInfo) {
        if (mBaseRoomHelper == null || mActivity == null) return;
        dismissPKDialog();
        dismissAnswerPKDialog();
        PKInfo.InfoBean info1 = pkInfo.getInfo1();
        PKInfo.InfoBean info2 = pkInfo.getInfo2();
        String hostStreamId;
        String hostUid;
        if (TextUtils.equals(String.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), info1.getUser().getUid())) {
            hostStreamId = info2.getUser().getLive_code();
            hostUid = info2.getUser().getUid();
        } else {
            hostStreamId = info1.getUser().getLive_code();
            hostUid = info1.getUser().getUid();
        }
        RoomController.getInstance().getRoomManager().setPkHostStreamId(hostStreamId);
        RoomController.getInstance().getRoomManager().setPkHostUid(Integer.valueOf(hostUid));
        //自己上麦则下麦
        int seat = mBaseRoomHelper.getSeat();
        //当前连麦视频并且没有loading
        if (seat > 0 && mBaseRoomHelper.isVideoPlaying()) {
            mBaseRoomHelper.endVideo(seat);
        }
        switchPkMode(pkInfo, true);
    }


    /**
     * Reverse of switchPkMode. The stage is reset here as well, so punishToPK reaches pkStart with
     * UNKNOWN stored. The PK stream is stopped before its host id and uid are cleared, and the
     * presenter's layout switch comes last.
     */
    private void switchLiveMode() {
        if (mActivity == null || mBaseRoomHelper == null) return;
        setPKMode(false);
        dismissPKDialog();
        setPkStageEnum(PKInfo.PKStageEnum.UNKNOWN);
        ImageView ivPkBg = mBaseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getPkBg();
        if (ivPkBg != null) ivPkBg.setVisibility(View.GONE);
        clearSbucrible();
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null) pkRoomFragment.pkEnd();
        RoomController.getInstance().setCloseVideo(false);
        RoomController.getInstance().setCloseAudio(false);
        //手动关闭pkfragment
        if (mActivity instanceof BaseRoomActivity)
            ((BaseRoomActivity) mActivity).hidePKRoomFragment();
        RoomController.getInstance().getRoomManager().stopPlayPKStream();
        RoomController.getInstance().getRoomManager().setPkHostStreamId(null);
        RoomController.getInstance().getRoomManager().setPkHostUid(0);
        mBaseRoomHelper.getLiveRoomPresenter().switchLiveMode();
    }


    /**
     * mTopic is cleared without unsubscribing so the subcrible call that follows in pkInfo takes
     * the new PK's topics. The animation is skipped for a finishing activity, and mActivity is
     * cast to BaseRoomActivity without a check. The fragment's gift and award containers are
     * handed to RoomGiftsManager, and the countdown starts from pk_time in PK or punish_time in
     * PUNISH.
     */
    private void switchPkMode(PKInfo pkInfo, boolean isAnima) {
        if (mActivity == null||mBaseRoomHelper == null) return;
        mTopic.clear();//先清空主题，再setPKMode
        setPKMode(true);
        dismissPKDialog();
        ImageView ivVsBg = mBaseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getPkBg();
        if (ivVsBg != null) ivVsBg.setVisibility(View.VISIBLE);

        //pk动画
        if (isAnima && !mActivity.isFinishing()) {
            PkAniDialog pkAniDialog = new PkAniDialog(mActivity, null);
            pkAniDialog.show();
            pkAniDialog.startAni(pkInfo);
        }
        ((BaseRoomActivity) mActivity).showPKRoomFragment();
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null) {
            RoomGiftsManager.getInstance().setPKRoomGiftContainerView(pkRoomFragment.getPKRoomGiftContainerView());
            RoomGiftsManager.getInstance().setPKRoomAwardContainerView(pkRoomFragment.getPKRoomAwardContainerView());
            if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                pkRoomFragment.setCountDownTimeStart(pkInfo.getPk_time());//倒计时
            } else if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                pkRoomFragment.setCountDownTimeStart(pkInfo.getPunish_time());//倒计时
            }
        }
        //播放pk流
        RoomController.getInstance().getRoomManager().startPlayPKStream();
        //更换房间原View
        mBaseRoomHelper.getLiveRoomPresenter().switchPkMode();

    }


}
