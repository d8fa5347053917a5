/*
 * Drives the screen for a one-to-one voice or video call through its phases: outgoing ringing,
 * incoming ringing, connecting, and the established call. onCreate builds the views and hands the
 * two video surfaces to the shared call manager. It then starts the session through doBusiness and
 * picks a first layout from two facts: whether this side is the host, and whether created_from is
 * "dating". Accepting runs showConnection and then doReceive, which polls hasCoin until receive()
 * asks the controller to accept; once the call is established, onCallEstablish turns on the
 * toggles, speaker, mic and timer. Call state lives in the AVChatController singleton's helper and
 * manager, fetched on every access.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.brivivo.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video_chat_ann;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.GiftPopwindow;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.avchat.widgets.ToggleListener;
import com.pelvonor.chat.modules.avchat.widgets.ToggleState;
import com.pelvonor.chat.modules.avchat.widgets.ToggleView;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.customview.FiveHeartDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一对一语音 / 视频通话页面：呼叫、来电、接听、通话中的界面与操作
 */
public class AVChatActivity extends BaseActivity implements View.OnClickListener, ToggleListener {
    /**
     * Also set as the Volley tag on the coin, announcement, profile and coin-check requests.
     */
    private static final String TAG = "AVChatActivity";

    /**
     * topRoot, middleRoot and bottomRoot are the three control layers whose visibility the
     * set*Root helpers switch at each phase; mute_speaker_hangup is the audio-only button panel
     * with gift, mute, speaker and hang-up.
     */
    private View topRoot, middleRoot, bottomRoot, hangup, refuse_receive, mute_speaker_hangup;
    private Chronometer chronometer;
    /**
     * coinsPerMinuteTV shows the rate in the middle layer before the call connects. ll_notice
     * shows the announcement from initData in the top layer.
     */
    private TextView receiveTV, refuseTV, coinsPerMinuteTV, tv_refuse, ll_notice, avchat_invited_tv;
    /**
     * Receives the same rate text as coinsPerMinuteTV but lives in the top layer, next to the
     * chronometer, once the call is running.
     */
    private TextView coins_per_minute_calling;//通话中每分钟消耗/增加
    private LinearLayout ll_receive;

    private String avatar = "";

    /**
     * All four start in the DISABLE state and are enabled together by enableToggle; their on and
     * off callbacks are routed back into onClick.
     */
    private ToggleView switchCameraToggle, muteVoiceToggle, speakerToggle, muteToggle;
    private ImageView hangUpImg, avchat_voice_mute, avchat_audio_mute, avchat_voice_gift, avchat_audio_gift,
            speed_switch_audio_loudspeaker;

    /**
     * Video and audio each have their own profile card; initViews points the shared
     * speed_loading_* fields at one of them, so later code writes to whichever card matches the
     * call type.
     */
    private View speed_loading_vedio_ll, speed_loading_audio_layout;
    private SimpleDraweeView speed_loading_avator, speed_loading_bg;
    private TextView speed_loading_name, speed_loading_id, speed_loading_location_age, speed_loading_sign, speed_loading_fav;
    private ImageView speed_loading_report;
    private FlowLayout speed_loading_describe;

    /**
     * Created at the end of onCreate. onResume disables the keyguard and acquires the wake lock,
     * and onPause reverses both, so the screen stays awake and unlocked only while this screen is
     * in the foreground.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private KeyguardManager mKeyguardManager;
    private PowerManager.WakeLock wakeLock;

    //美颜
    private BeautyDialogFragment beautyDialogFragment;

    /**
     * When wtEnabled is true only beautyDialogFragment is created, otherwise only
     * beautyDialogFragment3, so showBeautyPanel opens exactly one of them.
     */
    private BeautyDialogFragment3 beautyDialogFragment3;
    private boolean wtEnabled = MyApplication.wtEnabled;

    /**
     * Local coin balance from initData; passed to each new GiftPopwindow and pushed into the
     * current one by setCoin.
     */
    private long has_coins;

    private GiftPopwindow giftPopwindow;

    /**
     * Bottom edge of topRoot in window coordinates, captured by setTopRoot on the first call that
     * reads a nonzero value.
     */
    private double topRootHeight;

    private PopupWindow msgPop;

    /**
     * isInRoom is set only when a callee's created_from is "room".
     */
    private boolean isInRoom = false;
    /**
     * Set by onStop and cleared by onResume, so onResume can tell a return from the background
     * apart from the first resume.
     */
    private boolean isStop = false;

    /**
     * Becomes true once initData receives an announcement; setTime shows ll_notice only when this
     * is true.
     */
    private boolean isShowNotice;

    /**
     * Decided in showInfo: false when both the local user and the peer have gender code 1, and
     * then the rate, timer and notice views stay hidden.
     */
    private boolean isShowMoney;

    //亲密度
    private int current_heart;
    /**
     * Written by getCoinsPerMinute with the id the rate branch picks; systemNoticeMsg shows the
     * five-heart dialog only when it equals the local user id. current_heart holds the last
     * relation_score from showInfo and is the "before" value for that check.
     */
    private String custom_id; //金币消耗 亲密对象 id
    /**
     * Created on the first five-heart crossing and reused for later ones.
     */
    private FiveHeartDialog fiveHeartDialog;

    //多用于等待接听
    Handler handler = new Handler();

    /**
     * Counts failed hasCoin requests; the first four failures each schedule a retry, and the fifth
     * shows a network toast and stops.
     */
    private int receiveErrCount = 0;

    /**
     * Guards initViews so a second call returns at once instead of rebinding views and listeners.
     */
    private boolean init;

    private int mGitNumber;

