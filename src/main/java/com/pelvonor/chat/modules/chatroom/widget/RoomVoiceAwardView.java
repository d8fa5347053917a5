/*
 * Shows a one-line award banner: it builds the message with the award part coloured, shows either
 * the gift picture or the coin icon, and slides the banner in. When the entry animation ends, a
 * hide message is queued on MyHandler for 3000 ms, or 5000 ms for type 2, and it then runs a 300
 * ms fade that sets the view GONE. rest() cancels any running animation and every queued message,
 * both before each new banner and on detach, so a timer left from an earlier banner cannot hide a
 * newer one early.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

public class RoomVoiceAwardView extends CustomBaseViewRelative {
    private TextView mAwardInfo;
    private ImageView mCoins;
    /**
     * The only message code MyHandler acts on; any other code is ignored.
     */
    private static final int MSG_HIDE = 1;
    private AnimationSet anim_hide;
    /**
     * Created in initView; rest() skips clearing messages while this is still null.
     */
    private MyHandler mMyHandler;

    private SimpleDraweeView mGiftImage;

    public RoomVoiceAwardView(Context context) {
        super(context);
    }

    public RoomVoiceAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mAwardInfo = findViewById(R.id.award_info);
        mMyHandler = new MyHandler(this);
        mCoins = findViewById(R.id.award_coin);
        mGiftImage = findViewById(R.id.gift_image);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_voice_award_view;
    }

    public void showAwardInfo(GiftModel giftModel) {
        // Clears the previous banner's animation and pending hide first, so the new banner gets
        // its own full display time.
        rest();
        // Eggs and boxes are both shown as a gift with their own name and picture; anything else
        // is shown as a coin amount.
        boolean withGift = giftModel.isEgg() || giftModel.isBox();
        // The resource is picked with egg checked first, then box, then the default island_get
        // text.
        String prefix = "恭喜" + giftModel.getFrom_nickname() + " " + getContext().getResources().getString(giftModel.isEgg() ? R.string.island_get_egg : (giftModel.isBox() ? R.string.get_box_award : R.string.island_get));
        String awardName = withGift ? giftModel.getGift_name() : OtherUtils.format3Num(giftModel.getWin_coin());
        String info = prefix + awardName + (withGift ? "" : "金币");
        SpannableString spannableString = new SpannableString(info);
        // Only the award part is coloured: with a 10-character prefix and a 4-character award name
        // the span covers characters 10 to 14, and the coin suffix keeps the default colour.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mainColor)), prefix.length(), prefix.length() + awardName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAwardInfo.setText(spannableString);
        if (withGift) {
            mGiftImage.setVisibility(View.VISIBLE);
            mCoins.setVisibility(View.GONE);
            mGiftImage.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
        } else {
            mGiftImage.setVisibility(View.GONE);
            mCoins.setVisibility(View.VISIBLE);
        }
        // The type is used only to choose how long the banner stays up.
        int type = giftModel.getType();
        show(type);
    }

    private void show(int type) {
        setVisibility(View.VISIBLE);
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_left_show);
        startAnimation(shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The delay is counted from the end of the entry animation, not from when the
                // banner first appears.
                int delay = 3000;
                if (type == 2) {
                    delay = 5000;
                }
                mMyHandler.sendEmptyMessageDelayed(MSG_HIDE, delay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(shake);
    }

    private void hide() {
        // A new fade is built on each hide; its end listener sets GONE, so the banner also stops
        // taking part in layout after it fades out.
        anim_hide = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        anim_hide.addAnimation(alpha);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim_hide.setDuration(300);
        startAnimation(anim_hide);
    }

    private void rest() {
        if (getAnimation() != null) {
            getAnimation().cancel();
            setAnimation(null);
        }
        if (mMyHandler != null) {
            // Passing null removes every pending message and callback, including a queued
            // MSG_HIDE.
            mMyHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation and drops the queued hide, so nothing runs against the view after it
        // leaves the window.
        rest();
    }

    /**
     * Static and holding only a weak reference, so a delayed message waiting in the queue does not
     * keep the view alive; if the view has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<RoomVoiceAwardView> viewRef;

        public MyHandler(RoomVoiceAwardView roomVoiceAwardView) {
            viewRef = new WeakReference<>(roomVoiceAwardView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RoomVoiceAwardView roomVoiceAwardView = viewRef.get();
            if (roomVoiceAwardView == null) return;
            switch (msg.what) {
                case MSG_HIDE:
                    roomVoiceAwardView.hide();
                    break;
                default:
                    break;
            }
        }
    }
}
