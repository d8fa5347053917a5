package com.pelvonor.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.log.Log;
import com.pelvonor.common.permission.PermissionManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up preferences, the API domain, images, the local database and the crash
 * handler, and keeps the list of open activities.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static final String APP_SETTING = "app_setting";
    private static final String KEY_TONE_NOTICE = "key_tone_notice";

    public static Context applicationContext;
    private static MyApplication instance;

    /**
     * -1 until SplashActivity runs. An activity restored after the process was killed still sees
     * -1 and goes back through the splash screen.
     */
    public static int flag = -1;

    /** Distribution channel from the manifest meta-data CHANNEL, "official" without it. */
    public static String CHANNEL_NAME = "official";
    public static int VERSION_CODE = 0;
    public static String VERSION_NAME = "";
    /** Variant switch read from the manifest meta-data WT_ENABLED; off without it. */
    public static boolean wtEnabled = false;

    public static LocHelper locHelper;

    /** A user/info reply fetched at start, handed over to the first home page that reads it. */
    public JSONObject tempData;
    /** created_at_ms of the newest PK event handled. */
    public long mPkCreatAtTime = 0;

    private final List<Activity> activityList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean inGroupChatMode = false;
    private boolean needCloseRoom = false;

    /**
     * The app's short name sent with every API request as "n".
     */
    public enum PackageNameEnum {
        HUAKUI("com.quezhao.huakui", "huakui");

        private final String packageName;
        private final String n;

        PackageNameEnum(String packageName, String n) {
            this.packageName = packageName;
            this.n = n;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getN() {
            return n;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();

        readAppInfo();
        PreferenceManager.init(applicationContext);
        HttpDns.getInstance().init(applicationContext);
        initFresco();
        ImageLoaderUtil.getInstance().init(applicationContext);
        initRealm();
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
        locHelper = new LocHelper(applicationContext);
        // Push and analytics have no service here: their SDK stand-ins need no set-up.
    }

    private void readAppInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_CODE = info.versionCode;
            VERSION_NAME = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            if (meta != null) {
                String channel = meta.getString("CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    CHANNEL_NAME = channel;
                }
                wtEnabled = meta.getBoolean("WT_ENABLED", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fresco without its native code: images are decoded in Java heap buffers.
     */
    private void initFresco() {
        ApplicationInfo appInfo = getApplicationInfo();
        if (appInfo.nativeLibraryDir == null) {
            // The native library loader reads this folder; a host without one gets an empty path.
            appInfo.nativeLibraryDir = new File(getFilesDir(), "lib").getAbsolutePath();
        }
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(applicationContext)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(applicationContext, builder.build());
    }

    /**
     * A signed-in user's database opens at start once storage may be used; otherwise SplashActivity
     * opens it after the permission is granted.
     */
    private void initRealm() {
        int uid = PreferenceManager.getInstance().getUserId();
        if (uid > 0 && PermissionManager.hasPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                RealmManager.init(applicationContext, "chat_" + uid + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            } catch (Exception e) {
                Log.e(TAG, "initRealm: " + e.getMessage());
            }
        }
    }

    //---------------------------------- device ----------------------------------

    @SuppressLint("HardwareIds")
    private static String androidId() {
        String id = null;
        try {
            id = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id == null ? "" : id;
    }

    /**
     * Device id sent with the login headers: the MD5 of "device" followed by the Android id.
     */
    public static String getDeviceId_2() {
        return OtherUtils.md5_code("device" + androidId());
    }

    /**
     * Device fingerprint sent as sm_id: the MD5 of "sm", the Android id and the uid when one is
     * given.
     */
    public static String getSMID(String uid) {
        return OtherUtils.md5_code("sm" + androidId() + (uid == null ? "" : uid));
    }

    /**
     * The SIM serial number, or "" without the phone permission or a SIM.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSimSerialNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            String serial = tm == null ? null : tm.getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    public PackageNameEnum getPackageNameEnum() {
        for (PackageNameEnum e : PackageNameEnum.values()) {
            if (e.getPackageName().equals(getPackageName())) {
                return e;
            }
        }
        return PackageNameEnum.HUAKUI;
    }

    //---------------------------------- activities ----------------------------------

    public void addActivity(Activity activity) {
        synchronized (activityList) {
            activityList.remove(activity);
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activityList) {
            activityList.remove(activity);
        }
    }

    /**
     * The open activity whose class has this simple name, the newest first; null if none.
     */
    public Activity getActivity(String simpleName) {
        synchronized (activityList) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity activity = activityList.get(i);
                if (isNamed(activity.getClass(), simpleName)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * A subclass counts too: hasActivity("BaseRoomActivity") finds any room screen.
     */
    private static boolean isNamed(Class<?> cls, String simpleName) {
        for (Class<?> c = cls; c != null && c != Activity.class; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActivity(String simpleName) {
        return getActivity(simpleName) != null;
    }

    /**
     * The activity opened last that is still open; null when none is.
     */
    public Activity getTopActivityStance() {
        synchronized (activityList) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity activity = activityList.get(i);
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    //---------------------------------- state ----------------------------------

    public boolean getExistRoom() {
        return RoomController.getInstance().isInRoom();
    }

    public boolean isNeedCloseRoom() {
        return needCloseRoom;
    }

    /**
     * Stops the periodic tasks run on the application handler (on logout).
     */
    public void removeHeartBeat() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setInGroupChatMode(boolean inGroupChatMode) {
        this.inGroupChatMode = inGroupChatMode;
    }


    /**
     * The key tone setting; on until the user turns it off.
     */
    public boolean keyTonyNoticeBtn() {
        SharedPreferences sp = getSharedPreferences(APP_SETTING, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_TONE_NOTICE, true);
    }

    public void setKeyTonyNoticeBtn(boolean on) {
        getSharedPreferences(APP_SETTING, Context.MODE_PRIVATE).edit().putBoolean(KEY_TONE_NOTICE, on).apply();
    }
}
