/*
 * Queues incoming gift, award, island and gravity-ball messages for a chat room and plays them on
 * views that the room screen registers through the setters. Each kind has its own LinkedList. Its
 * start method shows the head entry when the target view is idle, and while entries remain it
 * posts a delayed message to the shared MyHandler so the same method runs again; the hasMessages
 * check keeps at most one pending retry per kind. Combo gifts go either to the PK containers or to
 * the voice or video continue manager, chosen at call time, and waiting combos are kept one per
 * sender. clear() empties the queues, resets and drops most view references and sets roomId to -1,
 * so views must be registered again for the next room.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.PKRoomAwardContainerView;
import com.pelvonor.chat.modules.chatroom.widget.PKRoomGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomBallView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonOtherAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomIslandBigView;
import com.pelvonor.chat.modules.chatroom.widget.RoomIslandSmallView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMyContinueGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomVoiceAwardView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 直播间礼物展示及消息展示管理类
 */
public class RoomGiftsManager {

    /**
     * Message codes (what) handled by MyHandler, one per queue retry;
     * MESSAGE_WHAT_QUERY_CONTINUE_GIFT instead expects a GiftModel in obj.
     */
    private static final int MESSAGE_WHAT_START_CONTINUE_GIFT = 0;
    private static final int MESSAGE_WHAT_START_LUXURY_GIFT = 1;
    private static final int MESSAGE_WHAT_QUERY_CONTINUE_GIFT = 2;
    private static final int MESSAGE_WHAT_START_AWARD_INFO = 3;
    private static final int MESSAGE_WHAT_START_ISLAND = 4;
    private static final int MESSAGE_WHAT_START_GIFT_EFFECT = 5;
    private static final int MESSAGE_WHAT_START_BALL = 6;
    /**
     * Retry delays in milliseconds for sendEmptyMessageDelayed; TIME_QUERY_AWARD_SPACE is shared
     * by the award, island and ball queues, so once one of them has to wait it advances on a
     * one-second poll until new entries arrive.
     */
    private static final int TIME_QUERY_AWARD_SPACE = 1000;
    private static final int TIME_QUERY_CONTINUE_NULL_SPACE = 1000; // 没有可用空间时，循环检测空间的间隔
    private static final int TIME_QUERY_NEXT_CONTINUE_GIFT = 500; // 连续礼物时的循环显示间隔
    private static final int TIME_QUERY_LUXURY_SPACE = 1000;
    private static final int TIME_QUERY_GIFT_EFFECT = 1000;
    /**
     * Lazily created by getInstance and kept after clear(), so per-room state lives in the fields
     * below and is reset there rather than by a new instance.
     */
    private static RoomGiftsManager instance;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance; every retry runs there, and the queues are read and changed
     * without locks.
     */
    private MyHandler handler = new MyHandler();
    private RoomContinueGiftsManager roomContinueGiftsManager, roomContinueGiftsVideoManager; // 连续送礼（语音与视频类型）
    private PKRoomGiftContainerView pkRoomGiftContainerView; // 上下PK
    private PKRoomAwardContainerView pKRoomAwardContainerView; // 上下PK
    private RoomMyContinueGiftView roomMyContinueGiftView; // 自己送的连续类型礼物
    private RoomLuxuryGiftView roomLuxuryGiftView; // 豪华礼物动画
    private RoomAllMicGiftView roomAllMicGiftView; // 全麦礼物动画
    private RoomCommonAwardView roomCommonAwardView; // 语音、视频房普通中奖动画
    private RoomVoiceAwardView mRoomVoiceAwardView; // 语音房中奖动画
    private RoomCommonOtherAwardView roomCommonAwardView2; // 其他房间中奖动画（第一个）
    private RoomCommonOtherAwardView roomCommonAwardView3; // 其他房间中奖动画（第二个）
    private RoomIslandSmallView roomIslandSmallView; // 语音、视频房海岛奖励（小海岛）
    private RoomBallView roomBallView; // 重力球（直播间展示）
    private RoomIslandBigView roomIslandBigView;
    private GiftPickerView giftPickerView;
    private GiftEffectHelper giftEffectHelper;
    /**
     * Combo gifts waiting for a free display slot; addGiftInfo keeps at most one entry per
     * from_uid, replacing it with a gift whose id is equal or higher.
     */
    private LinkedList<GiftModel> giftInfoList = new LinkedList<>();
    /**
     * Non-combo type-0 gifts and the user's own plain gifts, shown one at a time in
     * roomLuxuryGiftView.
     */
    private LinkedList<GiftModel> luxuryList = new LinkedList<>();
    /**
     * Same-room awards, plus other-room ones in PK mode; the user's own awards are inserted at the
     * head so they show next.
     */
    private LinkedList<GiftModel> awardList = new LinkedList<>();
    /**
     * Awards from other rooms, shown in roomCommonAwardView2 or 3 only while awardList is empty;
     * PK mode and voice rooms discard them in startAwardEffect.
     */
    private LinkedList<GiftModel> awardListOtherRoom = new LinkedList<>();
    /**
     * Awards whose type is above 2; the head entry's room decides between the big island view
     * (same room) and the small one (other room).
     */
    private LinkedList<GiftModel> islandList = new LinkedList<>();
    private LinkedList<GiftModel> effectList = new LinkedList<>(); // 礼物动画队列
    private LinkedList<GiftModel> ballList = new LinkedList<>(); // 重力球数据集合
    /**
     * Current room id, compared with GiftModel.getRoomid() to route awards and islands; clear()
     * sets it to -1.
     */
    private long roomId;

