/*
 * Shows a timed win banner in a room. showAwardInfo first filters the gift through shouldSkip. It
 * then plays a frame-animation background, using cached path data or a zip that ZipHelper
 * downloads, fills in the avatar, nickname and coins, and slides the view in. When the slide-in
 * ends, MyHandler waits ANIMATION_TIME and starts the hide animation; the end of that animation
 * posts a second message that clears state and sets the view GONE. isAnimation stays true from the
 * start of a show until clear runs or the download yields nothing, and tapping the click area
 * offers to move the user to the gift's room.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.annotation.SuppressLint;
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
import com.pelvonor.chat.config.AssetUrl;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.model.ZipConfig;
import com.pelvonor.chat.modules.chatroom.helper.ZipHelper;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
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
import java.util.List;

public class RoomBallView extends CustomBaseViewRelative {
    /**
     * Delay in milliseconds between the end of the slide-in and the start of the hide animation,
     * so the banner stays fully shown for 8 seconds.
     */
    private static final int ANIMATION_TIME = 8000;

    /**
     * Message codes for MyHandler: START_HIDE runs hideAnimation, and START_GONE clears state and
     * hides the view after the hide animation has ended.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_GONE = 1002;
    /**
     * Both view animations are loaded on first use and then reused, with their listeners attached
     * only once.
     */
    private Animation mAnimHide = null;
    private Animation mAnimIn = null;
    private MyHandler mHandler;
    /**
     * Set at the start of showAwardInfo and reset by clear or by a failed or empty download;
     * callers poll it through isAnimation to tell whether a banner is in progress.
     */
    private boolean isAnimation;

    private SimpleDraweeView mAvatar;
    private TextView mNickName;
    private TextView mCoins;
    private FrameAnimationView mBg;

    private GiftModel mGiftModel;

    /**
     * Frame data and config are cached after the first complete download; while either is missing,
     * every show downloads the zip again.
     */
    private ZipConfig mZipConfig;
    private List<FrameAnimation.PathData> mPathDataList = new ArrayList<>();

    public RoomBallView(Context context) {
        super(context);
    }

    public RoomBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // The handler holds the view weakly, so delayed messages left in the queue do not keep a
        // detached view alive.
        mHandler = new MyHandler(this);

        mAvatar = findViewById(R.id.ball_avatar);
        mNickName = findViewById(R.id.ball_nickname);
        mCoins = findViewById(R.id.ball_coins);
        mBg = findViewById(R.id.ball_bg);

        findViewById(R.id.room_clickView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doJump(mGiftModel);
            }
        });
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    @SuppressLint("SetTextI18n")
    public void showAwardInfo(final GiftModel giftModel) {
        // shouldSkip already returns true for a null model, so the check below mainly adds the
        // case of a missing frame view.
        if (shouldSkip(giftModel)) {
            return;
        }

        if (mBg == null || giftModel == null) {
            return;
        }

        isAnimation = true;
        mGiftModel = giftModel;

        // The download callback starts the banner with the giftModel captured here, not with
        // whatever mGiftModel holds when it returns.
        if (!mPathDataList.isEmpty() && mZipConfig != null) {
            setAnimationData(giftModel);
        } else {
            ZipHelper.getInstance().downLoadZip(AssetUrl.User.Room.ball(), new ZipHelper.OnDownLoadZipListener() {
                @Override
                public void downloadSuccess(List<FrameAnimation.PathData> pathDataList, ZipConfig zipConfig) {
                    // An empty or incomplete result only resets the flag and leaves visibility
                    // unchanged, while fail also sets the view GONE.
                    if (pathDataList == null || pathDataList.isEmpty() || zipConfig == null) {
                        isAnimation = false;
                        return;
                    }
                    mPathDataList = pathDataList;
                    mZipConfig = zipConfig;
                    setAnimationData(giftModel);
                }

                @Override
                public void fail() {
                    isAnimation = false;
                    setVisibility(GONE);
                }
            });
        }
    }

    private void setAnimationData(GiftModel giftModel) {
        if (mPathDataList == null || mPathDataList.isEmpty() || mZipConfig == null || giftModel == null) {
            return;
        }

        setVisibility(VISIBLE);
        // The first frame's duration is used as the interval for every frame, so the config must
        // list at least one frame.
        int time = mZipConfig.getFrames().get(0).getDuration();
        mBg.setFrameInterval(time);

        mBg.clearViewAfterStop();
        mBg.setScaleType(FrameAnimation.ScaleType.CENTER_CROP);
        // A repeat_count of 0 loops forever; any other value, for example 3, plays the sequence
        // once.
        mBg.setRepeatMode(mZipConfig.getRepeat_count() == 0 ? FrameAnimation.RepeatMode.INFINITE : FrameAnimation.RepeatMode.ONCE);
        mBg.playAnimation(mPathDataList, 0);


        mAvatar.setImageURI(OtherUtils.getFileUrl(giftModel.getFrom_avatar()));
        mNickName.setText(giftModel.getFrom_nickname());
        mCoins.setText(OtherUtils.format3Num(giftModel.getWin_coin()) + "金币 ");

        startAnimation();
    }


    private void startAnimation() {
        if (mAnimIn == null) {
            mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ball_view_show);
            mAnimIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide is scheduled only once the slide-in has finished, so the 8-second
                    // display follows the entry.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, ANIMATION_TIME);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        startAnimation(mAnimIn);
    }

    public void doJump(final GiftModel model) {
        if (model == null) {
            return;
        }

        final String room_id = String.valueOf(model.getRoomid());
        // TextUtils.equals compares the ids as strings and accepts null; tapping a banner for the
        // current room does nothing.
        if (!TextUtils.equals(RoomController.getInstance().getRoomManager().getRoomId(), room_id)) {
            // An anchor whose live room still exists gets a toast and is not offered the switch.
            if (RoomController.getInstance().isAnchor() && RoomController.getInstance().isExistZegoRoom()) {
                ToastUtils.getInstance().showToast(getContext(), "当前正在直播/语聊中");
                return;
            }

            PopConfirmView.getInstance()
                    .setTitle("提示")
                    .setText("确定需要进入该房间？")
                    .setYesClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The room switch runs only after the user confirms in the popup.
                            RoomController.getInstance().startVoiceRoom(getContext(), room_id);
                        }
                    })
                    .show(getContext());
        }
    }

    private void hideAnimation() {
        if (mAnimHide == null) {
            mAnimHide = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ball_view_hide);
            mAnimHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mHandler != null) {
                        // Posted as a message, so a clear that runs before the message is handled
                        // drops it too.
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_START_GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        startAnimation(mAnimHide);
    }

    /**
     * Stops pending hide steps and the running animation, then hides the view at once instead of
     * fading it out.
     */
    public void rest() {
        clear();
        setVisibility(GONE);
    }

    private void clear() {
        if (mHandler != null) {
            // A null token removes every queued message and callback, including a pending
            // START_HIDE or START_GONE.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (getAnimation() != null) {
            getAnimation().cancel();
            setAnimation(null);
        }

        isAnimation = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing on detach stops delayed messages from driving animations on a view that has
        // left the window.
        rest();
    }

    /**
     * Returns true (skip) for null inputs, or while the room helper reports refreshing, unless the
     * gift belongs to the current room or, in PK mode, the current room id equals the PK host uid.
     * When not refreshing, every gift is shown. Example: refreshing in room 123, a gift for room
     * 123 gives false, and a gift for room 456 outside PK gives true.
     */
    private boolean shouldSkip(GiftModel mGiftModel) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (baseRoomHelper == null || roomManager == null || mGiftModel == null) return true;

        //重播模式 可以显示
        if (baseRoomHelper.isRefreshing() && Long.parseLong(roomManager.getRoomId()) == mGiftModel.getRoomid()) {
            return false;
        }

        //PK模式 主播房间信息
        if (baseRoomHelper.isRefreshing() && baseRoomHelper.getPkRoomHelper() != null && baseRoomHelper.getPkRoomHelper().isPKMode() && Long.parseLong(roomManager.getRoomId()) == RoomController.getInstance().getRoomManager().getPkHostUid()) {
            return false;
        }

        //是重播模式 取消显示
        if (baseRoomHelper.isRefreshing()) {
            return true;
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_ball_view;
    }

    /**
     * Bound to the looper of the thread that ran initView; it reaches the view only through the
     * weak reference and drops the message if the view has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomBallView> mRoomBallView;

        public MyHandler(RoomBallView ballView) {
            this.mRoomBallView = new WeakReference<>(ballView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomBallView roomEnterView = mRoomBallView.get();
            if (roomEnterView == null) return;

            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    roomEnterView.hideAnimation();
                    break;
                case MESSAGE_WHAT_START_GONE:
                    // Same end state as rest: messages removed, animation dropped, isAnimation
                    // false, view GONE.
                    roomEnterView.clear();
                    roomEnterView.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        }

    }
}
