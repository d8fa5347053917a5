// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.app): an AppCompatActivity that
// finishes when swiped right (over a third of its width) from its left edge, unless swipe-back is
// turned off.
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;
    private float downX = -1;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout((int) (20 * getResources().getDisplayMetrics().density));
        }
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * Nothing follows the finger during the drag, unlike the library, which slides the window as
     * you drag; here the activity finishes only on release and ignores flings.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getSwipeBackLayout().isEnableGesture()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX() < getSwipeBackLayout().getEdgeSize() ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (downX >= 0 && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3f) {
                        downX = -1;
                        finish();
                        return true;
                    }
                    downX = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downX = -1;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
