/*
 * Draws one line of text scrolling right to left: a yellow time prefix followed by white content.
 * The first draw with content starts a runnable that reposts itself every speed milliseconds and
 * invalidates the view, so draw runs repeatedly and moves the text 2 pixels left each time. pause,
 * resume and destroy remove or repost that runnable, and setContent or setText supply the strings.
 */
package com.pelvonor.chat.modules.avchat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.utils.OtherUtils;

public class AutoScrollTextView extends View {
    public Handler handler = new Handler();
    private Runnable myRunnable;
    /**
     * Delay in milliseconds between redraws; with a 2 pixel step per draw, 5 ms gives at most
     * about 400 pixels per second.
     */
    private long speed = 5;
    private String fontColor = "#ffff00";
    private int fontAlpha = 255;
    private float fontSize = OtherUtils.sp2px(10);
    /**
     * Left edge of the text in pixels; it goes negative as the text leaves the view.
     */
    private float x = 0;
    private String time;
    private String content;
    /**
     * Last string passed to setText, used to skip repeated identical calls.
     */
    private String text = "";

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float curX = 0;
        if (time == null || content == null) {
            return;
        }
        // The runnable is created once, on the first draw that has both strings, and from then on
        // keeps the redraw loop running.
        if (myRunnable == null) {
            myRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(this, speed);
                    invalidate();
                }
            };

            myRunnable.run();
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(fontSize);
        paint.setAlpha(fontAlpha);

        paint.setColor(Color.parseColor(fontColor));
        canvas.save();
        // The baseline sits 10 pixels below the vertical middle; the content is drawn right after
        // the measured width of the time.
        canvas.drawText(time, x, getHeight() / 2 + 10, paint);
        curX += paint.measureText(time);


        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawText(content, x + curX, getHeight() / 2 + 10, paint);
        curX += paint.measureText(content, 0, content.length());

        canvas.restore();
        final int width = getWidth();
        // Once the whole text has moved past the left edge it restarts at the right edge. Example:
        // width 300 and text 120 wide, x falls 300, 298 and so on, and jumps back to 300 once it
        // goes below -120.
        if (x < -curX) {
            x = width;
        } else {
            x -= 2;
        }
    }

    /**
     * Reposts the loop after pause; does nothing before the first draw has created the runnable.
     */
    public void resume() {
        if (myRunnable != null) {
            handler.postDelayed(myRunnable, speed);
        }
    }

    public void pause() {
        if (myRunnable != null) {
            handler.removeCallbacks(myRunnable);
        }
    }

    /**
     * 应该在ondestroy里调用
     */
    public void destroy() {
        if (myRunnable != null) {
            handler.removeCallbacks(myRunnable);
        }
    }

    public void setContent(String time, String content) {
        // Restarts the text at the right edge; before layout the width is 0, so it starts at the
        // left edge. The time gets a trailing space to separate it from the content.
        x = this.getWidth();
        this.time = time + " ";
        this.content = content;
        invalidate();
    }

    public void clearContent() {
        time = null;
        content = null;
        text = "";
    }

    /**
     * Identical text is ignored so the scroll does not restart; new text is shown with an empty
     * time, which becomes a single space.
     */
    public void setText(String text) {
        if (this.text.equals(text)) {
            return;
        } else {
            clearContent();
            this.text = text;
        }
        setContent("", text);
    }
}
