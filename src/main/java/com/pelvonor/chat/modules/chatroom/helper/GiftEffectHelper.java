/*
 * Plays a gift's frame animation once on a given ImageView, using the images unpacked under the
 * gift_effect resource folder named by the gift id. start asks ResourceHelper to fetch the pack
 * but does not wait for it, so the first call before the pack exists simply does nothing. A
 * handler callback hides the view after frames × 80 ms, and stopAnimation is the only place the
 * view is cleared and the playing flag is reset.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * 在房间的动画 ImageView 上播放礼物特效：资源包 gift_effect 下以礼物 id 命名的目录里按名称排序的帧图片。
 * 同一时间只播一个，isCanShow 为 false 时调用方稍后再试
 */
public class GiftEffectHelper {
    private static final int FRAME_DURATION = 80;

    private final ImageView animationView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from a successful start until endRunnable or reset runs; isCanShow reports its
     * opposite.
     */
    private boolean playing = false;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            stopAnimation();
        }
    };

    public GiftEffectHelper(ImageView animationView) {
        this.animationView = animationView;
    }

    public boolean isCanShow() {
        return !playing;
    }

    public void start(int giftId) {
        if (animationView == null) {
            return;
        }
        // Only starts a background download if the pack is missing; the code below reads whatever
        // is already on disk.
        ResourceHelper.getInstance().checkOneResourceFile("gift_effect", null);
        File dir = new File(ResourceHelper.getInstance().getResourceDir("gift_effect"), String.valueOf(giftId));
        File[] frames = dir.listFiles();
        if (frames == null || frames.length == 0) {
            return;
        }
        // File order is lexicographic by path, so "10.png" sorts before "2.png"; frame names need
        // equal-width numbering to play in order.
        Arrays.sort(frames);
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(true);
        int total = 0;
        for (File frame : frames) {
            String name = frame.getName().toLowerCase();
            if (!name.endsWith(".png") && !name.endsWith(".webp") && !name.endsWith(".jpg")) {
                continue;
            }
            Drawable drawable = Drawable.createFromPath(frame.getAbsolutePath());
            if (drawable != null) {
                animation.addFrame(drawable, FRAME_DURATION);
                total += FRAME_DURATION;
            }
        }
        // Files that are not png, webp or jpg, or that fail to decode, add no time; if none
        // remain, nothing plays and the current animation is untouched.
        if (total == 0) {
            return;
        }
        // Clears any running effect and its pending end callback before the new one starts.
        stopAnimation();
        playing = true;
        animationView.setVisibility(View.VISIBLE);
        animationView.setImageDrawable(animation);
        animation.start();
        // The end runs after the summed frame time: for example, 25 frames × 80 ms = 2000 ms.
        handler.postDelayed(endRunnable, total);
    }

    private void stopAnimation() {
        handler.removeCallbacks(endRunnable);
        playing = false;
        if (animationView != null) {
            Drawable drawable = animationView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            animationView.setImageDrawable(null);
            animationView.setVisibility(View.GONE);
        }
    }

    public void reset() {
        stopAnimation();
    }
}
