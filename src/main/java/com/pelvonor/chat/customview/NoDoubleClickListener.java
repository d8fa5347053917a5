package com.pelvonor.chat.customview;

import android.view.View;

/**
 * Click listener that ignores a tap coming sooner than the given delay (ms) after the last one it
 * passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private final long delay;
    private long lastClickTime = 0;

    public NoDoubleClickListener(long delay) {
        this.delay = delay;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= delay) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
