/*
 * Shows a single-button information dialog with a title, message and button label through one
 * static instance. Unlike PopConfirmView, getInstance resets nothing, so texts and the dismiss
 * listener persist until close. show builds the Dialog the first time and reuses it afterwards,
 * fills in defaults for any missing title, text or label, and shows it only for a live Activity.
 * close tears everything down, but only for the Activity that owns the dialog.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class PopInfoView {

    private static PopInfoView _instance;
    private Dialog win;
    private String title;
    private String text;
    /**
     * When non-null, this is shown in place of text; setText(String) clears it.
     */
    private SpannableString spannableString;
    private String yesStr;
    private DialogInterface.OnDismissListener onDismissListener;

    public static PopInfoView getInstance() {
        if (_instance == null) {
            _instance = new PopInfoView();
        }
        return _instance;
    }


    public PopInfoView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public PopInfoView setText(String text) {
        this.text = text;
        this.spannableString = null;
        return _instance;
    }
    /**
     * Leaves the plain text field unchanged; the spannable simply takes priority in show.
     */
    public PopInfoView setText(SpannableString spannableString) {
        this.spannableString = spannableString;
        return _instance;
    }

    public PopInfoView setYesText(String yesStr) {
        this.yesStr = yesStr;
        return _instance;
    }

    public PopInfoView setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show(Context context) {

        // The Dialog is built with the first context passed in; later calls reuse it, so the
        // context argument then only matters for the Activity check before showing.
        if (win == null) {
            LayoutInflater lif = LayoutInflater.from(context);
            ViewGroup vg = (ViewGroup) lif.inflate(R.layout.customview_popinfoview, null);
            // Both the button and the outer area only dismiss the dialog; there is no click
            // callback.
            vg.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });

            vg.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

            win.requestWindowFeature(Window.FEATURE_NO_TITLE);

            win.setContentView(vg);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);

        }

        // Passing a null listener never removes one installed by an earlier show on the same
        // dialog.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }
        // The default title is stored back into the field, so it is reused until setTitle or close
        // changes it.
        if (title == null) {
            title = "提示";
        }
        ((TextView) win.findViewById(skin.support.R.id.title)).setText(title);
        if (text == null) {
            text = "";
        }
        ((TextView) win.findViewById(com.fy.tablayout.R.id.content)).setText(spannableString != null ? spannableString : (CharSequence) text);

        if (yesStr == null) {
            yesStr = "确定";
        }

        ((TextView) win.findViewById(R.id.yes)).setText(yesStr);


        // Shown only for a live Activity and only when not already visible; otherwise the texts
        // are just updated in place.
        if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
            win.show();
        }
    }

    /**
     * Ignored unless the given Activity owns the dialog. It then dismisses the dialog unless the
     * Activity is finishing and drops the instance, so the next getInstance starts from empty
     * fields.
     */
    public void close(Context context) {
        if (!(context instanceof Activity)) return;
        if (win == null) return;
        if (context != OtherUtils.scanForActivity(win.getContext())) {
            return;
        }
        if (!((Activity) context).isFinishing()) {
            win.dismiss();
        }
        win = null;
        title = null;
        text = null;
        yesStr = null;
        onDismissListener = null;
        _instance = null;

    }
}
