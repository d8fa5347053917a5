/*
 * Animates every child of a menu ViewGroup with its ViewPropertyAnimator. On SHOW each child is
 * set to zero scale and pushed back one item length along the axis, then springs to full size and
 * its place in child order. On HIDE the children shrink in reverse order, and ResetAction puts
 * each one's scale back once its animation ends normally.
 */
package com.pelvonor.common.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Pops a menu's items in one after the other with a small overshoot (SHOW), or shrinks them away
 * (HIDE), along the menu's axis.
 */
public class SpringAnimation {
    /**
     * Each item runs for DURATION ms, and STAGGER ms separates one item's start from the next.
     * With 5 items the last starts 160 ms after the first and ends at 410 ms.
     */
    private static final long DURATION = 250;
    private static final long STAGGER = 40;

    public static void startAnimations(ViewGroup menu, ZoomAnimation.Direction direction, ZoomAnimation.ShapeOritention orientation) {
        int count = menu.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = menu.getChildAt(i);
            // Cancelling first lets a SHOW cut into a running HIDE, or the reverse, without two
            // animations driving the same properties. A cancelled HIDE does not run its end
            // action.
            child.animate().cancel();
            // The offset is the item's height for VERTICAL and its width otherwise. An item whose
            // height is still 0 gets offset 0 and only scales in place. For example, a 48 px tall
            // item in a vertical menu starts 48 px above its spot.
            float offset = child.getHeight() > 0 ? (orientation == ZoomAnimation.ShapeOritention.VERTICAL ? child.getHeight() : child.getWidth()) : 0;
            if (direction == ZoomAnimation.Direction.SHOW) {
                child.setScaleX(0f);
                child.setScaleY(0f);
                if (orientation == ZoomAnimation.ShapeOritention.VERTICAL) {
                    child.setTranslationY(-offset);
                } else {
                    child.setTranslationX(-offset);
                }
                // The overshoot carries the scale a little past 1 before it settles. A delay of
                // i*STAGGER makes item 0 move first.
                child.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                        .setStartDelay(i * STAGGER).setDuration(DURATION)
                        .setInterpolator(new OvershootInterpolator()).start();
            } else {
                // The HIDE delay runs backwards: the last item (i = count-1) starts at once and
                // item 0 starts last.
                child.animate().scaleX(0f).scaleY(0f)
                        .setStartDelay((count - 1 - i) * STAGGER).setDuration(DURATION)
                        .setInterpolator(new AccelerateInterpolator()).withEndAction(new ResetAction(child)).start();
            }
        }
    }

    /**
     * A hidden item gets its size back so the next SHOW starts from a clean state.
     */
    private static class ResetAction implements Runnable {
        private final View view;

        ResetAction(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }
}
