/*
 * Base screen for the app's activities. In onCreate it sets up the window, builds a vertical root
 * layout with a status-bar spacer view, applies the status-bar style, requests the permissions in
 * permissionManifest, and registers a receiver for the app's own broadcast actions. Each broadcast
 * is passed to an overridable hook; permission results go to toasts, location start, or live and
 * voice room start. The class also handles QQ login through the Tencent SDK, shows the room
 * floating layer on resume and closes it on pause, and holds an optional screen wake lock.
 */
package com.pelvonor.chat.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.DefaultExceptionHandler;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.CustomInsetsLinearLayout;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.OpenQQInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.login.LoginActivity2;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.openqq.BaseUiListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.connect.UserInfo;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

public class BaseActivity extends SwipeBackActivity {
    /**
     * Read by permissionCheck() during onCreate, so a subclass must fill it in a field initializer
     * or constructor, before super.onCreate runs. When it is empty, nothing is requested.
     */
    public String[] permissionManifest = {};//应用中需要申请的所有权限

    /**
     * Request codes 1, 2, 3 and 5 each pick a branch in onRequestPermissionsResult. Codes 2 and 5
     * share one branch and differ only in which room they start.
     */
    public final static int PERMISSION_REQUEST_CODE = 1;

    public final static int PERMISSION_REQUEST_CODE_PUSH = 2;   //申请推流权限

    public final static int PERMISSION_REQUEST_CODE_LOCATE = 3;   //申请定位权限

    public static final int PERMISSION_REQUEST_CODE_PUSH_VOICE = 5;//申请语音房权限

    public User user=new User();
    private boolean destroyed = false;//页面资源是否已释放

    private String createIn = CreateInType.UNKNOWN.getValue();
    private int createId = 0;
    private String createInAction = "";

    protected String TAG="";
    /**
     * Null means no lock is held. acquireWakeLock and releaseWakeLock keep this field and the lock
     * state in step.
     */
    private PowerManager.WakeLock mWakeLock;//手机锁屏显示需要

    /**
     * Read only once, in onCreate. A subclass must change it before super.onCreate for the white
     * status bar to be skipped.
     */
    protected boolean custom_status_bar = true;//是否自定义状态栏

    private LinearLayout mainView;
    private View statusBar;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams mmlayoutparams;
    /**
     * Stays null until nodeBroadcastReceiver runs. onDestroy checks for null so that it
     * unregisters only a receiver that was registered.
     */
    private BroadcastReceiver receiveBroadCast;

    /**
     * Created in onCreate. The QQ login listener and openQQLogin both use it, so they rely on
     * onCreate having got past the early return.
     */
    private Tencent mOpenQQ; //QQ开放平台

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the flag is -1, the activity only redirects and finishes. No root view, receiver,
        // QQ instance or TAG is set up, and onDestroy's null check then skips unregistering.
        if(MyApplication.flag==-1){
            protectApp();
            return;
        }

        // Replaced each time any BaseActivity is created, so the last created activity installs
        // the process-wide handler.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());//全局异常捕获
        MyApplication.getInstance().addActivity(this);

