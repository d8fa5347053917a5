/*
 * Asks the server for the latest app version, then compares the response's version numbers with
 * the installed version code to choose a blocking upgrade dialog, an optional prompt, or nothing.
 * Accepting the blocking dialog downloads the APK into the app cache with a progress popup and
 * passes the file to OtherUtils.openFile. The three public entry points differ in the static
 * isManualUpdate flag, which decides whether "no update" and parse-failure toasts appear, and in
 * whether the request carries the manual query flag. The static progressBar and
 * popupWindow_download fields link showDownloadWindow to the download callbacks and are cleared
 * when a download ends.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopUpDataView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SoftVersion;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/*
* 检查软件版本更新的方法
* */
public class CheckUpdateVersionHelper {
    /**
     * Static so the download callbacks can update the bar created in showDownloadWindow; it is
     * reset to null after success or error.
     */
    private static ProgressBar progressBar;
    private static PopupWindow popupWindow_download;
    /**
     * Stays true for the life of the process, so checkVersionUpdate queries the server at most
     * once per process.
     */
    private static boolean checked;
    /**
     * Read inside the response callback, so a later entry point can change it before an earlier
     * request answers.
     */
    private static boolean isManualUpdate;  //手动检测 更新

    /**
     * Automatic check: silent when there is no update, and skipped entirely once the check has
     * already run.
     */
    public static void checkVersionUpdate(Activity activity) {
        if (checked)
            return;
        isManualUpdate = false;
        checked = true;
        checkUpdate(activity, true);
    }

    public static void checkUpdateManual(Activity activity) {
        isManualUpdate = true;
        checkUpdate(activity, true);
    }

    /**
     * Same as checkUpdateManual except the request omits "&manual=1".
     */
    public static void checkUpdateByNet(Activity activity) {
        isManualUpdate = true;
        checkUpdate(activity, false);
    }

    private static void checkUpdate(final Activity activity, boolean manual) {
        // With manual true the endpoint argument becomes "soft_version&manual=1"; otherwise it is
        // just "soft_version".
        String url = ApiUtils.getApiUserInfo("soft_version" + (manual ? "&manual=1" : ""));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(activity);
                            // A response without a soft_version key shows the failure toast
                            // whatever isManualUpdate is.
                            if (response.has("soft_version")) {
                                SoftVersion softVersion = JSON.parseObject(response.toString(), SoftVersion.class);
                                // The forced path wins when support_number is newer. Example:
                                // installed code 10, support_number 12, number 15 gives the forced
                                // dialog; support_number 8 with number 15 gives the optional
                                // prompt; both at or below 10 gives only the manual-mode toast.
                                // Each path also needs a non-empty filename.
                                if (softVersion.getSoft_version() != null && softVersion.getSoft_version().getSupport_number() > OtherUtils.getVersionCode(activity)
                                        && !TextUtils.isEmpty(softVersion.getSoft_version().getFilename())) {
                                    updateForce(activity, softVersion.getSoft_version().getIntro(), softVersion.getSoft_version().getFilename(), softVersion.getSoft_version().getName());
                                } else if (softVersion.getSoft_version() != null && softVersion.getSoft_version().getNumber() > OtherUtils.getVersionCode(activity)
                                        && !TextUtils.isEmpty(softVersion.getSoft_version().getFilename())) {
                                    Log.d("TAG", "INFO==" + softVersion.getSoft_version().getIntro());

                                    update(activity, softVersion.getSoft_version().getIntro(), softVersion.getSoft_version().getFilename(), softVersion.getSoft_version().getName());
                                } else if (isManualUpdate)
                                    ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_no_new), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_check_faild));
                            }
                        } catch (Exception e) {
                            // Parse or UI errors are swallowed here; the user sees a toast only on
                            // a manual check.
                            e.printStackTrace();
                            if (isManualUpdate)
                                ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_check_faild));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only hide the loading view, with no toast in either mode.
                PopLoading.getInstance().hide(activity);
            }
        });

        // Each attempt waits 5000 ms before timing out and is retried up to 3 times with Volley's
        // default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private static void update(final Activity activity, String release_intro, final String file_name, final String version_name) {
        PopUpDataView.getInstance().setTitle(file_name).setText(release_intro).setYesText(version_name).setActivity(activity).show(activity);
    }

    private static void updateForce(final Activity activity, String release_intro, final String file_name, final String version_name) {
        // Reuses the confirm layout with the cancel button hidden, so the upgrade button is the
        // only way out.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.customview_popconfirmview, null);
        contentView.findViewById(R.id.cancel).setVisibility(View.GONE);
        contentView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.title)).setText("发现新版本");
        ((TextView) contentView.findViewById(R.id.content)).setText(release_intro);
        ((TextView) contentView.findViewById(R.id.yes)).setText("立即升级");


        final Dialog updateWin = new Dialog(activity, R.style.Dialog_Fullscreen);
        updateWin.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        updateWin.requestWindowFeature(Window.FEATURE_NO_TITLE);

        updateWin.setContentView(contentView);
        updateWin.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        // The first back press is consumed with a hint toast; returning false for other keys
        // leaves them to the dialog's default handling.
        updateWin.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //忽略返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    ToastUtils.getInstance().showToast(activity, "请点击立即升级");
                    return true;
                }
                return false;
            }
        });

        contentView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts before the dialog closes, so the progress popup is already
                // shown over the activity.
                startDownload(activity, file_name, version_name);
                updateWin.dismiss();
            }
        });
        // Together with the key listener this stops back presses and outside touches from closing
        // the forced dialog.
        updateWin.setCancelable(false);
        updateWin.show();
    }

    private static void startDownload(final Activity activity, String file_name, String version_name) {
        showDownloadWindow(activity);
        // The file is saved as the version name plus ".apk" in the cache directory, so version
        // name "2.1.0" gives "2.1.0.apk".
        OkHttpUtils.get().url(OtherUtils.getFileUrl(file_name)).build()
                .execute(new FileCallBack(AppHelper.getLBApkCachePathDir(), version_name + ".apk") {
                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // The code treats progress as a fraction and turns it into a whole
                        // percent, so 0.42 becomes 42; updates are skipped once the popup is gone.
                        if (popupWindow_download != null && popupWindow_download.isShowing())
                            progressBar.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The popup is dismissed only while the activity is alive; the fields are
                        // cleared anyway so the next download builds a fresh popup.
                        if (popupWindow_download != null && popupWindow_download.isShowing() && !activity.isFinishing())
                            popupWindow_download.dismiss();
                        popupWindow_download = null;
                        progressBar = null;
                        ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The file is handed to openFile before the popup is torn down.
                        OtherUtils.openFile(activity, response);
                        if (popupWindow_download != null && popupWindow_download.isShowing() && !activity.isFinishing())
                            popupWindow_download.dismiss();
                        popupWindow_download = null;
                        progressBar = null;
                    }
                });
    }

    private static void showDownloadWindow(Activity activity) {
        // A cached popup is reused only if it was inflated for this same activity; otherwise a new
        // view and bar are created.
        if (popupWindow_download == null || popupWindow_download.getContentView().getContext() != activity) {
            View downloadView = LayoutInflater.from(activity).inflate(R.layout.customview_popconfirmview, null);
            progressBar = (ProgressBar) downloadView.findViewById(R.id.progressBar_download);
            popupWindow_download = new PopupWindow(downloadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Showing on a finishing activity's window is skipped, although the popup and bar are
        // still stored.
        if (!activity.isFinishing())
            popupWindow_download.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
