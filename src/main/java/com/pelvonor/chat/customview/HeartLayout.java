package com.pelvonor.chat.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.Random;

/**
 * Room "like" hearts: each addFavor floats one coloured heart up from the bottom right, drifting
 * sideways and fading out. The start height is either the normal one or above the open gift
 * picker.
 */
public class HeartLayout extends RelativeLayout {
    private static final int[] COLORS = {0xFFFF5C50, 0xFFFF9A3C, 0xFFFFD23C, 0xFF7ED957, 0xFF3A8EE6, 0xFFB36BFF};
    private final Random random = new Random();
    /** Distance of the start point from the bottom, in px. */
    private int bottomOffset;

    public HeartLayout(Context context) {
        super(context);
        setFavourtHeight();
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFavourtHeight();
    }

    /**
     * Hearts start just above the bottom bar.
     */
    public void setFavourtHeight() {
        bottomOffset = OtherUtils.dpToPx(50);
    }

    /**
     * Hearts start above the gift picker of the given height (px).
     */
    public void setGiftLayoutHeght(int height) {
        bottomOffset = height;
    }

    public void addFavor() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(24);
        heart.setGravity(Gravity.CENTER);
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setShadowLayer(2, 0, 0, Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.bottomMargin = bottomOffset;
        lp.rightMargin = OtherUtils.dpToPx(20);
        addView(heart, lp);

        float rise = Math.max(getHeight() - bottomOffset, OtherUtils.dpToPx(200));
        float drift = (random.nextFloat() - 0.5f) * OtherUtils.dpToPx(80);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(heart, "translationY", 0, -rise * 0.8f),
                ObjectAnimator.ofFloat(heart, "translationX", 0, drift),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(heart, "scaleX", 0.4f, 1.2f),
                ObjectAnimator.ofFloat(heart, "scaleY", 0.4f, 1.2f));
        set.setDuration(2500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }
}
