/*
 * Cycles endlessly through a list of skill entries, showing each one's content, a formatted gift
 * name and a gift image, and sliding it in with a camera-based translate animation.
 * startAnimationList resets the index and shows the first item. Each item posts a delayed message
 * that the weak-reference handler turns into the next call, so the list wraps round to the start
 * until the view is detached or the list is empty. Only the incoming animation is started.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class RoomPerformanceVerticalScrollTextView extends CustomBaseViewRelative {
    private static final int  MESSAGE_WHAT_START_HIDE = 1001;
    /**
     * Each item stays 3000 ms before the next one.
     */
    private static final int  NEXT_ITEM_DELAY         = 3000;
    private TextView          mContent, mName;
    private SimpleDraweeView  mImage;
    private List<SkillList.SkillListBean> mList;
    /**
     * Built lazily by init; both move in the "up" direction.
     */
    private Rotate3dAnimation mInUp, mOutUp;
    private MyHandler         mMyHandler;
    /**
     * Index of the item next shows; it is incremented after each show and wrapped to 0 inside
     * next.
     */
    private int mStart;

    public RoomPerformanceVerticalScrollTextView(Context context) {
        super(context);
    }

    public RoomPerformanceVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_vertical_scroll_performance;
    }

    @Override
    protected void initView() {
        mMyHandler = new MyHandler(this);
        mContent = (TextView) findViewById(R.id.performance_content);
        mName = (TextView) findViewById(R.id.performance_name);
        mImage = (SimpleDraweeView) findViewById(R.id.performance_image);
    }

    /**
     * Both animations are built only once; the incoming one is started anew for every item.
     */
    private void init() {
        if (mInUp == null) {
            mInUp = createAnim(true, true);
        }
        if (mOutUp == null) {
            mOutUp = createAnim(false, true);
        }
    }

    /**
     * Each transition lasts 1200 ms and accelerates. Without fill-after, the view drops the
     * transform when the animation ends. With the 3000 ms interval, an item rests for 1800 ms
     * before the next one slides in.
     */
    private Rotate3dAnimation createAnim(boolean turnIn, boolean turnUp) {
        Rotate3dAnimation inUp = new Rotate3dAnimation(turnIn, turnUp);
        inUp.setDuration(1200);
        inUp.setFillAfter(false);
        inUp.setInterpolator(new AccelerateInterpolator());
        return inUp;
    }

    /**
     * The list is kept by reference and must not be null. Clearing the handler first cancels the
     * pending step from any earlier list, so only one cycle runs and the interval stays 3000 ms.
     */
    public void startAnimationList(List<SkillList.SkillListBean> list) {
        mList = list;
        init();
        mMyHandler.removeCallbacksAndMessages(null);
        mStart = 0;
        next();
    }

    private void next() {
        // With an empty list nothing is shown and no message is posted, so the cycle stops until
        // startAnimationList is called again.
        if (!mList.isEmpty()) {
            // The index wraps before it is read. With 3 items it goes 0, 1, 2, then resets from 3
            // to 0.
            if (mStart >= mList.size()) {
                mStart = 0;
            }
            mContent.setText(mList.get(mStart).getContent());
            mName.setText(String.format(getContext().getResources().getString(R.string.setting_performance_number), mList.get(mStart).getGift_name()));
            mImage.setImageURI(OtherUtils.getFileUrl(mList.get(mStart).getGift_filename()));
            startAnimation(mInUp);
            // The next item is due 3000 ms after this one's incoming animation starts.
            mMyHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, NEXT_ITEM_DELAY);
            mStart++;
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<RoomPerformanceVerticalScrollTextView> mPerformanceView;

        public MyHandler(RoomPerformanceVerticalScrollTextView performanceView) {
            mPerformanceView = new WeakReference<>(performanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomPerformanceVerticalScrollTextView performanceVerticalScrollTextView = mPerformanceView.get();
            if (performanceVerticalScrollTextView == null) return;
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    performanceVerticalScrollTextView.next();
                    break;
            }
        }
    }

    /**
     * Moves the view vertically by its own height through a Camera translation; no rotation is
     * applied.
     */
    class Rotate3dAnimation extends Animation {
        private final boolean mTurnIn, mTurnUp;
        private float         mCenterX, mCenterY;
        private Camera        mCamera;

        public Rotate3dAnimation(boolean turnIn, boolean turnUp) {
            mTurnIn = turnIn;
            mTurnUp = turnUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
            // The stored centre is the full height and width, not half of them, so the slide
            // distance equals the view height.
            mCenterY = getHeight();
            mCenterX = getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;
            // The "up" flag only flips the sign of the vertical offset.
            int YValue = mTurnUp ? 1 : -1;
            final Matrix matrix = t.getMatrix();
            camera.save();
            if (mTurnIn) {
                // The incoming offset is YValue·height·(t−1). With height 100 and turnUp, it is
                // −100 at start, −50 halfway and 0 at the end, so the view lands in place. The
                // outgoing offset runs from 0 to YValue·height.
                camera.translate(0, YValue * mCenterY * (interpolatedTime - 1.0f), 0);
            } else {
                camera.translate(0, YValue * mCenterY * (interpolatedTime), 0);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Applies the camera matrix about the point (centerX, centerY) instead of the view's
            // top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    /**
     * Clearing the handler breaks the endless next() loop once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMyHandler != null) mMyHandler.removeCallbacksAndMessages(null);
        if (getAnimation() != null) {
            getAnimation().cancel();
            clearAnimation();
            setAnimation(null);
        }
    }
}
