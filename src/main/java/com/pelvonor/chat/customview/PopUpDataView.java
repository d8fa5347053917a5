/*
 * Shows one update dialog that, on confirm, downloads an APK with a progress bar and opens it when
 * the download finishes. Callers get a shared instance from getInstance, which clears its per-call
 * fields, then configure it through chained setters and call show. show replaces any earlier
 * dialog held in the static win, sets layoutId as its content and wires the buttons in initView.
 * The static win and progressBar are shared with the download callbacks, which update the progress
 * and dismiss the dialog. close resets the state and drops both the dialog and the instance, so
 * the next getInstance starts fresh.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class PopUpDataView {

    /**
     * Lazily created shared instance; close sets it back to null so the next getInstance builds a
     * new one.
     */
    private static PopUpDataView _instance = null;

    private DialogInterface.OnDismissListener onDismissListener;
    private static ProgressBar progressBar;

    private boolean mSingleBtn;
    private boolean defaultDismiss = true;

    /**
     * The dialog currently on screen; static so the static startDownload callbacks can dismiss it,
     * and so a new show can replace the previous one.
     */
    private static AlertDialog win = null;


    private Activity mActivity;
    private String yesStr, noStr, title, text;
    private int layoutId = R.layout.customview_updataview;

    private View.OnClickListener onYesClickListener, onNoClickListener;

    /**
     * Clears title, text, labels and listeners so each caller configures from scratch; layoutId,
     * mActivity and mSingleBtn are not reset and carry over unless close has dropped the instance.
     */
    public static PopUpDataView getInstance() {
        if (_instance == null) {
            _instance = new PopUpDataView();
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

    /**
     * Each setter returns the shared _instance, so calls can be chained after getInstance.
     */
    public PopUpDataView setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return _instance;
    }

    public PopUpDataView setNoAutoDismiss() {
        this.defaultDismiss = false;
        return _instance;
    }


    public PopUpDataView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public PopUpDataView setActivity(Activity activity) {
        this.mActivity = activity;
        return _instance;
    }

    public PopUpDataView setSingleBtn(boolean isSingleBtn) {
        this.mSingleBtn = isSingleBtn;
        return _instance;
    }

    public PopUpDataView setText(String text) {
        this.text = text;
        return _instance;
    }

    public PopUpDataView setYesText(String text) {
        this.yesStr = text;
        return _instance;
    }

    public PopUpDataView setNoText(String text) {
        this.noStr = text;
        return _instance;
    }

    public PopUpDataView setYesClickListener(View.OnClickListener listener) {
        _instance.onYesClickListener = listener;
        return _instance;
    }

    public PopUpDataView setOnNoClickListener(View.OnClickListener listener) {
        _instance.onNoClickListener = listener;
        return _instance;
    }

    public PopUpDataView setOnDismissListener(DialogInterface.OnDismissListener listener) {
        _instance.onDismissListener = listener;
        return _instance;
    }

    /**
     * The previous dialog is dismissed only while its owning activity is still alive; together
     * with the catch, this keeps a stale dialog from stopping the new one being built.
     */
    public void show(Context context) {
        if (context == null)
            return;
        try {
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
            // The dialog is shown only when context is a non-finishing Activity; otherwise it is
            // built but never displayed.
            win = new AlertDialog.Builder(context).create();
            Window window = win.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(false);
            if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
                win.show();
            }
            // The content view is set on the window after show, replacing the default alert layout
            // with layoutId.
            window.setContentView(layoutId);
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            initView(window, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because every lookup below searches layoutId; if a view is
     * missing, the lookup returns null and the resulting exception is caught in show.
     */
    private void initView(final Window window, final Context context) {
        if (window == null || context == null)
            return;
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        } else {
            // close runs only when the dismissed dialog is still the current win, so dismissing a
            // replaced dialog does not wipe the state of the newer one.
            win.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog == win)
                        close(context);
                }
            });
        }

        // Kept in a static field so the download progress callback can reach it.
        progressBar = (ProgressBar) win.findViewById(R.id.progressBar_download);

        win.findViewById(R.id.gengxin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both buttons and shows the bar, so a download cannot be started twice from
                // this dialog.
                win.findViewById(R.id.progressBar_download).setVisibility(View.VISIBLE);
                win.findViewById(R.id.gengxin_btn).setVisibility(View.GONE);
                win.findViewById(R.id.shuijingqiu_cancel).setVisibility(View.GONE);

                // title is resolved to the download URL and yesStr names the file, so yesStr "2.1"
                // is saved as "2.1.apk"; by the time of the click, a null yesStr has already been
                // given its default below.
                startDownload(mActivity, title, yesStr);
            }
        });
        win.findViewById(R.id.shuijingqiu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
            }
        });

        // Null fields get defaults here, but only text is put on screen.
        if (text == null)
            text = "";
        if (yesStr == null)
            yesStr = "确定";
        if (noStr == null)
            noStr = "取消";
        Log.d("TAG","text=="+text);
        ((TextView) win.findViewById(com.fy.tablayout.R.id.content)).setText(text);
    }


    /**
     * Acts only when context is the activity that owns win; if that activity is finishing, it
     * skips the dismiss but still clears the state.
     */
    public void close(Context context) {
        if (context instanceof Activity && win != null && context == OtherUtils.scanForActivity(win.getContext())) {
            if (!((Activity) context).isFinishing())
                win.dismiss();
            this.title = null;
            this.text = null;
            this.yesStr = null;
            this.onYesClickListener = null;
            this.onDismissListener = null;
            this.onNoClickListener = null;
            this.defaultDismiss = true;
            win = null;
            _instance = null;
        }
    }




    private static void startDownload(final Activity activity, String apkFile, String versionName) {
        String url = OtherUtils.getFileUrl(apkFile);
        // The file is written into the APK cache directory from AppHelper under this name.
        String fileName =versionName + ".apk";
        OkHttpUtils.get().url(url)
                .build()
                .execute(new FileCallBack(AppHelper.getLBApkCachePathDir(), fileName) {
                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void inProgress(float progress,long total, int id) {
                        // The progress fraction is scaled to a percent, so 0.42 sets the bar to
                        // 42.
                        progressBar.setProgress((int) (100 * progress));
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast is shown; the dialog stays open with the bar
                        // visible and both buttons hidden.
                        ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // After the file opens, dismissing win fires its dismiss listener, and the
                        // default listener then calls close to reset the state.
                        OtherUtils.openFile(activity, response);
                        if (win != null)
                            win.dismiss();
                    }



                });
    }

}
