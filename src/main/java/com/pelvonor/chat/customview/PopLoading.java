package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

/**
 * Singleton modal "loading" box with one line of text. setText describes the next show; hide
 * closes whatever box is on screen.
 */
public class PopLoading {

    private static PopLoading _instance;
    private AlertDialog win;
    private String text;

    public static PopLoading getInstance() {
        if (_instance == null) {
            _instance = new PopLoading();
        }
        return _instance;
    }

    public PopLoading setText(String text) {
        this.text = text;
        return _instance;
    }

    /**
     * Replaces a box already on screen. Only an activity that is not finishing can show it; the
     * back key closes it, a touch outside does not.
     */
    public void show(Context context) {
        hide();
        Activity activity = OtherUtils.scanForActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            win = new AlertDialog.Builder(activity).create();
            win.setCanceledOnTouchOutside(false);
            win.show();
            Window window = win.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            window.setContentView(R.layout.customview_poploading);
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = (TextView) window.findViewById(R.id.pop_loading_text);
            textView.setText(text == null ? "加载中" : text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        text = null;
    }

    public void hide() {
        if (win != null) {
            try {
                if (win.isShowing()) {
                    win.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            win = null;
        }
    }

    /**
     * Closes the box only when it belongs to this context's activity, so one screen cannot close
     * another's.
     */
    public void hide(Context context) {
        if (win == null) {
            return;
        }
        Activity owner = OtherUtils.scanForActivity(win.getContext());
        Activity activity = OtherUtils.scanForActivity(context);
        if (owner == null || owner == activity) {
            hide();
        }
    }
}
