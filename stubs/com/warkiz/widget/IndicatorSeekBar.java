// Stand-in for IndicatorSeekBar (com.warkiz.widget): a seek bar (0..100) with an indicator view
// that follows the thumb above it.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quezhao.huakui.R;

/**
 * Stacks an indicator above a platform SeekBar and moves it over the thumb after each progress
 * change and each layout.
 */
public class IndicatorSeekBar extends LinearLayout {

    private final SeekBar seekBar;
    private final Indicator indicator;
    private final boolean customContent;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int layout = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
            layout = a.getResourceId(R.styleable.IndicatorSeekBar_isb_indicator_content_layout, 0);
            a.recycle();
        }
        View content = layout != 0 ? LayoutInflater.from(context).inflate(layout, this, false) : new TextView(context);
        customContent = layout != 0;
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        indicator = new Indicator(content);
        seekBar = new SeekBar(context);
        // The range is fixed at 0 to 100 here, whereas the library's widget also takes its minimum
        // and maximum from attributes such as isb_min and isb_max, which this stub never reads.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                placeIndicator();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setProgress(float progress) {
        seekBar.setProgress(Math.round(progress));
        placeIndicator();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeIndicator();
    }

    private void placeIndicator() {
        View content = indicator.getContentView();
        if (!customContent) {
            ((TextView) content).setText(String.valueOf(seekBar.getProgress()));
        }
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        float thumbX = seekBar.getLeft() + seekBar.getPaddingLeft() + track * seekBar.getProgress() / (float) seekBar.getMax();
        float x = thumbX - content.getWidth() / 2f;
        x = Math.max(0, Math.min(x, getWidth() - content.getWidth()));
        content.setTranslationX(x - content.getLeft());
    }
}
