package com.pelvonor.chat.modules.chatroom.module;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.FadingRecyclerView;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.adapter.ChatMsgListAdapter;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.AwardChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.DelayEndLiveEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.OpenEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAlertEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnnEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomTextEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserAtEntity;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomVideoHeadView;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天室信息列表
 */
public class ChatRoomMsgListPanel {

    private static final int MESSAGE_CAPACITY = 200;
    private static final int PUSH_HISTORY_INTERVAL = 1000;
    private static final int MIN_FRESH_INTERVAL = 500;
    private static final int VOICE_UI_HIDE_DELAY = 2000;


    private static final int WHAT_REFRESH_LIST_VIEW = 5;

    private static final int WHAT_PUSH_ONE_HISTORY = 6;

    private static final int WHAT_VOICE_UI_HIDE = 7;



    private TContainer container;

    private View rootView;

    private ARoomPresenter roomPresenter;

    private FadingRecyclerView messageListView;

    private ChatMsgListAdapter adapter;

    private final Timer mTimer = new Timer();

    private TimerTask mRefreshListTask = null;
    private TimerTask mVoiceUiHideTask = null;

    private ArrayList<ChatEntity> mArrayListChatEntity = new ArrayList<>();
    private ArrayList<ChatEntity> mArrayListChatEntitySys = new ArrayList<>();
    private ArrayList<ChatEntity> mArrayListChatEntityTxt = new ArrayList<>();

    private boolean isBottom = true;

    private TextView textView_unread;
    private View linear_unread;

    private int unread_count;

    private String msgTypeSelect = "all";

    private Handler uiHandler;

    private View iv_tip_at; //有人@我的小红点
    private RadioGroup mVoiceRg;

    private boolean mBoolRefreshLock = false;
    private boolean mBoolNeedRefresh = false;
    private boolean isCancel = false;

    public ChatRoomMsgListPanel(TContainer container, View rootView, ARoomPresenter roomPresenter) {
        this.container = container;
        this.rootView = rootView;
        this.roomPresenter = roomPresenter;
        init();
    }

