/*
 * Shows a smaller congratulation banner with the winner's nickname, a get text chosen from string
 * resources, and either a gift image or the won coins. showAwardInfo clears any pending hide and
 * fills the views, and show slides the view in from the left. When that ends, MyHandler waits 3 or
 * 5 seconds and calls hide, a 300 ms fade whose end calls rest to set the view GONE. Detaching
 * from the window also calls rest.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

/**
 * 房间中奖提醒
 */
public class RoomCommonOtherAwardView extends CustomBaseViewRelative {
    private static final int MSG_HIDE = 1;
    private TextView mNickName;
    private SimpleDraweeView mGiftImage;
    private TextView mCoins;
    private TextView mCoins_1;
    private TextView mAwardGet;

    /**
     * Weakly bound handler that carries only MSG_HIDE; it is created in initView.
     */
    private MyHandler mMyHandler;

    public RoomCommonOtherAwardView(Context context) {
        super(context);
    }

    public RoomCommonOtherAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mMyHandler = new MyHandler(this);

        mNickName = (TextView) findViewById(R.id.award_name);
        mGiftImage = (SimpleDraweeView) findViewById(R.id.gift_image);
        mCoins = (TextView) findViewById(R.id.award_coin);
        mCoins_1 = (TextView) findViewById(R.id.award_coin1);
        mAwardGet = (TextView) findViewById(R.id.award_get);
    }

    @SuppressLint("SetTextI18n")
    public void showAwardInfo(final GiftModel giftModel) {
        // Cancels a previous banner's pending hide and animation so the new banner gets its full
        // display time.
        clear();
        final String prefix = "恭喜 ";
        // giftModel must be non-null; the fixed prefix is placed before the sender's nickname.
        String nickName = prefix + giftModel.getFrom_nickname();
        mNickName.setText(nickName);

        // Egg, box and other wins each use a different string resource, shown after a leading
        // space.
        String get = giftModel.isEgg() ? getContext().getResources().getString(R.string.island_get_egg) : giftModel.isBox() ? getContext().getResources().getString(R.string.get_box_award) : getContext().getResources().getString(R.string.island_get);
        mAwardGet.setText(" " + get);

        // Eggs and boxes show the gift image and hide both coin texts; coin wins hide the image
        // and show the formatted amount in mCoins.
        if (giftModel.isEgg() || giftModel.isBox()) {
            mGiftImage.setVisibility(View.VISIBLE);
            mCoins.setVisibility(View.GONE);
            mCoins_1.setVisibility(View.GONE);
            mGiftImage.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
        } else {
            mGiftImage.setVisibility(View.GONE);
            mCoins.setVisibility(View.VISIBLE);
            mCoins_1.setVisibility(View.VISIBLE);
            String coins = OtherUtils.format3Num(giftModel.getWin_coin());
            mCoins.setText(coins);
        }
        show(giftModel.getType());
    }

    private void show(final int type) {
        setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_left_show);
        animIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Display time after entering: 5000 ms for type 2, 3000 ms otherwise.
                mMyHandler.sendEmptyMessageDelayed(MSG_HIDE, type == 2 ? 5000 : 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animIn);
    }

    private void hide() {
        // Builds a new 300 ms fade from opaque to transparent on every call; its end hides the
        // view through rest.
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);

        animationSet.addAnimation(alphaAnim);

        animationSet.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rest();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.setDuration(300);
        startAnimation(animationSet);
    }

    /**
     * Removes pending messages and the current animation, then sets the view GONE at once.
     */
    public void rest() {
        clear();
        setVisibility(View.GONE);
    }

    private void clear() {
        if (mMyHandler != null) {
            mMyHandler.removeCallbacksAndMessages(null);
        }

        if (getAnimation() != null) {
            // Cancels and detaches the animation so the running slide or fade no longer drives the
            // view.
            getAnimation().cancel();
            setAnimation(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing on detach stops a queued MSG_HIDE from fading a view that has left the window.
        rest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_other_award_view;
    }

    private static class MyHandler extends Handler {
        WeakReference<RoomCommonOtherAwardView> wf;

        public MyHandler(RoomCommonOtherAwardView common) {
            wf = new WeakReference<>(common);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the view has been collected, the message is dropped.
            RoomCommonOtherAwardView mCommon = wf.get();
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
