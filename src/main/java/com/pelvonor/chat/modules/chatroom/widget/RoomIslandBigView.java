/*
 * Shows a large award banner that plays a downloaded frame animation under the winner's nickname
 * and prize text, with a sound, then fades out. showAwardInfo downloads the animation zip once and
 * caches the frames and config in fields, then hands off to setAnimationData, which sets up the
 * frame view, fills the texts and starts the entry animation. When the entry animation ends,
 * MyHandler waits ANIMATION_TIME, starts a 500 ms fade-out, then clears state and hides the view.
 * isAnimation stays true from an accepted showAwardInfo call until clear() runs or the download
 * fails.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelvonor.chat.config.AssetUrl;
import com.pelvonor.chat.model.ZipConfig;
import com.pelvonor.chat.modules.chatroom.helper.ZipHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.yuyashuai.frameanimation.FrameAnimation;
import com.yuyashuai.frameanimation.FrameAnimationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoomIslandBigView extends CustomBaseViewRelative {

    /**
     * MyHandler message codes: START_HIDE begins the fade-out, and START_GONE follows once the
     * fade has ended.
     */
    private final static int MESSAGE_WHAT_START_HIDE = 1001;
    private final static int MESSAGE_WHAT_START_GONE = 1002;
    /**
     * Milliseconds the banner holds after the entry animation ends, so it stays visible for
     * roughly the entry time plus 9000 ms plus the 500 ms fade.
     */
    private final static int ANIMATION_TIME = 9000;

    //动画
    private FrameAnimationView mIslandBackground;
    //昵称
    private TextView mIslandNickName;
    //金币
    private TextView mIslandCoins;
    //中奖
    private TextView mIslandGet;

    private AnimationSet mAnimHide = null;
    private Animation mAnimIn = null;

    private MyHandler mHandler;
    /**
     * Set true before any download starts, so isAnimation() reports busy while the zip is still
     * downloading.
     */
    private boolean isAnimation;
    //动画列表数据
    private List<FrameAnimation.PathData> mPathDataList = new ArrayList<>();
    //动画资源参数
    private ZipConfig mZipConfig;

    public RoomIslandBigView(Context context) {
        super(context);
    }

    public RoomIslandBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    @Override
    protected void initView() {
        // The entry and fade listeners post to mHandler without a null check, so they rely on
        // initView having created it.
        mHandler = new MyHandler(this);

        mIslandBackground = (FrameAnimationView) findViewById(R.id.island_bg);
        mIslandNickName = (TextView) findViewById(R.id.island_nickname);
        mIslandCoins = (TextView) findViewById(R.id.island_coins);
        mIslandGet = (TextView) findViewById(R.id.island_get);


    }

    public void showAwardInfo(final GiftModel giftModel) {
        if (mIslandBackground == null || giftModel == null) {
            return;
        }
        isAnimation = true;
        // The zip is downloaded only while nothing is cached; a later call with cached frames
        // skips straight to setAnimationData.
        if (mPathDataList.isEmpty() || mZipConfig == null) {//如果没有下载
            ZipHelper.getInstance().downLoadZip(AssetUrl.User.Room.prize1(), new ZipHelper.OnDownLoadZipListener() {
                @Override
                public void downloadSuccess(List<FrameAnimation.PathData> pathDataList, ZipConfig zipConfig) {
                    if (pathDataList != null && !pathDataList.isEmpty() && zipConfig != null) {
                        mPathDataList = pathDataList;
                        mZipConfig = zipConfig;
                        setAnimationData(giftModel);
                    } else {
                        // An empty or incomplete download is treated like a failure, which resets
                        // the flag and hides the view.
                        fail();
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
        // Every frame uses the first frame's duration as its interval, so the config must hold at
        // least one frame.
        mIslandBackground.setFrameInterval(mZipConfig.getFrames().get(0).getDuration());
        mIslandBackground.clearViewAfterStop();
        mIslandBackground.setScaleType(FrameAnimation.ScaleType.CENTER_CROP);
        // A repeat_count of 0 loops forever; any other value, such as 3, plays the frames once.
        mIslandBackground.setRepeatMode(mZipConfig.getRepeat_count() == 0 ? FrameAnimation.RepeatMode.INFINITE : FrameAnimation.RepeatMode.ONCE);
        mIslandBackground.playAnimation(mPathDataList, 0);

        mIslandNickName.setText(giftModel.getFrom_nickname());
        // The egg check comes first, so a model that is both egg and box shows the egg text.
        mIslandGet.setText(getContext().getResources().getString(giftModel.isEgg() ? R.string.island_get_egg : (giftModel.isBox() ? R.string.get_box_award : R.string.island_get)));
        // Eggs and boxes show the gift name; otherwise win_coin is formatted by format3Num and
        // followed by a fixed suffix.
        mIslandCoins.setText((giftModel.isEgg() || giftModel.isBox()) ? giftModel.getGift_name() : OtherUtils.format3Num(giftModel.getWin_coin()) + "金币 ");
        playSound();
        startAnimation();
    }

    private void startAnimation() {
        // The entry animation and its listener are built once and reused on every show.
        if (mAnimIn == null) {
            mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_island_show);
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

    private void hideAnimation() {
        if (mAnimHide == null) {
            // The fade is built in code from a full-to-zero alpha change, with the 500 ms duration
            // set on the enclosing set.
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            mAnimHide = new AnimationSet(true);
            mAnimHide.addAnimation(fadeOut);
            mAnimHide.setDuration(500);
            mAnimHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding is finished through the handler, where clear() runs before the view
                    // is set to GONE.
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_START_GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        startAnimation(mAnimHide);
    }

    /**
     * 开始播放音效
     */
    private void playSound() {
        // The sound is started under the key "islandsound"; clear() stops it by its raw resource
        // id.
        MusicManager.getInstance().startLocalMusic(getContext(), "islandsound", R.raw.islandsound, 0);

    }

    /**
     * Ends the banner at once, with no fade, and hides it.
     */
    public void rest() {
        clear();
        setVisibility(GONE);
    }

    /**
     * Removing all handler messages stops any queued hide or gone step from firing after the
     * reset.
     */
    private void clear() {
        isAnimation = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (getAnimation() != null) {
            getAnimation().cancel();
            setAnimation(null);
        }
        MusicManager.getInstance().stop(R.raw.islandsound);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_island_view;
    }


    /**
     * Holds the view through a weak reference so that pending delayed messages do not keep it
     * alive; a message that arrives after the view is collected is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomIslandBigView> mRoomIslandBigView;

        public MyHandler(RoomIslandBigView roomIslandView) {
            mRoomIslandBigView = new WeakReference<RoomIslandBigView>(roomIslandView);
        }

        @Override
        public void handleMessage(Message msg) {
            final RoomIslandBigView topView = mRoomIslandBigView.get();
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
