/*
 * Shows an inflated float_layout with an icon loaded from an image URL and lets the user drag the
 * view's window by rewriting the WindowManager.LayoutParams passed in through setParams, which
 * must be called before the first drag. A touch held for no more than 100 ms from press to release
 * counts as a tap and shows a toast, judged only by that duration.
 */
package com.pelvonor.chat.modules.room.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class FloatLayout extends FrameLayout {

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;

    private SimpleDraweeView civ_icon;
    private float mTouchStartX;
    private float mTouchStartY;

    private long startTime;
    private long endTime;
    private boolean isclick;

    public FloatLayout(Context context) {
        this(context, null);
        // mContext is set only on this path; the two-argument constructor leaves it null.
        mContext = context;
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_layout, this);
        civ_icon = (SimpleDraweeView) findViewById(R.id.civ_icon);
        // Loads the icon as soon as the view is built; setImageUrl can replace it later.
        setImageUrl(FloatActionController.IMAGE_URL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                isclick = false;
                //记录按下的坐标
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the press point rather than the previous move, so once
                // the 3 px threshold is passed every later move repositions the window;
                // subtracting the in-view press offset from the raw screen point keeps the grabbed
                // spot under the finger, e.g. raw x 500 with a press at local x 40 puts the window
                // at 460.
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 3 || Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    // 更新浮动窗口位置参数
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    // 刷新
                    mWindowManager.updateViewLayout(this, mWmParams);
                    // Returning here skips the tap check below for this event.
                    return false;


                }
                break;


            case MotionEvent.ACTION_UP:
                // 0.1 * 1000L is 100 ms: a release after 80 ms marks a tap, one after 150 ms does
                // not, however far the finger moved.
                endTime = System.currentTimeMillis();
                //小于0.1秒,为点击，大于为长按
                if ((endTime - startTime) > 0.1 * 1000L) {
                    isclick = false;
                } else {
                    isclick = true;
                }
                break;
        }

        // isclick is cleared on each press, so the toast appears only on the release that ended a
        // short touch.
        if (isclick) {
            Toast.makeText(MyApplication.applicationContext, "点击", Toast.LENGTH_LONG).show();
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }

    public void setImageUrl(String imageUrl) {
        // civ_icon is null if the layout has no view with that id, in which case the URL is
        // ignored.
        if (civ_icon != null) {
            civ_icon.setImageURI(OtherUtils.getFileUrl(imageUrl));
        }
    }

}
