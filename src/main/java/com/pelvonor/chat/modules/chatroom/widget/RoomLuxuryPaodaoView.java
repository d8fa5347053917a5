/*
 * Queues gift-runway broadcasts and plays them one at a time. addChatEntity drops entries that
 * shouldSkip rejects, queues the rest, and starts playback when nothing is playing. show reuses
 * the cached effect frames or downloads them with ZipHelper, and setAnimationData then plays the
 * frames, fills the sender, receiver and gift views and runs the slide-in. When the slide-in ends,
 * MyHandler waits for the entry's length, runs the slide-out, then clears state and polls the next
 * entry. The isAnimation flag keeps a second entry from starting while one is playing, and a click
 * offers to move the user to the entry's room.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.model.ZipConfig;
import com.pelvonor.chat.modules.chatroom.helper.ZipHelper;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.yuyashuai.frameanimation.FrameAnimation;
import com.yuyashuai.frameanimation.FrameAnimationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 跑道动画
 */

public class RoomLuxuryPaodaoView extends CustomBaseViewRelative {

    /**
     * Message codes handled by MyHandler: START_HIDE begins the slide-out, and START_NEXT tears
     * down the finished entry and plays the next queued one.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_NEXT = 1002;

    /**
     * First-in first-out queue of pending entries; setChatEntity polls from the head.
     */
    private LinkedList<ChatEntity> chatEntityList = new LinkedList<ChatEntity>();

    /**
     * Set when an entry is polled and reset by clear() or by a failed or empty download;
     * addChatEntity only starts playback while this is false.
     */
    private boolean isAnimation;

    private Handler handler;

    private SimpleDraweeView mSenderAvatar;
    private SimpleDraweeView mSenderToAvatar;
    private TextView mSender;
    private TextView mSender_to;
    private SimpleDraweeView mGiftImage;
    private TextView mGift_name;
    private FrameAnimationView mBg;
    /**
     * Entry now playing; clear() does not null it, so it keeps the last entry after playback ends.
     */
    private RoomRoadEntity roomRoadEntity;
    private Animation mAnimHide = null;
    private Animation mAnimIn = null;
    /**
     * mUrl, mPathDataList and mZipConfig cache the last successful download, keyed by its
     * effect_zip URL.
     */
    private String mUrl;
    private List<FrameAnimation.PathData> mPathDataList = new ArrayList<>();
    private ZipConfig mZipConfig;

    public RoomLuxuryPaodaoView(Context context) {
        super(context);
    }

