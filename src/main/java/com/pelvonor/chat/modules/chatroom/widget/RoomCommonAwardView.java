/*
 * Shows a win banner with the sender's avatar, wealth-level icon, nickname, gift text and amount.
 * showAwardInfo clears any pending hide and fills the views according to whether the gift is an
 * egg, a box or a coin win; show then slides the view in. When the slide-in ends, MyHandler waits
 * 3 or 5 seconds and calls hide, a 300 ms fade whose end calls reset to set the view GONE. Tapping
 * the avatar opens the sender's info popup through the presenter given to setLiveRoomPresenter.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

/**
 * 中奖横幅
 */
public class RoomCommonAwardView extends CustomBaseViewRelative {
    /**
     * The only message code; MyHandler answers it by starting the fade-out.
     */
    private static final int MSG_HIDE = 1;
    private TextView mNickName;
    private TextView mSendName;
    private SimpleDraweeView mGiftImage;
    private TextView mCoins;
    private TextView mCoins_1;
    private ImageView mMoney;
    private TextView mGet;
    private ImageView mUserLevel;
    private SimpleDraweeView imageView_avatar;
    private MyHandler mMyHandler;
    private GiftModel mGiftModel;
    /**
     * Avatar taps do nothing until setLiveRoomPresenter supplies this.
     */
    private LiveRoomPresenter liveRoomPresenter;

    public RoomCommonAwardView(Context context) {
        super(context);
    }

    public RoomCommonAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mMyHandler = new MyHandler(this);

        mNickName = (TextView) findViewById(R.id.award_name);
        mSendName = (TextView) findViewById(R.id.award_send);
        mGiftImage = (SimpleDraweeView) findViewById(R.id.gift_image);
        mCoins = (TextView) findViewById(R.id.award_coin);
        mCoins_1 = (TextView) findViewById(R.id.award_coin1);
        mMoney = (ImageView) findViewById(R.id.iv_money_bg);
        mGet = (TextView) findViewById(R.id.award_get);
        mUserLevel = (ImageView) findViewById(R.id.iv_level);
        imageView_avatar = (SimpleDraweeView) findViewById(R.id.img_creator_icon);

        imageView_avatar.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                // Ignores taps made before the first banner has supplied a model.
                if (mGiftModel == null) return;

                if (liveRoomPresenter != null) {
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(mGiftModel.getFrom_uid());
                }
            }
        });
    }

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    public void showAwardInfo(final GiftModel giftModel) {
        // Clearing first cancels the previous banner's pending hide, so a new award restarts the
        // display timer instead of being cut short by the old one.
        clear();

        mGiftModel = giftModel;

        // giftModel must be non-null, since it is dereferenced from here on.
        imageView_avatar.setImageURI(OtherUtils.getFileUrl(giftModel.getFrom_avatar()));

        int wealthLevel = giftModel.getUser_wealth_level();
        // Levels past the end of the icon table use the last icon: with 10 icons, level 15 shows
        // index 9.
        int levelIndex = Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1);
        mUserLevel.setImageResource(ImageRes.imageWealthRes[levelIndex]);
        mNickName.setText(giftModel.getFrom_nickname());

        // Egg and box awards get fixed texts; other wins show the literal prefix followed by the
        // gift name.
        final String prefix = giftModel.isEgg() ? "砸蛋" : giftModel.isBox() ? "开箱送出" : "送" + giftModel.getGift_name();

        mSendName.setText(prefix);
        // The extra get text is hidden for boxes only.
        mGet.setVisibility(giftModel.isBox() ? View.GONE : View.VISIBLE);

        // For eggs and boxes the amount field shows the gift name and the gift image replaces the
        // coin views; otherwise it shows the formatted win coins.
        final String money = giftModel.isEgg() || giftModel.isBox() ? giftModel.getGift_name() : OtherUtils.format3Num(giftModel.getWin_coin());
        mCoins.setText(money);

        if (giftModel.isEgg() || giftModel.isBox()) {
            mGiftImage.setVisibility(View.VISIBLE);
            mCoins_1.setVisibility(View.GONE);
            mMoney.setVisibility(View.GONE);
            mGiftImage.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
        } else {
            mGiftImage.setVisibility(View.GONE);
            mCoins_1.setVisibility(View.VISIBLE);
            mMoney.setVisibility(View.VISIBLE);
        }
        show(giftModel.getType());
    }

    private void show(final int type) {
        setVisibility(View.VISIBLE);

        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_show);
        startAnimation(animIn);

        animIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Type 2 stays 5000 ms after entering; every other type stays 3000 ms.
                mMyHandler.sendEmptyMessageDelayed(MSG_HIDE, type == 2 ? 5000 : 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animIn);
    }

    /**
     * Holds the most recent fade-out; hide builds a new set on every call.
     */
    private AnimationSet anim_hide;

    private void hide() {
        anim_hide = new AnimationSet(true);

        // Fades from full to zero opacity over 300 ms; the view becomes GONE only when reset runs
        // at the end.
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);

        anim_hide.addAnimation(alphaAnim);

        anim_hide.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim_hide.setDuration(300);
        startAnimation(anim_hide);
    }

    /**
     * Drops the banner at once; it also runs at the end of the fade.
     */
    public void reset() {
        clear();
        setVisibility(View.GONE);
    }

    private void clear() {
        // Removes both the running animation and any queued MSG_HIDE, so an old banner cannot hide
        // a new one.
        if (getAnimation() != null) {
            clearAnimation();
        }

        if (mMyHandler != null) {
            mMyHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_common_award_view;
    }

    /**
     * Holds the view weakly so a queued MSG_HIDE does not keep it alive; if the view has been
     * collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<RoomCommonAwardView> wf;

        public MyHandler(RoomCommonAwardView common) {
            wf = new WeakReference<>(common);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RoomCommonAwardView mCommon = wf.get();
            if (mCommon == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE:
                    mCommon.hide();
                    break;
            }
        }
    }
}
