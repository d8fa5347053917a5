/*
 * RecyclerView that asks its parent chain not to intercept on the first touch down and on every
 * move, and lifts that request on up or cancel. The event itself still goes through normal
 * dispatch.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Horizontal RecyclerView inside a vertical list or pager: while it is touched the parents do not
 * take the gesture.
 */
public class HorizontalRecyclerview extends RecyclerView {
    public HorizontalRecyclerview(Context context) {
        super(context);
    }

    public HorizontalRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Secondary-pointer actions carry a pointer index in getAction(), so they match no
                // case and leave the request as it is.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
