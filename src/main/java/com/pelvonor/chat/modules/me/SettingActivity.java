/*
 * Shows the user's setting toggles, loads their values from the server when the window gains
 * focus, and sends each change both to PreferenceManager and to the server. initData fetches
 * "user_setting" and parses it into a User with fastjson. setData then copies each value into its
 * toggle and preference, where a value above 0 means on. The load waits for window focus and runs
 * again after a child activity returns RESULT_OK. The cache-clearing action empties the Glide and
 * Fresco caches, plus three app cache directories when storage read permission is granted. Closing
 * the account is handed to CloseAccountDialog.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.widget.CloseAccountDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_SHOW_LOCATION = 0x6B;
    private ToggleButton locationBtn;
    private ToggleButton incomeBtn;
    private ToggleButton voiceNoticeBtn;
    private ToggleButton vibrationNoticeBtn;
    private ToggleButton keyToneNoticeBtn;
    private TextView tvCancellation;
    /**
     * Starts true so the first gain of focus loads data. initData clears it, and onActivityResult
     * sets it again.
     */
    private boolean needRefresh = true;
    /**
     * Only the first load shows the loading popup; later reloads run without it.
     */
    private boolean isFirstLoad = true;
    /**
     * True while the clear-cache worker runs; it blocks repeated taps on the clear row.
     */
    private boolean clearing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_activity);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("设置");

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.tv_cancellation).setOnClickListener(this);
        incomeBtn = (ToggleButton) findViewById(R.id.incomeBtn);
        findViewById(R.id.incomeBtn).setOnClickListener(this);
        voiceNoticeBtn = (ToggleButton) findViewById(R.id.voiceNoticeBtn);
        findViewById(R.id.voiceNoticeBtn).setOnClickListener(this);
        vibrationNoticeBtn = (ToggleButton) findViewById(R.id.vibrationNoticeBtn);
        findViewById(R.id.vibrationNoticeBtn).setOnClickListener(this);
        keyToneNoticeBtn = (ToggleButton) findViewById(R.id.keyToneNoticeBtn);
        // Unlike the other toggles, this one is only stored in MyApplication and is never sent to
        // the server.
        keyToneNoticeBtn.setOnClickListener(this);
        findViewById(R.id.close_account).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
    }

    private void initData() {
        if (isFirstLoad) {
            isFirstLoad = false;
            PopLoading.getInstance().setText("加载中").show(this);
        }
        String url = ApiUtils.getApiUserInfo("user_setting");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(SettingActivity.this);
                    // The whole response is parsed into the user field, which setData reads next.
                    // If parsing fails, the error is only printed and the toggles keep their
                    // current state.
                    user = JSON.parseObject(response.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(SettingActivity.this);
                MySingleton.showVolleyError(SettingActivity.this, error);
            }
        });
        // Waits 5 s and allows up to 3 retries, while save allows none.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData() {
        // When user_setting is null, no toggle or preference changes, but the two rows below are
        // still shown.
        if (user.getUser_setting() != null) {
            // 定位开关未在布局中绑定
            if (locationBtn != null) {
                locationBtn.setChecked(user.getUser_setting().getShow_location() > 0);
            }
            // The location preference is stored even when there is no toggle to show it.
            PreferenceManager.getInstance().setSettingShowLocation(user.getUser_setting().getShow_location() > 0);
            incomeBtn.setChecked(user.getUser_setting().getShow_income() > 0);
            PreferenceManager.getInstance().setSettingShowIncome(user.getUser_setting().getShow_income() > 0);
            voiceNoticeBtn.setChecked(user.getUser_setting().getVoice_notice() > 0);
            PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0);
            vibrationNoticeBtn.setChecked(user.getUser_setting().getVibration_notice() > 0);
            PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0);
        }
        findViewById(R.id.tv_live_room).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_income).setVisibility(View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is gained many times, for example after dialogs close, so the flag limits fetches
        // to one for each time it is set.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity that returns RESULT_OK causes a reload on the next focus; requestCode
        // is not checked.
        if (resultCode == RESULT_OK) {
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.voiceNoticeBtn:
                // A ToggleButton flips its checked state before onClick runs, so isChecked already
                // gives the new value. The local preference changes at once; the server is updated
                // by the request.
                PreferenceManager.getInstance().setSettingVoideNotice(voiceNoticeBtn.isChecked());
                save("voice_notice", voiceNoticeBtn.isChecked());
                break;
            case R.id.vibrationNoticeBtn:
                PreferenceManager.getInstance().setSettingVibrationNotice(vibrationNoticeBtn.isChecked());
                save("vibration_notice", vibrationNoticeBtn.isChecked());
                break;
            case R.id.keyToneNoticeBtn:
                MyApplication.getInstance().setKeyTonyNoticeBtn(keyToneNoticeBtn.isChecked());
                break;
            case R.id.tv_cancellation:
                closeAccount();
                break;
            case R.id.incomeBtn:
                PreferenceManager.getInstance().setSettingShowIncome(incomeBtn.isChecked());
                save("show_income", incomeBtn.isChecked());
                break;
            case R.id.topBarRightBtn:
                startActivity(new Intent(this, EditInformationActivity.class));
                finish();
                break;
            case R.id.close_account:
                closeAccount();
                break;
            case R.id.ll_clear_cache:
                // While a clear is running, a second tap only shows a toast.
                if (clearing) {
                    ToastUtils.getInstance().showToast(this, "正在清理，请勿重复操作");
                    return;
                }
                PopLoading.getInstance().setText("清理中...").show(this);
                // Glide's disk cache is cleared on its own thread and its memory cache on the main
                // thread; each call needs that thread.
                clearImageDiskCache();
                clearImageMemoryCache();
                clearing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The three cache directories are removed only when read permission is
                        // granted. The Fresco caches below are cleared in every case.
                        if (AppHelper.hasPermission(MyApplication.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBWebCachePathDir()));
                            FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBWebpCachePathDir()));
                            FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBZipCachePathDir()));
                        }
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        if (imagePipeline != null) {
                            imagePipeline.clearMemoryCaches();
                            imagePipeline.clearDiskCaches();
                            imagePipeline.clearCaches();
                        }
                        try {
                            // Pauses 100 ms before clearing the flag and posting the done toast.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The flag is cleared on the worker thread, before the UI post runs.
                        clearing = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PopLoading.getInstance().hide(SettingActivity.this);
                                ToastUtils.getInstance().showToast(SettingActivity.this, "清理完成");
                            }
                        });
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    private void clearImageDiskCache() {
        try {
            // Glide does not allow clearDiskCache on the main thread, so a call from the main
            // thread moves the work to a new thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(SettingActivity.this).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(this).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearImageMemoryCache() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Glide requires clearMemory on the main thread; from any other thread this method
                // does nothing.
                Glide.get(this).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeAccount() {
        new CloseAccountDialog(this).show();
    }

    private void save(String key, boolean value) {
        // The value is sent as 1 or 0. For example, save("show_income", true) builds
        // "&key=show_income&value=1".
        String url = ApiUtils.getApiUserSettingCreate("&key=" + key + "&value=" + (value ? "1" : "0"));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns false, UserHelper.initSettingInfo runs to refresh
                    // the stored settings.
                    if (!MySingleton.showErrorCode(SettingActivity.this, response)) {
                        UserHelper.initSettingInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(SettingActivity.this, error);
            }
        });
        // One attempt with a 5 s timeout and no retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
