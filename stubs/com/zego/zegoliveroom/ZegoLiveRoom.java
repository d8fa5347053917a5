// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: the engine entry
// point. It moves no media: it keeps the user, room, published and played stream ids it is given
// and answers through the app's callbacks on the main thread as the engine does (login completes
// with the room's streams, publishing and playing report state 0 for the given stream id).
// Sound levels read 0 since nothing is captured or played.
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;
import com.zego.zegoavkit2.ZegoVideoFilterFactory;
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps process-wide settings in static fields and engine state in instance fields. Room, publish
 * and play calls check that state, record the ids and post a success callback to the main thread.
 * The login callback fires whenever it is non-null. The publish and play callbacks fire only while
 * their callback is still set and the stream is still the one being published or played.
 */
public class ZegoLiveRoom {

    public interface SDKContext {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();
    }

    public interface SDKContextEx extends SDKContext {
        long getLogFileSize();
    }

    private static SDKContext sdkContext;
    private static String userID;
    private static String userName;
    private static final Map<String, String> config = new HashMap<>();
    private static boolean testEnv;
    private static boolean externalRender;
    private static ZegoVideoCaptureFactory videoCaptureFactory;
    private static ZegoVideoFilterFactory videoFilterFactory;
    private static int audioDeviceMode;
    private static boolean hardwareEncoder;
    private static boolean hardwareDecoder;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean initialized;
    private long appID;
    private ZegoAvConfig avConfig;
    private final Map<String, Boolean> switches = new HashMap<>();

    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoRoomCallback roomCallback;
    private IZegoDeviceEventCallback deviceEventCallback;

    private String roomID;
    private int role;
    private String publishingStreamID;
    private String publishingTitle;
    private String streamExtraInfo;
    private boolean previewing;
    private Object previewView;
    private final Map<String, Object> playingStreams = new LinkedHashMap<>();
    private final Map<String, Integer> playVolumes = new HashMap<>();

    // ---- process-wide settings ----

    public static void setSDKContext(SDKContext context) {
        // The context is only stored, whereas the real SDK uses it to find its native library and
        // its log location.
        sdkContext = context;
    }

