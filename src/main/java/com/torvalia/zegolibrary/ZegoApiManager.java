/*
 * Wraps one lazily created ZegoLiveRoom instance in a process-wide singleton, and logs each call
 * made through it for rooms, publishing, playing, preview, audio and a local media player. Setup
 * has a required order. setContext must first supply the Application. Feature flags set through
 * the setters are applied by openAdvancedFunctions just before the SDK is initialized. initAppID
 * or initSDK then chooses the app ID and sign key. Each callback setter adapts one of the module's
 * own listener interfaces to the matching SDK interface, copying SDK stream-quality, stream-info
 * and aux-data objects field by field into the module's entity classes. Starting and stopping the
 * preview also opens and closes the beauty camera, tracked by isCameraOpen, and media-player state
 * is tracked locally in zegoPlayerState.
 */
package com.torvalia.zegolibrary;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.zegolibrary.callback.IZegoDeviceEventCallback;
import com.torvalia.zegolibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.zegolibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.zegolibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.zegolibrary.callback.IZegoMediaPlayerCallback;
import com.torvalia.zegolibrary.callback.IZegoRoomCallback;
import com.torvalia.zegolibrary.entity.ZegoPlayerState;
import com.torvalia.zegolibrary.utils.PreferenceUtil;
import com.torvalia.zegolibrary.videocapture.VideoCaptureFactory;
import com.pelvonor.common.log.Log;
import com.zego.zegoavkit2.ZegoMediaPlayer;
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.util.HashMap;

/**
 * 即构SDK管理类
 */
public class ZegoApiManager {
    private static final String TAG = "ZegoApiManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ZegoApiManager sInstance = null;

    /**
     * The SDK context built in init casts this to Application, so it must be an Application and
     * must be set before initSDK. startPreview also passes it to the beauty manager, and the
     * failure toast uses it.
     */
    private Context mContext;

    /**
     * Created once in the constructor and never replaced. releaseSDK uninitializes it but keeps
     * the object, so initSDK can run on it again.
     */
    private ZegoLiveRoom mZegoLiveRoom; // sdk API调用入口


    /**
     * Stays null until initSDK succeeds or setZegoConfig supplies one.
     */
    private ZegoAvConfig mZegoAvConfig; // 配置类

    /**
     * Only openAdvancedFunctions reads these three flags, during init, so changing them after
     * initSDK has no effect until the next init.
     */
    private boolean mUseExternalRender = false;
    private boolean mUseTestEvn = false; // 测试环境
    private boolean mUseVideoCapture = false;
    private boolean mUseVideoFilter = false;
    /**
     * Hardware encode and rate control are kept mutually exclusive by their setters. init
     * re-applies all three flags after a successful SDK start.
     */
    private boolean mUseHardwareEncode = false;
    private boolean mUseHardwareDecode = false;
    private boolean mUseRateControl = false;

    /**
     * 0 means no ID chosen yet. initSDK treats any value <= 0 as unset and falls back to app type
     * 1.
     */
    private long mAppID = 0;
    /**
     * Null until initAppID fetches a key for a known type, or init stores the key it was given.
     */
    private byte[] mSignKey = null;

    /**
     * Prefixes used to build pull URLs. A null or empty prefix makes startPlayingStream skip that
     * protocol.
     */
    private String flv_prefix;
    private String rtmp_prefix;

    /**
     * Created on demand by getZegoMediaPlayer and set back to null by unInit, so the next use
     * builds a fresh player.
     */
    private ZegoMediaPlayer zegoMediaPlayer;

    /**
     * Records the last command this class sent to the player, not a state reported back. The SDK
     * callbacks installed in setCallback only forward events and never update it.
     */
    private ZegoPlayerState zegoPlayerState = ZegoPlayerState.ZGPlayerState_Stopped;

