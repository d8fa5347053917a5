/*
 * Makes a container that acts either as a small draggable floating window or as a view filling its
 * parent, and moves itself by its own X and Y. Screen and status-bar sizes are read once at
 * construction and limit every drag. winDisplayView sizes the window from a quarter of the display
 * width and places it at positionX/positionY. splitDisplayView fills the parent at 0,0 but keeps
 * those fields, so returning to window mode restores the last dragged spot.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvonor.chat.utils.OtherUtils;

public class ViewLiveGroup extends FrameLayout {

    private float positionX;//悬浮窗显示时的x坐标
    private float positionY;//悬浮窗显示时的y坐标
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;

    /**
     * Finger offset inside the view at touch-down; subtracting it from the raw position while
     * moving keeps the same point of the view under the finger.
     */
    private float mTouchStartX;//手指触摸时的x坐标
    private float mTouchStartY;//手指触摸时的y坐标
    private float mRawStartX;
    private float mRawStartY;
    private long startTime;
    private boolean isClick;
    private boolean isDraggable;//是否可以拖拽

    public ViewLiveGroup(@NonNull Context context) {
        super(context);
    }

    public ViewLiveGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLiveGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    {
        // Runs after the superclass constructor in all three constructors, so getContext() is
        // already set; these sizes are never refreshed afterwards.
        statusBarHeight = OtherUtils.getStatusBarHeight(getContext());
        screenWidth = OtherUtils.getScreenWidth(getContext());
        screenHeight = OtherUtils.getScreenHeight(getContext());
    }

    /**
     * Window at 19:6 height to width, then pinned to the left edge two thirds down, replacing the
     * position winDisplayView applied. Integer division comes first: a 1920 px screen gives 640 *
     * 2 = 1280.
     */
    public void init() {
        winDisplayView(this, 19, 6);
        this.setX(0);
        this.setY(((screenHeight / 3) * 2));
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setDraggable(boolean draggable) {
        isDraggable = draggable;
    }

    //变成分屏
    public void changeViewToFullScreen() {
        this.setDraggable(false);
        splitDisplayView(this);
    }

    //变成悬浮窗
    public void changeViewToWindow() {
        this.setDraggable(true);
        winDisplayView(this, 16, 9);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A false result on ACTION_DOWN stops the rest of that gesture from reaching this view,
        // both here and when no child is visible.
        if (!isDraggable) {
            return false;
        }

        boolean isVisible = false;
        for (int i = 0; i < getChildCount(); i ++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                isVisible = true;
                break;
            }
        }

        if (!isVisible) {
            return false;
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float mTouchX = event.getX();
                float mTouchY = event.getY();
                // A move only drags once the finger is more than 5 px from the touch-down point on
                // either axis.
                if (Math.abs(mRawStartX - x) > 5 || Math.abs(mRawStartY - y) > 5) {
                    // Example: down at local (40,30), then a move to raw (600,900) gives positionX
                    // 560 and positionY 870; with screenWidth 1080 and width 270, X is kept within
                    // 0..810. The upper clamp runs last, so it wins if the view is wider than the
                    // screen.
                    this.positionX = x - mTouchStartX;
                    if (this.positionX <= 0) {
                        this.positionX = 0;
                    }
                    if (this.positionX >= screenWidth - getWidth()) {
                        this.positionX = screenWidth - getWidth();
                    }
                    setX(positionX);

                    this.positionY = y - mTouchStartY;

                    if (this.positionY <= statusBarHeight) {
                        this.positionY = statusBarHeight;
                    }

                    if (this.positionY >= screenHeight - getHeight()) {
                        this.positionY = screenHeight - getHeight();
                    }
                    setY(positionY);
                    // A drag returns here and skips the click check.
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isClick = false;
                startTime = System.currentTimeMillis();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mRawStartX = event.getRawX();
                mRawStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                long endTime = System.currentTimeMillis();
                // An up event within 100 ms of the down is a tap and fires callOnClick whatever
                // distance was moved; isClick is cleared again on the next down.
                if (endTime - startTime > 100) {
                    isClick = false;
                } else {
                    isClick = true;
                }
                break;
        }

        if (isClick) {
            callOnClick();
            return false;
        }
        return true;
    }

    /**
     * heightParam:widthParam is the height to width ratio, multiplied before dividing: on a 1080
     * px display the width is 270, 16:9 gives 480 and 19:6 gives 855. Without a window manager
     * nothing changes.
     */
    private void winDisplayView(final View view, int heightParam, int widthParam) {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (manager == null) {
            return;
        }
        manager.getDefaultDisplay().getMetrics(dm);

        final int viewWidth = (dm.widthPixels / 4);
        final int viewHeight = (heightParam * viewWidth / widthParam);

        // The LayoutParams type matches the parent's type; any other parent gets plain
        // ViewGroup.LayoutParams.
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof FrameLayout){
            view.setLayoutParams(new FrameLayout.LayoutParams(viewWidth,viewHeight));
        }else if (viewParent instanceof LinearLayout){
            view.setLayoutParams(new LinearLayout.LayoutParams(viewWidth,viewHeight));
        }else if (viewParent instanceof RelativeLayout){
            view.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth,viewHeight));
        }else {
            view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
        }

        view.setX(positionX);
        view.setY(positionY);
    }

    private void splitDisplayView(View mContainer) {
        ViewParent viewParent = mContainer.getParent();
        if (viewParent instanceof FrameLayout){
            mContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else if (viewParent instanceof LinearLayout){
            mContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else if (viewParent instanceof RelativeLayout){
            mContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mContainer.setX(0);
        mContainer.setY(0);
    }
}
