/*
 * Image view that tints itself with a translucent black filter while pressed, fires its click when
 * the finger lifts, and clears the tint on lift or cancel.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickImageView extends AppCompatImageView {

    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // The ARGB value has alpha 0x99 and black RGB, so it darkens the image without
                // hiding it.
                setColorFilter(0x99000000);
                break;

            case MotionEvent.ACTION_UP:
                performClick();
                // falls through to clear the pressed tint

            case MotionEvent.ACTION_CANCEL:
                setColorFilter(null);
                break;
        }
        // Every event is consumed, so the view keeps receiving the gesture after DOWN and its UP
        // or CANCEL always arrives here.
        return true;
    }
}
