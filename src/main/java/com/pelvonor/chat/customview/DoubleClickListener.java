/*
 * Calls onDoubleClick when two clicks arrive less than the given number of milliseconds apart.
 */
package com.pelvonor.chat.customview;

import android.view.View;

import com.pelvonor.common.log.Log;

import java.util.Calendar;

public abstract class DoubleClickListener implements View.OnClickListener {
    private int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    public DoubleClickListener(int MIN_CLICK_DELAY_TIME){
        this.MIN_CLICK_DELAY_TIME = MIN_CLICK_DELAY_TIME;
    }

    @Override
    public void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // A pair resets lastClickTime to 0, so a third quick click starts a new pair; with 500,
        // clicks at 1000, 1300 and 1400 ms fire once.
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            onDoubleClick(view);
            lastClickTime = 0;
            Log.d("DoubleClickListener","onClick");
        }else {
            lastClickTime = currentTime;
        }
    }

    public abstract void onDoubleClick(View v);
}