    public RoomLuxuryPaodaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_luxury_paodao;
    }

    @Override
    protected void initView() {
        mSenderAvatar = (SimpleDraweeView) findViewById(R.id.room_luxury_paodao_sender_avatar);
        mSenderToAvatar = (SimpleDraweeView) findViewById(R.id.room_luxury_paodao_to_avatar);
        mSender = (TextView) findViewById(R.id.room_luxury_paodao_sender);
        mSender_to = (TextView) findViewById(R.id.room_luxury_paodao_to);
        mGiftImage = (SimpleDraweeView) findViewById(R.id.room_luxury_paodao_imge);
        mGift_name = (TextView) findViewById(R.id.room_luxury_paodao_gift_name);
        mBg = (FrameAnimationView) findViewById(R.id.room_luxury_paodao_bg);
        findViewById(R.id.room_luxury_paodao_clickView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doJump();
            }
        });
        // MyHandler holds only a weak reference, so pending delayed messages do not keep this view
        // alive.
        handler = new MyHandler(this);
    }

    /**
     * The object must be a RoomRoadEntity because of the cast. A skipped entry is not queued, but
     * the call still starts any entry already waiting if the view is idle.
     */
    public void addChatEntity(Context context, ChatEntity object) {
        if (shouldSkip((RoomRoadEntity) object)) {
            if (!isAnimation) setChatEntity();
        } else {
            chatEntityList.add(object);
            if (!isAnimation) setChatEntity();
        }
    }

    /**
     * On an empty queue this does nothing and leaves isAnimation unchanged.
     */
    private void setChatEntity() {
        if (null != chatEntityList && chatEntityList.size() != 0) {
            isAnimation = true;
            roomRoadEntity = (RoomRoadEntity) chatEntityList.poll();
            show();
        }
    }

    /**
     * Acts only when the entry's room differs from the current one. An anchor with an active Zego
     * room gets a toast instead, and anyone else gets a confirmation popup whose Yes starts the
     * voice room.
     */
    public void doJump() {
        if (roomRoadEntity != null) {
            // Captured as a final local so the Yes listener uses this room even if roomRoadEntity
            // changes before the click.
            final String room_id = roomRoadEntity.getRoom_id();

            if (room_id != null && !TextUtils.equals(RoomController.getInstance().getRoomManager().getRoomId(), room_id)) {
                if (RoomController.getInstance().isAnchor() && RoomController.getInstance().isExistZegoRoom()) {
                    ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
                    return;
                }
                PopConfirmView.getInstance()
                        .setTitle("提示")
                        .setText("确定需要进入该房间？")
                        .setYesClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RoomController.getInstance().startVoiceRoom(getContext(), room_id);
                            }
                        })
                        .show(getContext());
            }
        }
    }

    private void show() {
        if (mBg == null || roomRoadEntity == null) return;
        // Example: two queued entries with the same effect_zip; the first downloads and fills the
        // cache, and the second skips the download and goes straight to setAnimationData.
        if (!TextUtils.equals(mUrl, roomRoadEntity.getEffect_zip()) || mPathDataList.isEmpty() || mZipConfig == null) {
            ZipHelper.getInstance().downLoadZip(roomRoadEntity.getEffect_zip(), new ZipHelper.OnDownLoadZipListener() {
                @Override
                public void downloadSuccess(List<FrameAnimation.PathData> pathData, ZipConfig zipConfig) {
                    // Empty or missing data hides this view and moves on to the next queued
                    // entry.
                    if (pathData == null || pathData.isEmpty() || zipConfig == null) {
                        setVisibility(View.GONE);
                        isAnimation = false;
                        setChatEntity();
                        return;
                    }
                    // The cache is updated only on a complete result, so a failed download never
                    // replaces frames that later entries with the old URL could reuse.
                    mUrl = roomRoadEntity.getEffect_zip();
                    mPathDataList = pathData;
                    mZipConfig = zipConfig;
                    setAnimationData();
                }

                @Override
                public void fail() {
                    // Hides this view, then clears the flag before setChatEntity, otherwise the
                    // next entry could not start.
                    setVisibility(View.GONE);
                    isAnimation = false;
                    setChatEntity();
                }
            });
            return;
        }
        setAnimationData();
    }

    private void setAnimationData() {
        if (mPathDataList == null || mPathDataList.isEmpty() || mZipConfig == null) return;
        setVisibility(View.VISIBLE);
        // Every frame plays at the first frame's duration.
        mBg.setFrameInterval(mZipConfig.getFrames().get(0).getDuration());
        mBg.clearViewAfterStop();
        mBg.setScaleType(FrameAnimation.ScaleType.CENTER_CROP);
        // A repeat_count of 0 loops the frames until stopAnimation in clear(); any other value
        // plays them once.
        mBg.setRepeatMode(mZipConfig.getRepeat_count() == 0 ? FrameAnimation.RepeatMode.INFINITE : FrameAnimation.RepeatMode.ONCE);
        mBg.playAnimation(mPathDataList, 0);

        mSender.setText(roomRoadEntity.getSenderName());
        mSenderAvatar.setImageURI(OtherUtils.getFileUrl(roomRoadEntity.getAvatar()));
        mSender_to.setText(roomRoadEntity.getToUserName());
        mSenderToAvatar.setImageURI(OtherUtils.getFileUrl(roomRoadEntity.getToUserAvatar()));
        mGiftImage.setImageURI(OtherUtils.getFileUrl(roomRoadEntity.getGiftUrl()));
        mGift_name.setText(roomRoadEntity.getGiftName());
        // The slide-in runs only after all views hold the new entry's data; its end schedules the
        // hide.
        startAnimation();
    }

    private void startAnimation() {
        // The slide-in and its listener are built once and reused for every entry.
        if (mAnimIn == null) {
            mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_paodao_show);
            mAnimIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The length is parsed as a delay in milliseconds. Null or "0" hides at once;
                    // "3000" keeps the entry on screen 3 s after the slide-in before the slide-out
                    // starts.
                    if (roomRoadEntity == null || roomRoadEntity.getLength() == null || Integer.valueOf(roomRoadEntity.getLength()) == 0) {
                        handler.sendEmptyMessage(MESSAGE_WHAT_START_HIDE);
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, Integer.valueOf(roomRoadEntity.getLength()));
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(mAnimIn);
    }

    private void hideAnimation() {
        if (mAnimHide == null) {
            mAnimHide = AnimationUtils.loadAnimation(getContext(), R.anim.anim_paodao_hide);
            mAnimHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (handler != null)
                        handler.sendEmptyMessage(MESSAGE_WHAT_START_NEXT);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(mAnimHide);
    }

    /**
     * Cancels the view animation, drops every pending handler message including a delayed hide,
     * stops the frames and resets the busy flag; the queue is left intact.
     */
    private void clear() {
        if (getAnimation() != null) {
            getAnimation().cancel();
            setAnimation(null);
        }
        if (null != handler) handler.removeCallbacksAndMessages(null);
        if (mBg != null) mBg.stopAnimation();
        isAnimation = false;
    }

    private static class MyHandler extends Handler {
        private final WeakReference<RoomLuxuryPaodaoView> mRoomLuxuryPaodaoView;

        public MyHandler(RoomLuxuryPaodaoView roomLuxuryPaodaoView) {
            mRoomLuxuryPaodaoView = new WeakReference<>(roomLuxuryPaodaoView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomLuxuryPaodaoView view = mRoomLuxuryPaodaoView.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                // Posted when the slide-in ends, either at once or after the entry's length.
                case MESSAGE_WHAT_START_HIDE:
                    view.hideAnimation();
                    break;
                // clear() resets isAnimation first, so setChatEntity can set it again for the next
                // entry; if the queue is empty the view stays gone and idle.
                case MESSAGE_WHAT_START_NEXT:
                    view.clear();
                    view.setVisibility(View.GONE);
                    view.setChatEntity();
                    break;
            }
        }
    }

    /**
     * Unlike clear(), this also empties the queue, so nothing plays afterwards until a new entry
     * is added.
     */
    public void rest() {
        clear();
        chatEntityList.clear();
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops pending messages and queued entries, so no callback drives this view
        // after removal.
        rest();
    }

    /**
     * Returns true to drop the entry. A missing helper, manager or entity drops it. While not
     * refreshing, every entry is kept. While refreshing, an entry is kept only if its room is the
     * current room, or if PK mode is on and the current room id, read as a long, equals the PK
     * host uid.
     */
    private boolean shouldSkip(RoomRoadEntity entity) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (baseRoomHelper == null || roomManager == null || entity == null)
            return true;

        if (baseRoomHelper.isRefreshing() && roomManager.getRoomId().equals(entity.getRoom_id())) {
            return false;
        }

        if (baseRoomHelper.isRefreshing() && baseRoomHelper.getPkRoomHelper() != null
                && baseRoomHelper.getPkRoomHelper().isPKMode()
                && Long.parseLong(roomManager.getRoomId()) == RoomController.getInstance().getRoomManager().getPkHostUid()) {
            return false;
        }

        if (baseRoomHelper.isRefreshing())
            return true;

        return false;
    }
}
