/*
 * Shows a smaller award banner with the sender's avatar, nickname and prize over a downloaded
 * frame animation. Tapping it offers to move the user into the gift's room. showAwardInfo first
 * drops effects that shouldSkip rejects in refresh mode, then records the model for the tap
 * handler, downloads and caches the animation zip once, and fills the views in setAnimationData.
 * The entry animation's end schedules a hide after ANIMATION_TIME; when the loaded hide animation
 * ends, MyHandler clears state and sets the view to GONE. Detaching from the window runs rest(),
 * which cancels pending steps and hides the view.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class RoomIslandSmallView extends CustomBaseViewRelative {

    private final static int MESSAGE_WHAT_START_HIDE = 1001;
    private final static int MESSAGE_WHAT_START_GONE = 1002;
    /**
     * Hold time in milliseconds between the end of the entry animation and the start of the hide
     * animation.
     */
    private final static int ANIMATION_TIME = 5000;

    //动画
    private FrameAnimationView mIslandBg;

    //恭喜
    private TextView mIslandCongrat;
    private TextView mIslandGet;
    //头像
    private SimpleDraweeView mIslandAvatar;
    //昵称
    private TextView mIslandNickName;
    //金币
    private TextView mIslandCoins;

    private Animation mAnimHide = null;
    private Animation mAnimIn = null;
    //动画列表数据
    private List<FrameAnimation.PathData> mPathDataList = new ArrayList<>();
    //动画资源参数
    private ZipConfig mZipConfig;

    private MyHandler mHandler;

    private boolean isAnimation;
    /**
     * The last model accepted by showAwardInfo; the tap handler reads it, so a tap acts on the
     * most recent banner, and a tap before any show does nothing.
     */
    private GiftModel mGiftModel;


    public RoomIslandSmallView(Context context) {
        super(context);
    }

    public RoomIslandSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mHandler = new MyHandler(this);
        mIslandCongrat = (TextView) findViewById(R.id.island_text);
        mIslandAvatar = (SimpleDraweeView) findViewById(R.id.island_avatar);
        mIslandNickName = (TextView) findViewById(R.id.island_nickname);
        mIslandCoins = (TextView) findViewById(R.id.island_coins);
        mIslandBg = (FrameAnimationView) findViewById(R.id.island_bg);
        mIslandGet = (TextView) findViewById(R.id.island_text2);
        findViewById(R.id.room_clickView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doJump(mGiftModel);
            }
        });
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void showAwardInfo(final GiftModel giftModel) {
        // shouldSkip returns true when the room helper, room manager or model is null, so no
        // banner appears in that case.
        if(shouldSkip(giftModel)){
            return;
        }

        if (mIslandBg == null || giftModel == null) {
            return;
        }
        isAnimation = true;
        mGiftModel = giftModel;

        // Uses the prize() asset, and each view instance keeps its own cache of frames and config.
        if (mPathDataList.isEmpty() || mZipConfig == null) {//如果没有下载
            ZipHelper.getInstance().downLoadZip(AssetUrl.User.Room.prize(), new ZipHelper.OnDownLoadZipListener() {
                @Override
                public void downloadSuccess(List<FrameAnimation.PathData> pathDataList, ZipConfig zipConfig) {
                    if (pathDataList != null && !pathDataList.isEmpty() && zipConfig != null) {
                        mPathDataList = pathDataList;
                        mZipConfig = zipConfig;
                        setAnimationData(giftModel);
                    } else {
                        // An empty or incomplete download is handled the same way as fail().
                        isAnimation = false;
                        setVisibility(GONE);
                    }
                }

                @Override
                public void fail() {
                    isAnimation = false;
                    setVisibility(GONE);
                }
            });
        } else { //如果已经下载
            setAnimationData(giftModel);
        }
    }

    private void setAnimationData(final GiftModel giftModel) {
        if (mPathDataList == null || mPathDataList.isEmpty() || mZipConfig == null || giftModel == null) {
            return;
        }
        setVisibility(VISIBLE);
        // The first frame's duration sets the interval for every frame, so the config needs at
        // least one frame.
        mIslandBg.setFrameInterval(mZipConfig.getFrames().get(0).getDuration());
        mIslandBg.clearViewAfterStop();
        mIslandBg.setScaleType(FrameAnimation.ScaleType.CENTER_CROP);
        // A repeat_count of 0 loops forever, and any other value plays once.
        mIslandBg.setRepeatMode(mZipConfig.getRepeat_count() == 0 ? FrameAnimation.RepeatMode.INFINITE : FrameAnimation.RepeatMode.ONCE);
        mIslandBg.playAnimation(mPathDataList, 0);

        mIslandAvatar.setImageURI(OtherUtils.getFileUrl(giftModel.getFrom_avatar()));
        mIslandNickName.setText(giftModel.getFrom_nickname());
        // The egg check takes priority over the box check, and boxes use get_box_award1.
        mIslandGet.setText(getContext().getResources().getString(giftModel.isEgg() ? R.string.island_get_egg : (giftModel.isBox() ? R.string.get_box_award1 : R.string.island_get)));
        // Box text is drawn at 16sp with the congratulation line hidden; eggs and coins use 18sp
        // with that line shown.
        mIslandGet.setTextSize(TypedValue.COMPLEX_UNIT_SP, giftModel.isBox() ? 16f : 18f);
        mIslandCongrat.setVisibility(giftModel.isBox() ? GONE : VISIBLE);
        if (giftModel.isBox()) {
            // For boxes the receiver's nickname is appended after a space, giving the resource
            // text, a space, then to_nickname.
            mIslandGet.setText(mIslandGet.getText().toString() + " " + giftModel.getTo_nickname());
        }
        // Eggs and boxes show the gift name; otherwise the formatted win_coin is followed by a
        // fixed suffix.
        mIslandCoins.setText((giftModel.isEgg() || giftModel.isBox()) ? giftModel.getGift_name() : OtherUtils.format3Num(giftModel.getWin_coin()) + "金币 ");
        startAnimation();
    }

    private void startAnimation() {
        // The entry animation and its listener are created once and reused.
        if (mAnimIn == null) {
            mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_island_small_show);
            mAnimIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, ANIMATION_TIME);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        startAnimation(mAnimIn);
    }

    public void doJump(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        // The room id is turned into a string so it can be compared with the manager's current
        // room id; a match means the user is already in that room, so nothing happens.
        final String roomId = String.valueOf(giftModel.getRoomid());
        if (TextUtils.equals(RoomController.getInstance().getRoomManager().getRoomId(), roomId)) {
            return;
        }

        // An anchor whose room already exists gets a toast and is not moved.
        if (RoomController.getInstance().isAnchor() && RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context,"当前正在直播/语聊中");
            return;
        }

        // The voice room starts only when the dialog's yes button is clicked.
        PopConfirmView.getInstance()
                .setTitle("提示")
                .setText("确定需要进入该房间？")
                .setYesClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomController.getInstance().startVoiceRoom(getContext(), roomId);
                    }
                }).show(getContext());
    }

    private void hideAnimation() {
        if (mAnimHide == null) {
            // The hide animation is loaded once from a resource, and its end triggers START_GONE.
            mAnimHide = AnimationUtils.loadAnimation(getContext(), R.anim.anim_island_small_hide);
            mAnimHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mHandler != null) {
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

    public void rest() {
        clear();
        setVisibility(GONE);
    }

    /**
     * Pending hide and gone messages are removed before the running animation is cancelled; no
     * sound is played here, so none is stopped.
     */
    private void clear() {
        if (mHandler != null) {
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
        rest();
    }

    /**
     * 是否需要在刷新模式下屏蔽该特效
     */
    private boolean shouldSkip(GiftModel giftModel) {
        // Outside refresh mode the banner always shows. In refresh mode it shows only when the
        // gift's room equals the current room, or when PK mode is on and the current room id
        // equals the PK host uid. For example, while refreshing in room "100", a gift for room 100
        // shows, but a gift for room 200 outside PK mode is skipped. The room id is parsed as a
        // long, so it must be numeric.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();

        if (baseRoomHelper == null || roomManager == null || giftModel == null)
            return true;
        // 在刷新模式并且 在当前房间的礼物特效
        if (baseRoomHelper.isRefreshing() && Long.parseLong(roomManager.getRoomId()) == giftModel.getRoomid())
            return false;
        //  1、在刷新模式并且是pk模式 2、当前房间id 等于 pk 主播id
        if (baseRoomHelper.isRefreshing() && baseRoomHelper.getPkRoomHelper() != null && baseRoomHelper.getPkRoomHelper().isPKMode()
                && Long.parseLong(roomManager.getRoomId()) == RoomController.getInstance().getRoomManager().getPkHostUid())
            return false;
        //其它情况在刷新模式屏蔽
        if (baseRoomHelper.isRefreshing())
            return true;

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_island_small_view;
    }


    /**
     * Holds the view through a weak reference so that delayed messages do not keep it alive; once
     * the view is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomIslandSmallView> mRoomIslandSmallView;

        public MyHandler(RoomIslandSmallView mRoomIslandSmallView) {
            this.mRoomIslandSmallView = new WeakReference<RoomIslandSmallView>(mRoomIslandSmallView);
        }

        @Override
        public void handleMessage(Message msg) {
            final RoomIslandSmallView topView = mRoomIslandSmallView.get();
            if (topView == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    topView.hideAnimation();
                    break;
                case MESSAGE_WHAT_START_GONE:
                    topView.clear();
                    topView.setVisibility(GONE);
                    break;
            }
        }
    }
}
