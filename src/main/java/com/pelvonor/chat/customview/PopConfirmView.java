/*
 * Shows a confirm popup with yes and cancel buttons through one static instance. Callers chain
 * getInstance, which clears the texts, listeners and outside-touch mode, then the setters, then
 * show. show dismisses any previous popup whose Activity is still alive, creates a new
 * AlertDialog, shows it, then initView fills the layout and wires the buttons. The layout id and
 * single-button flag are not reset by getInstance, so they carry over to later popups until set
 * again or until close drops the instance.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class PopConfirmView {

    private static PopConfirmView _instance;
    /**
     * Always the most recently created popup; show replaces it on each call.
     */
    private AlertDialog win;
    private String title;
    private String text;
    private String yesStr;
    private String noStr;
    private boolean mSingleBtn;
    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onNoClickListener;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Passed to setCanceledOnTouchOutside; the buttons dismiss the popup regardless of this flag.
     */
    private boolean defaultDismiss = true;
    /**
     * Any layout used must contain views with the ids yes, cancel, title and content, plus line
     * when single-button mode is on; initView looks these up without null checks, and only
     * iv_close is optional.
     */
    private int layoutId = R.layout.customview_popconfirmview;

    public static PopConfirmView getInstance() {
        if (_instance == null) {
            _instance = new PopConfirmView();
        }
        _instance.title = null;
        _instance.text = null;
        _instance.yesStr = null;
        _instance.noStr = null;
        _instance.onYesClickListener = null;
        _instance.onNoClickListener = null;
        _instance.onDismissListener = null;
        _instance.defaultDismiss = true;
        return _instance;
    }

    public PopConfirmView setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return _instance;
    }

    public PopConfirmView setNoAutoDismiss() {
        defaultDismiss = false;
        return _instance;
    }

    public PopConfirmView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public PopConfirmView setSingleBtn(boolean mSingleBtn){
        this.mSingleBtn = mSingleBtn;
        return _instance;
    }

    public PopConfirmView setText(String text) {
        this.text = text;
        return _instance;
    }

    public PopConfirmView setYesText(String yesStr) {
        this.yesStr = yesStr;
        return _instance;
    }

    public PopConfirmView setNoText(String noStr) {
        this.noStr = noStr;
        return _instance;
    }

    public PopConfirmView setYesClickListener(View.OnClickListener onYesClickListener) {
        _instance.onYesClickListener = onYesClickListener;
        return _instance;
    }

    public PopConfirmView setOnNoClickListener(View.OnClickListener onNoClickListener) {
        _instance.onNoClickListener = onNoClickListener;
        return _instance;
    }

    public PopConfirmView setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        _instance.onDismissListener = onDismissListener;
        return _instance;
    }

    public void show(final Context context) {
        if (context == null) {
            return;
        }
        try {
            // The earlier popup is dismissed only if its Activity can be found and is not
            // finishing; any error is printed and the new popup is still built.
            if (win != null && win.getContext() != null) {
                Activity activity = OtherUtils.scanForActivity(win.getContext());
                if (activity != null && !activity.isFinishing()) {
                    win.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            win = new AlertDialog.Builder(context).create();

            final Window window = win.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(defaultDismiss);
            // The custom layout is set after show() because AlertDialog installs its own content
            // when first shown, which would replace a layout set earlier. When the context is not
            // a live Activity, the views are still filled but the popup is never shown.
            if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
                win.show();
            }
            window.setContentView(layoutId);
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            initView(window, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(final Window window, final Context activity) {
        if (window == null) return;
        if (activity == null) return;
        // Captures this popup so its buttons dismiss this exact dialog, even after a later show
        // has pointed win at a newer one.
        final AlertDialog shown = win;

        // A caller-supplied dismiss listener replaces the default cleanup, so close is not called
        // and the instance keeps its state.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        } else {
            win.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only the current popup's dismissal runs close. If a yes listener opened a
                    // new popup, dismissing the old one leaves the new state alone because the old
                    // dialog is no longer win.
                    if (dialog == win) {
                        close(activity);
                    }
                }
            });
        }

        win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before this popup is dismissed.
                if (onYesClickListener != null) {
                    onYesClickListener.onClick(v);
                }
                shown.dismiss();
            }
        });

        if (onNoClickListener != null) {
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNoClickListener != null) {
                        onNoClickListener.onClick(v);
                    }
                    shown.dismiss();
                }
            });
        } else {
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no cancel listener, cancel dismisses whatever win currently is, which
                    // is normally this popup.
                    win.dismiss();
                }
            });
        }

        // Defaults are written into the fields themselves, so they stay set until the next
        // getInstance or close.
        if (text == null) {
            text = "";
        }
        if (yesStr == null) {
            yesStr = "确定";
        }
        if (noStr == null) {
            noStr = "取消";
        }

        // Single-button mode hides cancel and its divider and gives yes its own background.
        if(mSingleBtn){
            win.findViewById(R.id.line).setVisibility(View.GONE);
            win.findViewById(R.id.cancel).setVisibility(View.GONE);
            win.findViewById(R.id.yes).setBackgroundResource(R.drawable.select_radius_button_color);
        }

        // A null title hides the title view; an empty string keeps the view visible.
        if (title == null) {
            win.findViewById(skin.support.R.id.title).setVisibility(View.GONE);
        } else {
            win.findViewById(skin.support.R.id.title).setVisibility(View.VISIBLE);
            ((TextView) win.findViewById(skin.support.R.id.title)).setText(title);
        }

        if (win.findViewById(R.id.iv_close) != null) {
            win.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
        }

        ((TextView) win.findViewById(R.id.yes)).setText(yesStr);
        ((TextView) win.findViewById(R.id.cancel)).setText(noStr);
        ((TextView) win.findViewById(com.fy.tablayout.R.id.content)).setText(text);
    }

    /**
     * Acts only when the given Activity owns the current popup. It dismisses the popup unless the
     * Activity is finishing, then clears the fields.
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
        title = null;
        text = null;
        yesStr = null;
        onYesClickListener = null;
        onDismissListener = null;
        onNoClickListener = null;
        defaultDismiss = true;
        win = null;
        // Dropping the instance means the next getInstance builds a fresh object with the default
        // layout and single-button off.
        _instance = null;
    }
}