    public void updateMsgList(TContainer container, View rootView, ARoomPresenter roomPresenter) {
        this.container = container;
        this.rootView = rootView;
        this.roomPresenter = roomPresenter;
        init();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {
        isCancel = true;
        uiHandler.removeCallbacksAndMessages(null);
        if (mRefreshListTask != null) {
            mRefreshListTask.cancel();
        }
        if (mVoiceUiHideTask != null) {
            mVoiceUiHideTask.cancel();
        }
        mTimer.cancel();
        mTimer.purge();
    }

    public boolean onBackPressed() {
        return false;
    }

    private void init() {

        isCancel = false;

        // uiHandler
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_REFRESH_LIST_VIEW:
                        doRefreshListView();
                        break;
                    case WHAT_PUSH_ONE_HISTORY:
                        if (getRoomStateInfo() == null) {
                            break;
                        }
                        ArrayList<RoomMsgHistory> room_msg_history = getRoomStateInfo().getRoom_msg_history();
                        if (room_msg_history == null || room_msg_history.size() == 0) break;
                        notifyRefreshListView(room_msg_history.get(0), true);
                        room_msg_history.remove(0);
                        uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
                        break;
                    case WHAT_VOICE_UI_HIDE:
                        if (mVoiceRg != null) {
                            mVoiceRg.setVisibility(View.GONE);
                        }
                        break;
                }
                return false;
            }
        });
        initListView();
    }

    private void initListView() {

        messageListView = (FadingRecyclerView) rootView.findViewById(R.id.messageListView);
        iv_tip_at = rootView.findViewById(R.id.iv_tip_at);
        if (!(roomPresenter instanceof VoiceRoomPresenter)) {
            rootView.findViewById(R.id.rg_msg).setVisibility(View.GONE);
            rootView.findViewById(R.id.linear_red_dot).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rb_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("all");
                }
            });

            rootView.findViewById(R.id.rb_msg_sys).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("sys");
                }
            });

            rootView.findViewById(R.id.rb_msg_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("txt");
                    iv_tip_at.setVisibility(View.GONE);
                }
            });
        } else {
            mVoiceRg = (RadioGroup) rootView.findViewById(R.id.rg_voice_msg);
            rootView.findViewById(R.id.rb_voice_msg_room).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("all");
                }
            });

            rootView.findViewById(R.id.rb_voice_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("txt");
                }
            });
        }
        //设置左侧宽度
        ViewGroup.LayoutParams layout_params = messageListView.getLayoutParams();

        int phoneWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        layout_params.width = phoneWidth * 3 / 4;
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.setLayoutParams(layout_params);

        messageListView.requestDisallowInterceptTouchEvent(true);

        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                isBottom = false;
                if (!messageListView.canScrollVertically(1)) {
                    isBottom = true;
                    unread_count = 0;
                    linear_unread.setVisibility(View.GONE);
                    notifyRefreshListView(null, true);
                }
            }
        });

        textView_unread = (TextView) rootView.findViewById(R.id.textView_unread);
        linear_unread = rootView.findViewById(R.id.linear_unread);
        linear_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
                notifyRefreshListView(null, true);
            }
        });

        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new ChatMsgListAdapter(container.activity);

        adapter.setLiveRoomPresenter(roomPresenter);

        messageListView.setAdapter(adapter);

        scrollToBottom();

        //初始化默认选择
        msgSelect("all");

        //rb_msg_all
        ((RadioButton) rootView.findViewById(R.id.rb_msg_all)).setChecked(true);
        ((RadioButton) rootView.findViewById(R.id.rb_voice_msg_room)).setChecked(true);
    }

    private void setTimer() {
        if (mVoiceUiHideTask != null) {
            mVoiceUiHideTask.cancel();
        }
        mVoiceUiHideTask = new TimerTask() {

            @Override
            public void run() {
                uiHandler.sendEmptyMessage(WHAT_VOICE_UI_HIDE);
            }

        };
        mTimer.schedule(mVoiceUiHideTask, VOICE_UI_HIDE_DELAY);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        mArrayListChatEntity.clear();
        mArrayListChatEntitySys.clear();
        mArrayListChatEntityTxt.clear();

        notifyRefreshListView(null, true);

        if (getRoomStateInfo().getRoom_ann() != null) {
            notifyRefreshListView(
                    new RoomAnnEntity(
                            RoomController.getInstance().isVoice()
                                    ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                            getRoomStateInfo().getRoom_ann()
                    ), true
            );
        }

        ArrayList<RoomMsgHistory> room_msg_history = getRoomStateInfo().getRoom_msg_history();

        // 直接设置
        if (room_msg_history != null) {
            for (RoomMsgHistory history : room_msg_history) {
                history.setUi_type(RoomController.getInstance().isVoice()
                        ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO);
            }
        }

        //如果不是主播 就逐一推送历史消息
        if (room_msg_history == null || room_msg_history.size() <= 0) return;
        if (RoomController.getInstance().isAnchor()) {
            if (room_msg_history.size() > 1) {
                for (RoomMsgHistory history : room_msg_history) {
                    notifyRefreshListView(history, true);
                    scrollToBottom();
                }
            }
        } else {
            uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
        }
    }

    // 未读消息跳到底部
    public void scrollToBottom() {
        linear_unread.setVisibility(View.GONE);
        unread_count = 0;

        isBottom = true;
        //底部位置偏移
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int position = messageListView.getAdapter().getItemCount() - 1 > 0 ?
                        messageListView.getAdapter().getItemCount() - 1 : 0;
                messageListView.smoothScrollToPosition(position);
            }
        }, 200);
    }

    /**
     * 刷新文本列表
     */
    public void refreshTextListView(String msgType, String msgUid, String msgData) {
        ChatEntity chatEntity = getChatEntity(msgType, msgUid, msgData);

        if (chatEntity == null) return;
        if (pkMsg(chatEntity)) return;
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_GIFT_MSG.getKey())) //礼物消息
        {
            GiftChatEntity giftChatEntity = (GiftChatEntity) chatEntity;

            // 隐藏且没有附加信息的礼物消息不显示
            if ("hide".equalsIgnoreCase(giftChatEntity.getGiftModel().getMsg_show()) &&
                    TextUtils.isEmpty(giftChatEntity.getGiftModel().getExtra_msg())) return;
        }

        //飞屏消息
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_BULLET.getKey())) {
            //全房公屏(in_room = 0) 不显示
            if ("0".equalsIgnoreCase(((CommonChatEntity) chatEntity).getIn_room())) {
                return;
            }
        }

        //喇叭消息
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            //非本房间的消息不显示
            if (!(((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID())))) {
                return;
            }
        }

        //开奖记录只显示本房间的
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) ||
                TextUtils.equals(chatEntity.getType(), MsgTypeEnum.EGG_DRAW_LOG.getKey()) ||
                TextUtils.equals(chatEntity.getType(), MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
            //非本房间的消息不显示
            if (!(((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID())))) {
                return;
            }
        }

        notifyRefreshListView(chatEntity, isBottom);

        // 非底部 未读消息+1
        if (!isBottom) {
            switch (msgTypeSelect) {
                case "all":
                    unread_count += 1;
                    break;
                case "txt":
                    if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())
                            || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())
                            || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count += 1;
                    }
                    break;
                case "sys":
                    if (!(chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())
                            || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())
                            || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey()))) {
                        unread_count += 1;
                    }
                    break;
                default:
                    unread_count += 1;
                    break;
            }
        }

        if (unread_count > 0) {
            linear_unread.setVisibility(View.VISIBLE);
            textView_unread.setText(new StringBuilder()
                    .append(unread_count > 99 ? "99+" : unread_count)
                    .append(container.activity.getResources().getString(R.string.unread_tip)).toString());
        }
    }

    private ChatEntity getChatEntity(String type, String msgUid, String msgData) {
        try {
            ChatEntity chatEntity = ChatEntityFactory.createChatEntity
                    (RoomController.getInstance().isVoice()
                            ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, type, msgUid, msgData);
            if (chatEntity == null) {
                return null;
            }

            boolean isPkMode = false;
            PKRoomFragment pkRoomFragment = null;
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (helper != null) {
                PkRoomHelper pkRoomHelper = helper.getPkRoomHelper();
                if (pkRoomHelper != null) {
                    isPkMode = pkRoomHelper.isPKMode();
                    pkRoomFragment = pkRoomHelper.getPkRoomFragment();
                }
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                if (((GiftChatEntity) chatEntity).getGiftModel() != null) {
                    if (isPkMode && pkRoomFragment != null) {
                        // pk阶段 给本房间赠送礼物 我方贡献值的刷新
                        if (((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == getRoomID()) {
                            pkRoomFragment.updateRoomBall(true,
                                    ((GiftChatEntity) chatEntity).getGiftModel().getBall_percent(),
                                    ((GiftChatEntity) chatEntity).getGiftModel().getBall_pic());
                            updateRoomBall(((GiftChatEntity) chatEntity).getGiftModel().getBall_percent(),
                                    ((GiftChatEntity) chatEntity).getGiftModel().getBall_pic());
                        } else if (((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() ==
                                RoomController.getInstance().getRoomManager().getPkHostUid()) {
                            // pk赠送给对方主播时 对方贡献值的刷新
                            pkRoomFragment.updateRoomBall(false,
                                    ((GiftChatEntity) chatEntity).getGiftModel().getBall_percent(),
                                    ((GiftChatEntity) chatEntity).getGiftModel().getBall_pic());
                        }
                    } else {
                        if (((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == getRoomID()) {
                            updateRoomBall(((GiftChatEntity) chatEntity).getGiftModel().getBall_percent(),
                                    ((GiftChatEntity) chatEntity).getGiftModel().getBall_pic());
                        }
                    }

                    if (((GiftChatEntity) chatEntity).getGiftModel().isOnlyUpdateMoney()) {
                        if (((GiftChatEntity) chatEntity).getGiftModel().getRoom_money() != 0
                                && ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == getRoomID()) {
                            // 赠送本房间主播 才会刷新 直播间房主礼物总积分
                            updateRoomMoney(((GiftChatEntity) chatEntity).getGiftModel());
                        }
                        return null;
                    }

                    // show start
                    if (!TextUtils.isEmpty(((GiftChatEntity) chatEntity).getGiftModel().getVideo_effect_name())) {
                        RoomController.getInstance().getBaseRoomHelper().startVideoEffect(((GiftChatEntity) chatEntity).getGiftModel());
                    }
                    if (!"1".equalsIgnoreCase(((GiftChatEntity) chatEntity).getGiftModel().getPack())) {
                        if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) { //点击了浮窗就不显示了
                            RoomGiftsManager.getInstance().addGiftInfo(((GiftChatEntity) chatEntity).getGiftModel());
                        }
                    }

                    // 刷新总积分 在道具、礼物效果后
                    if (((GiftChatEntity) chatEntity).getGiftModel().getRoom_money() != 0
                            && ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == getRoomID()) {
                        // 赠送本房间主播 才会刷新 直播间房主礼物总积分
                        updateRoomMoney(((GiftChatEntity) chatEntity).getGiftModel());
                    } else {
                        if ((((GiftChatEntity) chatEntity).getTo_uid_has_coins() != -1
                                && ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == PreferenceManager.getInstance().getUserId()
                                )) { // 赠送给我 才会刷新
                            UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(),
                                    ((GiftChatEntity) chatEntity).getTo_uid_has_coins());
                            updateMyCoins(((GiftChatEntity) chatEntity).getTo_uid_has_coins(), ((GiftChatEntity) chatEntity).getUpdated_at());
                        }
                    }

                    if (((GiftChatEntity) chatEntity).getGiftModel().getEffect() != null &&
                            ((GiftChatEntity) chatEntity).getGiftModel().getEffect().equals("firework")) {
                        return null;
                    }

                }
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                RoomGiftsManager.getInstance().startAllMicGift(((GiftChatEntity) chatEntity).getGiftModel());
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                if (isPkMode && pkRoomFragment != null) {
                    // pk阶段 给对方主播赠送转盘礼物 对方贡献值的刷新
                    if (((AwardChatEntity) chatEntity).getAwardModel().getTo_uid() == RoomController.getInstance().getRoomManager().getPkHostUid()) {
                        pkRoomFragment.updateRoomBall(false, ((AwardChatEntity) chatEntity).getAwardModel().getBall_percent(), "");
                    } else if (((AwardChatEntity) chatEntity).getAwardModel().getTo_uid() == Integer.valueOf(RoomController.getInstance().getRoomManager().getRoomId())) {
                        pkRoomFragment.updateRoomBall(true, ((AwardChatEntity) chatEntity).getAwardModel().getBall_percent(), "");
                        updateRoomBall(((AwardChatEntity) chatEntity).getAwardModel().getBall_percent(), "");
                    }
                } else {
                    if (String.valueOf(getRoomID()).equals(chatEntity.getRoom_id())) {
                        updateRoomBall(((AwardChatEntity) chatEntity).getAwardModel().getBall_percent(), "");
                    }
                }

                if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) { //点击了浮窗就不显示了
                    RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) chatEntity).getAwardModel());
                }

                if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    long coins = UserHelper.getInstance().getUser().getCoins() + ((AwardChatEntity) chatEntity).getAwardModel().getWin_coin();
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), coins);
                    updateMyCoins(coins, ((AwardChatEntity) chatEntity).getUpdated_at());
                }
            }

            //神秘宝箱
            if (type.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
                if (chatEntity instanceof AwardChatEntity) {
                    RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) chatEntity).getAwardModel());
                }
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                if (chatEntity.getUid() != getRoomID()) {
                    return null;
                }
                if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) { //观众
                    Msg msg = new Msg();
                    msg.setData(JSON.parseObject(msgData, Msg.DataBean.class));
                    RoomController.getInstance().getBaseRoomHelper().changeToVoiceAudience(msg);
                }
                return chatEntity;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) && chatEntity instanceof RoomBulletEntity) {
                if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                    showFlyScreen((RoomBulletEntity) chatEntity);
                }
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey()) && chatEntity instanceof RoomHornEntity) {
                RoomHornEntity roomHornEntity = (RoomHornEntity) chatEntity;
                roomHornEntity.setEnd_in(60);
                showHorn(roomHornEntity);
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {

                if (chatEntity instanceof RoomInEntity) {
                    if (((RoomInEntity) chatEntity).getRoom_show_in() == 1
                            && PreferenceManager.getInstance().getUserId() != chatEntity.getUid()
                            && String.valueOf(getRoomID()).equals(chatEntity.getRoom_id())) {   //角标广播
                        showUserIn((RoomInEntity) chatEntity);
                    }
                    showUserCarIn(((RoomInEntity) chatEntity).getmRoomDriveCar());
                }

                //改变观看人数
                if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) &&
                        roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {

                    VoiceRoomVideoHeadView vRVHeadView = ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomVideoHeadView();
                    if (vRVHeadView != null && vRVHeadView.getVisibility() == View.VISIBLE) {
                        vRVHeadView.updateAllOnline(((RoomInEntity) chatEntity).getView_count());
                    } else {
                        ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomTopView().updateAllOnline(((RoomInEntity) chatEntity).getView_count());
                    }
                }
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                if (chatEntity.getUid() != PreferenceManager.getInstance().getUserId()) {
                    rePullStream(); //重新拉流
                }
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) { //主播升级通知
                if (getRoomStateInfo().getLive_level() >= chatEntity.getLive_level()) {
                    return null;
                }
                getRoomStateInfo().setLive_level(chatEntity.getLive_level());
                if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    UserHelper.getInstance().getUser().setLive_level(chatEntity.getLive_level());
                }
                if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                    ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateAnchorLevel();
                }
                roomPresenter.getWidgetsHelper().getRoomLevelUpview().showLevelUp(chatEntity);
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey())) {
                delayEndLive(((DelayEndLiveEntity) chatEntity).getDelay());
                return null;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ROAD.getKey())) {
                showRoad((RoomRoadEntity) chatEntity);
                return null;
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                if (msgUid != null) {
                    if (Integer.valueOf(msgUid) == PreferenceManager.getInstance().getUserId()) {
                        showAlert(((RoomAlertEntity) chatEntity).getMsgContent());
                    }
                }

                return null;
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_AT.getKey())) {
                if (((RoomUserAtEntity) chatEntity).getTo_uid().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))
                        && !msgTypeSelect.equalsIgnoreCase("txt")) {
                    iv_tip_at.setVisibility(View.VISIBLE);
                }
                return null;
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) { //开麦被强制断开
                RoomEndTalkEntity entity = (RoomEndTalkEntity) chatEntity;
                if (entity.getTo_id() == PreferenceManager.getInstance().getUserId()) {
                    String message = entity.getTo_user_msg();
                    String title = entity.getTitle();
                    if (message != null && !message.trim().isEmpty() && container.activity instanceof BaseRoomActivity) {
                        RoomController.getInstance().getBaseRoomHelper().beOffMic(message, title);
                    }
                }
            }

            try {
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey()) && chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(container.activity, chatEntity.getContent());
                    if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                        RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());
                    }
                    onKick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) { //观众
                    Msg msg = new Msg();
                    msg.setData(JSON.parseObject(msgData, Msg.DataBean.class));
                    RoomController.getInstance().getBaseRoomHelper().changeToLiveAudience(msg);
                }
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) { //表情
                if (((RoomMotionEntity) chatEntity).getText().isEmpty()) {
                    return null;
                }
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN.getKey())) {
                ((OpenEntity) chatEntity).open(container.activity);
                return null;
            }

            return chatEntity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加消息并刷新列表
     */
    private void notifyRefreshListView(ChatEntity entity, boolean refresh) {
        if (entity != null) {
            mBoolNeedRefresh = true;

            ChatEntity entity1 = null;
            ChatEntity entity2 = null;
            ChatEntity entity3 = null;

            if (mArrayListChatEntity.size() == 0) {
                mArrayListChatEntity.add(entity);
            } else {
                entity1 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 1);

                if (mArrayListChatEntity.size() >= 2) {
                    entity2 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 2);
                }

                if (mArrayListChatEntity.size() >= 3) {
                    entity3 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 3);
                }

                ChatEntity entity4 = null;
                if (mArrayListChatEntity.size() >= 4) {
                    entity4 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 4);
                }

                if (entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                    if (entity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) { //角标显示位
                        if (((RoomInEntity) entity1).getRoom_show_in() == 0) {  //非角标
                            mArrayListChatEntity.remove(mArrayListChatEntity.size() - 1);
                        }
                    }
                    mArrayListChatEntity.add(entity);

                    if (entity instanceof RoomInEntity) {
                        String likeCount = ((RoomInEntity) entity).getLike_Count();
                        int count = Integer.parseInt(likeCount != null ? likeCount : "0");
                        refreshThumbUp(count);  //刷新点赞总次数

                        String viewCount = ((RoomInEntity) entity).getView_count();
                        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateAllOnline(viewCount);
                        }
                    }

                } else if (entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) { //处理礼物消息
                    if (entity instanceof GiftChatEntity) {
                        if ("0".equals(((GiftChatEntity) entity).getGiftModel().getIs_group())) { //非全麦
                            if (isSameUserGiftMsg(entity1, entity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, entity);
                            } else {
                                if (isSameUserGiftMsg(entity2, entity)) {
                                    mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, entity);
                                } else {
                                    if (isSameUserGiftMsg(entity3, entity)) {
                                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, entity);
                                    } else if (isSameUserGiftMsg(entity4, entity)) {
                                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, entity);
                                    } else {
                                        mArrayListChatEntity.add(entity);
                                    }
                                }
                            }

                            String likeCount = ((GiftChatEntity) entity).getGiftModel().getLike_Count();
                            int count = Integer.parseInt(likeCount != null ? likeCount : "0");
                            refreshThumbUp(count);  //刷新点赞总次数
                        }
                    }
                } else if (entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) { //全麦礼物消息
                    if (isSameAllUserGiftMsg(entity1, entity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, entity);
                    } else {
                        if (isSameAllUserGiftMsg(entity2, entity)) {
                            mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, entity);
                        } else {
                            if (isSameAllUserGiftMsg(entity3, entity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, entity);
                            } else if (isSameAllUserGiftMsg(entity4, entity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, entity);
                            } else {
                                mArrayListChatEntity.add(entity);
                            }

                        }
                    }

                    if (entity instanceof GiftChatEntity) { // 全麦刷新点赞总次数
                        String likeCount = ((GiftChatEntity) entity).getGiftModel().getLike_Count();
                        int count = Integer.parseInt(likeCount != null ? likeCount : "0");
                        refreshThumbUp(count);  //刷新点赞总次数
                    }

                } else if ((entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) ||
                        entity.getType().equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey())
                        || entity.getType().equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey()))
                        && entity instanceof AwardChatEntity) {

                    if (((AwardChatEntity) entity).getAwardModel().getRoomid() ==
                            getRoomStateInfo().getId()) {

                        if ("1".equals(((AwardChatEntity) entity).getAwardModel().getShow_text())) {
                            mArrayListChatEntity.add(entity);
                        }

                        String likeCount = ((AwardChatEntity) entity).getAwardModel().getLike_Count();
                        int count = Integer.parseInt(likeCount != null ? likeCount : "0");
                        refreshThumbUp(count);  //刷新点赞总次数
                    }
                } else {
                    if (entity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {  //角标后面一行
                        mArrayListChatEntity.add(mArrayListChatEntity.size() - 1, entity);
                        addMsgTxt(entity);
                    } else {
                        mArrayListChatEntity.add(entity);
                        addMsgTxt(entity);
                    }
                    if (entity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())) {
                        if (entity instanceof RoomTextEntity) {
                            String likeCount = ((RoomTextEntity) entity).getLike_Count();
                            int count = Integer.parseInt(likeCount != null ? likeCount : "0");
                            refreshThumbUp(count);  //刷新点赞总次数
                        }
                    }
                }

                if (mArrayListChatEntity.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntity.size() > (MESSAGE_CAPACITY / 2)) {
                        mArrayListChatEntity.remove(0);
                    }
                }

                if (mArrayListChatEntityTxt.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntityTxt.size() > (MESSAGE_CAPACITY / 2)) {
                        mArrayListChatEntityTxt.remove(0);
                    }
                }
            }


            mArrayListChatEntitySys.clear();

            for (ChatEntity item : mArrayListChatEntity) {

                if (String.valueOf(getRoomID()).equals(item.getRoom_id())
                        || "broadcast".equals(item.getRoom_id())) {
                    mArrayListChatEntitySys.add(item);
                }
            }


        }

        if (!mBoolRefreshLock && refresh) {
            doRefreshListView();
        }


    }


    /**
     * 返回 在某时可能出现多条打赏消息只显示最后一条
     */
    private ChatEntity getChatGiftMsg(ChatEntity entity1, ChatEntity entity) {
        if (Math.abs((((GiftChatEntity) entity1).getGiftModel().getCreated_at() - ((GiftChatEntity) entity).getGiftModel().getCreated_at())) < 5 &&
                ((GiftChatEntity) entity1).getGiftModel().getSeq() > ((GiftChatEntity) entity).getGiftModel().getSeq()) {
            return entity1;
        } else {
            return entity;
        }
    }

    /**
     * 添加文本消息
     */
    private void addMsgTxt(ChatEntity chatEntity) {
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())
                || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())
                || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())
        ) {
            mArrayListChatEntityTxt.add(chatEntity);
        }
    }

    /**
     * 信息选择
     */
    private void msgSelect(String type) {
        msgTypeSelect = type;
        unread_count = 0;
        linear_unread.setVisibility(View.GONE);
        isBottom = true;
        mBoolNeedRefresh = true;
        doRefreshListView();

    }

    /**
     * 刷新列表
     */
    private void doRefreshListView() {

        mBoolRefreshLock = false;
        if (mBoolNeedRefresh) {
            mBoolRefreshLock = true;
            mBoolNeedRefresh = false;
            switch (msgTypeSelect) {
                case "all":
                    adapter.setData(mArrayListChatEntity);
                    break;
                case "sys":
                    adapter.setData(mArrayListChatEntitySys);
                    break;
                case "txt":
                    adapter.setData(mArrayListChatEntityTxt);
                    break;
                default:
                    adapter.setData(mArrayListChatEntity);
                    break;
            }
            adapter.notifyDataSetChanged();
            if (isBottom) {
                messageListView.getLayoutManager()
                        .scrollToPosition(messageListView.getAdapter().getItemCount() - 1);
            }

            if (!isCancel) {
                if (mRefreshListTask != null) {
                    mRefreshListTask.cancel();
                }
                mRefreshListTask = new TimerTask() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(WHAT_REFRESH_LIST_VIEW);
                    }
                };
                mTimer.schedule(mRefreshListTask, MIN_FRESH_INTERVAL);
            }


        }
    }


    private boolean isSameUserGiftMsg(ChatEntity chatEntity1, ChatEntity entity) {
        if (chatEntity1 == null || entity == null) return false;
        if (chatEntity1.getUid() != entity.getUid()) return false;
        if (!chatEntity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) || !entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            return false;
        }
        if (((GiftChatEntity) entity).getGiftModel().getCombo_new().equals("0") && ((GiftChatEntity) entity).getGiftModel().getCombo() == 1 &&
                ((GiftChatEntity) entity).getGiftModel().getTo_uid() == ((GiftChatEntity) chatEntity1).getGiftModel().getTo_uid() &&
                ((GiftChatEntity) entity).getGiftModel().getGift_id() == ((GiftChatEntity) chatEntity1).getGiftModel().getGift_id()) {
            return true;
        }
        return false;
    }

    private boolean isSameAllUserGiftMsg(ChatEntity chatEntity1, ChatEntity entity) {
        if (chatEntity1 == null || entity == null) return false;
        if (chatEntity1.getUid() != entity.getUid()) return false;
        if (!chatEntity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()) || !entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
            return false;
        }
        if (((GiftChatEntity) entity).getGiftModel().getCombo_new().equals("0") && ((GiftChatEntity) entity).getGiftModel().getCombo() == 1 &&
                isGroupSame(((GiftChatEntity) entity).getGiftModel().getGroup(), ((GiftChatEntity) entity).getGiftModel().getGroup()) &&
                ((GiftChatEntity) entity).getGiftModel().getGift_id() == ((GiftChatEntity) chatEntity1).getGiftModel().getGift_id()) {
            return true;
        }
        return false;
    }

    private boolean isGroupSame(List<Group> group1, List<Group> group2) {
        if (group1.size() == group2.size()) {
            for (Group item :
                    group2) {
                if (!group1.contains(item)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 显示本地礼物效果
     */
    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        if (giftChatEntity == null) return;

        if (!"1".equalsIgnoreCase(giftChatEntity.getGiftModel().getPack())) {
            RoomGiftsManager.getInstance().startMyGiftInfo(giftChatEntity.getGiftModel());
        }


        if (giftChatEntity.getGiftModel().getEffect() != null &&
                giftChatEntity.getGiftModel().getEffect().equals("firework")) {
            return;
        }

        // 如果礼物是隐藏显示的礼物 将不显示在消息列表中
        if (!giftChatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) ||
                !"hide".equalsIgnoreCase(giftChatEntity.getGiftModel().getMsg_show())) {
            notifyRefreshListView(giftChatEntity, true);
        }

    }

    /**
     * 显示全麦礼物
     */
    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        if (giftChatEntity == null) return;
        RoomGiftsManager.getInstance().startAllMicGift(giftChatEntity.getGiftModel());

        if (!giftChatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()) ||
                !"hide".equalsIgnoreCase(giftChatEntity.getGiftModel().getMsg_show())) {
            notifyRefreshListView(giftChatEntity, true);
        }
    }

    private boolean pkMsg(ChatEntity chatEntity) {
        if (chatEntity == null) return false;
        boolean isPkMsg = !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) &&
                !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) &&
                !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) &&
                !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey()) &&
                !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())
                && !(
                (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey()) ||
                        chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey()) ||
                        chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey()))
                        && chatEntity.getRoom_id().equals(String.valueOf(getRoomID()))
        )
                && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();

        return isPkMsg;
    }

    /**
     * 显示本地观众进入效果
     */
    public void showLocalRoomInEffect(RoomInEntity roomInEntity) {
        if (roomInEntity == null) return;

        notifyRefreshListView(roomInEntity, true);
    }

    /**
     * 显示本地飞屏消息
     */
    public void showLocalBullet(RoomBulletEntity roomBulletEntity) {
        if (roomBulletEntity == null) return;
        notifyRefreshListView(roomBulletEntity, true);
    }

    /**
     * 显示本地喇叭
     */
    public void showLocalHorn(RoomHornEntity roomHornEntity) {
        if (roomHornEntity == null) return;
        notifyRefreshListView(roomHornEntity, true);
    }

    private long getRoomID() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }


    //显示直播间房主礼物总积分
    private void updateRoomMoney(GiftModel giftModel) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomActionList().updateRoomMoney(giftModel);
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateMoney(giftModel);
        }
    }

    //显示直播间房主贡献值的占比
    private void updateRoomBall(String ball_percent, String ballPic) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomActionList().updateBall(ball_percent, ballPic);
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).updateBall(ball_percent, ballPic);
        }
    }

    //显示直播间我的积分
    private void updateMyCoins(long coins, long updated_at) {
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().updateMycoins(coins, updated_at);
    }

    //显示飞屏消息
    private void showFlyScreen(RoomBulletEntity entity) {
        roomPresenter.getWidgetsHelper().showFlyScrren(entity);
    }

    //喇叭消息
    private void showHorn(RoomHornEntity roomHornEntity) {

        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showHorn(roomHornEntity);
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).showHorn(roomHornEntity);
        }
    }

    //角标显示
    private void showUserIn(RoomInEntity inEntity) {
        roomPresenter.getWidgetsHelper().showUserIn(inEntity);
    }

    //座驾角标
    private void showUserCarIn(RoomDriveCar dirveGift) {
        roomPresenter.getWidgetsHelper().showUserCarIn(dirveGift);
    }

    //被踢
    private void onKick() {
        roomPresenter.onKick();
    }

    //开麦连接
    private void showRoad(RoomRoadEntity roomRoadEntity) {

        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showRoad(roomRoadEntity);
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).showRoad(roomRoadEntity);
        }
    }

    //警告
    private void showAlert(String message) {
        roomPresenter.getWidgetsHelper().showAlert(message);
    }

    //刷新点赞总次数
    private void refreshThumbUp(int count) {
        if ((RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat()))
            return;//点击浮窗
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper)
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).refreshThumbUp(count);
    }

    //重新拉流
    private void rePullStream() {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper)
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).rePullStream();

    }

    //直播延时结束
    private void delayEndLive(int delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // As when the anchor closes the live herself: the voice room shows and endLive(false) ends the broadcast.
                RoomController.getInstance().getBaseRoomHelper().changeToVoice();
            }
        }, delay * 1000L);
    }
}
