/*
 * A scrolling picker built on ScrollView. One vertical LinearLayout holds offset blank rows, one
 * row per item, and offset blank rows again, each itemHeight (40dp) tall. The view is measured to
 * exactly 2*offset+1 rows, so scrolling to row i puts item i in the middle. Items and position
 * come in through setItems and setSeletion. Lifting the finger starts a 50 ms poll that waits for
 * scrolling to stop, rounds to the nearest row and selects it. selectIndex clamps the index,
 * scrolls, recolours the rows and, when asked, calls the listener.
 */
package com.pelvonor.chat.modules.me.task;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. offset blank rows sit above and below the middle row; the row in
 * the middle is the selection. Scrolling snaps to a row and reports it to the listener.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int position, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private LinearLayout views;
    private final List<String> items = new ArrayList<>();
    /**
     * The default of 1 shows three rows: a blank row, the selection and a blank row.
     */
    private int offset = 1;
    private int selectedIndex = 0;
    private int itemHeight;
    /**
     * Decides whether setItems and setSeletion also call the listener. Snaps after touch always
     * call it.
     */
    private boolean needCallBackAuto = false;
    private OnWheelViewListener onWheelViewListener;

    private int lastScrollY;
    /**
     * Polls until the scroll position holds still, then snaps. With 120 px rows, stopping at y=310
     * gives 310/120≈2.58, which rounds to item 3 and scrolls to 360.
     */
    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, so check again in 50 ms. Only two equal readings 50 ms apart count as
            // stopped.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // With no row height the position is treated as row 0.
            int index = itemHeight == 0 ? 0 : Math.round((float) y / itemHeight);
            selectIndex(index, true, true);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        // 40dp converted to pixels, for example 120 px at density 3.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        // Negative offsets become 0. The rows are rebuilt because the blank padding rows are child
        // views.
        this.offset = Math.max(0, offset);
        rebuild();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Rows are rebuilt before selecting so the selected row exists. A selectedIndex set
        // earlier is clamped to the new item count.
        rebuild();
        selectIndex(selectedIndex, needCallBackAuto, false);
    }

    public void setSeletion(int position) {
        selectIndex(position, needCallBackAuto, false);
    }

    public void setNeedCallBackAuto(boolean needCallBackAuto) {
        this.needCallBackAuto = needCallBackAuto;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    private void rebuild() {
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(makeRow(""));
        }
        for (String item : items) {
            views.addView(makeRow(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(makeRow(""));
        }
        requestLayout();
    }

    private TextView makeRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private void selectIndex(int index, boolean notify, boolean fromUser) {
        if (items.isEmpty()) {
            // Kept until setItems brings the items, which selects it then.
            selectedIndex = index;
            return;
        }
        // Clamped into range: index 7 with 5 items becomes 4, and -1 becomes 0.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        // Scrolling by i rows moves item i past the offset blank rows into the middle.
        final int y = selectedIndex * itemHeight;
        if (fromUser) {
            smoothScrollTo(0, y);
        } else {
            // Posted so that scrollTo runs after layout. ScrollView limits scrollTo to its content
            // height, which freshly added rows only gain once they are laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, y);
                }
            });
        }
        refreshColors();
        if (notify && onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child i shows item i - offset, so the blank padding rows never match the selection.
            tv.setTextColor(i - offset == selectedIndex ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 2*offset+1 rows whatever the parent allows: offset 1 with 120 px
        // rows gives 360 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public void fling(int velocityY) {
        // Fling speed is cut to a third, so a flick travels fewer rows before the snap.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            // The pending check is removed first, so only one poll runs at a time.
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
