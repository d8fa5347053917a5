/*
 * A NestedScrollView whose header ImageView stretches when the user drags down while the image
 * sits at the top of this view, and springs back to its touch-down height when the finger lifts.
 * dispatchTouchEvent lets the base class scroll first, then records geometry on ACTION_DOWN,
 * resizes the image on ACTION_MOVE and starts a Scroller on ACTION_UP, which computeScroll turns
 * into heights frame by frame. An optional second ImageView gets the same LayoutParams object
 * whenever the first is resized. onScrollChanged and a delayed Handler message report
 * touch-scroll, fling and idle states to the listener.
 */
package com.pelvonor.chat.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.utils.OtherUtils;

public class DampView extends NestedScrollView {
    /**
     * Cap in pixels on how far one move may push the image past its current bottom; computeScroll
     * also applies no animated height at or below this value.
     */
    private static final int MAX_DY = 200;
    private static final int DURATION = 700;
    private static final int LEN=200;
    private static final int CHECK_STATE=0;
    private boolean inTouch = false;
    float startX;
    float startY;
    float currentX;
    float currentY;
    int left;
    int top;
    int rootW;
    int rootH;
    int imageViewH;
    private float lastLy;
    ImageView imageView;
    ImageView imageView2;
    TouchTool tool;
    private Scroller mScroller;
    private OnScrollListener onScrollListener;
    private ScrollViewListener scrollViewListener;
    private int lastT = 0;
    private int[] location = new int[2];
    private int[] location2 = new int[2];
    private boolean start=true;
    boolean scrollerType;
    private View tv_dynamic_label;

    @SuppressLint("HandlerLeak")
    private Handler checkStateHandler =new Handler(){
        @SuppressLint("RestrictedApi")
        @Override
        public void handleMessage(Message msg) {
            // Idle means scrollY has not changed since lastT was recorded when this message was
            // posted; every newer scroll removes and reposts the message, so only the last one
            // decides.
            if (onScrollListener!=null && lastT == getScrollY()){
                onScrollListener.onScrollStateChanged(DampView.this, OnScrollListener.SCROLL_STATE_IDLE);
                if (getScrollY() + getHeight() >= computeVerticalScrollRange()){
                    onScrollListener.onBottomArrived();
                }
            }
        }
    };

    public DampView(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mScroller is created in every constructor. dispatchTouchEvent and computeScroll both use it.
        mScroller = new Scroller(context);
    }

