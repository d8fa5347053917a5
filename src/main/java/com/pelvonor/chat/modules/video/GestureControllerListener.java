/*
 * Used inside a GestureDetector. onDown clears the volume remainder and returns true, which the
 * detector needs before it delivers later onScroll calls. onScroll routes mostly vertical moves by
 * the side where the finger first touched.
 */
package com.pelvonor.chat.modules.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Vertical swipes over the video: on the left half they change the window brightness, on the right
 * half the music volume.
 */
public class GestureControllerListener extends GestureDetector.SimpleOnGestureListener {

    private Activity activity;
    private AudioManager audioManager;
    private float volumeRemainder;

    public GestureControllerListener(Activity activity) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        volumeRemainder = 0f;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Moves that lean horizontal, or that have no start event, are left to other handlers.
        if (e1 == null || Math.abs(distanceY) <= Math.abs(distanceX)) {
            return false;
        }
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        if (height == 0) {
            return false;
        }
        // A swipe over the full height changes the value from one end to the other.
        float delta = distanceY / height;
        // distanceY is positive when the finger moves up, so swiping up raises the value: 100 px
        // on a 2000 px window gives 0.05. The side comes from where the gesture began.
        if (e1.getX() < width / 2f) {
            changeBrightness(delta);
        } else {
            changeVolume(delta);
        }
        return true;
    }

    private void changeBrightness(float delta) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // A negative value means the window follows the system setting; 0.5 is used as the
        // starting point in that case.
        float brightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
        // Clamped to the range 0.01 to 1, so the window never goes fully dark.
        lp.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + delta));
        activity.getWindow().setAttributes(lp);
    }

    private void changeVolume(float delta) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Fractions of a step carry over between scroll events. With max 15, deltas of 0.03 add
        // 0.45 each, so the third event moves one step and keeps 0.35.
        volumeRemainder += delta * max;
        int steps = (int) volumeRemainder;
        volumeRemainder -= steps;
        int volume = Math.max(0, Math.min(max, current + steps));
        if (volume != current) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }
}
