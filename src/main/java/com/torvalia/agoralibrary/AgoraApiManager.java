/*
 * Lazily created singleton that records call settings in fields and answers each call with a
 * status code. The expected order is setContext, then initAgoraEngine, then joinChannel. The flag
 * set by initAgoraEngine gates joinChannel and the preview calls. joinChannel reports success
 * through the registered handler on the main thread. leaveChannel clears the channel and the
 * remote view map.
 */
package com.torvalia.agoralibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvonor.common.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 声网连麦管理类（RoomApiManager 的第二条线路）。App 不带声网引擎，所以这里不收发音视频：
 * 它记下频道、角色和各开关，加入频道后通过 IRtcEngineEventHandler 回调加入成功，返回 0 表示调用成功。
 */
public class AgoraApiManager {
    private static final String TAG = "AgoraApiManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AgoraApiManager sInstance;

    /**
     * Join callbacks are posted through this handler, so they run on the main thread whichever
     * thread called joinChannel.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private IRtcEngineEventHandler mHandler;
    private boolean engineInited;
    private String channelName;
    private int uid;
    private int channelProfile;
    private int clientRole;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean localAudioMuted;
    private boolean speakerphone;
    private int playbackVolume = 100;
    private View previewView;
    /**
     * One container per remote uid, filled by setupRemoteVideo and emptied by leaveChannel.
     */
    private final Map<Integer, FrameLayout> remoteViews = new HashMap<>();

    public static AgoraApiManager getInstance() {
        if (sInstance == null) {
            synchronized (AgoraApiManager.class) {
                if (sInstance == null) {
                    sInstance = new AgoraApiManager();
                }
            }
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setIRtcEngineEventHandler(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public void initAgoraEngine() {
        // True only when setContext gave a non-null context before this call. Setting the context
        // later has no effect until this method runs again.
        engineInited = mContext != null;
        Log.w(TAG, "initAgoraEngine: " + engineInited);
    }

    /**
     * 引擎是否可用
     */
    public boolean isValid() {
        return engineInited;
    }

    public void setVideoSource() {
    }

    public void setPreviewView(View view) {
        previewView = view;
    }

    public int startPreview() {
        return engineInited ? 0 : -1;
    }

    public int stopPreview() {
        return engineInited ? 0 : -1;
    }

    /**
     * A null container removes the uid's entry, and a new container for the same uid replaces the
     * old one. The method always returns 0.
     */
    public int setupRemoteVideo(FrameLayout container, int uid, boolean isLocal) {
        if (container == null) {
            remoteViews.remove(uid);
        } else {
            remoteViews.put(uid, container);
        }
        return 0;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void disableVideo() {
        videoEnabled = false;
    }

    public void enableAudio() {
        audioEnabled = true;
    }

    public void disableAudio() {
        audioEnabled = false;
    }

    public void setChannelProfile(int profile) {
        channelProfile = profile;
    }

    public void setClientRole(int role) {
        clientRole = role;
    }

    public void setVideoProfile() {
    }

    public void enableAudioVolumeIndication(int interval, int smooth) {
    }

    public int joinChannel(final String channelName, final int id) {
        if (!engineInited) {
            return -1;
        }
        this.channelName = channelName;
        this.uid = id;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the runnable runs. If leaveChannel or a join to another
                // channel came first, no callback fires. For example, joining "a" and then "b"
                // before the queue drains reports only "b". channelName must be non-null, or
                // equals throws here.
                if (mHandler != null && channelName.equals(AgoraApiManager.this.channelName)) {
                    mHandler.onJoinChannelSuccess(channelName, id, 0);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        channelName = null;
        remoteViews.clear();
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        localAudioMuted = mute;
        return 0;
    }

    public void muteRemoteAudioStream(int uid, boolean mute) {
    }

    public void muteRemoteVideoStream(int uid, boolean mute) {
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackVolume = volume;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enable) {
        speakerphone = enable;
        return 0;
    }
}
