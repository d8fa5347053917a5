/*
 * Routes room, publishing, playback, media-player and device calls to one of two singleton
 * backends, ZegoApiManager or AgoraApiManager, picked by the static validApi field. Each method
 * that switches on validApi reads it at call time, so callers should pick the backend with
 * setValidApi before anything else. When the selected backend has no matching call, the method
 * does nothing and reports success (true or 0), 0 for sound levels, or null for getPlayState.
 * Callback setters wrap the caller's listener in an adapter of the backend's own interface,
 * copying backend entity objects field by field into this package's entity types. All state is
 * static, so every caller in the process shares one backend choice.
 */
package com.torvalia.roomlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.torvalia.agoralibrary.AgoraApiManager;
import com.torvalia.roomlibrary.callback.IZegoDeviceEventCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoMediaPlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.ZegoPlayerState;
import com.torvalia.zegolibrary.ZegoApiManager;
import com.torvalia.zegolibrary.entity.AuxData;
import com.torvalia.zegolibrary.entity.ZegoStreamInfo;
import com.torvalia.zegolibrary.entity.ZegoStreamQuality;

import java.util.HashMap;

/**
 * Static-only facade; every method reads or writes the shared static fields below, and no instance
 * state exists.
 */
public class RoomApiManager {
    /**
     * Set to true by initZegoApiManager and back to false by initAppID; no method of this class
     * reads it, so it only reports which of those two ran last.
     */
    public static boolean isZegoInited = false;
    /**
     * Starts as ZEGO, so every switching method targets ZegoApiManager until setValidApi(1) is
     * called.
     */
    private static ApiType validApi = ApiType.ZEGO;

    /**
     * Always goes to ZegoApiManager, whatever validApi holds. Calling this after
     * initZegoApiManager leaves isZegoInited false until initZegoApiManager runs again; calling it
     * first and then initZegoApiManager leaves the flag true.
     */
    public static void initAppID(int appID) {
        ZegoApiManager.getInstance().initAppID(appID);
        isZegoInited = false;
    }

    /**
     * Always configures ZegoApiManager, whatever validApi holds: release, then context and
     * settings, then initSDK. The settings are applied before initSDK so the new SDK instance is
     * built with them.
     */
    public static void initZegoApiManager(Context context, boolean useVideoCapture,
                                          String testEnv, String config, String rtmpPrefix, String flvPrefix) {
        // Raised before any SDK call, so the flag is already true even if one of the calls below
        // throws.
        isZegoInited = true;
        //释放SDK
        ZegoApiManager.getInstance().releaseSDK();
        ZegoApiManager.getInstance().setContext(context);

        // Always false here; the testEnv argument does not affect this flag and only decides
        // whether config is applied.
        ZegoApiManager.getInstance().setUseTestEvn(false);

        ZegoApiManager.getInstance().setUseVideoCapture(useVideoCapture);
        // TextUtils.equals is null-safe, so a null testEnv, like any string other than "1", skips
        // setConfig and leaves the backend's previous config in place.
        if (TextUtils.equals("1", testEnv)) {
            ZegoApiManager.getInstance().setConfig(config);
        }

        // Both prefixes are stored before initSDK and can be read back later through
        // getRtmp_prefix and getFlv_prefix.
        ZegoApiManager.getInstance().setRtmp_prefix(rtmpPrefix);
        ZegoApiManager.getInstance().setFlv_prefix(flvPrefix);
        //sdk初始化
        ZegoApiManager.getInstance().initSDK();
    }

    /**
     * Reads from ZegoApiManager even when AGORA is selected.
     */
    public static String getRtmp_prefix() {
        return ZegoApiManager.getInstance().getRtmp_prefix();
    }

    public static String getFlv_prefix() {
        return ZegoApiManager.getInstance().getFlv_prefix();
    }

    // 0 = ZEGO, 1 = AGORA
    public static void setValidApi(int apiType) {
        // Any value other than 0 or 1 leaves the choice as it was; for example, setValidApi(1)
        // followed by setValidApi(2) keeps AGORA.
        if (apiType == 0) {
            validApi = ApiType.ZEGO;
        } else if (apiType == 1) {
            validApi = ApiType.AGORA;
        }
    }

    /**
     * Inverse of setValidApi. With only two ApiType constants, anything that is not ZEGO reports
     * 1.
     */
    public static int getValidApi() {
        return validApi == ApiType.ZEGO ? 0 : 1;
    }

