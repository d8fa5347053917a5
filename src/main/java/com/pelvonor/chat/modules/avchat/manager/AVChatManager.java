/*
 * Runs one audio or video call on top of RoomApiManager. doBusiness configures the engine,
 * registers the room, publisher, player and channel event handlers, and then logs into a room
 * derived from the host id. Up to two ViewLive widgets in mListViewLive act as slots: each slot is
 * claimed by a remote stream (by stream id from room callbacks, or by uid from channel events) or
 * by the local published stream, and is freed with setFree when that stream ends. After a
 * successful login the host publishes, while every participant plays each stream listed at login
 * or added later. initViews must run before streams arrive so that slots exist, and setStreamId
 * must run before publishing; logoutRoom and then release end a call.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.torvalia.roomlibrary.IRtcEngineEventHandler;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.AuxData;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.roomlibrary.entity.ZegoStreamQuality;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.common.log.Log;

import java.util.HashMap;
import java.util.LinkedList;

public class AVChatManager {

    public static final String TAG = "AVChatManager";

    /**
     * Used for permission requests, UI-thread posting and avBgVisibility calls; null until
     * setActivity or initViews runs and again after release, and the channel event handlers check
     * it for null.
     */
    private Activity activity;
    private ViewLive vlBigView, vlView;//vlBigView为大视图
    /**
     * Slots for stream views, with the big view first when initViews gets both; holds zero to two
     * entries, and every lookup scans it in order, so index 0 wins when several slots match.
     */
    private LinkedList<ViewLive> mListViewLive = new LinkedList<>();
    /**
     * Id to publish under, supplied by setStreamId; publishStream does nothing while it is empty.
     */
    private String streamId;
    /**
     * Id used by the latest publishStream call, kept so that stopPublish can free the slot that
     * shows it.
     */
    private String mPublishStreamID = null;
    /**
     * Read once when the manager is created; decides whether switchCamera goes through
     * WTCameraController or through setFrontCam.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;
    /**
     * Set true for a non-host when a remote stream starts playing or its first video frame
     * arrives, and reset to false on every login completion.
     */
    private boolean playSucc = false;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * Each role and id helper reads the AVChatController singleton at call time, so results follow
     * whatever helper it holds at that moment.
     */
    private boolean isHost() {
        return AVChatController.getInstance().getAvChatHelper().isHost();
    }

    private String getHostId() {
        return AVChatController.getInstance().getAvChatHelper().getHostId();
    }

    private String getIdentifier() {
        return AVChatController.getInstance().getAvChatHelper().getIdentifier();
    }

    private boolean isVideo() {
        return AVChatController.getInstance().getAvChatHelper().isVideo();
    }

    public boolean isPlaySucc() {
        return playSucc;
    }

    /**
     * Rebuilds the slot list from scratch, adding the big view before the small one and skipping
     * nulls, then attaches a click handler to each view.
     */
    public void initViews(Activity activity, ViewLive vlBigView, ViewLive vlView) {
        setActivity(activity);
        mListViewLive.clear();

        this.vlBigView = vlBigView;
        if (this.vlBigView != null)
            mListViewLive.add(vlBigView);
        this.vlView = vlView;
        if (this.vlView != null)
            mListViewLive.add(vlView);

        for (ViewLive viewLive : mListViewLive) {
            // Clicking the small view swaps big and small when exactly two slots exist; a click on
            // the big view, or with a single slot, does nothing.
            viewLive.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView()) {
                        toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
                    }
                }
            });
        }
    }

    /**
     * Returns the first free slot in list order and makes it visible as a side effect; returns
     * null when every slot is taken or the list is empty.
     */
    private ViewLive getFreeViewLive() {
        ViewLive viewLive = null;

        final int count = mListViewLive.size();
        for (int i = 0; i < count; i++) {
            viewLive = mListViewLive.get(i);
            if (viewLive.isFree()) {
                viewLive.setVisibility(View.VISIBLE);
                return viewLive;
            }
        }

        return null;
    }

    /**
     * Like getFreeViewLive, but never returns the big view, so a non-host's own preview lands in
     * the small slot; returns null whenever no big view was given, even if vlView is free.
     */
    private ViewLive getOtherFreeViewLive() {
        ViewLive viewLive = null;

        final int count = mListViewLive.size();
        for (int i = 0; i < count; i++) {
            viewLive = mListViewLive.get(i);
            if (vlBigView == null) return null;
            if (viewLive.isFree() && viewLive != vlBigView) {
                viewLive.setVisibility(View.VISIBLE);
                return viewLive;
            }
        }

        return null;
    }

    /**
     * Same as doBusiness with a null completion callback.
     */
    public void doBusiness() {
        doBusiness(null);
    }

    /**
     * Setup runs in a fixed order: the context and event handler are set before initAgoraEngine,
     * the video and role settings after it, and the three room callbacks are registered before
     * loginRoom so that handlers are in place when login results and stream updates arrive.
     */
    public void doBusiness(IZegoLoginCompletionCallback callback) {
        setContext(MyApplication.applicationContext);
        setIRtcEngineEventHandler();

        initAgoraEngine();
        setVideoSource();
        setChannelProfile(1);
        enableVideo();
        setVideoProfile();
        enableAudioVolumeIndication(0, 3);
        setClientRole(2);

        setZegoRoomCallback();
        setZegoLivePublisherCallback();
        setZegoLivePlayerCallback();

        loginRoom(callback);
    }

    /**
     * 登录房间
     * 主播登录成功后，开始推流
     */
    private void loginRoom(final IZegoLoginCompletionCallback completionCallback) {
        // Role 1 for the host and 2 for everyone else, as passed to the room login.
        int role = isHost() ? 1 : 2;
        // Integer.valueOf throws NumberFormatException for a non-numeric host id, so no login is
        // attempted in that case.
        int hostId = Integer.valueOf(getHostId());
        // The room id is two billion plus the host id, for example host 12345 gives room
        // 2000012345, so every participant of one host derives the same room.
        int roomId = (int) (2 * (Math.pow(10, 9))) + hostId;
        Log.w(TAG, "loginRoom: " + roomId);
        int userId = PreferenceManager.getInstance().getUserId();
        boolean loginRoom = loginRoom(userId, String.valueOf(roomId), role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                // Reset before anything else so that a new login never carries a play success over
                // from an earlier one.
                playSucc = false;
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                // The caller's callback sees the raw result before the manager starts publishing
                // or playing.
                if (completionCallback != null)
                    completionCallback.onLoginCompletion(errorCode, streamList);
                if (errorCode == 0) {
                    // login room success
                    if (isHost()) handleAnchorLoginRoomSuccess(streamList);
                    else handleAudienceLoginRoomSuccess(streamList);
                } else {
                    // login room failed
                    if (isHost())
                        Log.w(TAG, ": onLoginRoom fail(" + getHostId() + ") errorCode:" + errorCode);
                    else
                        Log.w(TAG, ": onLoginRoom fail(" + getHostId() + ") errorCode:" + errorCode);
                }
                // The channel is joined with the same room id and user id whether login succeeded
                // or failed.
                joinChannel(String.valueOf(roomId), userId);
            }
        });
        // A false return means the login call was not accepted; user info is then initialised
        // again if UserHelper reports it has not succeeded, and login is not retried here.
        if (!loginRoom) {
            if (!UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
                UserHelper.getInstance().initZegoUserInfo();
            }
        }
        Log.w(TAG, "loginRoom: " + loginRoom);
    }

    /**
     * 设置声网服务推流器回调
     */
    private void setZegoLivePublisherCallback() {
        setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
                // A publish success calls avBgVisibility(View.GONE) only for the host; any
                // non-zero state, failures included, frees the slot that shows that stream id.
                if (stateCode == 0) { // publish success
                    Log.w(TAG, "onPublishSucc: (" + streamID + ") --stateCode:" + stateCode);
                    if (isHost() && getActivity() != null && getActivity() instanceof AVChatActivity) {
                        ((AVChatActivity) getActivity()).avBgVisibility(View.GONE);
                    }
                } else { // stop publish, include failure
                    Log.w(TAG, "onPublishStop: (" + streamID + ") --stateCode:" + stateCode);
                    releaseLiveView(streamID);
                }
            }

            @Override
            public AuxData onAuxCallback(int wantedDataLen) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {

            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> hashMap) {

            }
        });
    }

    /**
     * 设置声网服务拉流器回调
     */
    private void setZegoLivePlayerCallback() {
        setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                Log.w(TAG, ": onPlayStateUpdate(" + streamID + ") --stateCode:" + stateCode);
                // On a non-zero state the slot is freed first, so that startPlay's duplicate check
                // passes and the same stream claims the first free slot again.
                if (stateCode == 0) { // play success
                    handlePlaySucc(streamID);
                } else { // stop play, include failure
                    showToast("onPlayStateUpdate : " + stateCode);

                    releaseLiveView(streamID);
                    startPlay(streamID);
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {

            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                handleVideoSizeChanged(streamID, width, height);
            }

            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {

            }
        });
    }

    /**
     * 处理回调 拉流成功
     */
    private void handlePlaySucc(String streamID) {
        // For the host, a remote stream that lands in the small view is swapped into the big one;
        // with two slots the swap flips both flags.
        if (isHost()) {
            ViewLive viewLive = getViewLiveByStreamID(streamID);
            if (viewLive != null && mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView()) {
                toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
            }
        } else {
            playSucc = true;
            // The activity gets avBgVisibility(View.GONE) only when the helper's isMan is false or
            // the call status is already eAVChatEstablish.
            if ((!AVChatController.getInstance().getAvChatHelper().isMan() || AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish)
                    && getActivity() != null && getActivity() instanceof AVChatActivity) {
                ((AVChatActivity) getActivity()).avBgVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理回调 释放视频控件
     */
    private void releaseLiveView(String streamID) {
        // Frees only the first slot bound to this id; empty ids are ignored.
        if(TextUtils.isEmpty(streamID)) return;
        int count = mListViewLive.size();
        for (int i = 0; i < count; i++) {
            if (streamID.equals(mListViewLive.get(i).getStreamID())) {
                mListViewLive.get(i).setFree();
                break;
            }
        }
    }

    /**
     * 处理回调 视频尺寸变化
     */
    private void handleVideoSizeChanged(String streamID, int width, int height) {
        // Only landscape frames change the mode: a portrait view gets mode 0 and any other view
        // gets mode 1. For example, a 1280x720 frame in a 360x640 view selects mode 0, while
        // portrait frames keep the mode set by startPlay.
        if (width > height) {
            ViewLive viewLive = getViewLiveByStreamID(streamID);
            if (viewLive != null) {
                if (viewLive.getWidth() < viewLive.getHeight()) {
                    setViewMode(0, streamID);
                } else {
                    setViewMode(1, streamID);
                }
            }
        }
    }

    /**
     * 根据streamID获取viewLive对象
     */
    private ViewLive getViewLiveByStreamID(String streamID) {
        // Returns null for an empty id or when no slot holds it.
        if(TextUtils.isEmpty(streamID)) return null;
        ViewLive viewLive = null;
        for (ViewLive item : mListViewLive) {
            if (streamID.equals(item.getStreamID())) {
                viewLive = item;
                break;
            }
        }
        return viewLive;
    }

    /**
     * 设置声网房间回调
     */
    private void setZegoRoomCallback() {
        setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int errorCode, String roomID) {

            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
                // Null or empty lists are dropped, and update types other than the two handled
                // below are ignored.
                if (streamList != null && streamList.length > 0) {
                    switch (type) {
                        case 2001:
                            // handle stream added
                            handleStreamAdded(streamList, roomID);
                            break;
                        case 2002:
                            // handle stream deleted
                            handleStreamDeleted(streamList, roomID);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onRecvCustomCommand(String senderUserID, String senderUserName, String content, String roomID) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
            }
        });
    }

    /**
     * 处理回调 流添加
     */
    private void handleStreamAdded(ZegoStreamInfo[] streamList, String roomID) {
        // Each added stream goes through startPlay, which skips streams already bound and returns
        // without playing once no slot is free.
        if (streamList == null || streamList.length <= 0) return;
        for (ZegoStreamInfo item : streamList) {
            Log.w(TAG, item.userName + ": added stream(" + item.streamID + ")");
            startPlay(item.streamID);
        }
    }

    /**
     * Claims the first free slot for a remote stream: the slot gets the id and the play flag
     * before playback starts on its texture view, then audio and video are activated and view mode
     * 1 is set. Duplicates, empty ids and a full slot list return without any engine call.
     */
    private void startPlay(String streamID) {
        if (TextUtils.isEmpty(streamID)) return;

        if (isStreamExisted(streamID)) return;

        Log.w(TAG, ": start play stream(" + streamID + ")");

        ViewLive viewLive = getFreeViewLive();
        if (viewLive == null) return;

        viewLive.setStreamID(streamID);
        viewLive.setPlayView(true);
        startPlayingStream(streamID, viewLive.getTextureView());
        activateAudioPlayStream(streamID, true);
        activateVideoPlayStream(streamID, true);
        setViewMode(1, streamID);
    }

    /**
     * 处理回调 流删除
     */
    private void handleStreamDeleted(ZegoStreamInfo[] streamList, String roomID) {
        // Each deleted stream is stopped by id; ids that no slot holds still reach
        // stopPlayingStream.
        if (streamList == null || streamList.length <= 0) return;
        for (ZegoStreamInfo item : streamList) {
            Log.w(TAG, item.userName + ": deleted stream(" + item.streamID + ")");
            stopPlay(item.streamID);
        }
    }

    /**
     * 停止播放流
     */
    private void stopPlay(String streamID) {
        // The slot is freed before the engine stops the stream, so a later startPlay of the same
        // id can claim a slot again.
        if (TextUtils.isEmpty(streamID)) return;

        releaseLiveView(streamID);
        Log.w(TAG, ": stop play stream(" + streamID + ")");
        stopPlayingStream(streamID);
    }

    /**
     * 主播登录房间成功
     * 开始推流
     */
    private void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] streamList) {
        // start publishing stream
        startPublish();
        // Publishing starts before the null check, so the host publishes even when the login
        // result carries no stream list.
        if (streamList == null) return;

        Log.w(TAG, ": onLoginRoom success(" + getHostId() + "), streamCounts:" + streamList.length);
        if (streamList.length > 0) {
            for (ZegoStreamInfo item : streamList) {
                startPlay(item.streamID);
            }
        }
    }

    /**
     * 观众登录房间成功
     */
    private void handleAudienceLoginRoomSuccess(ZegoStreamInfo[] streamList) {
        // Unlike the host path, nothing is published here; a non-host publishes only when
        // startPublish is called from elsewhere.
        if (streamList == null) return;

        Log.w(TAG, ": onLoginRoom success(" + getHostId() + "), streamCounts:" + streamList.length);
        if (streamList.length > 0) {
            for (ZegoStreamInfo item : streamList) {
                startPlay(item.streamID);
            }
        }
    }

    /**
     * 开始推流，先动态权限申请
     */
    public void startPublish() {
        // Below Android 6.0 there are no runtime permissions, so publishing starts at once. From
        // 6.0 on, if camera or microphone access is missing, both are requested with request code
        // 101 and nothing is published; startPublish must be called again after they are granted.
        // With no activity set, the request is skipped too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (activity != null)
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
            } else {
                publishStream();
            }
        } else {
            publishStream();
        }
    }

    /**
     * 推流的主要逻辑
     */
    private void publishStream() {
        // Publishing needs setStreamId to have been called; with no id, the whole setup below is
        // skipped.
        mPublishStreamID = getStreamId();
        if (TextUtils.isEmpty(mPublishStreamID)) return;

        Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

        enableTrafficControl(3, true);

        boolean isVideo = isVideo();
        // Video calls switch to the front camera before enabling it; audio-only calls keep the
        // camera off.
        if (isVideo) setFrontCam(true);
        enableCamera(isVideo);

        // The microphone is switched on only when the helper's created_from equals "dating",
        // ignoring case; every other origin publishes with the mic off, and onMic follows this
        // value.
        boolean created_from = "dating".equalsIgnoreCase(AVChatController.getInstance().getAvChatHelper().getCreated_from());
        enableMic(created_from);

        setPreviewViewMode(1);

        if (isVideo) {
            ViewLive viewLive;
            // The host takes the first free slot, which is the big view while that is free; others
            // take any free slot except the big view.
            if (isHost()) {
                viewLive = getFreeViewLive();
            } else {
                viewLive = getOtherFreeViewLive();
            }
            // Without a slot the method returns before AEC and startPublishing, so a video call
            // publishes nothing; audio-only calls never reach this check.
            if (viewLive == null) return;

            viewLive.setStreamID(mPublishStreamID);
            viewLive.setPublishView(true);
            setPreviewView(viewLive);
            startPreview();

            if (isHost() && getActivity() != null && getActivity() instanceof AVChatActivity) {
                ((AVChatActivity) getActivity()).avBgVisibility(View.GONE);
            }
        }

        enableAEC(true);

        // The publish id goes in as the first argument, and the host id or the user's own
        // identifier as the second; role 1 is set only after publishing starts, and stopPublish
        // sets role 2 back.
        startPublishing(mPublishStreamID, isHost() ? getHostId() : getIdentifier(), 0);
        setClientRole(1);
    }

    /**
     * 判断是否已推流或拉流。
     */
    private boolean isStreamExisted(String streamID) {
        // An empty id counts as existing, so callers treat it as already handled.
        if (TextUtils.isEmpty(streamID)) return true;

        boolean is = false;
        for (ViewLive item : mListViewLive) {
            if (streamID.equals(item.getStreamID())) {
                is = true;
                break;
            }
        }

        return is;
    }

    /**
     * 停止所有推拉流
     */
    public void stopAllStream() {
        // Publish slots stop publishing, and play slots stop their stream and detach their remote
        // video by uid; every slot is then freed whether or not it was in use.
        for (ViewLive item : mListViewLive) {
            if (item.isPublishView()) {
                stopPublish();
            } else if (item.isPlayView()) {
                stopPlay(item.getStreamID());

                setupRemoteVideo(null, item.getUid(), false);
            }

            item.setFree();
        }
    }

    /**
     * 停止推流
     */
    private void stopPublish() {
        // Frees the published slot, stops the preview, returns to role 2, stops publishing and
        // detaches the preview view; unlike logoutRoom, it leaves the room login and callbacks in
        // place.
        Log.w(TAG, ": stop publishing(" + mPublishStreamID + ")");

        releaseLiveView(mPublishStreamID);

        stopPreview();

        setClientRole(2);

        stopPublishing();
        setPreviewView(null);
    }

    /**
     * 登出房间
     */
    public void logoutRoom() {
        // Ends local preview and publishing, then replaces the three room callbacks with null
        // before the engine logout. The slot list is left as it is; release clears it.
        stopPreview();
        stopPublishing();
        setPreviewView(null);

        enableLoopback(false);

        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);

        apiLogoutRoom();

        Log.w(TAG, "logoutRoom");
    }

    /**
     * 释放变量
     */
    public void release() {
        // Drops the views and the activity; after this, the join and first-frame handlers find
        // activity null and return without forwarding. doBusiness and initViews must run again
        // before another call.
        mListViewLive.clear();
        vlBigView = null;
        vlView = null;
        activity = null;
    }

    /**
     * Swaps which of the two views is big: if the left one is big, the right one becomes big,
     * otherwise the left one does; nothing changes when either view is null.
     */
    public void toExchangeView(ViewLive viewLiveLeft, ViewLive viewLiveRight) {
        if (viewLiveLeft != null && viewLiveRight != null) {
            if (viewLiveLeft.isBigView()) {
                viewLiveLeft.setBigView(false);
                viewLiveRight.setBigView(true);
            } else {
                viewLiveLeft.setBigView(true);
                viewLiveRight.setBigView(false);
            }
        }
    }

    /**
     * 获取推流View对象
     */
    private ViewLive getPublishViewLive() {
        // Returns the first slot flagged as publishing, or null.
        ViewLive viewLive = null;

        for (ViewLive item : mListViewLive) {
            if (item.isPublishView()) {
                viewLive = item;
                break;
            }
        }

        return viewLive;
    }

    public void onResume() {
        // Reattaches the preview to the publishing slot, if there is one, when the activity
        // resumes.
        ViewLive viewLive = getPublishViewLive();
        if (viewLive != null) {
            setPreviewView(viewLive);
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // With wtEnabled the camera controller switches by itself and mCameraFacing is not
        // updated. Otherwise the field toggles: starting from front (1), the first call selects
        // the back camera and stores 0, and the next call selects the front camera and stores 1.
        if (wtEnabled) {
            WTCameraController.getInstance().switchCamera();
        } else {
            // 当前为前置摄像头，切换到后置摄像头
            if (mCameraFacing != 0 && mCameraFacing == 1) {
                setFrontCam(false);
                mCameraFacing = 0;
                return;
            }

            // 切换到前置摄像头
            setFrontCam(true);
            mCameraFacing = 1;
        }
    }

    /**
     * Starts as the front camera and is changed only by switchCamera when wtEnabled is false.
     */
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Local copies of the last mic and speaker state sent to the engine; both start false until
     * enableMic or enableSpeaker runs.
     */
    private boolean onMic = false;
    private boolean onSpeaker = false;

    public void enableMic(boolean enabled) {
        onMic = enabled;
        apiEnableMic(onMic);
    }

    /**
     * Flips the stored value and sends it, so repeated calls alternate from the current state.
     */
    public void changeMic() {
        onMic = !onMic;
        enableMic(onMic);
    }

    public boolean getMicState() {
        return onMic;
    }

    public void enableSpeaker(boolean enabled) {
        onSpeaker = enabled;
        apiEnableSpeaker(onSpeaker);
    }

    public void changeSpeaker() {
        onSpeaker = !onSpeaker;
        enableSpeaker(onSpeaker);
    }

    public boolean getSpeakerState() {
        return onSpeaker;
    }

    public void showToast(String info) {

    }

    /**
     * A null view passes null to the engine, which detaches the preview.
     */
    private void setPreviewView(ViewLive viewLive) {
        RoomApiManager.setPreviewView(viewLive == null ? null : viewLive.getTextureView());
    }

    private void setViewMode(int mode, String streamId) {
        RoomApiManager.setViewMode(mode, streamId);
    }

    private void apiLogoutRoom() {
        RoomApiManager.logoutRoom();
    }

    private void enableTrafficControl(int property, boolean enable) {
        RoomApiManager.enableTrafficControl(property, enable);
    }

    private void setFrontCam(boolean enable) {
        RoomApiManager.setFrontCam(enable);
    }

    private void enableCamera(boolean enable) {
        RoomApiManager.enableCamera(enable);
    }

    private void apiEnableMic(boolean enable) {
        RoomApiManager.enableMic(enable);
    }

    private void setPreviewViewMode(int mode) {
        RoomApiManager.setPreviewViewMode(mode);
    }

    private void startPreview() {
        RoomApiManager.startPreview();
    }

    private void enableAEC(boolean enable) {
        RoomApiManager.enableAEC(enable);
    }

    private void startPublishing(String title, String streamId, int flag) {
        RoomApiManager.startPublishing(title, streamId, flag);
    }

    private void stopPlayingStream(String streamId) {
        RoomApiManager.stopPlayingStream(streamId);
    }

    /**
     * This wrapper always passes true as the third argument.
     */
    private void startPlayingStream(String streamId, Object canvas) {
        RoomApiManager.startPlayingStream(streamId, canvas, true);
    }

    private void activateAudioPlayStream(String mStrRoomId, boolean enable) {
        RoomApiManager.activateAudioPlayStream(mStrRoomId, enable);
    }

    private void stopPreview() {
        RoomApiManager.stopPreview();
    }

    private void stopPublishing() {
        RoomApiManager.stopPublishing();
    }

    private void enableLoopback(boolean enable) {
        RoomApiManager.enableLoopback(enable);
    }

    private void apiEnableSpeaker(boolean enable) {
        RoomApiManager.enableSpeaker(enable);
    }

    private void activateVideoPlayStream(String mStrRoomId, boolean enable) {
        RoomApiManager.activateVideoPlayStream(mStrRoomId, enable);
    }

    private void setBuiltInSpeakerOn(boolean enable) {
        RoomApiManager.setBuiltInSpeakerOn(enable);
    }

    private void setZegoLivePublisherCallback(IZegoLivePublisherCallback livePublisherCallback) {
        RoomApiManager.setZegoLivePublisherCallback(livePublisherCallback);
    }

    private void setZegoLivePlayerCallback(IZegoLivePlayerCallback livePlayerCallback) {
        RoomApiManager.setZegoLivePlayerCallback(livePlayerCallback);
    }

    private void setZegoRoomCallback(IZegoRoomCallback roomCallback) {
        RoomApiManager.setZegoRoomCallback(roomCallback);
    }

    /**
     * The second argument carries the room id string built in loginRoom.
     */
    private boolean loginRoom(int userId, String hostId, int role, IZegoLoginCompletionCallback completionCallback) {
        return RoomApiManager.loginRoom(userId, hostId, role, completionCallback);
    }

    private void setContext(Context context) {
        RoomApiManager.setContext(context);
    }

    private void initAgoraEngine() {
        RoomApiManager.initAgoraEngine();
    }

    private void setVideoSource() {
        RoomApiManager.setVideoSource();
    }

    private void setChannelProfile(int profile) {
        RoomApiManager.setChannelProfile(profile);
    }

    private void enableVideo() {
        RoomApiManager.enableVideo();
    }

    private void setVideoProfile() {
        RoomApiManager.setVideoProfile();
    }

    private void enableAudioVolumeIndication(int interval, int smooth) {
        RoomApiManager.enableAudioVolumeIndication(interval, smooth);
    }

    private void setClientRole(int role) {
        RoomApiManager.setClientRole(role);
    }

    /**
     * A null view passes a null container; this happens when a remote user leaves or a play slot
     * is stopped.
     */
    private void setupRemoteVideo(ViewLive viewLive, int uId, boolean host) {
        RoomApiManager.setupRemoteVideo(viewLive == null ? null : viewLive.getContainer(), uId, host);
    }

    private void joinChannel(String channelName, int userId) {
        RoomApiManager.joinChannel(channelName, userId);
    }

    /**
     * Uid 0 counts as existing, so onUserJoined never binds it.
     */
    private boolean isUidExisted(int uId) {
        if (uId == 0) {
            return true;
        }

        boolean exist = false;

        for (ViewLive item : mListViewLive) {
            if (uId == item.getUid()) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * Unlike the stream-id version, this frees every slot that holds the uid, not only the first;
     * uid 0 is ignored.
     */
    private void releaseLiveView(int uId) {
        if (uId == 0) {
            return;
        }

        int count = mListViewLive.size();
        for (int i = 0; i < count; i++) {
            ViewLive viewLive = mListViewLive.get(i);
            if (uId == viewLive.getUid()) {
                viewLive.setFree();
            }
        }
    }

    private ViewLive getViewLiveByUid(int uId) {
        if (uId == 0) {
            return null;
        }

        ViewLive viewLive = null;
        for (ViewLive item : mListViewLive) {
            if (uId == item.getUid()) {
                viewLive = item;
                break;
            }
        }
        return viewLive;
    }

    /**
     * Runs on the UI thread: binds a new remote uid to the first free slot, marks the slot as a
     * play view and attaches its video. Uid 0, an already bound uid or the lack of a free slot
     * ends it early.
     */
    private void onUserJoined(int uId) {
        if (uId == 0) {
            Log.e(TAG, "onUserJoined empty: " + uId);
            return;
        }

        if (isUidExisted(uId)) {
            Log.e(TAG, "onUserJoined 已存在 uid: " + uId);
            showToast("onUserJoined 已存在 uid: " + uId);
            return;
        }

        Log.e(TAG, ": onUserJoined uid(" + uId + ")");

        ViewLive viewLive = getFreeViewLive();
        if (viewLive == null) return;
        viewLive.setUid(uId);
        viewLive.setPlayView(true);
        setupRemoteVideo(viewLive, uId, false);
    }

    /**
     * Frees the uid's slots, then detaches its remote video; uid 0 is ignored.
     */
    private void onUserOffline(int uId) {
        if (uId != 0) {
            Log.e(TAG, ": onUserOffline uid(" + uId + ")");
            releaseLiveView(uId);
            setupRemoteVideo(null, uId, false);
        }
    }

    private void setIRtcEngineEventHandler() {
        // Channel events that change views are moved to the UI thread before they touch slots;
        // join success is only logged.
        RoomApiManager.setIRtcEngineEventHandler(new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                Log.w(TAG, "onUserJoined: uid: " + uid + " elapsed: " + elapsed);
                // Ignored when no activity is set, as after release.
                final Activity current = activity;
                if (current == null) return;
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AVChatManager.this.onUserJoined(uid);
                    }
                });
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                // Unlike the join and first-frame handlers, this posts through the main looper
                // without checking activity, so offline handling still runs after release.
                super.onUserOffline(uid, reason);
                Log.w(TAG, "onUserOffline: uid: " + uid + " reason: " + reason);
                // Posted to the UI thread so the views are changed there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AVChatManager.this.onUserOffline(uid);
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
                super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                Log.w(TAG, "onFirstRemoteVideoFrame: uid: " + uid + " width: " + width + " height: " + height + " elapsed: " + elapsed);
                // Same role split as handlePlaySucc, but keyed by uid instead of stream id: the
                // host swaps the first-framed remote into the big view, and a non-host sets
                // playSucc and may call avBgVisibility(View.GONE).
                final Activity current = activity;
                if (current == null) return;
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isHost()) {
                            ViewLive viewLive = getViewLiveByUid(uid);
                            if (viewLive != null && mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView()) {
                                toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
                            }
                        } else {
                            playSucc = true;
                            if ((!AVChatController.getInstance().getAvChatHelper().isMan() || AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish)
                                    && getActivity() != null && getActivity() instanceof AVChatActivity) {
                                ((AVChatActivity) getActivity()).avBgVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }
}