    /**
     * 美颜相机是否已打开
     */
    private boolean isCameraOpen = false;

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two racing threads from each building an instance.
     */
    public static ZegoApiManager getInstance() {
        if (sInstance == null) {
            synchronized (ZegoApiManager.class) {
                if (sInstance == null) {
                    sInstance = new ZegoApiManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain one. The SDK object exists from
     * construction, so getZegoLiveRoom is non-null even before initSDK.
     */
    private ZegoApiManager() {
        mZegoLiveRoom = new ZegoLiveRoom(); // 初始化 API调用入口
    }

    /**
     * Returns whatever setContext stored; null until it is called.
     */
    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 开启高级功能，必须在initSDK之前进行设置
     */
    private void openAdvancedFunctions() {

        // These are static SDK switches, applied only when the matching flag is set. releaseSDK
        // turns all three back off.
        if (mUseTestEvn) {
            ZegoLiveRoom.setTestEnv(true);
        }

        if (mUseExternalRender) {
            ZegoLiveRoom.enableExternalRender(true);
        }

        if (mUseVideoCapture) {
            // Installs this module's VideoCaptureFactory as the video capture source.
            ZegoLiveRoom.setVideoCaptureFactory(new VideoCaptureFactory());
        }

            // Unlike the switches above, this audio device mode is set on every init whatever the
            // flags are.
            ZegoLiveRoom.setAudioDeviceMode(2);


    }


    /**
     * Static SDK call that returns the SDK's own result. Arguments are logged before the call.
     */
    public boolean initUserInfo(String userID, String userName) {
        Log.w(TAG, "initUserInfo: userID: " + userID + " userName: " + userName);
        return ZegoLiveRoom.setUser(userID, userName);
    }



    /**
     * Order matters here. The SDK context and the advanced switches are set before initSDK. The ID
     * and key are stored and persisted before the init attempt. AV and audio settings are applied
     * only after initSDK succeeds. On failure there is only a toast, and mZegoAvConfig keeps its
     * previous value.
     */
    private void init(final long appID, final byte[] signKey) {

        // Returning null for the .so path and the log path leaves those locations to the SDK. Only
        // the Application and the log file size are supplied.
        ZegoLiveRoom.SDKContextEx sdkContextEx = new ZegoLiveRoom.SDKContextEx() {
            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public String getLogPath() {
                return null;
            }

            @Override
            public Application getAppContext() {
                return (Application) mContext;
            }

            @Override
            public long getLogFileSize() {
                // 10M
                return 10 * 1024 * 1024;
            }
        };
        ZegoLiveRoom.setSDKContext(sdkContextEx);

        openAdvancedFunctions();

        // Stored even if the init below fails, so getAppID and getSignKey report the pair that was
        // attempted.
        mAppID = appID;
        mSignKey = signKey;

        // Persisted through the PreferenceUtil singleton so other code can read the same ID and
        // key.
        PreferenceUtil.getInstance().setAppId(mAppID);
        PreferenceUtil.getInstance().setAppKey(mSignKey);

        if (!mZegoLiveRoom.initSDK(appID, signKey)) {
            Toast.makeText(mContext, "Zego SDK初始化失败!", Toast.LENGTH_LONG).show();
        } else {
            // Starts from the SDK preset built with 2, then overrides its video bitrate with
            // 1,000,000 bit/s (1 Mbps) before applying it.
            mZegoAvConfig = new ZegoAvConfig(2);
            mZegoAvConfig.setVideoBitrate(1000000);
            mZegoLiveRoom.setAVConfig(mZegoAvConfig);

            // Re-applies the stored flags now that the SDK is running. The order changes the
            // outcome when both encode and rate control are true. setUseHardwareEncode(true)
            // clears mUseRateControl, so the third call receives false. The result is hardware
            // encode on and rate control off.
            setUseHardwareEncode(mUseHardwareEncode);
            setUseHardwareDecode(mUseHardwareDecode);
            setUseRateControl(mUseRateControl);
            // DTX off, and echo cancellation, noise suppression and gain control on, on every
            // successful init. Later calls such as enableAEC can change them.
            mZegoLiveRoom.enableDTX(false);
            mZegoLiveRoom.enableAEC(true);
            mZegoLiveRoom.enableNoiseSuppress(true);
            mZegoLiveRoom.enableAGC(true);
        }
    }

    /**
     * 请求appID对应的sign key
     */
    private byte[] requestSignKey(long appID) {
        // Delegates to ZegoAppHelper. initAppID stores the result as mSignKey.
        return ZegoAppHelper.requestSignKey(appID);
    }


    /**
     * @param domainName 初始化时使用的域名
     */
    public void setConfig(String domainName) {
        // Passed as the single config string "init_domain_name=<domainName>". The javadoc ties it
        // to initialization, so call it before initSDK.
        ZegoLiveRoom.setConfig("init_domain_name=" + domainName);
        Log.w(TAG, "setConfig: init_domain_name=" + domainName);
    }

    /**
     * 按appType（1 或 2）初始化appID和signKey，其他值不做处理
     */
    public void initAppID(int appType) {
        // Each known type sets its fixed app ID and then fetches the key for that ID, so the ID
        // and key always change together. Any other type leaves both untouched.
        switch (appType) {
            case 1:
                mAppID = 612092770L;
                mSignKey = requestSignKey(mAppID);
                break;
            case 2:
                // Needs the L suffix, because 3393953308 exceeds the int maximum of 2147483647.
                mAppID = 3393953308L;
                mSignKey = requestSignKey(mAppID);
                break;
            default:
                break;
        }

    }

    public void initSDK() {
        // 未设置appID时默认使用类型1
        if (mAppID <= 0) {
            initAppID(1);
        }
        init(mAppID, mSignKey);
    }


    /**
     * Builds a new player, initializes it with 1 and stores it in the field. getZegoMediaPlayer
     * calls this only while the field is null.
     */
    public ZegoMediaPlayer initMediaPlayer(){
        zegoMediaPlayer = new ZegoMediaPlayer();
        zegoMediaPlayer.init(1);
        return zegoMediaPlayer;
    }


    /**
     * Resets every static switch that openAdvancedFunctions may set, plus the filter factory, then
     * uninitializes the SDK. The flag fields keep their values, so a later initSDK applies them
     * again.
     */
    public void releaseSDK() {
        ZegoLiveRoom.setTestEnv(false);
        ZegoLiveRoom.enableExternalRender(false);
        ZegoLiveRoom.setVideoCaptureFactory(null);
        ZegoLiveRoom.setVideoFilterFactory(null);
        mZegoLiveRoom.unInitSDK();
    }

    public ZegoLiveRoom getZegoLiveRoom() {
        return mZegoLiveRoom;
    }


    public ZegoMediaPlayer getZegoMediaPlayer() {

        // Never returns null: the first call creates the player. Every player method below that
        // calls it will therefore create a player if none exists.
        return zegoMediaPlayer==null?initMediaPlayer():zegoMediaPlayer;
    }

    /**
     * Replaces the stored config and pushes it to the SDK at once. getZegoAvConfig then returns
     * this same object.
     */
    public void setZegoConfig(ZegoAvConfig zegoConfig) {
        mZegoAvConfig = zegoConfig;
        mZegoLiveRoom.setAVConfig(mZegoAvConfig);
    }

    public ZegoAvConfig getZegoAvConfig() {
        return mZegoAvConfig;
    }

    /**
     * Read only during init, so this takes effect at the next initSDK.
     */
    public void setUseTestEvn(boolean useTestEvn) {
        mUseTestEvn = useTestEvn;
    }

    public boolean isUseExternalRender() {
        return mUseExternalRender;
    }

    public void setUseExternalRender(boolean useExternalRender) {
        mUseExternalRender = useExternalRender;
    }

    public void setUseVideoCapture(boolean useVideoCapture) {
        mUseVideoCapture = useVideoCapture;
    }

    public void setUseVideoFilter(boolean useVideoFilter) {
        mUseVideoFilter = useVideoFilter;
    }

    public boolean isUseVideoCapture() {
        return mUseVideoCapture;
    }

    public boolean isUseVideoFilter() {
        return mUseVideoFilter;
    }

    public void setUseHardwareEncode(boolean useHardwareEncode) {
        // Turning hardware encode on first turns rate control off, in both the field and the SDK,
        // so the two are never on together through these setters. Passing false leaves rate
        // control as it was.
        if (useHardwareEncode && mUseRateControl) {
            mUseRateControl = false;
            mZegoLiveRoom.enableRateControl(mUseRateControl);
        }
        mUseHardwareEncode = useHardwareEncode;
        ZegoLiveRoom.requireHardwareEncoder(useHardwareEncode);
    }

    public void setUseHardwareDecode(boolean useHardwareDecode) {
        mUseHardwareDecode = useHardwareDecode;
        ZegoLiveRoom.requireHardwareDecoder(useHardwareDecode);
    }

    public void setUseRateControl(boolean useRateControl) {
        // Mirror of setUseHardwareEncode. Example: with hardware encode on,
        // setUseRateControl(true) first releases the hardware encoder, then enables rate control.
        if (useRateControl && mUseHardwareEncode) {
            mUseHardwareEncode = false;
            ZegoLiveRoom.requireHardwareEncoder(mUseHardwareEncode);
        }
        mUseRateControl = useRateControl;
        mZegoLiveRoom.enableRateControl(mUseRateControl);
    }

    public long getAppID() {
        return mAppID;
    }

    public byte[] getSignKey() {
        return mSignKey;
    }

    public boolean isUseTestEvn() {
        return mUseTestEvn;
    }

    public String getFlv_prefix() {
        return flv_prefix;
    }

    public void setFlv_prefix(String flv_prefix) {
        this.flv_prefix = flv_prefix;
    }

    private String getFlvUrl(String stream) {
        // Example: prefix P and stream "abc" give P + "abc.flv". startPlayingStream calls this
        // only when the flv prefix is non-empty.
        return getFlv_prefix() + stream + ".flv";
    }

    private String getRtmpUrl(String stream) {
        // Appends the stream ID to the rtmp prefix with no suffix. Example: P and "abc" give P +
        // "abc".
        return getRtmp_prefix() + stream;
    }

    public String getRtmp_prefix() {
        return rtmp_prefix;
    }

    public void setRtmp_prefix(String rtmp_prefix) {
        this.rtmp_prefix = rtmp_prefix;
    }

    /**
     * 设置预览view或者预览view的容器
     *
     * @param view SDK内部显示预览的view，或者view的容器
     * @return true表示成功，false表示失败
     */
    public boolean setPreviewView(Object view) {
        // This and the SDK wrappers that follow use one pattern: call the SDK, log the result with
        // the arguments, and return the result unchanged.
        boolean ret = getZegoLiveRoom().setPreviewView(view);
        Log.w(TAG, "setPreviewView: ret: " + ret + " view: " + view);
        return ret;
    }

    /**
     * 更新播放stream的view，该接口允许在不停止播放的前提下更换播放view。
     *
     * @param streamId 拉流用的streamId
     * @param view     SDK内部显示播放的view，或者view的容器
     * @return true表示成功，false表示失败
     */
    public boolean updatePlayView(String streamId, Object view) {
        boolean ret = getZegoLiveRoom().updatePlayView(streamId, view);
        Log.w(TAG, "updatePlayView: ret: " + ret + " streamID: " + streamId + " view: " + view);
        return ret;
    }

    /**
     * 设置播放画面的填充模式。当view高宽比与视频流高宽比不同时，设置视频画面填充区域的填充模式
     *
     * @param mode     画面的填充模式
     * @param streamId 拉流用的streamId
     * @return true表示成功，false表示失败
     */
    public boolean setViewMode(int mode, String streamId) {
        boolean ret = getZegoLiveRoom().setViewMode(mode, streamId);
        Log.w(TAG, "setViewMode: ret: " + ret + " mode: " + mode + " streamID: " + streamId);
        return ret;
    }

    /**
     * 登出房间
     *
     * @return true表示成功，false表示失败。
     */
    public boolean logoutRoom() {

        boolean ret = getZegoLiveRoom().logoutRoom();
        Log.w(TAG, "logoutRoom: ret: " + ret);
        return ret;
    }

    /**
     * 开启/关闭流量自动控制
     *
     * @param properties 流量控制属性
     * @param enable     true：开启，false关闭
     */
    public void enableTrafficControl(int properties, boolean enable) {
        getZegoLiveRoom().enableTrafficControl(properties, enable);
        Log.w(TAG, "enableTrafficControl: properties: " + properties + " enable: " + enable);
    }

    /**
     * 设置摄像头是否为前置
     *
     * @param bFront true表示前置摄像头，false表示后置摄像头。
     * @return true表示成功，false表示失败
     */
    public boolean setFrontCam(boolean bFront) {
        boolean ret = getZegoLiveRoom().setFrontCam(bFront);
        Log.w(TAG, "setFrontCam: ret: " + ret + " front: " + bFront);
        return ret;
    }

    /**
     * 启用/停用摄像头视频
     *
     * @param enable true表示启用视频，false表示停用视频。
     * @return true表示成功，false表示失败
     */
    public boolean enableCamera(boolean enable) {
        boolean ret = getZegoLiveRoom().enableCamera(enable);
        Log.w(TAG, "enableCamera: ret: " + ret + " enable: " + enable);
        return ret;
    }

    /**
     * 启用/停用 MIC
     *
     * @param enable true表示启用MIC，false表示停用。
     * @return true表示成功，false表示失败
     */
    public boolean enableMic(boolean enable) {
        boolean ret = getZegoLiveRoom().enableMic(enable);
        Log.d(TAG, "enableMic: ret: " + ret + " enable: " + enable);

        return ret;
    }

    /**
     * 设置预览view的显示模式
     *
     * @param viewMode 显示模式
     * @return true表示成功，false表示失败
     */
    public boolean setPreviewViewMode(int viewMode) {
        boolean ret = getZegoLiveRoom().setPreviewViewMode(viewMode);
        Log.w(TAG, "setPreviewViewMode: ret: " + ret + " mode: " + viewMode);
        return ret;
    }


    /**
     * 开始预览，美颜相机未打开时先打开
     *
     * @return true表示成功，false表示失败
     */
    public boolean startPreview() {
        Log.e(TAG, "startPreview: isCameraOpen: " + isCameraOpen);
        // isCameraOpen keeps repeated startPreview calls from reopening the beauty camera. The
        // flag is set before the SDK preview starts, so it stays true even if startPreview returns
        // false. The beauty render rate is fixed at 25.
        if (!isCameraOpen) {
            WTBeautyApiManager.resume(mContext);
            WTBeautyApiManager.setRenderFPS(25);
            WTBeautyApiManager.resumeCamera();
            isCameraOpen = true;
        }

        boolean ret = getZegoLiveRoom().startPreview();
        Log.w(TAG, "startPreview: ret: " + ret);
        return ret;
    }
    /**
     * 停止预览，美颜相机已打开时先关闭
     *
     * @return true表示成功，false表示失败
     */
    public boolean stopPreview() {

        Log.e(TAG, "stopPreview: isCameraOpen: " + isCameraOpen);
        // Closes the beauty camera only while it is marked open, then clears the flag so the next
        // startPreview reopens it.
        if (isCameraOpen) {
          WTBeautyApiManager.pause();
          WTBeautyApiManager.closeCamera();
            isCameraOpen = false;
        }

        boolean ret = getZegoLiveRoom().stopPreview();
        Log.w(TAG, "stopPreview: ret: " + ret);
        return ret;
    }



    /**
     * 启用/停用 AEC （回声消除）
     *
     * @param enable true表示开启，false表示停用。
     */
    public void enableAEC(boolean enable) {
        getZegoLiveRoom().enableAEC(enable);
        Log.w(TAG, "enableAEC: enable: " + enable);
    }

    /**
     * 开始推流
     *
     * @param streamID  流ID
     * @param title     推流时的标题
     * @param mixStream 推流标记
     * @return true表示成功，false表示失败
     */
    public boolean startPublishing(String streamID, String title, int mixStream) {

        // mixStream is passed straight to the SDK as the publish flag.
        boolean ret = getZegoLiveRoom().startPublishing(streamID, title, mixStream);
        Log.w(TAG, "startPublishing: ret: " + ret + " streamID: " + streamID + " title: " + title + " flag: " + mixStream);
        return ret;
    }

    /**
     * 更新推流额外信息
     *
     * @param streamExtraInfo 额外信息
     */
    public boolean updateStreamExtraInfo(String streamExtraInfo) {
        boolean ret = getZegoLiveRoom().updateStreamExtraInfo(streamExtraInfo);
        Log.w(TAG, "updateStreamExtraInfo: ret: " + ret + " extraInfo: " + streamExtraInfo);
        return ret;
    }

    /**
     * 停止播放stream
     *
     * @param streamID 流ID
     * @return true表示成功，false表示失败
     */
    public boolean stopPlayingStream(String streamID) {
        boolean ret = getZegoLiveRoom().stopPlayingStream(streamID);
        Log.w(TAG, "stopPlayingStream: ret: " + ret + " streamID: " + streamID);
        return ret;
    }

    /**
     * 开始拉流，非推流方时优先使用rtmp前缀，其次flv前缀
     *
     * @param streamID  流ID
     * @param view      播放的view
     * @param isPublish 是否是推流方，以做区分连麦
     * @return true表示成功，false表示失败
     */
    public boolean startPlayingStream(String streamID, Object view, boolean isPublish) {
        ZegoStreamExtraPlayInfo zegoStreamExtraPlayInfo = new ZegoStreamExtraPlayInfo();
        String stream = "";
        // Choice of pull source. The publisher side gets no URLs at all. Otherwise an rtmp prefix
        // wins over an flv prefix. Example: with both prefixes set, only rtmpUrls is filled. With
        // neither set, the extra info carries no URLs. The stream text in the first and last
        // branches is only a log message.
        if (isPublish) {
            stream = "当前是主播，连麦用户，或视频、语音通话";
        } else if (!TextUtils.isEmpty(getRtmp_prefix())) {
            stream = getRtmpUrl(streamID);
            zegoStreamExtraPlayInfo.rtmpUrls = new String[]{stream};
        } else if (!TextUtils.isEmpty(getFlv_prefix())) {
            stream = getFlvUrl(streamID);
            zegoStreamExtraPlayInfo.flvUrls = new String[]{stream};
        } else {
            stream = "rtmpUrls, flvUrls 都为空";
        }
        // The extra play info is always passed, even when no URL array was set.
        boolean ret = getZegoLiveRoom().startPlayingStream(streamID, view, zegoStreamExtraPlayInfo);
        Log.w(TAG, "startPlayingStream: ret: " + ret + " streamID: " + streamID + " url: " + stream + " view: " + view);
        return ret;
    }

    /**
     * 开始拉流，非推流方时优先使用rtmp前缀，其次flv前缀
     *
     * @param streamID  流ID
     * @param view      播放的view
     * @param isPublish 是否是推流方，以做区分连麦
     * @param params    拉流附加参数
     * @return true表示成功，false表示失败
     */
    public boolean startPlayingStream(String streamID, Object view, boolean isPublish, String params) {
        ZegoStreamExtraPlayInfo zegoStreamExtraPlayInfo = new ZegoStreamExtraPlayInfo();
        // Same as the overload above, except that params is copied onto the extra play info before
        // the URL choice.
        zegoStreamExtraPlayInfo.params = params;
        String stream = "";
        if (isPublish) {
            stream = "当前是主播，连麦用户，或视频、语音通话";
        } else if (!TextUtils.isEmpty(getRtmp_prefix())) {
            stream = getRtmpUrl(streamID);
            zegoStreamExtraPlayInfo.rtmpUrls = new String[]{stream};
        } else if (!TextUtils.isEmpty(getFlv_prefix())) {
            stream = getFlvUrl(streamID);
            zegoStreamExtraPlayInfo.flvUrls = new String[]{stream};
        } else {
            stream = "rtmpUrls, flvUrls 都为空";
        }
        boolean ret = getZegoLiveRoom().startPlayingStream(streamID, view, zegoStreamExtraPlayInfo);
        Log.w(TAG, "startPlayingStream: ret: " + ret + " streamID: " + streamID + " params: " + params + " url: " + stream + " view: " + view);
        return ret;
    }

    /**
     * 启用/停用 拉流音频播放
     *
     * @param streamID 流ID
     * @param active   是否启用
     * @return SDK返回的结果码
     */
    public int activateAudioPlayStream(String streamID, boolean active) {
        // Returns the SDK's int result code, not a boolean.
        int ret = getZegoLiveRoom().activateAudioPlayStream(streamID, active);
        Log.w(TAG, "activateAudioPlayStream: ret: " + ret + " streamId: " + streamID + " active: " + active);
        return ret;
    }

    /**
     * 停止推流
     *
     * @return true表示成功，false表示失败
     */
    public boolean stopPublishing() {

        boolean ret = getZegoLiveRoom().stopPublishing();
        Log.w(TAG, "stopPublishing: ret: " + ret);
        return ret;
    }

    /**
     * 启用/停用 回环
     *
     * @param isAudioLoopback true表示启用，false表示停用
     * @return true表示成功，false表示失败
     */
    public boolean enableLoopback(boolean isAudioLoopback) {
        boolean ret = getZegoLiveRoom().enableLoopback(isAudioLoopback);
        Log.w(TAG, "enableLoopback: ret: " + ret + " enable: " + isAudioLoopback);
        return ret;
    }

    /**
     * 设置APP朝向
     *
     * @param orientation 朝向
     * @return true表示成功，false表示失败
     */
    public boolean setAppOrientation(int orientation) {
        boolean ret = getZegoLiveRoom().setAppOrientation(orientation);
        Log.w(TAG, "setAppOrientation: ret: " + ret + " orientation: " + orientation);
        return ret;
    }

    /**
     * 获取推流端的音量
     *
     * @return 麦克风声音级别
     */
    public float getCaptureSoundLevel() {
        float soundLevel = getZegoLiveRoom().getCaptureSoundLevel();
        Log.d(TAG, "getCaptureSoundLevel: captureSoundLevel: " + soundLevel);
        return soundLevel;
    }

    /**
     * 获取拉流端的流音量
     *
     * @param strStreamID 流ID
     * @return 指定流ID的音量级别
     */
    public float getSoundLevelOfStream(String strStreamID) {
        float soundLevel = getZegoLiveRoom().getSoundLevelOfStream(strStreamID);
        Log.d(TAG, "getSoundLevelOfStream: soundLevelOfStream: " + soundLevel + " streamID: " + strStreamID);
        return soundLevel;
    }

    /**
     * 启用/停用 扬声器
     *
     * @param enable true表示启用，false表示停用
     */
    public boolean enableSpeaker(boolean enable) {
        boolean ret = getZegoLiveRoom().enableSpeaker(enable);
        Log.w(TAG, "enableSpeaker: ret: " + ret + " enable: " + enable);
        return ret;
    }

    /**
     * 设置拉流的音量
     *
     * @param volume   音量级别
     * @param streamID 流ID
     */
    public boolean setPlayVolume(int volume, String streamID) {
        boolean ret = getZegoLiveRoom().setPlayVolume(volume, streamID);
        Log.d(TAG, "setPlayVolume: ret: " + ret + " volume: " + volume + " streamID: " + streamID);
        return ret;
    }

    /**
     * 启用/停用 拉流视频播放
     *
     * @param streamId 流ID
     * @param active   是否启用
     * @return SDK返回的结果码
     */
    public int activateVideoPlayStream(String streamId, boolean active) {
        int ret = getZegoLiveRoom().activateVideoPlayStream(streamId, active);
        Log.d(TAG, "activateVideoPlayStream: ret: " + ret + " streamId: " + streamId + " active: " + active);
        return ret;
    }

    /**
     * 设置是否使用内置扬声器外放
     *
     * @return true表示成功，false表示失败
     */
    public boolean setBuiltInSpeakerOn(boolean on) {
        boolean ret = getZegoLiveRoom().setBuiltInSpeakerOn(on);
        Log.w(TAG, "setBuiltInSpeakerOn: ret: " + ret + " on: " + on);
        return ret;
    }


    /**
     * @param feature 美颜特性
     */
    public boolean enableBeautifying(int feature) {
        boolean ret = getZegoLiveRoom().enableBeautifying(feature);
        Log.w(TAG, "enableBeautifying: ret: " + ret + " feature: " + feature);
        return ret;
    }

    /**
     * 设置视频滤镜
     *
     * @param type 滤镜类型
     * @return true表示成功，false表示失败
     */
    public boolean setFilter(int type) {

        boolean ret = getZegoLiveRoom().setFilter(type);
        Log.w(TAG, "setFilter: ret: " + ret + " filter: " + type);
        return ret;
    }


    /**
     * 开始播放，正在播放或暂停时先停止
     *
     * @param path  本地文件路径或网络文件url
     * @param loop 是否循环播放
     */
    public void startPlay(String path, boolean loop) {
        if (getZegoMediaPlayer() != null) {
            // Restarts cleanly. If the last command left the player Playing or Paused, it is
            // stopped first. Stopping and Stopped skip the stop. The state becomes Playing before
            // start is called, whatever start then does.
            if (zegoPlayerState == ZegoPlayerState.ZGPlayerState_Playing || zegoPlayerState == ZegoPlayerState.ZGPlayerState_Pause) {
                getZegoMediaPlayer().stop();
            }
            zegoPlayerState = ZegoPlayerState.ZGPlayerState_Playing;
            getZegoMediaPlayer().start(path, loop);

        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {

        if (getZegoMediaPlayer() != null) {
            // Records Stopping, not Stopped. No method in this class later moves the state to
            // Stopped, so getPlayState reports Stopping after a stop.
            zegoPlayerState = ZegoPlayerState.ZGPlayerState_Stopping;
            getZegoMediaPlayer().stop();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {

        if (getZegoMediaPlayer() != null) {
            // resume below sets Playing again whatever the previous state was.
            zegoPlayerState = ZegoPlayerState.ZGPlayerState_Pause;
            getZegoMediaPlayer().pause();
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {

        if (getZegoMediaPlayer() != null) {
            zegoPlayerState = ZegoPlayerState.ZGPlayerState_Playing;
            getZegoMediaPlayer().resume();
        }
    }


    /**
     * 设置播放器音量
     *
     * @param volume 声音级别
     */
    public void setVolume(int volume) {
        if (getZegoMediaPlayer() != null) {
            getZegoMediaPlayer().setVolume(volume);
        }
    }

    /**
     * 停止并释放播放器
     */
    public void unInit() {
        if (getZegoMediaPlayer() != null) {
            // Order of teardown: stop first, which marks the state Stopping. Then detach the
            // callback so no further events reach the old listener. Then uninit, and clear the
            // field so the next player use creates a fresh player.
            stopPlay();
            getZegoMediaPlayer().setCallback(null);
            getZegoMediaPlayer().uninit();
            zegoMediaPlayer = null;
        }
    }

    /**
     * 获取播放状态
     */

    public ZegoPlayerState getPlayState() {
        return zegoPlayerState;
    }

    /**
     * @param back 播放状态等回调函数
     */
    public void setCallback(final IZegoMediaPlayerCallback back) {
        // Adapts the module listener to the SDK's player callback, forwarding each event
        // unchanged. Passing null still installs a wrapper, and that wrapper drops every event.
        if (getZegoMediaPlayer() != null) {
            getZegoMediaPlayer().setCallback(new com.zego.zegoavkit2.IZegoMediaPlayerCallback() {
                /**
                 * 开始播放
                 */
                @Override
                public void onPlayStart() {
                    if (back != null) {
                        back.onPlayStart();
                    }
                }

                /**
                 * 播放暂停
                 */
                @Override
                public void onPlayPause() {
                    if (back != null) {
                        back.onPlayPause();
                    }
                }

                /**
                 * 播放停止
                 */
                @Override
                public void onPlayStop() {
                    if (back != null) {
                        back.onPlayStop();
                    }
                }

                /**
                 * 播放恢复
                 */
                @Override
                public void onPlayResume() {
                    if (back != null) {
                        back.onPlayResume();
                    }
                }

                /**
                 * 播放出错
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onPlayError(int errorCode) {
                    if (back != null) {
                        back.onPlayError(errorCode);
                    }
                }

                @Override
                public void onVideoBegin() {
                    if (back != null) {
                        back.onVideoBegin();
                    }
                }

                @Override
                public void onAudioBegin() {
                    if (back != null) {
                        back.onAudioBegin();
                    }
                }


                @Override
                public void onPlayEnd() {
                    if (back != null) {
                        back.onPlayEnd();
                    }
                }

                @Override
                public void onBufferBegin() {
                    if (back != null) {
                        back.onBufferBegin();
                    }
                }

                @Override
                public void onBufferEnd() {
                    if (back != null) {
                        back.onBufferEnd();
                    }
                }

                @Override
                public void onSeekComplete(int errorCode, long when) {
                    if (back != null) {
                        back.onSeekComplete(errorCode, when);
                    }
                }



            });
        }
    }


    /**
     * 设置推流相关回调
     *
     * @param callback 回调类，详见 {@link IZegoLivePublisherCallback}
     */
    public void setZegoLivePublisherCallback(final IZegoLivePublisherCallback callback) {
        // A null callback clears the SDK publisher callback. Otherwise each SDK event is logged
        // and forwarded to the module callback.
        getZegoLiveRoom().setZegoLivePublisherCallback(callback == null ? null : new com.zego.zegoliveroom.callback.IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> hashMap) {
                if (callback != null) {
                    Log.d(TAG, "onPublishStateUpdate: stateCode: " + stateCode + " streamID: " + streamID + " hashMap: " + hashMap);
                    callback.onPublishStateUpdate(stateCode, streamID, hashMap);
                }
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
                if (callback != null) {
                    Log.d(TAG, "onJoinLiveRequest: seq: " + seq + " fromUserID: " + fromUserID + " fromUserName: " + fromUserName + " roomID: " + roomID);
                    callback.onJoinLiveRequest(seq, fromUserID, fromUserName, roomID);
                }
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {
                if (callback != null) {
                    // Copies the seven quality fields one by one into the module's own entity. A
                    // field added to either class is not carried over unless it is listed here.
                    com.torvalia.zegolibrary.entity.ZegoStreamQuality streamQuality = new com.torvalia.zegolibrary.entity.ZegoStreamQuality();
                    streamQuality.videoBitrate = zegoStreamQuality.videoBitrate;
                    streamQuality.audioBitrate = zegoStreamQuality.audioBitrate;
                    streamQuality.videoFPS = zegoStreamQuality.videoFPS;
                    streamQuality.audioBreakRate = zegoStreamQuality.audioBreakRate;
                    streamQuality.quality = zegoStreamQuality.quality;
                    streamQuality.rtt = zegoStreamQuality.rtt;
                    streamQuality.pktLostRate = zegoStreamQuality.pktLostRate;
                    Log.d(TAG, "onPublishQualityUpdate: streamID: " + streamID + " streamQuality: " + streamQuality.toString());
                    callback.onPublishQualityUpdate(streamID, streamQuality);
                }
            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                if (callback != null) {
                    Log.d(TAG, "onAuxCallback: dataLen: " + dataLen);
                    // Asks the module callback for aux audio of dataLen, then copies its buffer,
                    // sample rate and channel count into the SDK AuxData returned to the SDK.
                    AuxData auxData = new AuxData();
                    com.torvalia.zegolibrary.entity.AuxData callbackAuxData = callback.onAuxCallback(dataLen);
                    auxData.dataBuf = callbackAuxData.dataBuf;
                    auxData.sampleRate = callbackAuxData.sampleRate;
                    auxData.channelCount = callbackAuxData.channelCount;
                    return auxData;
                } else {
                    return null;
                }
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {
                if (callback != null) {
                    Log.d(TAG, "onCaptureVideoSizeChangedTo: width: " + width + " height: " + height);
                    callback.onCaptureVideoSizeChangedTo(width, height);
                }
            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> hashMap) {
                if (callback != null) {
                    Log.d(TAG, "onMixStreamConfigUpdate: errorCode: " + errorCode + " mixStreamID: " + mixStreamID + " hashMap: " + hashMap);
                    callback.onMixStreamConfigUpdate(errorCode, mixStreamID, hashMap);
                }
            }
        });
        Log.w(TAG, "setZegoLivePublisherCallback: callback: " + callback);
    }

    /**
     * 设置拉流相关回调
     *
     * @param callback 回调类，详见 {@link IZegoLivePlayerCallback}
     */
    public void setZegoLivePlayerCallback(final IZegoLivePlayerCallback callback) {
        // Same adapter pattern as the publisher callback: null clears the SDK callback, otherwise
        // events are logged and forwarded.
        getZegoLiveRoom().setZegoLivePlayerCallback(callback == null ? null : new com.zego.zegoliveroom.callback.IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                if (callback != null) {
                    Log.d(TAG, "onPlayStateUpdate: stateCode: " + stateCode + " streamID: " + streamID);
                    callback.onPlayStateUpdate(stateCode, streamID);
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {
                if (callback != null) {
                    // Same seven-field copy as for publish quality.
                    com.torvalia.zegolibrary.entity.ZegoStreamQuality streamQuality = new com.torvalia.zegolibrary.entity.ZegoStreamQuality();
                    streamQuality.videoBitrate = zegoStreamQuality.videoBitrate;
                    streamQuality.audioBitrate = zegoStreamQuality.audioBitrate;
                    streamQuality.videoFPS = zegoStreamQuality.videoFPS;
                    streamQuality.audioBreakRate = zegoStreamQuality.audioBreakRate;
                    streamQuality.quality = zegoStreamQuality.quality;
                    streamQuality.rtt = zegoStreamQuality.rtt;
                    streamQuality.pktLostRate = zegoStreamQuality.pktLostRate;
                    Log.d(TAG, "onPlayQualityUpdate: streamID: " + streamID + " streamQuality: " + streamQuality.toString());
                    callback.onPlayQualityUpdate(streamID, streamQuality);
                }
            }

            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
                if (callback != null) {
                    Log.d(TAG, "onInviteJoinLiveRequest: seq: " + seq + " fromUserID: " + fromUserID + " fromUserName: " + fromUserName + " roomID: " + roomID);
                    callback.onInviteJoinLiveRequest(seq, fromUserID, fromUserName, roomID);
                }
            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
                if (callback != null) {
                    Log.d(TAG, "onRecvEndJoinLiveCommand: fromUserID: " + fromUserID + " fromUserName: " + fromUserName + " roomID: " + roomID);
                    callback.onRecvEndJoinLiveCommand(fromUserID, fromUserName, roomID);
                }
            }


            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                if (callback != null) {
                    Log.d(TAG, "onVideoSizeChangedTo: streamID: " + streamID + " width: " + width + " height: " + height);
                    callback.onVideoSizeChangedTo(streamID, width, height);
                }
            }


        });

        Log.w(TAG, "setZegoLivePlayerCallback: callback: " + callback);
    }

    /**
     * 设置房间相关回调
     *
     * @param callback 回调类，详见 {@link IZegoRoomCallback}
     */
    public void setZegoRoomCallback(final IZegoRoomCallback callback) {
        // A null callback clears the SDK room callback. Connection events are logged at warning
        // level and stream events at debug level.
        getZegoLiveRoom().setZegoRoomCallback(callback == null ? null : new com.zego.zegoliveroom.callback.IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {
                if (callback != null) {
                    Log.w(TAG, "onKickOut: reason: " + reason + " roomID: " + roomID);
                    callback.onKickOut(reason, roomID);
                }
            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                if (callback != null) {
                    Log.w(TAG, "onDisconnect: errorCode: " + errorCode + " roomID: " + roomID);
                    callback.onDisconnect(errorCode, roomID);
                }
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {
                if (callback != null) {
                    Log.w(TAG, "onReconnect: errorCode: " + errorCode + " roomID: " + roomID);
                    callback.onReconnect(errorCode, roomID);
                }
            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {
                if (callback != null) {
                    Log.w(TAG, "onTempBroken: errorCode: " + errorCode + " roomID: " + roomID);
                    callback.onTempBroken(errorCode, roomID);
                }
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String roomID) {
                if (callback != null) {
                    // Builds an array of the same length and converts each entry at the same
                    // index, copying userID, userName, streamID and extraInfo. An empty input
                    // gives an empty output array. type is forwarded unchanged.
                    com.torvalia.zegolibrary.entity.ZegoStreamInfo[] streamInfos = new com.torvalia.zegolibrary.entity.ZegoStreamInfo[zegoStreamInfos.length];
                    for (int j = 0; j < zegoStreamInfos.length; j++) {
                        com.torvalia.zegolibrary.entity.ZegoStreamInfo zegoStreamInfo = new com.torvalia.zegolibrary.entity.ZegoStreamInfo();
                        zegoStreamInfo.userID = zegoStreamInfos[j].userID;
                        zegoStreamInfo.userName = zegoStreamInfos[j].userName;
                        zegoStreamInfo.streamID = zegoStreamInfos[j].streamID;
                        zegoStreamInfo.extraInfo = zegoStreamInfos[j].extraInfo;
                        streamInfos[j] = zegoStreamInfo;
                        Log.d(TAG, "onStreamUpdated: zegoStreamInfo: " + zegoStreamInfo.toString());
                    }
                    Log.d(TAG, "onStreamUpdated: type: " + type + " zegoStreamInfos.length: " + zegoStreamInfos.length + " roomID: " + roomID);
                    callback.onStreamUpdated(type, streamInfos, roomID);
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {
                if (callback != null) {
                    // Same four-field, index-for-index conversion as in onStreamUpdated, without a
                    // type argument.
                    com.torvalia.zegolibrary.entity.ZegoStreamInfo[] streamInfos = new com.torvalia.zegolibrary.entity.ZegoStreamInfo[zegoStreamInfos.length];
                    for (int i = 0; i < zegoStreamInfos.length; i++) {
                        com.torvalia.zegolibrary.entity.ZegoStreamInfo zegoStreamInfo = new com.torvalia.zegolibrary.entity.ZegoStreamInfo();
                        zegoStreamInfo.userID = zegoStreamInfos[i].userID;
                        zegoStreamInfo.userName = zegoStreamInfos[i].userName;
                        zegoStreamInfo.streamID = zegoStreamInfos[i].streamID;
                        zegoStreamInfo.extraInfo = zegoStreamInfos[i].extraInfo;
                        streamInfos[i] = zegoStreamInfo;
                        Log.d(TAG, "onStreamExtraInfoUpdated: zegoStreamInfo: "+zegoStreamInfo.toString());
                    }
                    Log.d(TAG, "onStreamExtraInfoUpdated: zegoStreamInfos.length: "+zegoStreamInfos.length+" roomID: "+roomID);
                    callback.onStreamExtraInfoUpdated(streamInfos, roomID);
                }
            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
                if (callback != null) {
                    Log.d(TAG, "onRecvCustomCommand: userID: "+userID+" userName: "+userName+" content: "+content+" roomID: "+roomID);
                    callback.onRecvCustomCommand(userID, userName, content, roomID);
                }
            }
        });
        Log.w(TAG, "setZegoRoomCallback: callback: "+callback);
    }

    /**
     * 设置设备相关回调
     *
     * @param callback 回调类，详见 {@link IZegoDeviceEventCallback}
     */
    public void setZegoDeviceEventCallback(final IZegoDeviceEventCallback callback) {
        // A null callback clears the SDK device callback. Otherwise each device error is logged
        // and forwarded.
        getZegoLiveRoom().setZegoDeviceEventCallback(callback == null ? null : new com.zego.zegoliveroom.callback.IZegoDeviceEventCallback() {
            @Override
            public void onDeviceError(String deviceName, int errorCode) {
                if (callback != null) {
                    Log.d(TAG, "onDeviceError: deviceName: "+deviceName+" errorCode: "+errorCode);
                    callback.onDeviceError(deviceName, errorCode);
                }
            }
        });
        Log.w(TAG, "setZegoDeviceEventCallback: callback: "+callback);
    }

    /**
     * 美颜sdk设置
     */
    public void setBeauty() {
        // Configures the beauty manager: debug on, background colour given as RGBA (0.5, 0, 0, 1),
        // and its camera listener installed.
        WTBeautyApiManager.setDebug(true);
        WTBeautyApiManager.setBackgroundColor(0.5f, 0.0f, 0.0f, 1.0f);
        WTBeautyApiManager.setCameraListener();

        Log.w(TAG, "initBeautyBeforeLoginRoom: ");

    }

    /**登录房间
     * @param roomID 房间ID
     * @param role 角色
     * @param callback 回调函数
     * @return true表示成功，false表示失败
     */
    public boolean loginRoom(String roomID, int role, final IZegoLoginCompletionCallback callback) {
        // ret is the immediate return value of the SDK loginRoom. The error code and the room's
        // stream list come through onLoginCompletion, converted with the same four-field copy as
        // onStreamUpdated. A null callback passes null to the SDK.
        boolean ret = getZegoLiveRoom().loginRoom(roomID, role,callback == null ? null:new com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback() {

            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                if (callback != null) {
                    com.torvalia.zegolibrary.entity.ZegoStreamInfo[] streamInfos = new com.torvalia.zegolibrary.entity.ZegoStreamInfo[zegoStreamInfos.length];
                    for (int j = 0; j < zegoStreamInfos.length; j++) {
                        com.torvalia.zegolibrary.entity.ZegoStreamInfo zegoStreamInfo = new com.torvalia.zegolibrary.entity.ZegoStreamInfo();
                        zegoStreamInfo.userID = zegoStreamInfos[j].userID;
                        zegoStreamInfo.userName = zegoStreamInfos[j].userName;
                        zegoStreamInfo.streamID = zegoStreamInfos[j].streamID;
                        zegoStreamInfo.extraInfo = zegoStreamInfos[j].extraInfo;
                        streamInfos[j] = zegoStreamInfo;
                        Log.d(TAG, "onLoginCompletion: zegoStreamInfo: " + zegoStreamInfo.toString());

                    }
                    Log.d(TAG, "onLoginCompletion: errorCode: " + errorCode + " zegoStreamInfos.length: " + zegoStreamInfos.length);
                    callback.onLoginCompletion(errorCode, streamInfos);

                }
            }
        });
        Log.w(TAG, "loginRoom: " + "ret: " + ret + " roomID: " + roomID + " role: " + role + " callback: " + callback);
        return ret;
    }
    public void reInitSDK(final long appID, final byte[] signKey) {

    }
}
