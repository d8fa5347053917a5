/*
 * A RecyclerView whose top and bottom edges fade to transparent. draw renders the list into an
 * offscreen layer, then paints gradient rectangles with DST_IN, keeping the list's pixels scaled
 * by the gradient alpha. onSizeChanged builds the gradients from the height and spanPixel, and
 * onScrolled drops the fade on the edge the list has reached.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FadingRecyclerView extends RecyclerView {

  private static final String TAG = "FadingRecyclerView";

  private Paint paintTop;
  private Paint paintBottom;
  private int width;
  private int height;

  private boolean scrolledToTop;
  private boolean scrolledToBottom;

  private int spanPixel = 100;

  public FadingRecyclerView(Context context) {
    super(context);

    init(context, null);
  }

  public FadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    init(context, attrs);
  }

  public FadingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    paintTop = new Paint();
    paintTop.setAntiAlias(true);
    paintTop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    paintBottom = new Paint();
    paintBottom.setAntiAlias(true);
    paintBottom.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
  }

  /**
   * Takes effect when onSizeChanged next builds the gradients.
   */
  public void setSpanPixel(int spanPixel) {
    this.spanPixel = spanPixel;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    height = h;
    width = w;
    // stop is a fraction of a gradient height/4 long; height 800 and spanPixel 100 give 0.25 of
    // 200 px, so each fade covers 50 px.
    float stop = spanPixel / (height / 2f);

    LinearGradient lgTop = new LinearGradient(0, 0, 0, height / 4,
        new int[]{0x00000000, 0xff000000, 0xff000000},
        new float[]{0, stop, 1},
        Shader.TileMode.CLAMP);
    paintTop.setShader(lgTop);

    LinearGradient lgBottom = new LinearGradient(0, height, 0, height - height / 4,
        new int[]{0x00000000, 0xff000000, 0xff000000},
        new float[]{0, stop, 1},
        Shader.TileMode.CLAMP);
    paintBottom.setShader(lgBottom);
  }

  @Override
  public void draw(Canvas canvas) {
    // The layer confines DST_IN to this view's own pixels; restore composites the faded result
    // onto the canvas.
    canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
    super.draw(canvas);
    if (!scrolledToTop) {
      canvas.drawRect(0, 0, width, height / 4, paintTop);
    }
    if (!scrolledToBottom) {
      // The rect starts at half height, but the bottom gradient clamps to opaque above three
      // quarters, leaving that part unchanged.
      canvas.drawRect(0, height / 2, width, height, paintBottom);
    }
    canvas.restore();
  }

  @Override
  public void onScrolled(int dx, int dy) {
    super.onScrolled(dx, dy);
    // Only one flag is set per call; a list that cannot scroll either way counts as at the top, so
    // its bottom still fades. Before the first call both edges fade.
    scrolledToTop = false;
    scrolledToBottom = false;
    if (!canScrollVertically(-1)) {
      onScrolledToTop();
    } else if (!canScrollVertically(1)) {
      onScrolledToBottom();
    }
  }

  private void onScrolledToTop() {
    scrolledToTop = true;
    invalidate();
  }

  private void onScrolledToBottom() {
    scrolledToBottom = true;
    invalidate();
  }
}
