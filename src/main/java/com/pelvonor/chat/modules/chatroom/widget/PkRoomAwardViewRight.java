/*
 * Shows a PK-room award banner. showAwardInfo builds a message with the gift name or coin count in
 * color, shows either the gift image or the coin icon, and slides the view in. When the slide-in
 * ends, a delayed message goes to MyHandler, which holds the view weakly; it fades the view out
 * over 300 ms and sets it GONE. reset runs before each new banner and on detach, so an older
 * queued hide cannot close a newer banner.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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

public class PkRoomAwardViewRight extends CustomBaseViewRelative {

    /**
     * The only message MyHandler acts on; it starts the fade-out.
     */
    private static final int MSG_HIDE = 1;

    private AnimationSet anim_hide;
    private TextView mAwardInfo;
    private SimpleDraweeView mGiftImage;
    private ImageView mGiftCoin;

    /**
     * Created in initView. It reaches the view only through a WeakReference, so a delayed hide
     * cannot keep a dropped view in memory.
     */
    private MyHandler mMyHandler;

    public PkRoomAwardViewRight(Context context) {
        super(context);
    }

    public PkRoomAwardViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mAwardInfo = findViewById(R.id.award_info);
        mGiftImage = findViewById(R.id.award_image);
        mGiftCoin = findViewById(R.id.award_icon);
        mMyHandler = new MyHandler(this);
    }

    /**
     * info must be non-null. Eggs and boxes name the gift and show its image. Any other award
     * shows the formatted win_coin count with a 金币 suffix and the coin icon. reset comes first, so
     * a banner already on screen loses its queued hide.
     */
    public void showAwardInfo(GiftModel info) {
        reset();
        boolean isGetIsland = info.isEgg() || info.isBox();
        String from_name = "恭喜" + info.getFrom_nickname() + " ";
        String get = getContext().getResources().getString(info.isEgg() ? R.string.island_get_egg : info.isBox() ?  R.string.get_box_award: R.string.island_get);
        String giftName = isGetIsland ? info.getGift_name() : OtherUtils.format3Num(info.getWin_coin());
        String content = from_name + get + giftName + (isGetIsland ? "" : "金币");
        SpannableString spannableString = new SpannableString(content);
        // Colors only the gift name or coin count. For nickname Tom, from_name is 恭喜Tom plus a
        // space, which is 6 chars. With a 3-char get string, the span runs from 9 to 9 plus the
        // giftName length and stops before the 金币 suffix.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.award_color)), from_name.length() + get.length(), from_name.length() + get.length() + giftName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAwardInfo.setText(spannableString);

        boolean show_image = info.isEgg() || info.isBox();
        if (!show_image) {
            mGiftImage.setVisibility(View.GONE);
            mGiftCoin.setVisibility(View.VISIBLE);
        } else {
            mGiftImage.setVisibility(View.VISIBLE);
            mGiftCoin.setVisibility(View.GONE);
            mGiftImage.setImageURI(OtherUtils.getFileUrl(info.getGift_img()));
        }
        show(info.getType());
    }

    /**
     * Makes the view visible and slides it in. The hide delay is timed from the end of the
     * slide-in, not from this call.
     */
    private void show(final int type) {
        setVisibility(VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_right_show);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Type 2 stays for 5000 ms and every other type for 3000 ms before the fade
                // starts.
                mMyHandler.sendEmptyMessageDelayed(MSG_HIDE, type == 2 ? 5000 : 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void hide() {
        // A new set is built on each hide: a 300 ms fade from full alpha to zero, after which the
        // view is GONE until the next showAwardInfo.
        anim_hide = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        anim_hide.addAnimation(alphaAnimation);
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

    /**
     * mMyHandler is null until initView runs. The handler removes every pending message, not only
     * MSG_HIDE, after the cancel, which ends a running slide-in and so queues its hide.
     */
    public void reset() {
        if (getAnimation() != null) {
            getAnimation().cancel();
            setAnimation(null);
        }
        if (mMyHandler != null) {
            mMyHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued hide so it cannot fire on a view that is no longer in a window.
        reset();
    }

    private static class MyHandler extends Handler {
        /**
         * Weak, so the Handler and its queued messages do not keep the view alive.
         */
        WeakReference<PkRoomAwardViewRight> viewRef;

        private MyHandler(PkRoomAwardViewRight view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PkRoomAwardViewRight view = viewRef.get();
            // If the view was collected, a queued message does nothing.
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE:
                    view.hide();
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_pk_award_view_right;
    }
}