    /**
     * Posted by doReceive, and re-posted after 1000 ms by hasCoin's error listener, so each coin
     * check runs on the handler's thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hasCoin();
        }
    };

    /**
     * Scheduled 3000 ms after each gift popup is shown; showLocalMsg removes any pending copy
     * first so the timer restarts.
     */
    Runnable dismissGiftRun = new Runnable() {
        @Override
        public void run() {
            dismissLocalMsg();
        }
    };
    /**
     * Set on the paths that may later enable the toggles; enableToggle clears it, so the toggles
     * are enabled at most once. For a dating callee it becomes true only when the room login
     * completes.
     */
    private boolean shouldEnableToggle; // 延迟Toggle有效标记

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field already holds the call permissions while the
        // base class runs its own creation steps.
        this.permissionManifest = AVChatController.permissionManifest;
        super.onCreate(savedInstanceState);
        forbiddenScreenCapture();
        setSwipeBackEnable(false);
        hideStatusBar();
        setContentView(R.layout.activity_av_chat);
        // Registers this activity with the shared helper; showInfo later casts getActivity() back
        // to AVChatActivity to hide the background.
        getAvChatHelper().setActivity(this);
        // Gift messages arrive as JSON. The object itself maps to GiftItem, and coin_log keyed by
        // the local user id gives the money and coins shown in the popup. A missing key throws
        // JSONException, which is caught, so no popup appears.
        AVChatController.getInstance().setAVChatCallBack(new AVChatController.AVChatCallBack() {
            @Override
            public void onNewMessageByGift(JSONObject object) {
                try {
                    String gift = object.toString();
                    GiftList.GiftItem giftItem = JSON.parseObject(gift, GiftList.GiftItem.class);
                    Coin_log coin_log = JSON.parseObject(object.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())).toString(), Coin_log.class);
                    showLocalMsg(giftItem.getName(), giftItem.getFilename(), String.valueOf(coin_log.getMoney()), String.valueOf(coin_log.getCoins()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the WT beauty engine and wires its controller before the views exist, or falls
        // back to the plain beauty fragment.
        if (wtEnabled) {
            WTBeautyApiManager.start(this);
            initWTBeauty();
        } else {
            initBeauty();
        }

        // Order matters. initViews must fill the view fields before initViewLive passes the live
        // views to the manager, before doBusiness starts the session, and before the layout branch
        // below calls the set*Root helpers on those fields.
        initViews();
        /**
         * 设置视频view
         */
        initViewLive();

        doBusiness();

        // Dating calls skip the ringing phase and go straight to the connecting layout on both
        // sides. Normal calls show the ringing layout: the host hears the connecting tone, and the
        // callee hears the ring tone and sees an invitation text chosen by call type.
        if ("dating".equals(getAvChatHelper().getCreated_from())) {
            if (getAvChatHelper().isHost()) { // 主叫
                shouldEnableToggle = true;
                showInfo(true);
                showConnection();
            } else {
                // 被叫
                showInfo(false);
                showConnection();
            }
        } else {
            if (getAvChatHelper().isHost()) { // 主叫
                showInfo(true);
                setRefuseReceive(true);
                // setCancel(true) hides ll_receive, so the host never sees an accept button.
                // onKeyDown and the refuse button read this visibility to choose between cancel
                // and refuse.
                setCancel(true);
                shouldEnableToggle = true;
                setTopRoot(false);
                setMiddleRoot(true);
                setBottomRoot(false);
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
                setAvChatInvited(true, getResources().getString(R.string.avchat_iswaiting_recieve));
            } else {
                showInfo(false);
                setRefuseReceive(true);
                shouldEnableToggle = true;
                setTopRoot(false);
                setMiddleRoot(true);
                setBottomRoot(false);
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
                setAvChatInvited(true, getAvChatHelper().isVideo() ? getResources().getString(R.string.avchat_invited_vedio_recieve) : getResources().getString(R.string.avchat_invited_audio_recieve));
            }
        }


        // Built here rather than in onResume, because onResume and onPause use these objects on
        // every cycle and need them to exist before the first resume.
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Requests a full wake lock that turns the screen on when acquired and keeps it lit
        // briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyWakeLock");


        // Runs last because its response writes into ll_notice and the gift popup, which initViews
        // has already set up.
        initData();
    }

    /**
     * 初始化 通话，等待接受通话
     * 针对 主叫 还是被叫，函数体里又做了 条件分支判断
     */
    public void doBusiness() {
        // The host always starts the session right away. A callee's path depends on created_from:
        // "dating" starts the session with a login callback, "room" starts nothing here, "" starts
        // a plain session, and any other value does nothing.
        if (getAvChatHelper().isHost()) {
            getAvChatManager().doBusiness();
        } else {
            // 来电，状态接收方
            if ("dating".equals(getAvChatHelper().getCreated_from())) {
                // When the room login completes, the toggles are marked for enabling and doReceive
                // runs, so a dating callee accepts automatically once the coin check passes.
                getAvChatManager().doBusiness(new IZegoLoginCompletionCallback() {
                    @Override
                    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfo) {
                        shouldEnableToggle = true;
                        // 接听
                        doReceive();
                    }
                });
            } else {
                // 普通呼叫
                if ("room".equalsIgnoreCase(getAvChatHelper().getCreated_from())) {
                    // No session is started for a call that came from a room. acceptCall calls the
                    // manager's doBusiness after leaving the room, when RoomController reports
                    // one.
                    isInRoom = true;
                } else if ("".equals(getAvChatHelper().getCreated_from())) {
                    getAvChatManager().doBusiness(); // 普通语音视频通话
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with reenableKeyguard in onPause; the call screen can show over the lock screen
        // only while it is resumed.
        mKeyguardLock.disableKeyguard();

        wakeLock.acquire();

        // The manager is resumed only after a real stop; the first resume and a resume after only
        // a pause skip it.
        if (isStop) {
            getAvChatManager().onResume();
        }

        isStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes onResume's keyguard and wake-lock changes each time the screen loses the
        // foreground.
        mKeyguardLock.reenableKeyguard();

        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Read by the next onResume to decide whether the manager needs resuming.
        isStop = true;
    }

    /**
     * Fetched through the controller on every call rather than cached, so this always follows the
     * helper the controller currently holds.
     */
    public AVChatHelper getAvChatHelper() {
        return AVChatController.getInstance().getAvChatHelper();
    }

    public AVChatManager getAvChatManager() {
        return AVChatController.getInstance().getAvChatManager();
    }

    /**
     * Passes both surfaces to the manager; vl_view is flagged as the small view and vl_big_view is
     * left as the large one.
     */
    private void initViewLive() {
        ViewLive vl_big_view = (ViewLive) findViewById(R.id.vl_big_view);
        ViewLive vl_view = (ViewLive) findViewById(R.id.vl_view);
        vl_view.setBigView(false);
        getAvChatManager().initViews(this, vl_big_view, vl_view);
    }

    /**
     * 初始化 资源视图，音频或者视频通话的资料区、上中下三层控制区及语音通话按钮
     *
     */
    private void initViews() {
        if (init) {
            return;
        }

        // Both profile cards are looked up here, but only the one matching the call type is made
        // visible below.
        speed_loading_vedio_ll = findViewById(R.id.speed_loading_video_layout);
        speed_loading_audio_layout = findViewById(R.id.speed_loading_audio_layout);

        // On KitKat and later, both cards are padded at the top by the status bar height so their
        // content starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            speed_loading_vedio_ll.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            speed_loading_audio_layout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
        }

        // 初始化一些TextView
        if (getAvChatHelper().isVideo()) { // 视频模式
            // Each branch binds the same fields to different view ids, so showInfo can fill the
            // card without checking the call type again.
            speed_loading_avator = (SimpleDraweeView) findViewById(R.id.speed_loading_avator);
            speed_loading_name = (TextView) findViewById(R.id.speed_loading_name);
            speed_loading_id = (TextView) findViewById(R.id.speed_loading_id);
            speed_loading_describe = (FlowLayout) findViewById(R.id.speed_loading_describe);
            speed_loading_location_age = (TextView) findViewById(R.id.speed_loading_location_age);
            speed_loading_sign = (TextView) findViewById(R.id.speed_loading_sign);
            speed_loading_fav = (TextView) findViewById(R.id.speed_loading_fav);
            speed_loading_report = (ImageView) findViewById(R.id.speed_loading_report);

            speed_loading_vedio_ll.setVisibility(View.VISIBLE);
        } else {
            speed_loading_avator = (SimpleDraweeView) findViewById(R.id.speed_loading_audio_avator);
            speed_loading_name = (TextView) findViewById(R.id.speed_loading_audio_name);
            speed_loading_id = (TextView) findViewById(R.id.speed_loading_audio_id);
            speed_loading_describe = (FlowLayout) findViewById(R.id.speed_loading_audio_describe);
            speed_loading_location_age = (TextView) findViewById(R.id.speed_loading_audio_location_age);
            speed_loading_sign = (TextView) findViewById(R.id.speed_loading_audio_sign);
            speed_loading_fav = (TextView) findViewById(R.id.speed_loading_audio_fav);
            speed_loading_report = (ImageView) findViewById(R.id.speed_loading_audio_report);

            speed_loading_audio_layout.setVisibility(View.VISIBLE);
        }

        speed_loading_bg = (SimpleDraweeView) findViewById(R.id.speed_loading_bg);

        // top layer
        topRoot = findViewById(R.id.avchat_video_top_control);
        // The chronometer, the in-call rate and the notice sit in the top layer; setTime decides
        // which of them show.
        chronometer = (Chronometer) topRoot.findViewById(R.id.avchat_video_time);
        coins_per_minute_calling = (TextView) topRoot.findViewById(R.id.avchat_coins_per_minute_calling);
        ll_notice = (TextView) topRoot.findViewById(R.id.ll_notice);

        // middle layer
        middleRoot = findViewById(R.id.avchat_video_middle_control);
        coinsPerMinuteTV = (TextView) middleRoot.findViewById(R.id.avchat_video_coins_per_minute);
        refuse_receive = middleRoot.findViewById(R.id.avchat_video_refuse_receive);
        avchat_invited_tv = (TextView) middleRoot.findViewById(R.id.avchat_invited_tv);
        refuseTV = (TextView) refuse_receive.findViewById(R.id.refuse);
        receiveTV = (TextView) refuse_receive.findViewById(R.id.receive);
        tv_refuse = (TextView) refuse_receive.findViewById(R.id.tv_refuse);
        ll_receive = (LinearLayout) middleRoot.findViewById(R.id.ll_receive);
        // Accept goes through NoDoubleClickListener with a 1000 setting, and then through
        // acceptCall, which also handles leaving a room first.
        receiveTV.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                // 接听
                acceptCall();
            }
        });

        // bottom layer
        bottomRoot = findViewById(R.id.avchat_video_bottom_control);
        ImageView switch_camera = (ImageView) bottomRoot.findViewById(R.id.avchat_switch_camera);
        // The camera switch button is hidden when the local user's gender code is 1.
        switch_camera.setVisibility(PreferenceManager.getInstance().getUserGender() == 1 ? View.GONE : View.VISIBLE);
        avchat_voice_mute = (ImageView) bottomRoot.findViewById(R.id.avchat_video_mute);
        avchat_voice_gift = (ImageView) bottomRoot.findViewById(R.id.avchat_dating_gift);
        // Each ToggleView is bound to its button in the disabled state, so these buttons do
        // nothing until onCallEstablish calls enableToggle.
        switchCameraToggle = new ToggleView(switch_camera, ToggleState.DISABLE, this);
        muteToggle = new ToggleView(avchat_voice_mute, ToggleState.DISABLE, this);
        hangUpImg = (ImageView) bottomRoot.findViewById(R.id.avchat_video_logout);


        //语音通话 视图
        mute_speaker_hangup = findViewById(R.id.avchat_audio_mute_speaker_huangup);
        avchat_audio_gift = (ImageView) mute_speaker_hangup.findViewById(R.id.avchat_switch_audio_gift);
        avchat_audio_mute = (ImageView) mute_speaker_hangup.findViewById(R.id.avchat_switch_audio_mute);
        muteVoiceToggle = new ToggleView(avchat_audio_mute, ToggleState.DISABLE, this);

        speed_switch_audio_loudspeaker = (ImageView) mute_speaker_hangup.findViewById(R.id.speed_switch_audio_loudspeaker);
        speakerToggle = new ToggleView(speed_switch_audio_loudspeaker, ToggleState.DISABLE, this);
        hangup = mute_speaker_hangup.findViewById(R.id.avchat_switch_audio_logout);
        // Hang-up, gift, refuse, report, favourite, beauty and protect buttons all go through this
        // activity's onClick switch.
        hangup.setOnClickListener(this);

        avchat_audio_gift.setOnClickListener(this);
        refuseTV.setOnClickListener(this);
        hangUpImg.setOnClickListener(this);
        avchat_voice_gift.setOnClickListener(this);
        speed_loading_report.setOnClickListener(this);
        speed_loading_fav.setOnClickListener(this);
        bottomRoot.findViewById(R.id.speed_dating_meiyan).setOnClickListener(this);
        findViewById(R.id.avchat_switch_protect).setOnClickListener(this);
        findViewById(R.id.avchat_switch_audio_protect).setOnClickListener(this);

        init = true;
    }

    private void initData() {
        // Requests the local coin balance and the announcement with code video_chat_ann.
        String url = ApiUtils.getApiUserInfo("coins|ann&code=video_chat_ann");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            // The body is parsed only when MySingleton.showErrorCode returns
                            // false; parse or conversion errors are caught, leaving the balance
                            // and notice unchanged.
                            if (!MySingleton.showErrorCode(AVChatActivity.this, object)) {
                                final Video_chat_ann video_chat_ann = JSON.parseObject(object.toString(), Video_chat_ann.class);

                                setCoin(Long.valueOf(video_chat_ann.getCoins()));

                                final Video_chat_ann.AnnBean ann = video_chat_ann.getAnn();
                                if (ann != null) {
                                    ll_notice.setText(ann.getContent());
                                    isShowNotice = true;
                                    ll_notice.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Only announcements of type "link" react to a tap;
                                            // type_id is used as the page URL and the title as the
                                            // web view title.
                                            if ("link".equalsIgnoreCase(ann.getType())) {
                                                MyWebView.getInstance().setTitle(ann.getTitle()).setUrl(ann.getType_id()).show(AVChatActivity.this);

                                            }
                                        }
                                    });
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        jsonRequest.setTag(TAG);
        // Each attempt starts with a 5000 ms timeout and retries up to 3 times under Volley's
        // default backoff multiplier; the same policy is used for every request in this class.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Stores the balance and forwards it to the gift window if one has been opened.
     */
    public void setCoin(long coin) {
        this.has_coins = coin;
        if (giftPopwindow != null) {
            //金币
            giftPopwindow.setData(has_coins);
        }
    }

    /**
     * Only video calls have the blurred background. The null check on speed_loading_vedio_ll skips
     * the call until initViews has run.
     */
    public void avBgVisibility(int visibility) {
        if (getAvChatHelper().isVideo() && speed_loading_vedio_ll != null) {
            speed_loading_bg.setVisibility(visibility);
        }
    }

    /**
     * 拒绝 接受控制
     *
     */
    private void setRefuseReceive(boolean on) {
        refuse_receive.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * 展示语音、视频 聊天状态
     *
     */
    private void setAvChatInvited(boolean on, String text) {
        avchat_invited_tv.setVisibility(on ? View.VISIBLE : View.GONE);
        avchat_invited_tv.setText(text);
    }

    /**
     * 是否隐藏 接听
     */
    public void setCancel(boolean on) {
        // The flag is inverted: on=true hides the accept area, on=false shows it.
        ll_receive.setVisibility(on ? View.GONE : View.VISIBLE);
    }

    private void setTopRoot(boolean on) {
        topRoot.setVisibility(on ? View.VISIBLE : View.GONE);

        // Reads topRoot's bounds right after changing its visibility, and keeps retrying on later
        // calls while the result is still 0.
        if (topRootHeight == 0) {
            Rect outRect = new Rect();
            topRoot.getGlobalVisibleRect(outRect);
            topRootHeight = outRect.bottom;
        }
    }

    private void setMiddleRoot(boolean on) {
        middleRoot.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private void setBottomRoot(boolean on) {
        // Hides with INVISIBLE rather than GONE, so the bottom layer keeps its space in the
        // layout.
        bottomRoot.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Loads the peer's profile and prices, then fills the profile card, the two rate texts and the
     * tag list. isOut picks the direction for getCoinsPerMinute; onCreate passes true for the host
     * and false for the callee.
     */
    public void showInfo(final boolean isOut) {
        // The peer's uid is the identifier when this side is the host and the hostId when it is
        // the callee; this same choice recurs throughout the class.
        String url = ApiUtils.getApiUserInfo("relation_score|vip_data|video_chat_price|video_chat_money|voice_chat_price|voice_chat_money|roomid|is_fav|uid|nickname|avatar|gender|live_level|wealth_level|city|age|sign|room_enter_cover|tag_list&uid=" + (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()));
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            long video_chat_price, video_chat_money;
                            // Video calls read the video_chat_* keys and voice calls read
                            // voice_chat_*; a missing key throws and the catch skips the whole
                            // update.
                            if (getAvChatHelper().isVideo()) {
                                //当前user 的 价格消耗
                                video_chat_price = object.getLong("video_chat_price");
                                video_chat_money = object.getLong("video_chat_money");
                            } else {
                                video_chat_price = object.getLong("voice_chat_price");
                                video_chat_money = object.getLong("voice_chat_money");
                            }


                            // Replaces the user field on every response; the gift, favourite and
                            // report actions read the latest copy.
                            user = JSON.parseObject(object.toString(), User.class);

                            getAvChatHelper().setMan(user.getGender() == 1);

                            //对方不是男方且播放成功时隐藏背景
                            if (!getAvChatHelper().isMan()) {
                                if (getAvChatManager().isPlaySucc()) {
                                    ((AVChatActivity) getAvChatHelper().getActivity()).avBgVisibility(View.GONE);
                                }
                            }

                            current_heart = user.getRelation_score();

                            int user_gender = user.getGender();

                            Spanned coinsPerMinute = Html.fromHtml("");
                            // Parses the peer's id. -1 leaves the rate text empty, and a
                            // non-numeric id throws, so the catch skips every update below.
                            if (Integer.parseInt(getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()) != -1) {
                                coinsPerMinute = getCoinsPerMinute(video_chat_price, video_chat_money, isOut, user_gender);
                            }
                            // When both sides have gender code 1, no rate is shown and isShowMoney
                            // is cleared, which later hides the timer and notice as well.
                            if (PreferenceManager.getInstance().getUserGender() == 1 && user_gender == 1) {
                                isShowMoney = false;
                                coinsPerMinuteTV.setText("");
                            } else {
                                isShowMoney = true;
                                coinsPerMinuteTV.setText(coinsPerMinute);
                            }

                            if (!avatar.equalsIgnoreCase(user.getAvatar())) {
                                avatar = user.getAvatar();
                            }

                            // The top-layer rate always gets the text, even when it is empty; its
                            // visibility is decided separately in setTime.
                            coins_per_minute_calling.setText(coinsPerMinute);

                            // The favourite button appears only when is_fav is 0; a successful
                            // fav() hides it again.
                            speed_loading_fav.setVisibility(user.getIs_fav() == 0 ? View.VISIBLE : View.GONE);
                            speed_loading_name.setText(user.getNickname());
                            speed_loading_id.setText(String.format(getResources().getString(R.string.search_id), user.getUid()));
                            // The same avatar URL feeds both the blurred background and the sharp
                            // avatar.
                            showUrlBlur(OtherUtils.getFileUrl(user.getAvatar()), 5, 10);
                            speed_loading_avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                            speed_loading_location_age.setText(user.getCity() + " " + user.getAge() + "岁");
                            speed_loading_sign.setText(user.getSign());
                            // Clearing first keeps repeated refreshes, such as the one after a
                            // relation notice, from stacking duplicate tags.
                            speed_loading_describe.removeAllViews();
                            if (user.getTag_list() != null) {
                                for (Tag tag : user.getTag_list()) {
                                    TextView tv = (TextView) LayoutInflater.from(AVChatActivity.this).inflate(R.layout.fragment_speed_dating_describe, speed_loading_describe, false);
                                    tv.setText(tag.getName());
                                    speed_loading_describe.addView(tv);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Builds a Fresco request whose postprocessor blurs the decoded image with the two given
     * numbers. It passes the old controller so Fresco can reuse it. Any exception, such as a null
     * url, is caught and the background is left as it was.
     */
    public void showUrlBlur(String url, int radius, int sampling) {
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(radius, sampling))
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(speed_loading_bg.getController());
            AbstractDraweeController controller = controllerBuilder.setImageRequest(request).build();
            speed_loading_bg.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 生成每分钟 消耗金币 或 增加积分 的提示，并记录亲密对象 id
     *
     * @param video_chat_price   每分钟金币价格
     * @param video_chat_money   每分钟积分
     * @param userGender         对方性别
     * @return
     */
    private Spanned getCoinsPerMinute(long video_chat_price, long video_chat_money, boolean isOut, int userGender) {

        Spanned coinsPerMinute;

        // Worked cases: host with local gender 1 pays "消耗 price 金币/分钟" and custom_id becomes
        // hostId. Host with another local gender pays against a peer of gender 1 as "增加 money",
        // custom_id = identifier; otherwise it pays "消耗". A callee of gender 2, or with a peer of
        // gender 1, gets "增加" and hostId; any other callee pays "消耗", custom_id = identifier.
        if (isOut) {
            if (PreferenceManager.getInstance().getUserGender() == 1) {
                coinsPerMinute = Html.fromHtml(setText("消耗", "" + video_chat_price, "金币/分钟"));
                custom_id = getAvChatHelper().getHostId();
            } else {
                if (userGender == 1) {
                    coinsPerMinute = Html.fromHtml(setText("增加", video_chat_money + "", "积分/分钟"));
                    custom_id = getAvChatHelper().getIdentifier();
                } else {
                    coinsPerMinute = Html.fromHtml(setText("消耗", "" + video_chat_price, "金币/分钟"));
                    custom_id = getAvChatHelper().getHostId();
                }
            }
        } else {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                coinsPerMinute = Html.fromHtml(setText("增加", video_chat_money + "", "积分/分钟"));
                custom_id = getAvChatHelper().getHostId();
            } else {
                if (userGender == 1) {
                    coinsPerMinute = Html.fromHtml(setText("增加", video_chat_money + "", "积分/分钟"));
                    custom_id = getAvChatHelper().getHostId();
                } else {
                    coinsPerMinute = Html.fromHtml(setText("消耗", "" + video_chat_price, "金币/分钟"));
                    custom_id = getAvChatHelper().getIdentifier();
                }
            }
        }

        return coinsPerMinute;
    }

    /**
     * Produces three font spans: the first and third white, the middle value yellow. For example,
     * ("消耗", "30", "金币/分钟") renders "30" highlighted between the two labels.
     */
    private String setText(String value1, String value2, String value3) {
        return "<font color='#ffffff'>" + value1 + "</font><font color='#fbda30'>" + value2 + "</font><font color='#ffffff'>" + value3 + "</font>";
    }

    /**
     * 点击 接听 触发；如果当前在房间中，先退出房间再接听
     */
    private void acceptCall() {
        /**
         * 在房间中再被邀请点击接听的时候处理
         */
        if (RoomController.getInstance().isInRoom()) {
            // A floating room is logged out, closed and cleared of its float flag. Otherwise the
            // room helper is closed, its activity finished and its reference dropped, so the room
            // session ends before the call starts.
            if (RoomController.getInstance().isNeedFloat()) {
                RoomController.getInstance().logoutBeforeRoom();

                RoomController.getInstance().setClose(true);
                FloatingLayer.getInstance(MyApplication.applicationContext).close();
                RoomController.getInstance().setNeedFloat(false);
            } else {
                RoomController.getInstance().getBaseRoomHelper().onClose();
                Activity roomActivity = RoomController.getInstance().getBaseRoomHelper().getActivity();
                if (roomActivity != null) {
                    roomActivity.finish();
                }
                RoomController.getInstance().getBaseRoomHelper().setActivity(null);
            }

            // Waits 200 ms after leaving the room before starting this call's session, showing the
            // connecting layout and starting the coin check.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAvChatManager().doBusiness();
                    showConnection();
                    doReceive();
                }
            }, 200);

        } else {
            // With no room to leave, the session started in onCreate is reused, so only the layout
            // and the coin check are needed.
            showConnection();
            doReceive();
        }
    }

    /**
     * Switches from the ringing layout to the connecting one. Video keeps all three layers and
     * hides the audio panel; audio hides the bottom layer and shows the audio panel. In both, the
     * timer, in-call rate and notice stay hidden until onCallEstablish.
     */
    private void showConnection() {
        // 控制开关按钮
        if (getAvChatHelper().isVideo()) {
            setTopRoot(true);
            setRefuseReceive(false);
            setAvChatInvited(false, "");
            setMiddleRoot(true);
            setBottomRoot(true);
            setSwitchVideoVoice(false);
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);
        } else {
            setTopRoot(true);
            setRefuseReceive(false);
            setAvChatInvited(false, "");
            setMiddleRoot(true);
            setBottomRoot(false);
            setSwitchVideoVoice(true);
            chronometer.setVisibility(View.GONE);

            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);
        }

        // Stopping the ring or connecting tone here means it ends as soon as either side moves on
        // to connecting.
        AVChatSoundPlayer.instance().stop();
    }

    private void doReceive() {
        // 被叫方检查金币后接听
        if (!getAvChatHelper().isHost()) {
            // Only the callee checks coins before accepting; the host has nothing to accept.
            handler.post(runnable);
        }
    }

    /**
     * 是否显示语音功能
     *
     *
     * @param isShowVoice
     */
    private void setSwitchVideoVoice(boolean isShowVoice) {
        // The pre-call rate shows only in video mode and only when money display is on; the audio
        // panel shows only in voice mode.
        if (isShowMoney) {
            coinsPerMinuteTV.setVisibility(isShowVoice ? View.GONE : View.VISIBLE);
        } else {
            coinsPerMinuteTV.setVisibility(View.GONE);
        }
        mute_speaker_hangup.setVisibility(isShowVoice ? View.VISIBLE : View.GONE);
    }

    private void hasCoin() {
        // Fetches the peer's prices, coins and gender, then accepts if any of three rules passes:
        // the local gender code is 2; both sides have gender code 1; or the fetched coins are at
        // least the per-minute price for this call type. For example, price 30 and coins 20 fails
        // all three and opens the recharge view.
        String url = ApiUtils.getApiUserInfo("video_chat_price|voice_chat_price|coins|gender&uid=" + (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()));
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            long price;
                            if (getAvChatHelper().isVideo()) {
                                //当前user 的 价格消耗
                                price = object.getLong("video_chat_price");
                            } else {
                                price = object.getLong("voice_chat_price");
                            }

                            User user_power = JSON.parseObject(object.toString(), User.class);
                            long usercoins = user_power.getCoins();
                            if (PreferenceManager.getInstance().getUserGender() == 2) {
                                // 女生接收方
                                receive();
                            } else {
                                if (PreferenceManager.getInstance().getUserGender() == 1 && user_power.getGender() == 1) {
                                    // 男打男免费
                                    receive();
                                } else if (usercoins >= price) {
                                    receive();
                                } else {
                                    // Confirming and dismissing the recharge view both refuse the
                                    // call with NO_COIN, so the call is refused whichever way the
                                    // view is left.
                                    OnekeyRechargeView.getInstance().setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), AVChatController.RefuseAction.NO_COIN.getValue());
                                        }
                                    }).setDismissClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), AVChatController.RefuseAction.NO_COIN.getValue());
                                        }
                                    }).show(AVChatActivity.this, CreateInType.AVCHAT.getValue());
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Worked example: failures 1 through 4 each re-post the check after 1000
                        // ms, and failure 5 shows the toast and stops. That is at most five
                        // requests, each with its own Volley retries.
                        receiveErrCount++;
                        if (receiveErrCount >= 5) {
                            ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接异常，请检查您的网络");
                        } else {
                            handler.postDelayed(runnable, 1000);
                        }
                    }
                }
        );
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void receive() {
        // Reached only on the callee side; accepts the call from hostId with the helper's chat
        // type.
        AVChatController.getInstance().acceptCall(getAvChatHelper().getChatType(), getAvChatHelper().getHostId());
    }

    /**
     * Switches to the in-call layout: stops the tone, clears the invitation text, turns the
     * speaker on, and enables the toggles. Video starts the timer with the notice allowed and
     * hides the middle layer and tags. Voice keeps the middle layer, shows the audio panel and a
     * received toast. The mic is enabled last in both modes.
     */
    public void onCallEstablish() {
        AVChatSoundPlayer.instance().stop();
        setAvChatInvited(false, "");
        /**
         * 默认开启扬声器
         */
        getAvChatManager().enableSpeaker(true);

        if (getAvChatHelper().isVideo()) {
            enableToggle();
            setTime(true);
            setTopRoot(true);
            setMiddleRoot(false);
            setBottomRoot(true);
            setSwitchVideoVoice(false);
            speed_loading_describe.setVisibility(View.GONE);
        } else {
            enableToggle();
            setTime(false);
            setTopRoot(true);
            setRefuseReceive(false);
            setMiddleRoot(true);
            setBottomRoot(false);
            setSwitchVideoVoice(true);
            ToastUtils.getInstance().showToast(this, getResources().getString(R.string.avchat_received));
        }
        getAvChatManager().enableMic(true);
    }

    private void enableToggle() {
        // One-shot: clearing the flag keeps a later call from enabling the toggles a second time.
        if (shouldEnableToggle) {
            switchCameraToggle.enable();
            muteToggle.enable();
            muteVoiceToggle.enable();

            speakerToggle.enable();
            shouldEnableToggle = false;
        }
    }

    /**
     * 初始化 通话计时
     *
     * @param isStartCount 是否显示公告
     */
    private void setTime(boolean isStartCount) {
        // The parameter only decides whether ll_notice may show: video passes true and voice
        // passes false. The notice also needs money display on and an announcement loaded. The
        // chronometer starts in every case, even when hidden.
        if (isShowMoney) {
            chronometer.setVisibility(View.VISIBLE);
            coins_per_minute_calling.setVisibility(View.VISIBLE);
            if (isShowNotice) {
                ll_notice.setVisibility(isStartCount ? View.VISIBLE : View.GONE);
            }
        } else {
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
        }
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // 获取当前比秒表启动时间晚的时间，等同于通话时长
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                // Worked example: 3,725,000 ms gives h = 1, then m = 125,000 / 60,000 = 2, then s
                // = 5,000 / 1000 = 5, shown as "01:02:05".
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;

                String hh = h < 10 ? "0" + h : h + "";

                String mm = m < 10 ? "0" + m : m + "";

                String ss = s < 10 ? "0" + s : s + "";

                String timeFormat = hh + ":" + mm + ":" + ss;
                chronometer.setText(timeFormat);
            }
        });
        // Setting the base to the current elapsed time makes the call timer start at 00:00:00 when
        // the call is established.
        chronometer.setBase(SystemClock.elapsedRealtime()); // 获取开机启动到现在的时间

        chronometer.start();
    }

    public void initWTBeauty() {
        // Links both ways: the fragment sends its beauty changes to the controller, and the
        // controller holds the fragment.
        WTBeautyController wtBeautyController = new WTBeautyController();
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }

    public void initBeauty() {
        beautyDialogFragment3 = new BeautyDialogFragment3();
    }

    public void showBeautyPanel() {
        // Each fragment is shown only if it exists and is not already added, so repeated taps do
        // not add it twice.
        if (beautyDialogFragment != null && !beautyDialogFragment.isAdded()) {
            beautyDialogFragment.show(getSupportFragmentManager(), "BeautyDialogFragment");
        }

        if (beautyDialogFragment3 != null && !beautyDialogFragment3.isAdded()) {
            beautyDialogFragment3.show(getSupportFragmentManager(), "BeautyDialogFragment3");
        }
    }

    /**
     * Shows a centred "收到礼物" popup with the gift name, image and reward line, then closes it after
     * 3000 ms or on tap. A null name or url leaves that view as it was from the previous gift.
     */
    private void showLocalMsg(String name, String url, String new_coin, String use_coin) {
        // The popup and its content view are built once and reused for later gifts; only the texts
        // and image change.
        if (msgPop == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.avchat_gift_present_success_pop, null);
            view.findViewById(R.id.avchat_present_success_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissLocalMsg();
                }
            });
            msgPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            msgPop.setFocusable(true);
            msgPop.setBackgroundDrawable(new BitmapDrawable());
            msgPop.setAnimationStyle(R.anim.bottom_in);
            msgPop.setOutsideTouchable(true);
        }

        TextView title = (TextView) msgPop.getContentView().findViewById(R.id.tv_title);
        ImageView image = (ImageView) msgPop.getContentView().findViewById(R.id.gift_info_image);
        TextView gift_name = (TextView) msgPop.getContentView().findViewById(R.id.gift_info_name);
        TextView gift_coins = (TextView) msgPop.getContentView().findViewById(R.id.gift_info_coins);

        title.setText("收到礼物");
        if (name != null) {
            gift_name.setText(name);
        }
        if (url != null) {
            OtherUtils.displayImage(this, url, image);
        }
        String money_msg = "";
        // Coins take priority over money. For example, coins "0" with money "20" gives "+20积分",
        // while coins "15" gives "+15金币" whatever the money is. Empty or zero values in both cases
        // leave the line blank.
        if (use_coin != null && !use_coin.isEmpty() && !"0".equalsIgnoreCase(use_coin)) {
            money_msg = "+" + use_coin + "金币";
        } else if (new_coin != null && !new_coin.isEmpty() && !"0".equalsIgnoreCase(new_coin)) {
            money_msg = "+" + new_coin + "积分";
        }
        gift_coins.setText(money_msg);

        // Showing a popup from a finishing activity is skipped; the dismiss timer is still
        // rescheduled.
        if (!isFinishing()) {
            msgPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        handler.removeCallbacks(dismissGiftRun);
        handler.postDelayed(dismissGiftRun, 3000);
    }

    public void dismissLocalMsg() {
        // Safe to call at any time: it does nothing if the popup was never built, is already
        // hidden, or the activity is finishing.
        if (msgPop != null && msgPop.isShowing() && !isFinishing()) {
            msgPop.dismiss();
        }
    }

    @Override
    protected void systemNoticeMsg(final Context context, final Intent intent) {
        super.systemNoticeMsg(context, intent);

        try {
            String msg = intent.getStringExtra("msg");

            if (msg == null) {
                return;
            }

            // A cheap substring test on "type" before full JSON parsing; messages without it are
            // ignored.
            if (msg.contains("type")) {
                final com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(msg);

                if (jObj.getString("type").equals("user_relation")) {
                    try {
                        String data = jObj.getJSONObject("data").getString("score");

                        // Shows the dialog when the score first reaches 5 and the local user is
                        // the one paying. For example, current_heart 4 and score "5" with matching
                        // custom_id shows it; current_heart 5 does not. A non-numeric score is
                        // caught, and the refresh below still runs.
                        if (current_heart < 5 && Integer.valueOf(data) >= 5 && custom_id != null && custom_id.equalsIgnoreCase(PreferenceManager.getInstance().getUserId() + "")) {
                            if (fiveHeartDialog == null) {
                                fiveHeartDialog = new FiveHeartDialog(this);
                            }
                            fiveHeartDialog.showFiveHeartDialog((getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reloads the profile, which also updates current_heart, so the next notice
                    // compares against the new score.
                    showInfo(getAvChatHelper().isHost());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fav() {
        // Assumes user is loaded; onClick calls this only when user exists and has a nonzero uid.
        // On "ok", it toasts and hides the button; otherwise it shows err_msg if present.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + user.getUid());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            if (object.has("status") && object.getString("status").equals("ok")) {
                                ToastUtils.getInstance().showToast(AVChatActivity.this, "关注成功");
                                speed_loading_fav.setVisibility(View.GONE);
                            } else if (object.has("err_msg") && object.getString("err_msg") != null) {
                                ToastUtils.getInstance().showToast(AVChatActivity.this, object.getString("err_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the controller's timer and any tone, then drops every pending handler task: coin
        // retries, the popup dismiss and the delayed accept.
        AVChatController.getInstance().stopTimer();

        AVChatSoundPlayer.instance().stop();

        handler.removeCallbacksAndMessages(null);

        if (giftPopwindow != null) {
            giftPopwindow.dismiss();
            giftPopwindow.dismissLocalMsg();
        }

        if (msgPop != null && msgPop.isShowing()) {
            msgPop.dismiss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated as hang-up during an established call: chatEnd for the host,
        // chatEndAnswer for the callee. While waiting, a visible accept area means refuse and a
        // hidden one means cancel. The key still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w(TAG, "onKeyDown: ");
            if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish) {
                //逻辑 已经 接通
                if (getAvChatHelper().isHost()) {
                    //主动方
                    AVChatController.getInstance().chatEnd(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), null);
                } else {
                    //被动方
                    AVChatController.getInstance().chatEndAnswer(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), null);
                }
            } else {
                //逻辑 正在 等待中
                if (ll_receive.getVisibility() == View.VISIBLE) {
                    //显示 接受 通话的
                    AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), AVChatController.RefuseAction.DEFAULT.getValue());
                } else {
                    //电话拨打过去等待
                    AVChatController.getInstance().chatCancel(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()));
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //挂断
            case R.id.avchat_video_logout:
            case R.id.avchat_switch_audio_logout:
                // The host ends with chatEnd and the callee with chatEndAnswer, both aimed at the
                // peer's id.
                if (getAvChatHelper().isHost()) {
                    //主动方
                    AVChatController.getInstance().chatEnd(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), null);
                } else {
                    //被动方
                    AVChatController.getInstance().chatEndAnswer(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), null);
                }
                break;
            case R.id.avchat_video_mute:
            case R.id.avchat_switch_audio_mute:
                //麦克风
                getAvChatManager().changeMic();
                // The video and audio mute icons are both set from the same mic state, so they
                // stay in step whichever one was tapped.
                avchat_voice_mute.setImageResource(getAvChatManager().getMicState() ? R.drawable.supei_mute : R.drawable.supei_mute_close);
                avchat_audio_mute.setImageResource(getAvChatManager().getMicState() ? R.drawable.supei_mute : R.drawable.supei_mute_close);

                ToastUtils.getInstance().showToast(this, getAvChatManager().getMicState() ? getResources().getString(R.string.avchat_open_mic) : getResources().getString(R.string.avchat_close_mic));
                break;
            case R.id.avchat_dating_gift://视频 礼物
            case R.id.avchat_switch_audio_gift://音频 礼物
                // A new gift window is built on every tap with the current balance; setCoin
                // updates only the most recent one.
                giftPopwindow = new GiftPopwindow(this, getWindow().getDecorView(), has_coins);
                giftPopwindow.show(user);
                break;
            case R.id.avchat_video_avator:
                if (user != null && user.getUid() != 0) {
                    Intent intent = new Intent(this, HomepageActivity.class);
                    intent.putExtra("uid", user.getUid());
                    startActivity(intent);
                }
                break;
            case R.id.avchat_switch_camera:
                getAvChatManager().switchCamera();
                break;
            // Same rule as the back key: a visible accept area means this side is being called, so
            // it refuses; otherwise it cancels its own outgoing call.
            case R.id.refuse:
                if (ll_receive.getVisibility() == View.VISIBLE) {
                    AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()), AVChatController.RefuseAction.DEFAULT.getValue());
                } else {
                    AVChatController.getInstance().chatCancel(getAvChatHelper().getChatType(), (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()));
                }
                break;
            case R.id.speed_dating_meiyan:
                showBeautyPanel();
                break;
            case R.id.speed_loading_fav:
            case R.id.speed_loading_audio_fav:
                if (user != null && user.getUid() != 0) {
                    fav();
                }
                break;
            case R.id.speed_loading_report:
            case R.id.speed_loading_audio_report:
                if (user != null && user.getUid() != 0) {
                    ReportActivity.intentToReport(this, "user", user.getUid(), String.valueOf(user.getUid()), !getAvChatHelper().isVideo());
                }
                break;
            case R.id.speed_switch_audio_loudspeaker: // 扬声器
                // The icon and toast are set from the manager's speaker state after the change,
                // not from the previous state.
                getAvChatManager().changeSpeaker();
                speed_switch_audio_loudspeaker.setImageResource(getAvChatManager().getSpeakerState() ? R.drawable.yylt_ysq : R.drawable.yylt_ysq_hover);
                ToastUtils.getInstance().showToast(this, getAvChatManager().getSpeakerState() ? getResources().getString(R.string.avchat_open_loudspeaker) : getResources().getString(R.string.avchat_close_loudspeaker));
                break;
        }
    }

    @Override
    public void toggleOn(View v) {
        // Toggle on and off both run the same onClick case, which itself flips the mic or speaker,
        // so the toggle state does not decide the action.
        onClick(v);
    }

    @Override
    public void toggleOff(View v) {
        onClick(v);
    }

    /**
     * Taps on a disabled toggle are ignored.
     */
    @Override
    public void toggleDisable(View v) {

    }

    public int getmGitNumber() {
        return mGitNumber;
    }

    public void setmGitNumber(int mGitNumber) {
        this.mGitNumber = mGitNumber;
    }
}