    public static RoomGiftsManager getInstance() {
        if (instance == null) {
            instance = new RoomGiftsManager();
        }
        return instance;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomContinueGiftsManager(RoomContinueGiftsManager roomContinueGiftsManager) {
        this.roomContinueGiftsManager = roomContinueGiftsManager;
    }

    /**
     * Takes the continue manager owned by the video container; a null container leaves the
     * previous manager in place.
     */
    public void setRoomContinueGiftsVideoManager(RoomContinueGiftContainerView roomContinueGiftContainerView) {
        if (roomContinueGiftContainerView != null)
            roomContinueGiftsVideoManager = roomContinueGiftContainerView.getRoomGiftsManager();
    }

    public void setPKRoomGiftContainerView(PKRoomGiftContainerView pkRoomGiftContainerView) {
        this.pkRoomGiftContainerView = pkRoomGiftContainerView;
    }

    public void setPKRoomAwardContainerView(PKRoomAwardContainerView pKRoomAwardContainerView) {
        this.pKRoomAwardContainerView = pKRoomAwardContainerView;
    }

    public void setRoomLuxuryGiftView(RoomLuxuryGiftView roomLuxuryGiftView) {
        this.roomLuxuryGiftView = roomLuxuryGiftView;
    }

    public void setRoomAllMicGiftView(RoomAllMicGiftView allMicGiftView) {
        this.roomAllMicGiftView = allMicGiftView;
    }

    public void setRoomMyContinueGiftView(RoomMyContinueGiftView roomMyContinueGiftView) {
        this.roomMyContinueGiftView = roomMyContinueGiftView;
    }

    public void setRoomCommonAwardView(RoomCommonAwardView roomCommonAwardView, RoomCommonOtherAwardView awardView2, RoomCommonOtherAwardView awardView3) {
        this.roomCommonAwardView = roomCommonAwardView;
        this.roomCommonAwardView2 = awardView2;
        this.roomCommonAwardView3 = awardView3;
    }

    public void setVoiceAwardView(RoomVoiceAwardView voiceAwardView){
        this.mRoomVoiceAwardView = voiceAwardView;
    }

    public void setRoomIslandView(RoomIslandSmallView roomIslandSmallView, RoomIslandBigView roomIslandBigView) {
        this.roomIslandSmallView = roomIslandSmallView;
        this.roomIslandBigView = roomIslandBigView;
    }

    public void setRoomBallView(RoomBallView roomBallView) {
        this.roomBallView = roomBallView;
    }

    public void setGiftPickerView(GiftPickerView giftPickerView) {
        this.giftPickerView = giftPickerView;
    }

    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    /**
     * Wraps the view in a new GiftEffectHelper; startMyGiftEffect dereferences the helper without
     * a null check, so this must be called before the user's own effect gifts are shown.
     */
    public void setAnimationView(ImageView animationView) {
        giftEffectHelper = new GiftEffectHelper(animationView);
    }

    /**
     * Ends display for the current room: queues are emptied, registered views are reset and their
     * references dropped. pKRoomAwardContainerView and mRoomVoiceAwardView keep their references,
     * but isPkSend still returns false afterwards because pkRoomGiftContainerView is null. Pending
     * handler retries are not removed; when they fire they find empty queues and stop
     * rescheduling.
     */
    public void clear() {
        if (giftInfoList != null && giftInfoList.size() > 0) {
            giftInfoList.clear();
        }
        if (luxuryList != null && luxuryList.size() > 0) {
            luxuryList.clear();
        }
        if (awardList != null && awardList.size() > 0) {
            awardList.clear();
        }

        if (awardListOtherRoom != null && awardListOtherRoom.size() > 0) {
            awardListOtherRoom.clear();
        }
        if (islandList != null && islandList.size() > 0) {
            islandList.clear();
        }
        if (ballList != null && ballList.size() > 0) {
            ballList.clear();
        }
        if (effectList != null && effectList.size() > 0) {
            effectList.clear();
        }
        if (roomContinueGiftsManager != null) {
            roomContinueGiftsManager.reset();
            roomContinueGiftsManager = null;
        }
        if (roomContinueGiftsVideoManager != null) {
            roomContinueGiftsVideoManager.reset();
            roomContinueGiftsVideoManager = null;
        }
        if (pkRoomGiftContainerView != null) {
            pkRoomGiftContainerView.reset();
            pkRoomGiftContainerView = null;
        }
        if (roomMyContinueGiftView != null) {
            roomMyContinueGiftView.reset();
            roomMyContinueGiftView = null;
        }
        if (roomLuxuryGiftView != null) {
            roomLuxuryGiftView.reset();
            roomLuxuryGiftView = null;
        }
        if (roomAllMicGiftView != null) {
            roomAllMicGiftView.reset();
            roomAllMicGiftView = null;
        }
        if (roomCommonAwardView != null) {
            roomCommonAwardView.reset();
            roomCommonAwardView = null;
        }
        if (roomCommonAwardView2 != null) {
            roomCommonAwardView2.rest();
            roomCommonAwardView2 = null;
        }
        if (roomCommonAwardView3 != null) {
            roomCommonAwardView3.rest();
            roomCommonAwardView3 = null;
        }
        if (roomIslandSmallView != null) {
            roomIslandSmallView.rest();
            roomIslandSmallView = null;
        }
        if (roomBallView != null) {
            roomBallView.rest();
            roomBallView = null;
        }
        if (roomIslandBigView != null) {
            roomIslandBigView.rest();
            roomIslandBigView = null;
        }
        if (giftPickerView != null) {
            giftPickerView = null;
        }
        if (giftEffectHelper != null) {
            giftEffectHelper.reset();
            giftEffectHelper = null;
        }
        roomId = -1;
    }

    /**
     * 直接添加一个送礼信息
     * @param giftInfo 送的礼物
     */
    public void addGiftInfo(GiftModel giftInfo) {
        // Only messages whose is_group is "0" are queued; any other value, including null, is
        // ignored. Wrapping the gift in a list lets it share the batch path.
        if (giftInfo != null) {
            if ("0".equals(giftInfo.getIs_group())) {
                List<GiftModel> list = new ArrayList<>();
                list.add(giftInfo);
                addGiftInfo(list);
            }
        }
    }

    /**
     * Routes an award message to the ball, island or award queue. Awards from the logged-in user
     * (from_uid equal to the stored user id) go to the head of their queue so they show next;
     * others are appended.
     */
    public void addAwardInfo(GiftModel awardInfo) {
        if (awardInfo != null) {
            if (awardInfo.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                // A ball_pool message needs non-empty msg_text to count as a ball award; without
                // it the message falls through to the type check.
                if (!TextUtils.isEmpty(awardInfo.getMsg_text()) && TextUtils.equals(awardInfo.getmType(), "ball_pool")) {// 重力球奖励弹出框
                    ballList.add(0, awardInfo);
                    startBallEffect();
                } else {
                    // For the user's own awards the type always comes from getType, whichever room
                    // they came from.
                    if (awardInfo.getType() > 2) {
                        islandList.add(0, awardInfo);
                        startIslandEffect();
                    } else {
                        awardList.add(0, awardInfo);
                        startAwardEffect();
                        // Own awards in the common range are also echoed into the gift picker.
                        startMyAwardEffect(awardInfo);
                    }
                }
            } else {
                int type;
                boolean sameRoom = (awardInfo.getRoomid() == this.roomId);

                if (sameRoom) { // 同房消息
                    type = awardInfo.getType();
                } else { // 不同房消息
                    // Other-room messages use all_draw_effect instead. Example: roomId 100,
                    // message roomid 200 and all_draw_effect 3 give type 3, so the message goes to
                    // islandList and startIslandEffect later shows it in the small island view.
                    type = awardInfo.getAll_draw_effect();
                }
                if (!TextUtils.isEmpty(awardInfo.getMsg_text()) && TextUtils.equals(awardInfo.getmType(), "ball_pool")) {// 重力球奖励弹出框
                    ballList.add(awardInfo);
                    startBallEffect();
                } else {
                    if (type > 2) {
                        islandList.add(awardInfo);
                        startIslandEffect();
                    } else {
                        if (sameRoom)
                            awardList.add(awardInfo);
                        else {
                            awardListOtherRoom.add(awardInfo);
                            // In PK mode the entry is also put in awardList, because
                            // startAwardEffect in PK mode clears awardListOtherRoom and shows only
                            // awardList.
                            if (isPkSend()) // 上下pk模式
                                awardList.add(awardInfo);
                        }
                        startAwardEffect();
                    }
                }
            }
        }
    }

    /**
     * Collections.sort is stable, so gifts this comparator treats as equal (all non-combo ones)
     * keep their arrival order after sorting.
     */
    private static Comparator<GiftModel> comp = new Comparator<GiftModel>() {
        @Override
        public int compare(GiftModel arg0, GiftModel arg1) {
            // Combo gifts come before non-combo gifts. Combo gifts are ordered by created_at and
            // then by id, both ascending. Non-combo gifts compare as equal among themselves.
            boolean combo0 = arg0.getCombo() == 1;
            boolean combo1 = arg1.getCombo() == 1;
            if (combo0 != combo1)
                return combo0 ? -1 : 1;
            if (combo0) {
                int result = Long.compare(arg0.getCreated_at(), arg1.getCreated_at());
                if (result != 0)
                    return result;
                return Long.compare(arg0.getId(), arg1.getId());
            } else
                return 0;
        }
    };

    /**
     * Dispatches each gift of a batch by kind: effect or luxury gifts go to effectList, non-combo
     * type-0 gifts to luxuryList, and combo or anchor video-effect gifts are shown at once when a
     * slot accepts them, else queued in giftInfoList. Gifts of any type other than 0 without an
     * effect are ignored.
     */
    private void addGiftInfo(List<GiftModel> list) {
        // Sorting happens before the null check below; the only caller passes a fresh non-null
        // list.
        Collections.sort(list, comp); // 将连续送的礼物按时间排序
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                GiftModel giftModel = list.get(i);
                if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1) {
                    // One queue entry per unit, e.g. number 3 plays the effect three times; a
                    // number of 0 or less adds nothing.
                    for (int k = 0; k < giftModel.getNumber(); k++) {
                        effectList.add(giftModel);
                    }
                    if (giftEffectHelper != null) {
                        startGiftEffect();
                    }
                    // This returns from the whole method, so remaining items, the final sort and
                    // the two start calls at the end are skipped on this path; for a single-item
                    // batch only the start calls are skipped.
                    return;
                } else if (giftModel.getType() == 0) {
                    // Set when the gift has a video effect name, the current user is the anchor
                    // and MyApplication.wtEnabled is on; such gifts take the combo route even when
                    // combo is not 1.
                    boolean bLw_video = false;
                    if (!TextUtils.isEmpty(giftModel.getVideo_effect_name())
                            && RoomController.getInstance().isAnchor() && MyApplication.wtEnabled) {
                        bLw_video = true;
                    }

                    if (giftModel.getCombo() != 1 && !bLw_video) {
                        luxuryList.add(giftModel);
                    } else {
                        boolean result = false;
                        if (isPkSend()) { // pk 模式显示
                            // isPkSend has already checked that pkRoomGiftContainerView is
                            // non-null.
                            if (pkRoomGiftContainerView.hasAnSpace(giftModel)) {
                                pkRoomGiftContainerView.showGift(giftModel, false);
                                result = true;
                            }
                        } else { // 非pk 模式显示
                            RoomContinueGiftsManager manager = getRoomContinueGiftsManager();
                            if (manager != null) {
                                if (manager.hasAnSpace(giftModel)) {
                                    manager.showGift(giftModel, false);
                                    result = true;
                                }
                            }
                        }
                        if (!result) { // 加入等待队列
                            GiftModel model = null;
                            for (GiftModel item : giftInfoList) {
                                if (giftModel.getFrom_uid() == item.getFrom_uid()) {
                                    model = item;
                                    break;
                                }
                            }
                            // Example: uid 5 has id 10 queued; a new gift with id 12 from uid 5
                            // replaces it at the end of the list, while one with id 8 is dropped.
                            if (model == null)
                                giftInfoList.add(giftModel);
                            else if (giftModel.getId() >= model.getId()) {
                                giftInfoList.remove(model);
                                giftInfoList.add(giftModel);
                            }
                        }
                    }
                }
            }
            // Re-sorts so waiting combos run in created_at then id order, ahead of any other
            // entries.
            Collections.sort(giftInfoList, comp);
        }
        // 寻找空闲的连续礼物展示位置显示
        startContinueGift(); // 连击/高大上
        startLuxuryGift(false); // 豪华礼物
    }

    /**
     * 连击
     */
    private void startContinueGift() { // 处理连续礼物
        // Walks the waiting list while the active container reports a void space; gifts for which
        // hasAnSpace returns false are removed through the iterator and shown, the others stay
        // queued in order.
        if (giftInfoList != null && !giftInfoList.isEmpty()) {
            Iterator iterator = giftInfoList.iterator();
            if (isPkSend()) { // pk 模式
                while (iterator.hasNext() && pkRoomGiftContainerView.hasVoidSpace()) {
                    GiftModel gift = (GiftModel) iterator.next();
                    if (!pkRoomGiftContainerView.hasAnSpace(gift)) { // 已用此槽位处理
                        iterator.remove();
                        showContinueGiftInfo(gift);
                    }
                }
            } else { // 非pk 模式
                RoomContinueGiftsManager manager = getRoomContinueGiftsManager();
                if (manager != null) {
                    while (iterator.hasNext() && manager.hasVoidSpace()) {
                        GiftModel gift = (GiftModel) iterator.next();
                        if (!manager.hasAnSpace(gift)) { // 已用此槽位处理
                            iterator.remove();
                            showContinueGiftInfo(gift);
                        }
                    }
                }
            }
            // Polls again after 1000 ms while entries remain, whether or not anything was shown;
            // hasMessages prevents a second pending retry.
            if (!giftInfoList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_CONTINUE_GIFT)) {
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_CONTINUE_GIFT, TIME_QUERY_CONTINUE_NULL_SPACE);
            }
        }
    }

    /**
     * Shows a gift on the current container, then chains any waiting combo from the same sender;
     * the manager branch shows nothing when no continue manager is set.
     */
    private void showContinueGiftInfo(GiftModel gift) {
        if (isPkSend())
            pkRoomGiftContainerView.showGift(gift, false);
        else {
            RoomContinueGiftsManager manager = getRoomContinueGiftsManager();
            if (manager != null)
                manager.showGift(gift, false);
        }
        if (!giftInfoList.isEmpty()) {
            queryContinueMsg(gift);
        }
    }

    /**
     * 检查后续连续消息 queryContinueGift
     */
    private void queryContinueMsg(GiftModel gift) {
        // Takes the first waiting entry from the same sender when both gifts are combos and shows
        // it; showContinueGiftInfo then calls back here, so matches chain until none remains.
        for (int i = 0; i < giftInfoList.size(); i++) {
            GiftModel giftModel = giftInfoList.get(i);
            if (giftModel.getFrom_uid() == gift.getFrom_uid() && giftModel.getCombo() == 1 && gift.getCombo() == 1) {
                giftModel = giftInfoList.remove(i);
                showContinueGiftInfo(giftModel);
                break;
            }
        }
    }

    /**
     * Shows the head of luxuryList when the luxury view is not VISIBLE, which counts as idle, and
     * retries every 1000 ms while entries remain. forceShow is passed to the view and is true only
     * when called from startMyGiftInfo, even if the head entry came from another sender.
     */
    private void startLuxuryGift(boolean forceShow) { // 处理豪华礼物
        if (luxuryList == null || luxuryList.size() == 0)
            return;
        // A missing view or one without a Context shows nothing; the gift stays queued for the
        // retry.
        if (roomLuxuryGiftView != null && roomLuxuryGiftView.getContext() != null) {
            if (roomLuxuryGiftView.getVisibility() != View.VISIBLE) { // 当前空闲
                GiftModel giftModel = luxuryList.poll();
                roomLuxuryGiftView.showGift(giftModel, forceShow);
            }
        }
        if (!luxuryList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_LUXURY_GIFT)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_LUXURY_GIFT, TIME_QUERY_LUXURY_SPACE);
        }
    }

    /**
     * True only when the room helper reports PK mode and both PK containers are registered, which
     * lets callers use pkRoomGiftContainerView without their own null check.
     */
    private boolean isPkSend() {
        return RoomController.getInstance().getBaseRoomHelper() != null
                && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
                && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()
                && pkRoomGiftContainerView != null && pKRoomAwardContainerView != null;
    }

    /**
     * Shows at most one award per call and reschedules itself every 1000 ms while either award
     * list is non-empty.
     */
    private void startAwardEffect() {
        if (isPkSend()) { // pk 模式
            // PK mode discards other-room awards; the PK container gets one awardList entry per
            // call with no idle check.
            if (awardListOtherRoom != null) {
                awardListOtherRoom.clear();
            }
            if (awardList == null || awardList.size() == 0) {

            } else if (pKRoomAwardContainerView != null) {
                GiftModel info = awardList.poll();
                pKRoomAwardContainerView.showAward(info);
            }
        } else {
            // In voice rooms only awardList is shown, one entry per call, in the voice award
            // view. Other-room awards are dropped.
            if (RoomController.getInstance().isVoice()){// 语音房
                if (awardListOtherRoom != null) {
                    awardListOtherRoom.clear();
                }
                if (awardList == null || awardList.size() == 0){

                } else if (mRoomVoiceAwardView != null){
                    GiftModel giftModel = awardList.poll();
                    mRoomVoiceAwardView.showAwardInfo(giftModel);
                }
            }else {
                // Outside PK and voice rooms, same-room awards take priority and go to
                // roomCommonAwardView with no idle check; other-room awards wait until awardList
                // is empty and then take the first of views 2 and 3 that is not VISIBLE.
                if (awardList == null || awardList.size() == 0) {
                    if (awardListOtherRoom == null || awardListOtherRoom.size() == 0) {
                    } else if (roomCommonAwardView2 != null && roomCommonAwardView2.getVisibility() != View.VISIBLE) {
                        GiftModel giftModel = awardListOtherRoom.poll();
                        roomCommonAwardView2.showAwardInfo(giftModel);
                    } else if (roomCommonAwardView3 != null && roomCommonAwardView3.getVisibility() != View.VISIBLE) {
                        GiftModel giftModel = awardListOtherRoom.poll();
                        roomCommonAwardView3.showAwardInfo(giftModel);
                    }
                } else if (roomCommonAwardView != null) {
                    if (roomCommonAwardView.getContext() != null) {
                        GiftModel giftModel = awardList.poll();
                        roomCommonAwardView.showAwardInfo(giftModel);
                    }
                }
            }
        }
        // Stops only when both lists are empty; otherwise a retry stays pending even if nothing
        // could be shown this time.
        if (awardList != null && awardList.isEmpty()) {
            if (awardListOtherRoom != null && awardListOtherRoom.isEmpty()) {
                return;
            }
        }
        if (!handler.hasMessages(MESSAGE_WHAT_START_AWARD_INFO)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_AWARD_INFO, TIME_QUERY_AWARD_SPACE);
        }

    }

    /**
     * Own awards are also handed to the gift picker when one is registered.
     */
    private void startMyAwardEffect(GiftModel info) {
        if (giftPickerView != null) {
            giftPickerView.showMyAwardInfo(info);
        }
    }

    private void startBallEffect(){
        // 推送一个重力球奖励的弹窗
        if (ballList == null || ballList.size() == 0) {

        }else {
            // Only the head entry is checked. It shows when it comes from the current room, or in
            // PK mode from the PK host's room. Otherwise it is dropped from the queue.
            GiftModel awardInfo = ballList.getFirst();
            // 处理 重力球奖励
            if (awardInfo.getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())
                    || (isPkSend() && awardInfo.getFrom_roomid().equals(String.valueOf(RoomController.getInstance().getRoomManager().getPkHostUid())))) { // 同房展示
                if (roomBallView != null) {
                    if (roomBallView.getContext() != null) {
                        if (roomBallView.getVisibility() != View.VISIBLE && !roomBallView.isAnimation()) {
                            GiftModel info = ballList.poll();
                            roomBallView.showAwardInfo(info);
                        }
                    }
                }
            } else {
                // Entries from unrelated rooms are dropped without display, and the retry below
                // moves on to the next one.
                ballList.poll();
            }
            // A matching head entry whose view is busy stays in place, so later entries wait
            // behind it until a retry finds the view free.
            if (!ballList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_BALL)) {
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_BALL, TIME_QUERY_AWARD_SPACE);
            }
        }
    }
    /**
     * Only the head entry is examined: a same-room head waits for the big island view and an
     * other-room head for the small one, so a busy view holds back every entry behind it.
     */
    private void startIslandEffect() {
        GiftModel awardInfo;
        if (islandList == null || islandList.size() == 0) {

        } else {
            awardInfo = islandList.getFirst();
            if (awardInfo != null && roomId == awardInfo.getRoomid()) { // 大海岛同房展示
                if (roomIslandBigView != null) {
                    if (roomIslandBigView.getContext() != null) {
                        if (roomIslandBigView.getVisibility() != View.VISIBLE && !roomIslandBigView.isAnimation()) {
                            GiftModel info = islandList.poll();
                            roomIslandBigView.showAwardInfo(info);
                        }
                    }
                }
            } else if (awardInfo != null && roomId != awardInfo.getRoomid()) { // 小海岛不同房展示
                if (roomIslandSmallView != null) {
                    if (roomIslandSmallView.getContext() != null) {
                        if (roomIslandSmallView.getVisibility() != View.VISIBLE && !roomIslandSmallView.isAnimation()) {
                            GiftModel info = islandList.poll();
                            roomIslandSmallView.showAwardInfo(info);
                        }
                    }
                }
            }
            if (!islandList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_ISLAND)) {
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_ISLAND, TIME_QUERY_AWARD_SPACE);
            }
        }
    }

    /**
     * 处理全麦礼物动画
     */
    public void startAllMicGift(GiftModel model) {
        // All-mic gifts are not queued; without a view that has a Context the message is not
        // shown.
        if (roomAllMicGiftView != null && roomAllMicGiftView.getContext() != null) {
            roomAllMicGiftView.showGift(model);
        }
    }

    /**
     * Plays one queued effect per call when the helper reports isCanShow, and polls every 1000 ms
     * while effects remain.
     */
    private void startGiftEffect() { // 处理礼物动画效果
        if (effectList == null || effectList.size() == 0)
            return;
        if (giftEffectHelper != null && giftEffectHelper.isCanShow()) {
            GiftModel giftModel = effectList.poll();
            if (giftModel != null) {
                // Entries added by addGiftInfo and startMyGiftInfo already pass this test; it is
                // repeated for the polled item.
                if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1) {
                    giftEffectHelper.start(giftModel.getGift_id());
                }
            }
        }
        if (!effectList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_GIFT_EFFECT)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_GIFT_EFFECT, TIME_QUERY_GIFT_EFFECT);
        }
    }

    /**
     * Shows a gift sent by the current user ahead of other senders' queued gifts.
     */
    public void startMyGiftInfo(GiftModel giftInfo) {
        if (giftInfo != null) {
            if ((giftInfo.getEffect() != null && !giftInfo.getEffect().trim().isEmpty()) || giftInfo.getLuxury() == 1) {
                // Only number - 1 copies are queued, at the head, because the first plays right
                // away below; e.g. number 3 plays once now and puts two entries in front of other
                // senders' effects.
                for (int i = 0; i < giftInfo.getNumber() - 1; i++) {
                    effectList.add(0, giftInfo);
                }
                startMyGiftEffect(giftInfo.getGift_id());
            } else if (giftInfo.getCombo() == 1) {
                startMyContinueGiftInfo(giftInfo);
            } else {
                // Plain own gifts join the end of luxuryList; startLuxuryGift(true) below shows
                // the head, which is this gift only if the list was empty.
                luxuryList.add(giftInfo);
            }
        }
        // All three queues are started on every call, even when giftInfo is null.
        startContinueGift();
        startLuxuryGift(true);
        startGiftEffect();
    }

    /**
     * In a voice room with a registered own-continue view the gift goes only there; without that
     * view it falls through to the PK container or continue manager, with true as the second
     * argument.
     */
    private void startMyContinueGiftInfo(GiftModel giftInfo) {
        if (RoomController.getInstance().isVoice()) {
            if (roomMyContinueGiftView != null) {
                roomMyContinueGiftView.showGift(giftInfo);
                return;
            }
        }
        if (isPkSend()) { // pk 模式显示
            pkRoomGiftContainerView.showGift(giftInfo, true);
        } else {
            RoomContinueGiftsManager manager = getRoomContinueGiftsManager();
            if (manager != null)
                manager.showGift(giftInfo, true);
        }
    }

    /**
     * giftEffectHelper must already be set by setAnimationView; no null check is made here.
     */
    private void startMyGiftEffect(int gift_id) {
        giftEffectHelper.start(gift_id);
    }

    /**
     * 检查语音房类型，视频视图展示或语音视图展示
     */
    private boolean isVoiceVideoView() {
        // Follows the room helper, presenter, widgets helper and seat view chain; the result is
        // false if any link is missing.
        boolean bVoiceVideo = false;
        BaseRoomHelper mRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (mRoomHelper != null) {
            VoiceRoomPresenter mVoicePresenter = mRoomHelper.getVoiceRoomPresenter();
            if (mVoicePresenter != null) {
                VoiceWidgetsHelper mWidgetsHelper = mVoicePresenter.getWidgetsHelper();
                if (mWidgetsHelper != null) {
                    VoiceRoomSeatView mSeatView = mWidgetsHelper.getVoiceRoomSeatView();
                    if (mSeatView != null)
                        bVoiceVideo = mSeatView.isTypeVideo();
                }
            }
        }
        return bVoiceVideo;
    }

    /**
     * Same chain as isVoiceVideoView, ending at the widgets helper; null if any link is missing.
     */
    private VoiceWidgetsHelper getVoiceWidgetsHelper() {
        BaseRoomHelper mRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (mRoomHelper != null) {
            VoiceRoomPresenter mVoicePresenter = mRoomHelper.getVoiceRoomPresenter();
            if (mVoicePresenter != null) {
                VoiceWidgetsHelper mWidgetsHelper = mVoicePresenter.getWidgetsHelper();
                if (mWidgetsHelper != null) {
                    return mWidgetsHelper;
                }
            }
        }
        return null;
    }

    /**
     * Besides choosing the video or voice continue manager, this toggles the two containers so
     * only the matching one is VISIBLE. It returns null when the chosen manager was never set or
     * clear() dropped it, and callers then skip display.
     */
    private RoomContinueGiftsManager getRoomContinueGiftsManager() {
        RoomContinueGiftsManager manager;
        boolean bVoiceVideo = isVoiceVideoView();
        VoiceWidgetsHelper mWidgetsHelper = getVoiceWidgetsHelper();
        if (bVoiceVideo) {
            if (mWidgetsHelper != null) {
                RoomContinueGiftContainerView audioView = mWidgetsHelper.getRoomContinueGiftContainerView();
                RoomContinueGiftContainerView videoView = mWidgetsHelper.getRoomContinueGiftVideoView();
                if (audioView != null && audioView.getVisibility() == View.VISIBLE)
                    audioView.setVisibility(View.GONE);
                if (videoView != null && videoView.getVisibility() != View.VISIBLE)
                    videoView.setVisibility(View.VISIBLE);
            }
            manager = roomContinueGiftsVideoManager;
        } else {
            if (mWidgetsHelper != null) {
                RoomContinueGiftContainerView audioView = mWidgetsHelper.getRoomContinueGiftContainerView();
                RoomContinueGiftContainerView videoView = mWidgetsHelper.getRoomContinueGiftVideoView();
                if (audioView != null && audioView.getVisibility() != View.VISIBLE)
                    audioView.setVisibility(View.VISIBLE);
                if (videoView != null && videoView.getVisibility() == View.VISIBLE)
                    videoView.setVisibility(View.GONE);
            }
            manager = roomContinueGiftsManager;
        }
        return manager;
    }

    /**
     * Inner Handler that runs each queue's retry on the handler's thread by calling the matching
     * start method.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_CONTINUE_GIFT: // 刷新连击或高大上
                    startContinueGift();
                    break;
                case MESSAGE_WHAT_START_LUXURY_GIFT: // 刷新豪华礼物
                    startLuxuryGift(false);
                    break;
                case MESSAGE_WHAT_QUERY_CONTINUE_GIFT: // 检查后续连续消息 queryContinueGift
                    // obj must be a GiftModel; a value of another type throws on the cast, which
                    // is caught and only printed.
                    try {
                        GiftModel giftInfo = (GiftModel) msg.obj;
                        if (giftInfo != null) {
                            queryContinueMsg(giftInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_AWARD_INFO:
                    startAwardEffect();
                    break;
                case MESSAGE_WHAT_START_ISLAND:
                    startIslandEffect();
                    break;
                case MESSAGE_WHAT_START_BALL:
                    startBallEffect();
                    break;
                case MESSAGE_WHAT_START_GIFT_EFFECT:
                    startGiftEffect();
                    break;
            }
        }
    }
}