    /**
     * Asks AgoraApiManager directly, so the answer does not depend on which backend is currently
     * selected.
     */
    public static boolean isAgoraValid() {
        return AgoraApiManager.getInstance().isValid();
    }

    /**
     * Always goes to ZegoApiManager, even when AGORA is selected.
     */
    public static boolean initUserInfo(String userId, String userName) {
        return ZegoApiManager.getInstance().initUserInfo(userId, userName);
    }

    /**
     * On AGORA the backend call returns nothing usable here, so the method reports true whether or
     * not the view was accepted.
     */
    public static boolean setPreviewView(View renderView) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setPreviewView(renderView);
        } else {
            AgoraApiManager.getInstance().setPreviewView(renderView);
            return true;
        }
    }

    /**
     * Only ZEGO binds a view to a stream ID here; on AGORA nothing is bound, and remote views go
     * through setupRemoteVideo instead.
     */
    public static boolean updatePlayView(String streamID, View playView) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().updatePlayView(streamID, playView);
        } else {
            return true;
        }
    }

    public static boolean setViewMode(final int mode, String streamID) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setViewMode(mode, streamID);
        } else {
            return true;
        }
    }

    /**
     * On AGORA, leaveChannel returns an int status; only 0 maps to true, and any other code maps
     * to false.
     */
    public static boolean logoutRoom() {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().logoutRoom();
        } else {
            return AgoraApiManager.getInstance().leaveChannel() == 0;
        }
    }

    /**
     * No AGORA counterpart; the call is dropped silently.
     */
    public static void enableTrafficControl(int properties, boolean enable) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().enableTrafficControl(properties, enable);
        }
    }

    /**
     * On AGORA no camera is switched, but the result is still true.
     */
    public static boolean setFrontCam(boolean isCam) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setFrontCam(isCam);
        } else {
            return true;
        }
    }

    /**
     * On AGORA the camera is not touched, but the result is still true.
     */
    public static boolean enableCamera(boolean isCam) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().enableCamera(isCam);
        } else {
            return true;
        }
    }

    /**
     * On AGORA the flag is inverted into a mute request: enableMic(true) calls
     * muteLocalAudioStream(false), and the result is true only when that call returns 0.
     */
    public static boolean enableMic(boolean isMic) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().enableMic(isMic);
        } else {
            return AgoraApiManager.getInstance().muteLocalAudioStream(!isMic) == 0;
        }
    }

    /**
     * On AGORA the mode is ignored and true is returned.
     */
    public static boolean setPreviewViewMode(final int mode) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setPreviewViewMode(mode);
        } else {
            return true;
        }
    }

    /**
     * On AGORA the int status is turned into a boolean, with 0 meaning success.
     */
    public static boolean startPreview() {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().startPreview();
        } else {
            return AgoraApiManager.getInstance().startPreview() == 0;
        }
    }

    /**
     * Same mapping as startPreview: an AGORA status of 0 becomes true.
     */
    public static boolean stopPreview() {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().stopPreview();
        } else {
            return AgoraApiManager.getInstance().stopPreview() == 0;
        }
    }

    /**
     * ZEGO only; ignored on AGORA.
     */
    public static void enableAEC(boolean enable) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().enableAEC(enable);
        }
    }

    /**
     * On AGORA nothing is published, but true is returned, so true here does not confirm a stream
     * went out on that backend.
     */
    public static boolean startPublishing(final String title, final String streamID, final int flag) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().startPublishing(title, streamID, flag);
        } else {
            return true;
        }
    }

    /**
     * On AGORA nothing is stopped, but true is still returned.
     */
    public static boolean stopPublishing() {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().stopPublishing();
        } else {
            return true;
        }
    }

    /**
     * On AGORA the extra info is dropped and true is returned.
     */
    public static boolean updateStreamExtraInfo(final String extraInfo) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().updateStreamExtraInfo(extraInfo);
        } else {
            return true;
        }
    }

    /**
     * view is passed as an untyped Object, so its type is checked only inside ZegoApiManager.
     */
    public static boolean startPlayingStream(String streamID, Object view, boolean flag) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().startPlayingStream(streamID, view, flag);
        } else {
            return true;
        }
    }


    /**
     * Same as the three-argument overload, with param forwarded unchanged to the backend.
     */
    public static boolean startPlayingStream(String streamID, Object view, boolean flag, String param) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().startPlayingStream(streamID, view, flag, param);
        } else {
            return true;
        }
    }

    /**
     * On AGORA no stream is stopped, but true is returned.
     */
    public static boolean stopPlayingStream(String streamID) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().stopPlayingStream(streamID);
        } else {
            return true;
        }
    }


    /**
     * Returns the backend's int status on ZEGO and a constant 0 on AGORA.
     */
    public static int activateAudioPlayStream(String streamID, boolean active) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().activateAudioPlayStream(streamID, active);
        } else {
            return 0;
        }
    }

    /**
     * On AGORA loopback is not changed, but true is returned.
     */
    public static boolean enableLoopback(boolean enable) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().enableLoopback(enable);
        } else {
            return true;
        }
    }

    /**
     * On AGORA the orientation is ignored and true is returned.
     */
    public static boolean setAppOrientation(int orientation) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setAppOrientation(orientation);
        } else {
            return true;
        }
    }

    /**
     * On AGORA this is always 0, which looks the same as silence on ZEGO.
     */
    public static float getCaptureSoundLevel() {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().getCaptureSoundLevel();
        } else {
            return 0;
        }
    }

    /**
     * On AGORA this is always 0 for every stream ID.
     */
    public static float getSoundLevelOfStream(String streamID) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().getSoundLevelOfStream(streamID);
        } else {
            return 0;
        }
    }

    /**
     * On AGORA the switch becomes a playback volume: true sends 100 and false sends 0. The result
     * is true only when that call returns 0.
     */
    public static boolean enableSpeaker(boolean enable) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().enableSpeaker(enable);
        } else {
            return AgoraApiManager.getInstance().adjustPlaybackSignalVolume(enable ? 100 : 0) == 0;
        }
    }

    /**
     * On AGORA the volume and stream ID are ignored and true is returned.
     */
    public static boolean setPlayVolume(int volume, String streamID) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setPlayVolume(volume, streamID);
        } else {
            return true;
        }
    }

    /**
     * Returns the backend's int status on ZEGO and a constant 0 on AGORA.
     */
    public static int activateVideoPlayStream(String streamID, boolean active) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().activateVideoPlayStream(streamID, active);
        } else {
            return 0;
        }
    }

    /**
     * On AGORA the flag is passed inverted: setBuiltInSpeakerOn(true) calls
     * setEnableSpeakerphone(false). The result is true only when that call returns 0.
     */
    public static boolean setBuiltInSpeakerOn(boolean enable) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setBuiltInSpeakerOn(enable);
        } else {
            return AgoraApiManager.getInstance().setEnableSpeakerphone(!enable) == 0;
        }
    }

    /**
     * On AGORA the feature value is ignored and true is returned.
     */
    public static boolean enableBeautifying(int feature) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().enableBeautifying(feature);
        } else {
            return true;
        }
    }

    /**
     * On AGORA the filter value is ignored and true is returned.
     */
    public static boolean setFilter(int feature) {
        if (validApi == ApiType.ZEGO) {
            return ZegoApiManager.getInstance().setFilter(feature);
        } else {
            return true;
        }
    }

    /**
     * This method and the media-player methods that follow, through setCallback, act only on ZEGO;
     * on AGORA each one does nothing.
     */
    public static void startPlay(String path, boolean access) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().startPlay(path, access);
        }
    }

    public static void stopPlay() {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().stopPlay();
        }
    }

    public static void pausePlay() {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().pausePlay();
        }
    }

    public static void resume() {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().resume();
        }
    }

    /**
     * The volume is passed unchanged; this class does not check its range.
     */
    public static void setVolume(final int vol) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().setVolume(vol);
        }
    }

    /**
     * Unlike the other callback setters, a null back still installs an adapter, whose methods then
     * do nothing, rather than passing null to the backend.
     */
    public static void setCallback(final IZegoMediaPlayerCallback back) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().setCallback(new com.torvalia.zegolibrary.callback.IZegoMediaPlayerCallback() {
                @Override
                public void onPlayStart() {
                    // This check, repeated in every method of the adapter, is what makes a null
                    // back safe to register.
                    if (back != null) {
                        back.onPlayStart();
                    }
                }

                @Override
                public void onPlayPause() {
                    if (back != null) {
                        back.onPlayPause();
                    }
                }

                @Override
                public void onPlayStop() {
                    if (back != null) {
                        back.onPlayStop();
                    }
                }

                @Override
                public void onPlayResume() {
                    if (back != null) {
                        back.onPlayResume();
                    }
                }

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
                public void onSeekComplete(int errorCode, long current) {
                    if (back != null) {
                        back.onSeekComplete(errorCode, current);
                    }
                }
            });
        }
    }

    /**
     * Each comparison calls the backend's getPlayState again, and the backend enum is matched one
     * constant at a time onto this package's enum of the same names.
     */
    public static ZegoPlayerState getPlayState() {
        if (validApi == ApiType.ZEGO) {
            if (com.torvalia.zegolibrary.entity.ZegoPlayerState.ZGPlayerState_Stopped == ZegoApiManager.getInstance().getPlayState()) {
                return ZegoPlayerState.ZGPlayerState_Stopped;
            } else if (com.torvalia.zegolibrary.entity.ZegoPlayerState.ZGPlayerState_Stopping == ZegoApiManager.getInstance().getPlayState()) {
                return ZegoPlayerState.ZGPlayerState_Stopping;
            } else if (com.torvalia.zegolibrary.entity.ZegoPlayerState.ZGPlayerState_Playing == ZegoApiManager.getInstance().getPlayState()) {
                return ZegoPlayerState.ZGPlayerState_Playing;
            } else if (com.torvalia.zegolibrary.entity.ZegoPlayerState.ZGPlayerState_Pause == ZegoApiManager.getInstance().getPlayState()) {
                return ZegoPlayerState.ZGPlayerState_Pause;
            } else {
                // Any backend state other than the four matched above is reported as Stopped.
                return ZegoPlayerState.ZGPlayerState_Stopped;
            }
        } else {
            // On AGORA there is no player state, so callers must handle null.
            return null;
        }
    }

    /**
     * ZEGO only; on AGORA nothing is torn down here.
     */
    public static void unInit() {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().unInit();
        }
    }

    /**
     * A null callback passes null to the backend instead of an adapter, so inside the adapter the
     * callback is never null and the checks always pass.
     */
    public static void setZegoLivePublisherCallback(final IZegoLivePublisherCallback callback) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().setZegoLivePublisherCallback(callback == null ? null : new com.torvalia.zegolibrary.callback.IZegoLivePublisherCallback() {
                @Override
                public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> info) {
                    if (callback != null) {
                        callback.onPublishStateUpdate(stateCode, streamID, info);
                    }
                }

                @Override
                public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
                    if (callback != null) {
                        callback.onJoinLiveRequest(seq, fromUserID, fromUserName, roomID);
                    }
                }

                @Override
                public void onPublishQualityUpdate(String streamID, ZegoStreamQuality quality) {
                    if (callback != null) {
                        // A new entity is built for every update, copying the seven quality
                        // fields, so the listener never holds the backend's own object.
                        com.torvalia.roomlibrary.entity.ZegoStreamQuality zegoStreamQuality = new com.torvalia.roomlibrary.entity.ZegoStreamQuality();
                        zegoStreamQuality.videoBitrate = quality.videoBitrate;
                        zegoStreamQuality.audioBitrate = quality.audioBitrate;
                        zegoStreamQuality.videoFPS = quality.videoFPS;
                        zegoStreamQuality.audioBreakRate = quality.audioBreakRate;
                        zegoStreamQuality.quality = quality.quality;
                        zegoStreamQuality.rtt = quality.rtt;
                        zegoStreamQuality.pktLostRate = quality.pktLostRate;
                        callback.onPublishQualityUpdate(streamID, zegoStreamQuality);
                    }
                }

                @Override
                public AuxData onAuxCallback(int dataLen) {
                    // The listener supplies the data for the requested dataLen. dataBuf is copied
                    // by reference, so the backend reads the very array the listener returned,
                    // along with its sample rate and channel count.
                    if (callback != null) {
                        AuxData auxData = new AuxData();
                        com.torvalia.roomlibrary.entity.AuxData callbackAuxData = callback.onAuxCallback(dataLen);
                        auxData.dataBuf = callbackAuxData.dataBuf;
                        auxData.sampleRate = callbackAuxData.sampleRate;
                        auxData.channelCount = callbackAuxData.channelCount;
                        return auxData;
                    } else {
                        // With no listener, null goes back to the backend.
                        return null;
                    }
                }

                @Override
                public void onCaptureVideoSizeChangedTo(int width, int height) {
                    if (callback != null) {
                        callback.onCaptureVideoSizeChangedTo(width, height);
                    }
                }

                @Override
                public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> config) {
                    if (callback != null) {
                        callback.onMixStreamConfigUpdate(errorCode, mixStreamID, config);
                    }
                }
            });
        }
    }

    /**
     * Same null-passthrough rule as the publisher setter: no adapter is created for a null
     * callback.
     */
    public static void setZegoLivePlayerCallback(final IZegoLivePlayerCallback callback) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().setZegoLivePlayerCallback(callback == null ? null : new com.torvalia.zegolibrary.callback.IZegoLivePlayerCallback() {
                @Override
                public void onPlayStateUpdate(int stateCode, String streamID) {
                    if (callback != null) {
                        callback.onPlayStateUpdate(stateCode, streamID);
                    }
                }

                @Override
                public void onPlayQualityUpdate(String streamID, ZegoStreamQuality quality) {
                    if (callback != null) {
                        // Same seven-field copy as the publish-quality path, giving a fresh entity
                        // per update.
                        com.torvalia.roomlibrary.entity.ZegoStreamQuality zegoStreamQuality = new com.torvalia.roomlibrary.entity.ZegoStreamQuality();
                        zegoStreamQuality.videoBitrate = quality.videoBitrate;
                        zegoStreamQuality.audioBitrate = quality.audioBitrate;
                        zegoStreamQuality.videoFPS = quality.videoFPS;
                        zegoStreamQuality.audioBreakRate = quality.audioBreakRate;
                        zegoStreamQuality.quality = quality.quality;
                        zegoStreamQuality.rtt = quality.rtt;
                        zegoStreamQuality.pktLostRate = quality.pktLostRate;
                        callback.onPlayQualityUpdate(streamID, zegoStreamQuality);
                    }
                }

                @Override
                public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
                    if (callback != null) {
                        callback.onInviteJoinLiveRequest(seq, fromUserID, fromUserName, roomID);
                    }
                }

                @Override
                public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
                    if (callback != null) {
                        callback.onRecvEndJoinLiveCommand(fromUserID, fromUserName, roomID);
                    }
                }

                @Override
                public void onVideoSizeChangedTo(String streamID, int w, int h) {
                    if (callback != null) {
                        callback.onVideoSizeChangedTo(streamID, w, h);
                    }
                }
            });
        }
    }

    /**
     * Same null-passthrough rule; the adapter converts stream lists and forwards the other events
     * unchanged.
     */
    public static void setZegoRoomCallback(final IZegoRoomCallback callback) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().setZegoRoomCallback(callback == null ? null : new com.torvalia.zegolibrary.callback.IZegoRoomCallback() {
                @Override
                public void onKickOut(int reason, String roomID) {
                    if (callback != null) {
                        callback.onKickOut(reason, roomID);
                    }
                }

                @Override
                public void onDisconnect(int errorCoe, String roomID) {
                    if (callback != null) {
                        callback.onDisconnect(errorCoe, roomID);
                    }
                }

                @Override
                public void onReconnect(int errorCode, String roomID) {
                    if (callback != null) {
                        callback.onReconnect(errorCode, roomID);
                    }
                }

                @Override
                public void onTempBroken(int errorCode, String roomID) {
                    if (callback != null) {
                        callback.onTempBroken(errorCode, roomID);
                    }
                }

                @Override
                public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
                    if (callback != null) {
                        // The output array matches the input length, so an empty update gives an
                        // empty array, and each entry gets a new entity with its four fields
                        // copied.
                        com.torvalia.roomlibrary.entity.ZegoStreamInfo[] streamInfos = new com.torvalia.roomlibrary.entity.ZegoStreamInfo[streamList.length];
                        for (int i = 0; i < streamList.length; i++) {
                            com.torvalia.roomlibrary.entity.ZegoStreamInfo zegoStreamInfo = new com.torvalia.roomlibrary.entity.ZegoStreamInfo();
                            zegoStreamInfo.userID = streamList[i].userID;
                            zegoStreamInfo.userName = streamList[i].userName;
                            zegoStreamInfo.streamID = streamList[i].streamID;
                            zegoStreamInfo.extraInfo = streamList[i].extraInfo;
                            streamInfos[i] = zegoStreamInfo;
                        }
                        callback.onStreamUpdated(type, streamInfos, roomID);
                    }
                }

                @Override
                public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
                    if (callback != null) {
                        // Same element-by-element conversion as onStreamUpdated, used for
                        // extra-info changes.
                        com.torvalia.roomlibrary.entity.ZegoStreamInfo[] streamInfos = new com.torvalia.roomlibrary.entity.ZegoStreamInfo[streamList.length];
                        for (int i = 0; i < streamList.length; i++) {
                            com.torvalia.roomlibrary.entity.ZegoStreamInfo zegoStreamInfo = new com.torvalia.roomlibrary.entity.ZegoStreamInfo();
                            zegoStreamInfo.userID = streamList[i].userID;
                            zegoStreamInfo.userName = streamList[i].userName;
                            zegoStreamInfo.streamID = streamList[i].streamID;
                            zegoStreamInfo.extraInfo = streamList[i].extraInfo;
                            streamInfos[i] = zegoStreamInfo;
                        }
                        callback.onStreamExtraInfoUpdated(streamInfos, roomID);
                    }
                }

                @Override
                public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
                    if (callback != null) {
                        callback.onRecvCustomCommand(userID, userName, content, roomID);
                    }
                }
            });
        }
    }

    /**
     * Same null-passthrough rule; only device errors are forwarded.
     */
    public static void setZegoDeviceEventCallback(final IZegoDeviceEventCallback deviceEventCallback) {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().setZegoDeviceEventCallback(deviceEventCallback == null ? null : new com.torvalia.zegolibrary.callback.IZegoDeviceEventCallback() {
                @Override
                public void onDeviceError(String deviceName, int errorCode) {
                    if (deviceEventCallback != null) {
                        deviceEventCallback.onDeviceError(deviceName, errorCode);
                    }
                }

            });
        }
    }

    /**
     * On ZEGO the login result arrives through the adapter; on AGORA no room is joined and success
     * is reported at once.
     */
    public static boolean loginRoom(int type, String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (validApi == ApiType.ZEGO) {
            // An adapter is always created here, even for a null callback; its body then skips the
            // conversion.
            return ZegoApiManager.getInstance().loginRoom(roomID, role, new com.torvalia.zegolibrary.callback.IZegoLoginCompletionCallback() {
                @Override
                public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamInfo) {
                    if (callback != null) {
                        // Each returned stream is copied into a new entity with its user ID, user
                        // name, stream ID and extra info; an empty list gives an empty array.
                        com.torvalia.roomlibrary.entity.ZegoStreamInfo[] zegoStreamInfos = new com.torvalia.roomlibrary.entity.ZegoStreamInfo[streamInfo.length];
                        for (int i = 0; i < streamInfo.length; i++) {
                            com.torvalia.roomlibrary.entity.ZegoStreamInfo zegoStreamInfo = new com.torvalia.roomlibrary.entity.ZegoStreamInfo();
                            zegoStreamInfo.userID = streamInfo[i].userID;
                            zegoStreamInfo.userName = streamInfo[i].userName;
                            zegoStreamInfo.streamID = streamInfo[i].streamID;
                            zegoStreamInfo.extraInfo = streamInfo[i].extraInfo;
                            zegoStreamInfos[i] = zegoStreamInfo;
                        }
                        callback.onLoginCompletion(errorCode, zegoStreamInfos);
                    }
                }
            });
        } else {
            if (callback != null) {
                // Runs on the caller's thread before loginRoom returns, with error code 0 and an
                // empty stream list.
                callback.onLoginCompletion(0, new com.torvalia.roomlibrary.entity.ZegoStreamInfo[0]);
            }
            return true;
        }
    }

    /**
     * AGORA only; the ZEGO context is set inside initZegoApiManager.
     */
    public static void setContext(Context context) {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().setContext(context);
        }
    }

    /**
     * An adapter is always installed, even for a null handler. Each override calls the base class
     * first and then forwards to the caller's handler if one exists.
     */
    public static void setIRtcEngineEventHandler(final IRtcEngineEventHandler handler) {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().setIRtcEngineEventHandler(new com.torvalia.agoralibrary.IRtcEngineEventHandler() {

                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    // The base-class implementation runs before the caller's handler sees the
                    // event, the same order used in every override below.
                    super.onJoinChannelSuccess(channel, uid, elapsed);
                    if (handler != null) {
                        handler.onJoinChannelSuccess(channel, uid, elapsed);
                    }
                }

                @Override
                public void onUserJoined(int uid, int elapsed) {
                    super.onUserJoined(uid, elapsed);
                    if (handler != null) {
                        handler.onUserJoined(uid, elapsed);
                    }
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    super.onUserOffline(uid, reason);
                    if (handler != null) {
                        handler.onUserOffline(uid, reason);
                    }
                }

                @Override
                public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
                    super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                    if (handler != null) {
                        handler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                    }
                }

                @Override
                public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                    super.onAudioVolumeIndication(speakers, totalVolume);
                    if (handler != null) {
                        // Each speaker's uid and volume are copied into this package's
                        // AudioVolumeInfo; an empty speakers array gives an empty array.
                        com.torvalia.roomlibrary.IRtcEngineEventHandler.AudioVolumeInfo[] infos = new com.torvalia.roomlibrary.IRtcEngineEventHandler.AudioVolumeInfo[speakers.length];
                        for (int i = 0; i < speakers.length; i++) {
                            com.torvalia.roomlibrary.IRtcEngineEventHandler.AudioVolumeInfo info = new com.torvalia.roomlibrary.IRtcEngineEventHandler.AudioVolumeInfo();
                            info.uid = speakers[i].uid;
                            info.volume = speakers[i].volume;
                            infos[i] = info;
                        }
                        handler.onAudioVolumeIndication(infos, totalVolume);
                    }
                }
            });
        }
    }

    /**
     * AGORA only; on ZEGO the engine is set up by initZegoApiManager.
     */
    public static void initAgoraEngine() {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().initAgoraEngine();
        }
    }

    /**
     * One of the few methods that acts on both backends: ZEGO applies setBeauty, and AGORA sets
     * its video source.
     */
    public static void setVideoSource() {
        if (validApi == ApiType.ZEGO) {
            ZegoApiManager.getInstance().setBeauty();
        } else {
            AgoraApiManager.getInstance().setVideoSource();
        }
    }


    /**
     * On ZEGO no view is set up and 0 is returned; on AGORA the backend's int status is returned.
     */
    public static int setupRemoteVideo(FrameLayout surfaceView, int uid, boolean isLocal) {
        if (validApi == ApiType.ZEGO) {
            return 0;
        } else {
            return AgoraApiManager.getInstance().setupRemoteVideo(surfaceView, uid, isLocal);
        }
    }

    /**
     * This method and the video, audio, profile, role and volume-indication setters down to
     * enableAudioVolumeIndication act only on AGORA; on ZEGO each one does nothing.
     */
    public static void enableVideo() {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().enableVideo();
        }
    }

    public static void disableVideo() {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().disableVideo();
        }
    }

    public static void enableAudio() {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().enableAudio();
        }
    }

    public static void disableAudio() {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().disableAudio();
        }
    }

    public static void setChannelProfile(int profile) {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().setChannelProfile(profile);
        }
    }

    public static void setClientRole(int role) {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().setClientRole(role);
        }
    }

    public static void setVideoProfile() {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().setVideoProfile();
        }
    }

    /**
     * interval and smooth are passed unchanged; this class does not check them.
     */
    public static void enableAudioVolumeIndication(int interval, int smooth) {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().enableAudioVolumeIndication(interval, smooth);
        }
    }

    /**
     * On ZEGO no channel is joined and 0 is returned; ZEGO rooms are entered through loginRoom
     * instead.
     */
    public static int joinChannel(String channelName, int id) {
        if (validApi == ApiType.ZEGO) {
            return 0;
        } else {
            return AgoraApiManager.getInstance().joinChannel(channelName, id);
        }
    }

    /**
     * AGORA only; on ZEGO remote audio is controlled per stream through activateAudioPlayStream.
     */
    public static void muteRemoteAudioStream(int uid, boolean mute) {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().muteRemoteAudioStream(uid, mute);
        }
    }

    /**
     * AGORA only; on ZEGO remote video is controlled per stream through activateVideoPlayStream.
     */
    public static void muteRemoteVideoStream(int uid, boolean mute) {
        if (validApi == ApiType.AGORA) {
            AgoraApiManager.getInstance().muteRemoteVideoStream(uid, mute);
        }
    }

    /**
     * getValidApi maps these to 0 and 1, relying on there being exactly these two constants.
     */
    public enum ApiType {
        ZEGO,
        AGORA
    }
}
