/*
 * Draws its text centered twice, first with a 1 dp black shadow and then with a horizontal
 * three-color gradient across the view's width, replacing TextView's own drawing since
 * super.onDraw is not called. Colors come from the gtv attributes, defaulting to black, and
 * setCustomFont changes the typeface applied at the next draw. The drawn string comes from
 * getText().
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class GradientTextView extends TextView {

    private int mViewWidth = 0;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private Rect mTextBound = new Rect();

    private String text;
    private int textSize;
    private int startColor = Color.BLACK;
    private int centerColor = Color.BLACK;
    private int endColor = Color.BLACK;

    private Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // defStyle is passed as the default style attribute; the TypedArray is recycled once all
        // values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView, defStyle, 0);
        startColor = a.getColor(R.styleable.GradientTextView_gtv_startColor, Color.BLACK);
        centerColor = a.getColor(R.styleable.GradientTextView_gtv_centerColor, Color.BLACK);
        endColor = a.getColor(R.styleable.GradientTextView_gtv_endColor, Color.BLACK);
        textSize = a.getDimensionPixelSize(R.styleable.GradientTextView_gtv_textSize, OtherUtils.dpToPx(14));
        text = a.getString(R.styleable.GradientTextView_gtv_text);
        a.recycle();
    }

    public void setCustomFont(Typeface tf) {
        font = tf;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mViewWidth = getMeasuredWidth();
        mPaint = getPaint();
        String mText = getText().toString();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        mPaint.setTypeface(font);//设置自定义字体

        //画文字阴影
        mPaint.setShadowLayer(OtherUtils.dpToPx(1), OtherUtils.dpToPx(1), OtherUtils.dpToPx(1), Color.BLACK);
        // Centers on the text bounds; height 100 with bounds top -30 and bottom 8 gives baseline
        // 50 + 19 - 8 = 61, placing glyphs from 31 to 69.
        canvas.drawText(mText, getMeasuredWidth() / 2 - mTextBound.width() / 2,
                getMeasuredHeight() / 2 + mTextBound.height() / 2 - mTextBound.bottom, mPaint);

        //画渐变文字
        mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
                new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.REPEAT);
        mPaint.setShader(mLinearGradient);
        canvas.drawText(mText, getMeasuredWidth() / 2 - mTextBound.width() / 2,
                getMeasuredHeight() / 2 + mTextBound.height() / 2 - mTextBound.bottom, mPaint);
    }

}
