/*
 * Launch screen that counts opens, prepares the per-user Realm database once storage permission
 * allows, then waits and routes the user onward. onCreate and onRequestPermissionsResult run the
 * same database setup, and permissionPending keeps onResume from starting the routing until the
 * permission answer has arrived. Routing runs on MyHandler: message 0 polls until migration ends
 * and the API host is reachable, then fetches config and schedules message 1. Message 1 picks the
 * ad, main or login screen and finishes this activity. onDestroy clears queued messages so no
 * delayed step runs afterwards.
 */
package com.pelvonor.chat.modules.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.db.MigrateDBFromSqlite;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.model.SplashAd;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    public static final String TAG = "SplashActivity";
    /**
     * Created in onCreate on each launch; the handler polls isMigrateDB on it, so it must exist
     * before the first message is posted.
     */
    private MigrateDBFromSqlite migrateDBFromSqlite;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Polling interval for message 0 while migration is running or the API host is not yet
     * available.
     */
    private static final long SPLASH_DELAY_MILLIS = 100;
    /**
     * Minimum splash time for logged-in users; logged-out users get 0 for each launch.
     */
    private static long SPLASH_DURATION_MILLIS = 1500;

    /**
     * Message 0 waits for readiness and starts the config fetch; message 1 routes to the next
     * screen.
     */
    private static final int MESSAGE_WHAT_LOCATION_TO_MAIN = 0;
    private static final int MESSAGE_WHAT_LOCATION_TO_MAIN_1 = 1;

    private MyHandler handler = new MyHandler();
    /**
     * One-shot guards: onCreate lets only the first create proceed, and onResume lets only one
     * routing chain start.
     */
    private boolean onCreate = true;
    private boolean onResume = true;
    /**
     * Set while the storage permission request is open; cleared in onRequestPermissionsResult.
     */
    private boolean permissionPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate: ");
        if (onCreate) {
            onCreate = false;
        } else {
            finish();
            return;
        }

        BuriedPointHelper.doBuriedPoint("1"); //统计开屏次数

        MyApplication.flag = 0;
        super.onCreate(savedInstanceState);

        // When launched into a task that already has activities below it, close at once instead of
        // showing a second splash.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // 从保存状态恢复时清空 intent
        if (savedInstanceState != null) {
            // This ensures message 1 forwards no stale identify or type extras from the saved
            // launch.
            setIntent(new Intent());
        }

        //增加开屏展示次数
        switch (MyApplication.CHANNEL_NAME) {
            case "test":
            case "dev":
            case "oppo":
            case "vivo":
            case "huawei":
            case "qq":
            case "yaoqing":
                break;
            default:
                PreferenceManager.getInstance().addSplashAdBgShowNum();
                break;
        }

        migrateDBFromSqlite = new MigrateDBFromSqlite();

        // Database setup needs a logged-in user because the Realm file is named by user id;
        // logged-out users skip it here.
        if (PreferenceManager.getInstance().getUserId() > 0) {
            boolean flag;
            // Below Android M, storage permission comes with install, so setup runs directly;
            // otherwise missing permissions are requested and setup moves to
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionCheck(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE)) {
                flag = false;
                permissionPending = true;
            } else {
                flag = true;
            }

            if (flag) {
                AppHelper.getLBRootCachePathDir();
                // Each user gets a separate file, e.g. user id 42 opens chat_42.realm in the
                // database cache directory; migration runs only after Realm is initialised.
                RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
                migrateDBFromSqlite.migrateDB();
            }
        }

        // Reset on each launch, whether or not a user is logged in.
        PreferenceManager.getInstance().setDisplayConfigIndexMenu(false);
    }

    /**
     * Returns true when every permission in perms is already granted; otherwise asks only for the
     * missing ones and returns false, with the answer arriving in onRequestPermissionsResult under
     * requestCode. An empty perms array returns true.
     */
    public boolean permissionCheck(String[] perms, int requestCode) {
        List<String> needPermissions = new ArrayList<>();

        boolean flag = true;

        for (String perm : perms) {
            if (PermissionChecker.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(perm);
                flag = false;
            }
        }

        if (!flag) {
            // 请求尚未授予的权限
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), requestCode);
        }

        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Clearing this lets the next onResume, which follows the dialog closing, start the
        // routing chain.
        permissionPending = false;
        boolean flag = true;

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < permissions.length; i++) {
                    // Only a denied storage permission clears flag and shows the toast; for any
                    // other request code or an empty result, flag stays true and the setup below
                    // still runs.
                    int stringId = 0;
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            stringId = R.string.no_write_external_storate;
                            flag = false;
                        }
                    }
                    if (stringId != 0) {
                        Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }

        // Same database setup as in onCreate, run once storage access is not denied.
        if (flag) {
            AppHelper.getLBRootCachePathDir();
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            migrateDBFromSqlite.migrateDB();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume: ");
        // Only the first resume once any storage permission answer has arrived starts the routing
        // chain. Later resumes must not post it again.
        if (onResume && !permissionPending) {
            onResume = false;
        } else {
            return;
        }
        handler.sendEmptyMessage(MESSAGE_WHAT_LOCATION_TO_MAIN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.w(TAG, "onNewIntent: ");
        super.onNewIntent(intent);
        // Keeps the newest extras so message 1 forwards the latest identify and type values.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation so the next screen appears without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops pending polling and routing messages so none of them runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class MyHandler extends Handler {
        /**
         * Set once message 1 runs; after that a late config response no longer posts message 1.
         */
        private boolean isToMain = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_LOCATION_TO_MAIN:
                    // Re-posts itself every SPLASH_DELAY_MILLIS until migration finishes and the
                    // API host is reachable; nothing else happens meanwhile.
                    if (migrateDBFromSqlite.isMigrateDB()) {
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
                    } else if (!ApiUtils.checkOnlineApiHostAvailable()) {
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
                    } else {
                        ResourceHelper.getInstance().DownloadAllResourceFile();

                        // Routing fires on whichever comes first, this response or the timer
                        // below: the callback removes the pending timer message and sends message
                        // 1 at once, while a response after routing only clears tempData when
                        // MainActivity exists.
                        UserHelper.sys_config(true, new UserHelper.ResponseCallBack() {
                            @Override
                            public void onResponse() {
                                if (isToMain) {
                                    if (MyApplication.getInstance().hasActivity(MainActivity.class.getSimpleName())) {
                                        MyApplication.getInstance().tempData = null;
                                    }
                                } else {
                                    handler.removeMessages(MESSAGE_WHAT_LOCATION_TO_MAIN_1);
                                    handler.sendEmptyMessage(MESSAGE_WHAT_LOCATION_TO_MAIN_1);
                                }
                            }

                            @Override
                            public void onErrorResponse() {
                                if (isToMain) {
                                    if (MyApplication.getInstance().hasActivity(MainActivity.class.getSimpleName())) {
                                        MyApplication.getInstance().tempData = null;
                                    }
                                } else {
                                    handler.removeMessages(MESSAGE_WHAT_LOCATION_TO_MAIN_1);
                                    handler.sendEmptyMessage(MESSAGE_WHAT_LOCATION_TO_MAIN_1);
                                }
                            }
                        });

                        // Timer for message 1: SPLASH_DURATION_MILLIS for a logged-in user, 0 for
                        // a logged-out one, so logged-out users route at once.
                        long splashDuration = SPLASH_DURATION_MILLIS;
                        if (PreferenceManager.getInstance().getUserId() <= 0) {
                            splashDuration = 0;
                        }
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN_1, splashDuration);

                        initWT();
                    }
                    break;
                case MESSAGE_WHAT_LOCATION_TO_MAIN_1:
                    isToMain = true;

                    // Only a user with an id and a gender above zero goes to the ad or main
                    // screen; everyone else goes to LoginActivity2.
                    if (PreferenceManager.getInstance().getUserId() > 0 && PreferenceManager.getInstance().getUserGender() > 0) {
                        Intent intent = null;
                        String adStr = PreferenceManager.getInstance().getSplashAd();
                        // The ad screen is chosen only with a non-empty stored ad, a network
                        // connection and is_show equal to "1"; any exception while reading or
                        // parsing leaves intent null, so the user falls back to MainActivity.
                        try {
                            if (!adStr.isEmpty() && OtherUtils.isNetworkAvailable(SplashActivity.this)) {
                                SplashAd ad = JSON.parseObject(adStr, SplashAd.class);
                                if (ad.getIs_show() != null && "1".equals(ad.getIs_show())) {
                                    intent = new Intent(SplashActivity.this, AdvertisementActivity.class);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (null == intent) {
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }

                        // Forwards the launch extras so the next screen can act on them.
                        if (getIntent() != null && getIntent().hasExtra("identify")) {
                            intent.putExtra("identify", getIntent().getStringExtra("identify"));
                            intent.putExtra("type", getIntent().getSerializableExtra("type"));
                        }
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and
                        // removes the activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        BuriedPointHelper.doBuriedPoint("2");
                        startActivity(new Intent(SplashActivity.this, LoginActivity2.class));
                    }
                    // Finishes after either branch, so the splash does not stay in the back stack.
                    finish();
                    break;
            }
        }
    }

    private void initWT() {
        WTBeautyApiManager.start(MyApplication.applicationContext);
    }

}
