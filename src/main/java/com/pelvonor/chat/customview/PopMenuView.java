/*
 * Builds the sheet each time show runs. It makes a vertical LinearLayout of 50dp TextView rows
 * with 1px separator lines between them, and places that layout in a full-width Dialog anchored to
 * the bottom. Every addMenu and set call returns the shared instance, so a caller chains
 * getInstance().addMenu(...).addCancelMenu().show(context). The entries, the colours and the open
 * dialog all live on that one instance until close, or a cancel by back key or outside tap, drops
 * it. Call the builder methods before show; rows are not rebuilt afterwards.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared bottom menu: entries are added in order, show puts them in a sheet at the bottom of the
 * screen. Tapping an entry runs its listener and closes the sheet; closing drops the instance, so
 * the next getInstance starts empty.
 */
public class PopMenuView {
    /**
     * Set back to null by close and by the cancel listener, so entries do not pile up from one
     * menu to the next.
     */
    private static PopMenuView _instance;

    /**
     * Display order is call order. The list is never cleared, so only discarding the instance
     * empties it.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Colour resource ids, not colour values. They are resolved through getColor in show.
     */
    private int bgColor = R.color.white;
    private int lineColor = R.color.whiteE;
    /**
     * Used for each item whose own textColor is 0.
     */
    private int textColor = R.color.black3;
    /**
     * Null before show and after close. Cancelling does not clear it; only the shared reference is
     * dropped then.
     */
    private Dialog win;

    private static class Item {
        String text;
        int textColor;
        int bgColor;
        View.OnClickListener listener;
    }

    /**
     * Creates an instance when none exists or the last one was closed or cancelled.
     */
    public static PopMenuView getInstance() {
        if (_instance == null) {
            _instance = new PopMenuView();
        }
        return _instance;
    }

    public PopMenuView addMenu(String text, View.OnClickListener listener) {
        return addMenu(text, 0, 0, listener);
    }

    /**
     * The colour comes first so this overload differs from the four-argument one.
     */
    public PopMenuView addMenu(int textColor, String text, View.OnClickListener listener) {
        return addMenu(text, textColor, 0, listener);
    }

    /**
     * textColor and bgColor are colour resources; 0 takes the menu's own.
     */
    public PopMenuView addMenu(String text, int textColor, int bgColor, View.OnClickListener listener) {
        Item item = new Item();
        item.text = text;
        item.textColor = textColor;
        item.bgColor = bgColor;
        item.listener = listener;
        // Duplicates are allowed; two identical entries give two rows.
        items.add(item);
        return this;
    }

    /**
     * A last "取消" entry that only closes the menu.
     */
    public PopMenuView addCancelMenu() {
        // The null listener is skipped in the row's click handler, so tapping this entry just
        // closes the menu.
        return addMenu("取消", null);
    }

    public PopMenuView setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public PopMenuView setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public PopMenuView setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public void show(Context context) {
        final Activity activity = OtherUtils.scanForActivity(context);
        if (activity == null || activity.isFinishing()) {
            // With no live Activity there is nothing to attach a dialog to. The instance and its
            // entries are discarded without showing anything.
            close(context);
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(activity.getResources().getColor(bgColor));
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            // A separator goes only between entries, so n entries give n−1 lines.
            if (i > 0) {
                View line = new View(activity);
                line.setBackgroundColor(activity.getResources().getColor(lineColor));
                layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView tv = new TextView(activity);
            tv.setText(item.text);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            // An item colour of 0 falls back to the menu's textColor.
            tv.setTextColor(activity.getResources().getColor(item.textColor != 0 ? item.textColor : textColor));
            // Without an item background the row stays transparent and the layout's bgColor shows
            // through.
            if (item.bgColor != 0) {
                tv.setBackgroundColor(activity.getResources().getColor(item.bgColor));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                    // The listener runs first, so inside it getInstance still returns this menu.
                    // close then discards the menu.
                    close(activity);
                }
            });
            layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(50)));
        }
        // A new Dialog is created on every show.
        win = new Dialog(activity, R.style.BottomDialog);
        win.setContentView(layout);
        win.setCanceledOnTouchOutside(true);
        win.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                // Clears the reference only if it still points here, so a newer menu created
                // meanwhile is kept.
                if (_instance == PopMenuView.this) {
                    _instance = null;
                }
            }
        });
        Window window = win.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width; the height wraps the rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        win.show();
    }

    public void close(Context context) {
        if (win != null && win.isShowing()) {
            // Errors from dismiss are printed and swallowed. win and the shared reference are
            // cleared either way.
            try {
                win.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        win = null;
        if (_instance == this) {
            _instance = null;
        }
    }
}
