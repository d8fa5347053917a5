/*
 * Shows a left-side PK award banner. showAwardInfo builds a congratulation line with only the
 * award text coloured, then chooses either the gift image or the coin icon. show() plays the entry
 * animation; when it ends, MSG_HIDE is posted after 5000 ms for type 2 or 3000 ms otherwise.
 * MyHandler then calls hide(), which fades the banner over 300 ms and sets it GONE. reset()
 * cancels the running animation and pending messages; it runs before every new award and on
 * detach.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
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

public class PkRoomAwardViewLeft extends CustomBaseViewRelative {
    /**
     * The only message code, which triggers hide().
     */
    private static final int MSG_HIDE = 1;
    private AnimationSet anim_hide;
    private TextView mAwardInfo;
    private SimpleDraweeView mGiftImage;
    private ImageView mGiftCoin;
    /**
     * A static handler holding the view weakly, so a queued hide does not keep a detached banner
     * reachable.
     */
    private MyHandler mMyHandler;

    public PkRoomAwardViewLeft(Context context) {
        super(context);
    }

    public PkRoomAwardViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mAwardInfo = findViewById(R.id.award_info);
        mGiftImage = findViewById(R.id.award_image);
        mGiftCoin = findViewById(R.id.award_icon);
        mMyHandler = new MyHandler(this);
    }

    public void showAwardInfo(GiftModel model) {
        // Clears the previous award's timer and animation, so an old hide cannot cut the new
        // banner short.
        reset();
        // Egg and box awards show the gift name and image. Every other award shows the coin amount
        // formatted by format3Num, followed by the coin suffix.
        boolean withGift = model.isEgg() || model.isBox();
        String prefix = "恭喜" + model.getFrom_nickname() + " " + getContext().getResources().getString(model.isEgg() ? R.string.island_get_egg : model.isBox() ? R.string.get_box_award : R.string.island_get);
        String award = withGift ? model.getGift_name() : OtherUtils.format3Num(model.getWin_coin());
        String info = prefix + award + (withGift ? "" : "金币");

        SpannableString spannableString = new SpannableString(info);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.award_color));
        // The colour span covers only the award text. For example, a 10-character prefix and a
        // 4-character award colour characters 10 to 14.
        spannableString.setSpan(foregroundColorSpan, prefix.length(), prefix.length() + award.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAwardInfo.setText(spannableString);

        if (model.isEgg() || model.isBox()) {
            mGiftImage.setVisibility(View.VISIBLE);
            mGiftCoin.setVisibility(View.GONE);
            mGiftImage.setImageURI(OtherUtils.getFileUrl(model.getGift_img()));
        } else {
            mGiftImage.setVisibility(View.GONE);
            mGiftCoin.setVisibility(View.VISIBLE);
        }
        show(model.getType());
    }

    private void show(final int type) {
        setVisibility(VISIBLE);
        Animation anim_show = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_left_show);
        startAnimation(anim_show);
        anim_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Type 2 stays up for 5000 ms before the hide message fires; all other types stay
                // for 3000 ms.
                mMyHandler.sendEmptyMessageDelayed(MSG_HIDE, type == 2 ? 5000 : 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        startAnimation(anim_show);
    }

    private void hide() {
        // A new fade set is built on every hide. It sets the banner GONE when the fade ends.
        anim_hide = new AnimationSet(true);
        AlphaAnimation scaleAnimation = new AlphaAnimation(1f, 0f);
        anim_hide.addAnimation(scaleAnimation);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        anim_hide.setDuration(300);
        startAnimation(anim_hide);
    }

    private static class MyHandler extends Handler {
        WeakReference<PkRoomAwardViewLeft> viewRef;

        private MyHandler(PkRoomAwardViewLeft view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PkRoomAwardViewLeft view = viewRef.get();
            // The view may already be collected, in which case the message is dropped.
            if (view == null)
                return;
            if (msg.what == MSG_HIDE) {
                view.hide();
            }
        }
    }

    private void reset() {
        // Cancels and detaches whatever animation the banner is running, then drops queued hide
        // messages.
        if (getAnimation() != null) {
            getAnimation().cancel();
            setAnimation(null);
        }
        if (mMyHandler != null)
            mMyHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending hides and animations once the banner leaves the window.
        reset();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_pk_award_view_left;
    }
}