    public static boolean setUser(String id, String name) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return false;
        }
        userID = id;
        userName = name;
        return true;
    }

    public static void setConfig(String keyValue) {
        if (keyValue == null) {
            return;
        }
        int eq = keyValue.indexOf('=');
        if (eq > 0) {
            config.put(keyValue.substring(0, eq), keyValue.substring(eq + 1));
        }
    }

    public static void setTestEnv(boolean enable) {
        testEnv = enable;
    }

    public static void enableExternalRender(boolean enable) {
        externalRender = enable;
    }

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory) {
        videoCaptureFactory = factory;
    }

    public static void setVideoFilterFactory(ZegoVideoFilterFactory factory) {
        videoFilterFactory = factory;
    }

    public static void setAudioDeviceMode(int mode) {
        audioDeviceMode = mode;
    }

    public static boolean requireHardwareEncoder(boolean require) {
        hardwareEncoder = require;
        return true;
    }

    public static boolean requireHardwareDecoder(boolean require) {
        hardwareDecoder = require;
        return true;
    }

    // ---- engine ----

    public boolean initSDK(long appID, byte[] signKey) {
        // The sign key is ignored and any app id succeeds at once, so a wrong key cannot fail here
        // as it can with the real engine.
        this.appID = appID;
        initialized = true;
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        publisherCallback = null;
        playerCallback = null;
        roomCallback = null;
        deviceEventCallback = null;
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        if (config == null) {
            return false;
        }
        avConfig = config;
        return true;
    }

    /**
     * Each switch is recorded and changes nothing else; the result is true only once initSDK has
     * run, even though the real engine applies the setting to capture or playback.
     */
    private boolean set(String name, boolean enable) {
        switches.put(name, enable);
        return initialized;
    }

    public boolean enableDTX(boolean enable) {
        return set("dtx", enable);
    }

    public boolean enableAEC(boolean enable) {
        return set("aec", enable);
    }

    public boolean enableNoiseSuppress(boolean enable) {
        return set("ns", enable);
    }

    public boolean enableAGC(boolean enable) {
        return set("agc", enable);
    }

    public boolean enableRateControl(boolean enable) {
        return set("rateControl", enable);
    }

    public boolean setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
        return true;
    }

    public boolean setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
        return true;
    }

    public boolean setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
        return true;
    }

    public boolean setZegoDeviceEventCallback(IZegoDeviceEventCallback callback) {
        deviceEventCallback = callback;
        return true;
    }

    // ---- room ----

    public boolean loginRoom(final String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (!initialized || TextUtils.isEmpty(userID) || TextUtils.isEmpty(roomID)) {
            return false;
        }
        this.roomID = roomID;
        this.role = role;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The stand-in's room holds no streams of other users.
                    callback.onLoginCompletion(0, new ZegoStreamInfo[0]);
                }
            }
        });
        return true;
    }

    public boolean logoutRoom() {
        publishingStreamID = null;
        publishingTitle = null;
        streamExtraInfo = null;
        playingStreams.clear();
        playVolumes.clear();
        roomID = null;
        return true;
    }

    // ---- publishing ----

    public boolean setPreviewView(Object view) {
        previewView = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return initialized;
    }

    public boolean startPreview() {
        previewing = initialized;
        return previewing;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public boolean setFrontCam(boolean front) {
        return set("frontCam", front);
    }

    public boolean enableCamera(boolean enable) {
        return set("camera", enable);
    }

    public boolean enableMic(boolean enable) {
        return set("mic", enable);
    }

    /**
     * The feature, filter and orientation arguments are ignored, and the call only reports whether
     * initSDK has run, while the real engine applies them to the captured video.
     */
    public boolean enableBeautifying(int feature) {
        return initialized;
    }

    public boolean setFilter(int filter) {
        return initialized;
    }

    public boolean setAppOrientation(int orientation) {
        return initialized;
    }

    public boolean enableLoopback(boolean enable) {
        return set("loopback", enable);
    }

    public void enableTrafficControl(int properties, boolean enable) {
        set("trafficControl", enable);
    }

    public boolean startPublishing(final String streamID, String title, int flag) {
        if (roomID == null || TextUtils.isEmpty(streamID) || publishingStreamID != null) {
            return false;
        }
        publishingStreamID = streamID;
        publishingTitle = title;
        final HashMap<String, Object> streamInfo = new HashMap<>();
        streamInfo.put("streamID", streamID);
        // No media server: the stream has no CDN addresses.
        streamInfo.put("rtmpList", new String[0]);
        streamInfo.put("flvList", new String[0]);
        streamInfo.put("hlsList", new String[0]);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (publisherCallback != null && streamID.equals(publishingStreamID)) {
                    publisherCallback.onPublishStateUpdate(0, streamID, streamInfo);
                }
            }
        });
        return true;
    }

    public boolean stopPublishing() {
        publishingStreamID = null;
        publishingTitle = null;
        streamExtraInfo = null;
        return true;
    }

    public boolean updateStreamExtraInfo(String extraInfo) {
        streamExtraInfo = extraInfo;
        return true;
    }

    public float getCaptureSoundLevel() {
        return 0f;
    }

    // ---- playing ----

    public boolean startPlayingStream(final String streamID, Object view, ZegoStreamExtraPlayInfo info) {
        if (roomID == null || TextUtils.isEmpty(streamID)) {
            return false;
        }
        playingStreams.put(streamID, view);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null && playingStreams.containsKey(streamID)) {
                    playerCallback.onPlayStateUpdate(0, streamID);
                }
            }
        });
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        playVolumes.remove(streamID);
        return playingStreams.remove(streamID) != null;
    }

    public boolean updatePlayView(String streamID, Object view) {
        if (!playingStreams.containsKey(streamID)) {
            return false;
        }
        playingStreams.put(streamID, view);
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        return playingStreams.containsKey(streamID);
    }

    public int activateAudioPlayStream(String streamID, boolean active) {
        return playingStreams.containsKey(streamID) ? 0 : -1;
    }

    public int activateVideoPlayStream(String streamID, boolean active) {
        return playingStreams.containsKey(streamID) ? 0 : -1;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        // The volume is kept per stream id, even for a stream that is not playing, and nothing is
        // made louder or quieter.
        playVolumes.put(streamID, volume);
        return true;
    }

    public float getSoundLevelOfStream(String streamID) {
        return 0f;
    }

    public boolean enableSpeaker(boolean enable) {
        return set("speaker", enable);
    }

    public boolean setBuiltInSpeakerOn(boolean on) {
        return set("builtInSpeaker", on);
    }
}