    public DampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
    }

    /**
     * The image must be set before touches arrive; without it dispatchTouchEvent returns false
     * after the base class has handled the event.
     */
    public void setImageView(ImageView imageView) {
        //背景图片
        this.imageView = imageView;
    }
    public void setImageView(ImageView imageView,ImageView imageView2) {
        //背景图片
        this.imageView = imageView;
        this.imageView2=imageView2;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The base class always sees the event first, so ordinary scrolling keeps working; its
        // result is discarded and the stretch logic runs on top of it.
        super.dispatchTouchEvent(event);
        if(imageView==null){new Exception("DampView:ImageView not set");return false;}
        int action = event.getAction();
        // While the spring-back animation runs, the stretch logic is skipped and onTouchEvent's
        // result is returned instead.
        if (!mScroller.isFinished()) {
            return super.onTouchEvent(event); //如果动画没执行完就被触摸，则禁止touch事件
        }
        currentX = event.getX();
        currentY = event.getY();
        // Equal y values from these two lookups are the test used throughout for the image sitting
        // at the top of this view, i.e. content not scrolled away.
        imageView.getLocationInWindow(location);
        getLocationOnScreen(location2);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                inTouch = true;
                // A drag that began with the content scrolled (start false) is re-anchored here
                // once the image reaches the top, so the stretch counts from this point.
                if (!start&&location[1]==location2[1]){
                    startY = currentY;
                    start=true;
                }
                if (imageView.isShown() && imageView.getTop() >= 0) {
                    if (tool != null) {
                        // moveY is the image's bottom at touch-down plus the drag distance divided
                        // by 2.5; e.g. bottom 600 and a 250 px drag give 600 + 100 = 700.
                        int moveY = tool.getScrollY(currentY - startY);
                       // Finger moving up while the image is still taller than at touch-down: the
                       // content is pinned at scroll 0 and the image shrinks with the finger.
                       if (scrollerType==false&&currentY<lastLy&&imageView.getHeight()>imageViewH){
                           scrollTo(0,0);
                           imageView.getLocationInWindow(location);
                           getLocationOnScreen(location2);
                           ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                           layoutParams.height=moveY;
                           imageView.setLayoutParams(layoutParams);
                           if (imageView2!=null){imageView2.setLayoutParams(layoutParams);}
                           if (imageView.getHeight()==imageViewH&&location[1]==location2[1])scrollerType=true;//防止顶部闪动现象
                           if (start&&location[1]!=location2[1])start=false;//防止顶部闪动现象
                       }
                        // Growth needs a downward move, the image at the top, and moveY between
                        // the touch-down bottom and MAX_DY past the current bottom. moveY is a
                        // bottom coordinate used as a height, which matches when the image's top
                        // is 0.
                        if (moveY >= top && moveY <= imageView.getBottom()+ MAX_DY&&location[1]==location2[1]&& currentY > lastLy) {
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.height = moveY;
                            imageView.setLayoutParams(layoutParams);
                            if (imageView2!=null){imageView2.setLayoutParams(layoutParams);}
                        }
                    }
                    // Cleared on every move so computeScroll applies no animated heights while the
                    // finger is down; ACTION_UP sets it again.
                    scrollerType=false;
                }
                lastLy = currentY;
                break;
            case MotionEvent.ACTION_DOWN:
                if (location[1]!=location2[1]){
                    start=false;
                }
                //动画开始前记录初始触摸点坐标
                left = imageView.getLeft();
                // top holds the image's bottom, not its top; it is the lower bound for moveY.
                top = imageView.getBottom();
                rootW = getWidth();
                rootH = getHeight();
                imageViewH = imageView.getHeight();
                startX = currentX;
                startY = currentY;
                tool = new TouchTool(imageView.getLeft(), imageView.getBottom(), imageView.getLeft(), imageView.getBottom() + MAX_DY);
                break;
            case MotionEvent.ACTION_UP:
                //imageView布局重绘,下拉放手弹回部分
                if (location[1]==location2[1]){
                    scrollerType=true;
                    // Animates y from the current bottom to the touch-down height over DURATION
                    // ms; e.g. bottom 800 and imageViewH 600 give dy -200, so y runs 800 to 600.
                    mScroller.startScroll(imageView.getLeft(), imageView.getBottom(), 0-imageView.getLeft(), imageViewH-imageView.getBottom(), DURATION);
                    // Scroller runs one animation at a time, so this call restarts it from
                    // imageView2's geometry.
                    if (imageView2!=null)mScroller.startScroll(imageView2.getLeft(), imageView2.getBottom(), 0-imageView2.getLeft(), imageViewH-imageView2.getBottom(), DURATION);
                    invalidate();
                }
                start=true;
                // If scrollY moved more than 50 px since lastT was recorded, the spring-back is
                // started again from the image's current bottom.
                if (Math.abs(lastT-getScrollY())>50)
                    mScroller.startScroll(imageView.getLeft(), imageView.getBottom(), 0-imageView.getLeft(), imageViewH-imageView.getBottom(), DURATION); //放手弹回起始位置
                inTouch = false;
                lastT = getScrollY();
                checkStateHandler.removeMessages(CHECK_STATE);
                // lastT was just set, so idle is reported 5 ms later unless scrollY changes first.
                checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE,5);
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame while the Scroller runs, the current y is read and another frame requested;
        // it becomes the height only after a release set scrollerType and only while y exceeds
        // MAX_DY.
        if (mScroller.computeScrollOffset()) {
            int currX = mScroller.getCurrX();
            int currY = mScroller.getCurrY();
            invalidate();
                //下拉放手弹回部分
            if(scrollerType&&currY>MAX_DY) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = currY;
                imageView.setLayoutParams(layoutParams);
                if (imageView2!= null) {
                    imageView2.setLayoutParams(layoutParams);
                }
            }

        }
    }

    /**
     * Maps a drag distance to a position by dividing it by 2.5 from the start point; only the
     * constructor's start point is kept.
     */
    public class TouchTool {
        private int startX, startY;
        public TouchTool(int startX, int startY, int endX, int endY) {
            this.startX = startX;
            this.startY = startY;
        }
        public int getScrollX(float len) {
            return (int) (startX + len / 2.5f);
        }
        public int getScrollY(float len) {
            return  (int) (startY + len/2.5f);
        }
    }
    /** 监听接口 **/
    public interface ScrollViewListener {

        void onScrollChanged(DampView scrollView, int x, int y, int oldx,
                             int oldy);

    }
    public interface OnScrollListener {

        public static int SCROLL_STATE_IDLE = 0;
        public static int SCROLL_STATE_TOUCH_SCROLL = 1;
        public static int SCROLL_STATE_FLING = 2;

        void onBottomArrived();

        void onScrollChanged(int i, int i1, int i2, int i3);

        void onScrollStateChanged(DampView dampView, int idle);
    }
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollListener == null)
            return;
        // With a finger down a changed y is reported as touch scroll; otherwise as fling, and each
        // change resets lastT and the idle check, so idle comes 150 ms after the last change.
        if (inTouch) {
            if (y != oldy) {
                onScrollListener.onScrollStateChanged(this,
                        OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
        } else {
            if (y != oldy) {
                onScrollListener.onScrollStateChanged(this,
                        OnScrollListener.SCROLL_STATE_FLING);
                lastT = y;
                checkStateHandler.removeMessages(CHECK_STATE);
                checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE,
                        150);
            }
        }
        // scrollViewListener is reached only when onScrollListener is set, since the method
        // returns early otherwise.
        onScrollListener.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener == null)
            return;
        scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While the label is still below the line and the finger moves up, this view scrolls
        // itself and consumes all of dy. The nested child scrolls only once the label reaches that
        // line. With no label set, the nested child scrolls alone.
        super.onNestedPreScroll(target, dx, dy, consumed);
        if (tv_dynamic_label == null) return;
        //dy 表示 手指在屏幕上移动的距离 dy>0 表示手指从底部向顶部移动
        //dy 表示 手指在屏幕上移动的距离 dy<0 表示手指从顶部向底部移动
        int[] location = new int[2];
        tv_dynamic_label.getLocationOnScreen(location);
        // Shifts the label's screen y by the status bar height plus 64 dp, so a positive value
        // means the label is still below that line.
        location[1] = location[1] - ScreenUtil.getStatusBarHeight(getContext())-OtherUtils.dpToPx(64);
        boolean hiddenTop = dy > 0 && location[1]>0;
        if (hiddenTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        //velocityY 表示手指离开屏幕快速上滑的速度 velocityY>0 表示手指离开屏幕快速上滑
        //velocityY 表示手指离开屏幕快速下滑的速度 velocityY<0 表示手指离开屏幕快速下滑
        if (tv_dynamic_label == null) return false;
        int[] location = new int[2];
        tv_dynamic_label.getLocationOnScreen(location);
        location[1] = location[1] - ScreenUtil.getStatusBarHeight(getContext())-OtherUtils.dpToPx(64);
        boolean hiddenTop = velocityY > 0 && location[1]>0;
        if (hiddenTop) {
            // Scrolls by the smaller of the label's remaining distance and the velocity taken as
            // pixels; e.g. 300 px left at velocity 2000 scrolls 300 px. Returning false lets the
            // child fling as well.
            if (velocityY>location[1]){
                scrollBy(0, location[1]);
            }else {
                scrollBy(0, (int) velocityY);
            }

        }
        return false;
    }

    /**
     * Returning 0 keeps the scroll view from scrolling to bring a focused or requested child
     * rectangle on screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