        // On KitKat the status bar is made translucent. From Lollipop that flag is cleared again,
        // and the layout is drawn under the bar while the window paints the bar background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //初始化状态栏
            Window window = getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //状态栏颜色随主题色变化
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        //新建主View，逐个添加UI,如果加入空白的StatusBar,也方便以后修改
        initView();
        // Runs after initView, so the statusBar spacer already exists when setStatusBarColor
        // colours it.
        if(custom_status_bar){
           setStatusBarStyle(R.color.white, false, true);
        }
        //运行时权限申请
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            permissionCheck();
        }
        //广播接收器
        nodeBroadcastReceiver();

        // Swipe-back starts only from a 10dp strip at the left edge.
        getSwipeBackLayout().setEdgeSize(OtherUtils.dpToPx(10)); //侧滑拖拽
        mOpenQQ = Tencent.createInstance(Constants._TENCENT_APP_ID_, MyApplication.applicationContext);
        // Set at the end of onCreate, so TAG is still an empty string during the earlier steps.
        TAG=this.getClass().getSimpleName();

        PushAgent.getInstance(this).onAppStart();   //友盟推送
    }

    /**
     * Opens MainActivity with CLEAR_TOP, which removes the activities above an existing
     * MainActivity instance in the task, then closes this one.
     */
    protected void protectApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The spacer is added before any content, so content from setContentView(int) is always placed
     * below it. The call at the end uses the two-argument overload, which this class does not
     * override, so it does not loop back here.
     */
    private void initView(){
        inflater = LayoutInflater.from(this);
        mainView = new CustomInsetsLinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mmlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initStatusBar();
        mainView.setFitsSystemWindows(true);
        setContentView(mainView, mmlayoutparams);
    }
    //初始化StatusBar

    private void initStatusBar(){
        // Below KitKat no spacer is created and statusBar stays null. The colour, hide and show
        // methods then do nothing to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar = new View(this);
            LinearLayout.LayoutParams statusBarLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(this));
            statusBar.setLayoutParams(statusBarLayout);
            mainView.addView(statusBar);
        }
    }

    //仅设置StatusBar颜色，对其它样式无影响
    public void setStatusBarColor(int bg_color){
        // The window's own bar colour is made transparent so that the spacer view's background
        // shows through. bg_color is a colour resource id, not an ARGB value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (statusBar != null) {
            statusBar.setBackgroundColor(getResources().getColor(bg_color));
        }
    }

    //设置StatusBar样式。背景色，是不是全屏模式，冒号:false文字是否是黑色(根据背景色)
    public void setStatusBarStyle(int bg_color, boolean is_full, boolean is_blackText) {

        // Below Android 6.0 the whole call does nothing, so custom_status_bar has no effect on
        // those devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        //Android6.0以上
        Window window = getWindow();
        //清除
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //设置bg_color色
        setStatusBarColor(bg_color);

        if (is_blackText) {
            // setSystemUiVisibility replaces every earlier flag. The LAYOUT_STABLE flag set in
            // onCreate is dropped here. The false branch passes 0, which also clears
            // LAYOUT_FULLSCREEN and drops dark-icon mode.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // Re-adds the translucent flag that was cleared a few lines above, letting content sit
        // under the status bar.
        if (is_full) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 小米MIUI
        try {
            // Looked up by reflection. Where the class or method is missing, the exception is
            // swallowed and only the standard flags above apply.
            Class<?> windowManager = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = windowManager.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(windowManager);
            Class<?> layoutParams = window.getClass();
            Method extraFlagField = layoutParams.getMethod("setExtraFlags", int.class, int.class);
            //设置或清除黑色字体
            extraFlagField.invoke(window, is_blackText ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            //非MIUI系统，忽略
        }
        // 魅族FLYME
        try {
            WindowManager.LayoutParams e = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // Reads the hidden bit and the current flag word. For example, value 0b0100 with bit
            // 0b0001 becomes 0b0101 for dark text, or stays 0b0100 when clearing.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(e);
            if (is_blackText) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(e, value);
            // The changed attributes take effect only after they are written back to the window.
            window.setAttributes(e);
        } catch (Exception e) {
            //非Flyme系统，忽略
        }
    }


    //隐藏StatusBar
    public void hideStatusBar() {
        // Hides only the spacer view. It does not make the window fullscreen; statusBarHide does
        // that.
        if (statusBar != null) {
            statusBar.setVisibility(View.GONE);
        }
    }
    //显示StatusBar
    public void showStatusBar() {
        if (statusBar != null) {
            statusBar.setVisibility(View.VISIBLE);
        }
    }

    //全屏显示
    public void statusBarHide() {
        // Real fullscreen on Lollipop and later: drops the bar-background and translucent flags,
        // sets FLAG_FULLSCREEN, and hides the action bar when there is one. It does nothing on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
    //禁止截屏
    public void forbiddenScreenCapture(){
        // FLAG_SECURE blocks screenshots and shows the window blank in recent-apps previews.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    @Override
    public void setContentView(int resId) {
        // inflater is null when initView has not run, for example after the early return in
        // onCreate. The root is then built first so that mainView exists.
        if (inflater == null) {
            initView();
        }
        // Inflated with no parent, so the layout's own root parameters are replaced by
        // MATCH_PARENT in both directions.
        mainView.addView(inflater.inflate(resId, null),
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Closes the shared popups, loading view and web view for this activity when its state is
        // saved, so none of them stays attached to an activity that may be recreated.
        PopInfoView.getInstance().close(this);
        PopLoading.getInstance().hide(this);
        PopMenuView.getInstance().close(this);
        MyWebView.getInstance().hide(this);
    }

    @Override
    public void finish() {
        // Same cleanup as onSaveInstanceState, done before super.finish so the overlays go away
        // with the activity.
        PopInfoView.getInstance().close(this);
        PopLoading.getInstance().hide(this);
        PopMenuView.getInstance().close(this);
        MyWebView.getInstance().hide(this);

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
        // Marks resources as released after the receiver is removed. The activity is also taken
        // off the application's activity list.
        destroyed = true;
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ToastUtils.getInstance().resumeCancelToast();
        // The floating room layer appears on every resumed screen except AVChatActivity, and only
        // while RoomController reports that floating is needed.
        if (RoomController.getInstance().isNeedFloat() && !(this instanceof AVChatActivity)) {
            FloatingLayer.getInstance(this).setListener(new FloatingLayer.FloatingLayerListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {

                }

                @Override
                public void onClick() {
                    // A tap closes the layer first and then asks RoomController to reopen the room
                    // from this activity.
                    FloatingLayer.getInstance(BaseActivity.this).close();
                    RoomController.getInstance().startActivityFromFloat(BaseActivity.this);
                }
            }).show(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Any pending toast is cancelled before the back navigation goes ahead.
        ToastUtils.getInstance().cancelToast();
        super.onBackPressed();
    }



    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Closing the layer on pause, paired with showing it on resume, means it only appears over
        // the activity in the foreground.
        FloatingLayer.getInstance(this).close();
    }

    /**
     * 运行时权限动态申请
     */
    protected void permissionCheck() {
        // Collects only the permissions not yet granted and requests those in one batch under code
        // 1. When everything is granted, or the list is empty, no dialog is shown.
        boolean result = true;
        List<String> permissions = new ArrayList<>();
        for (String permission : permissionManifest) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                permissions.add(permission);
                result = false;
            }
        }
        if (!result) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }
    /*检查并申请指定权限，已全部授予时返回true
         * */
    public boolean permissionCheck(String[] permissions, int PERMISSION_REQUEST_CODE) {
        boolean result = true;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                permissionList.add(permission);
                result = false;
            }
        }
        if (!result) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }
    /**
     * 权限申请结果返回值
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int message = 0;
        boolean isPermissionsok = true;
        switch(requestCode) {
            //应用权限申请
            case PERMISSION_REQUEST_CODE:
                // Each denied camera, audio or storage permission gets its own long toast; other
                // denied permissions get no message. The message is reset to 0 on each pass, so
                // one denial's text is never reused for the next.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        message = 0;
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            message = R.string.no_camera_permission;
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            message = R.string.no_record_audio_permission;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])){
                            message = R.string.no_write_external_storate;
                        }
                        if (message != 0) {
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
                //定位权限申请
            case PERMISSION_REQUEST_CODE_LOCATE:
                boolean isLocationOk = true;
                // Location starts only if no entry is denied. With empty result arrays the loop
                // never runs, isLocationOk stays true, and locHelper.start is called.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isLocationOk = false;
                    }
                }
                if (isLocationOk) {
                    MyApplication.locHelper.start();
                }
                break;
            case PERMISSION_REQUEST_CODE_PUSH:
            case PERMISSION_REQUEST_CODE_PUSH_VOICE:
                // The live and voice room requests share this check: short toasts for each denial,
                // and the matching room starts only when every permission was granted. Empty
                // arrays also count as granted. Request codes not listed in the switch are
                // ignored.
                isPermissionsok = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermissionsok = false;
                        message = 0;
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            message = R.string.no_camera_permission;
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            message = R.string.no_record_audio_permission;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])){
                            message = R.string.no_write_external_storate;
                        }
                        if (message != 0) {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (isPermissionsok) {
                    if (PERMISSION_REQUEST_CODE_PUSH == requestCode) {
                        RoomController.getInstance().startLiveRoom(this);
                    } else if (PERMISSION_REQUEST_CODE_PUSH_VOICE == requestCode) {
                        RoomController.getInstance().startVoiceRoom(this);
                    }
                }
        }
    }

    //接收系统推送广播

    private void nodeBroadcastReceiver() {
        // Each action is sent to an overridable hook. Any exception from a hook is caught and
        // printed, and so is the NullPointerException a null action causes in the string switch.
        receiveBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    switch (intent.getAction()) {
                        case "com.quezhao.huakui.action_refresh_file_upload_progress"://监听上传短视频进度
                            refreshFileUploadProgressReceive(context, intent);
                            break;
                        case "com.quezhao.huakui.action_refresh_file_upload_success"://监听上传短视频成功
                            // On upload success the success hook runs first, then the progress
                            // hook, so a subclass can show the final progress as well.
                            refreshFileUploadSuccessReceive(context, intent);
                            refreshFileUploadProgressReceive(context, intent);
                            break;
                        case "com.quezhao.huakui.action_sys_notice":
                            systemNoticeMsg(context, intent);
                            break;
                        case "com.quezhao.huakui.action_login":
                            loginMsgReceive(context, intent);
                            break;
                        case "com.quezhao.huakui.action_refresh_coins":
                            refreshCoinsMsgReceive(context, intent);
                            break;
                        case "com.quezhao.huakui.action_read_all_message":
                            readAllMessage();
                            break;
                        case "com.quezhao.huakui.action_refresh_unread":
                            refreshUnread(intent);
                            break;
                         case "com.quezhao.huakui.action_load_finish":
                         loadFinish();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The filter lists the same eight actions the switch handles. An action added to only one
        // of them is either never received or never handled.
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.quezhao.huakui.action_refresh_coins");//监听金币刷新
        mFilter.addAction("com.quezhao.huakui.action_refresh_file_upload_success");//监听上传视频成功信息
        mFilter.addAction("com.quezhao.huakui.action_refresh_file_upload_progress");//监听上传进度
        mFilter.addAction("com.quezhao.huakui.action_sys_notice");
        mFilter.addAction("com.quezhao.huakui.action_login");//监听登录
        mFilter.addAction("com.quezhao.huakui.action_read_all_message");//消息已读
        mFilter.addAction("com.quezhao.huakui.action_refresh_unread");//刷新未读
        mFilter.addAction("com.quezhao.huakui.action_load_finish");//关闭加载动画
        // From Android 13 the receiver is registered as not exported. Before that it is registered
        // without an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiveBroadCast, mFilter, Context.RECEIVER_NOT_EXPORTED);//RECEIVER_NOT_EXPORTED，仅接收本应用发出的广播
        } else {
            registerReceiver(receiveBroadCast, mFilter);
        }
    }

    /**
     * Empty by default. A subclass overrides it to show short-video upload progress.
     */
    protected void refreshFileUploadProgressReceive(Context context, Intent intent) {

    }

    /**
     * Empty default hook for a finished short-video upload.
     */
    protected void refreshFileUploadSuccessReceive(Context context, Intent intent) {

    }

    /**
     * Empty default hook for a coin balance refresh.
     */
    protected void refreshCoinsMsgReceive(Context context, Intent intent) {

    }

    /**
     * Empty default hook for the login broadcast.
     */
    protected void loginMsgReceive(Context context, Intent intent) {

    }

    protected void systemNoticeMsg(Context context, Intent intent) {
        try {
            String msg = intent.getStringExtra("msg");
            // The cheap contains check skips JSON parsing for messages with no "type" text. Any
            // parse or missing-key error is caught further down.
            if (msg != null && msg.contains("type")) {
                JSONObject jsonObject = new JSONObject(msg);
                String type = jsonObject.getString("type");
                switch (type) {
                    case "photo_pay": //图片
                    case "video_pay":
                        JSONObject data = jsonObject.getJSONObject("data");
                        // When the top activity is a ChatActivity open with the same uid (compared
                        // case-insensitively), the notice is dropped and the stored message is not
                        // updated.
                        if (data.has("uid")) {
                            Activity activity = MyApplication.getInstance().getTopActivityStance();
                            String uid = String.valueOf(data.getString("uid"));
                            if (activity instanceof ChatActivity && uid.equalsIgnoreCase(((ChatActivity) activity).getIdentify())) {
                                // 当前正在与该用户聊天时，此处不处理
                                Log.d(TAG,"  systemNoticeMsg   topActivityStance" );
                                return;
                            }
                        }
                        // The coin_log object is keyed by user id and the entry for to_uid is
                        // picked. For example, to_uid "42" reads data.coin_log["42"], and its
                        // money and coins are written to the message whose id is chat_text_id.
                        if (data.has("coin_log") && data.get("coin_log") != null && jsonObject.has("chat_text_id")) {
                            JSONObject data_coin_log = data.getJSONObject("coin_log");
                            String to_uid = jsonObject.getString("to_uid");
                            JSONObject selfObject = data_coin_log.getJSONObject(to_uid);
                            Coin_log coinLog = JSON.parseObject(selfObject.toString(), Coin_log.class);
                            if(coinLog!=null){
                                Log.d(TAG,"  systemNoticeMsg   update" );
                                String messageId = jsonObject.getString("chat_text_id");
                                ChatRepository.getInstance().updateMessageById(messageId, coinLog.getMoney(), coinLog.getCoins());
                            }

                        }
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取屏幕常亮锁
     */
    public void acquireWakeLock() {
        // A lock is created and acquired only when none is held, so repeated calls do not stack. A
        // single releaseWakeLock undoes them.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "SmsSyncService.sync() wakelock.");
            mWakeLock.acquire();
        }
    }

    /**
     * 释放电源锁
     */
    public void releaseWakeLock() {
        // Clearing the field after release lets the next acquireWakeLock create a fresh lock.
        // Calling this with no lock held is a no-op.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    /**
     * Empty default hook for the read-all-messages broadcast.
     */
    protected void readAllMessage() {

    }

    /**
     * Empty default hook for refreshing the unread count.
     */
    protected void refreshUnread(Intent intent) {

    }

    /**
     * Empty default hook run when the load-finish broadcast arrives.
     */
    protected void loadFinish() {

    }


    /**
     * Login runs in two steps. The first response sets the token, expiry and openid on mOpenQQ; a
     * user-info request follows, and its result goes with the login data to UserHelper.login.
     * isShowGender is read when that second callback fires.
     */
    IUiListener QQLoginListener = new BaseUiListener() {
        @Override
        protected void doComplete(Object response) {
            final OpenQQInfo openQQInfo = JSON.parseObject(response.toString(), OpenQQInfo.class);
            mOpenQQ.setAccessToken(openQQInfo.getAccess_token(), String.valueOf(openQQInfo.getExpires_in()));
            mOpenQQ.setOpenId(openQQInfo.getOpenid());

            UserInfo qqInfo = new UserInfo(BaseActivity.this, mOpenQQ.getQQToken());
            qqInfo.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(Object response) {
                    UserHelper.getInstance().login(BaseActivity.this, openQQInfo, response.toString(), isShowGender);
                }
            });
        }

        // Cancel casts the host to LoginActivity2 to reset its isClick flag, then hides the
        // loading view. This path therefore needs a LoginActivity2 host.
        @Override
        public void onCancel() {
            super.onCancel();
            ((LoginActivity2) BaseActivity.this).isClick = false;
            PopLoading.getInstance().hide(BaseActivity.this);
        }
    };


    /**
     * Set by openQQLogin before login starts and read later in the user-info callback.
     */
    private boolean isShowGender = false;

    public void openQQLogin(boolean isShowGender) {
        // A still-valid session is logged out first, so every call goes through a new login with
        // the "all" scope.
        if (mOpenQQ.isSessionValid()) mOpenQQ.logout(this);
        this.isShowGender = isShowGender;
        mOpenQQ.login(this, "all", QQLoginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes from 10100 to 11106 inclusive are passed to Tencent together with the
        // QQ login listener. Every other code reaches only super.
        if (requestCode >= 10100 && requestCode <= 11106) {
            //QQ登录
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginListener);
        }
    }

    /**
     * Defaults to the UNKNOWN creation type value. The ID getter defaults to 0 and the action
     * getter to an empty string.
     */
    public String getCreateIn() {
        return createIn;
    }

    public String getCreateInAction() {
        return createInAction;
    }

    public int getCreateInID() {
        return createId;
    }



}
