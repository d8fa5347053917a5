/*
 * Runs the audio and video session of one chat room for the local user. It logs in through
 * RoomApiManager, publishes the user's own stream, plays the remote streams and binds each stream
 * id or engine uid to one of a few ViewLive surfaces. Callers set the activity, views, room data
 * and RoomStateInfo first; doBusiness then configures the engine, registers the player, publisher,
 * room and device callbacks, and logs in. The login completion, stream added or deleted events and
 * engine user events drive startPlay, stopPlay and the view bindings, while mStreamPlayLogMap
 * tracks which streams should keep playing. The flags mIsJoinPublish, mIsPublishingVideo and
 * mIsShowPublishingVideo, plus the current remote video id and uid pair, record what each view
 * shows, so updateView, switchVideoPlay and the change methods can rebuild the layout; logoutRoom
 * clears that state.
 */
package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.torvalia.roomlibrary.IRtcEngineEventHandler;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.callback.IZegoDeviceEventCallback;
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
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.ViewLiveGroup;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all per-room state in plain instance fields with no locking. The engine user events are
 * re-posted to the UI thread through mActivity before they touch views or state.
 */
public class RoomManager {
    private String roomId;
    /**
     * Compared against "live" and "voice"; any other value follows the non-live branches of
     * updateView and startPlay.
     */
    private String roomType;
    /**
     * Compared against "anchor" and "audience"; loginRoom and reLoginRoom map any other value to
     * the same login role as "anchor".
     */
    private String roomRole;
    private RoomStateInfo roomStateInfo;
    /**
     * Starts as STATE_UNKNOWN and is only stored and returned here.
     */
    private RoomStateType roomStateType = RoomStateType.STATE_UNKNOWN;

    //大view Group
    private LinearLayout llBigViewGroup;

    //大的视图
    private ViewLive vlBigView;

    //PK状态时 PK对象视图
    private ViewLive vlPKView;

    //小的视图 用于播放他人视频
    private ViewLive vlSmallViewPlay;

    //小的视图 观众状态下 用于观众推流预览的视图
    private ViewLive vlSmallViewPublish;

    /**
     * Positioned once in initViews; only the window and full-screen switches use it afterwards.
     */
    private ViewLiveGroup vlGroup;

    /**
     * Bound to the Looper of the thread that builds this object, so construction needs a Looper
     * thread. It carries the login retry runnables, which logoutRoom drops with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();
    /**
     * Set true by loginRoom and false by logoutRoom. Pending retries in both login paths check it,
     * so a logout stops the 100 ms retry chain.
     */
    private boolean isRetryLogin = false;

    // debug info tag
    private String TAG = RoomManager.class.getSimpleName();
    /**
     * Delay between a failed login completion and the next attempt, for every error code except
     * -2.
     */
    private static final long RETRY_LOGIN_DELAY_MILLIS = 100;

    // 所有的视频视图列表
    private LinkedList<ViewLive> mListViewLive = new LinkedList<>();

    // 当前推流的 flag
    private int mPublishFlag = 0;

    //当拉取数据后初始化hostStreamId
    private String hostStreamId = null;

    //当拉取数据后初始化pkHostStreamId
    private String pkHostStreamId = null;
    
    /**
     * The user's own publish id from roomIn. It only takes effect once setPublishStreamID copies
     * it into mPublishStreamID.
     */
    private String streamId = null;

    /**
     * Null until one of the publish preparation methods copies streamId. After that it is the id
     * under which the user's own preview view is tagged, freed and reattached.
     */
    private String mPublishStreamID = null;

    /**
     * The room's id narrowed with an int cast in roomIn. It is matched against engine uids in
     * onUserJoined, onUserOffline and onFirstRemoteVideoFrame, and used as the fallback old uid in
     * switchVideoPlay.
     */
    private int hostUid;

    /**
     * Engine uid paired with pkHostStreamId for binding the PK view in updateView.
     */
    private int pkHostUid;

    /**
     * Set true by startPublishing and false by login completion, stopPublish and logoutRoom.
     * reLoginRoom reads it to decide whether an audience member resumes publishing.
     */
    private boolean isPublishing = false;

    /**
     * Maps a stream id to the number of successful startPlayingStream calls. A key is seeded with
     * 0 before play, removed by stopPlay and cleared on each login completion. A play failure
     * replays the stream only while its key is present.
     */
    private HashMap<String, Integer> mStreamPlayLogMap = new HashMap<>();

    /**
     * Read once at construction. switchCamera uses it to choose between WTCameraController and the
     * setFrontCam toggle.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;

    /**
     * Together with mCurrentPlayingVideoUid, identifies the remote video shown in the small play
     * view. The checks treat a non-empty id or a non-zero uid as a video being shown.
     */
    private String mCurrentPlayingVideoStreamID = null;

    /**
     * Zero means no uid is recorded; switchVideoPlay then substitutes the host uid when it unbinds
     * the old video.
     */
    private int     mCurrentPlayingVideoUid      = 0;

    /**
     * True between startVideo and endVideo; logoutRoom and voiceToLiveConfirm also clear it. While
     * it is true, the own preview is reattached to a view whenever the layout is rebuilt.
     */
    private boolean mIsPublishingVideo     = false;

    /**
     * Set after publishStream or joinLive. It chooses the play mode in startPlay and
     * switchVideoPlay, and its current value is passed to every startPlayingStream call.
     */
    private boolean mIsJoinPublish         = false;

    /**
     * Whether the own preview, rather than the remote video, should be the visible small view.
     * updateView and changeToLiveAudience save it and write it back because switchVideoPlay can
     * clear it.
     */
    private boolean mIsShowPublishingVideo = false;

    /**
     * Used for permission requests, display rotation, PK layout sizes and runOnUiThread. The
     * engine event handler dereferences it without a null check.
     */
    protected Activity mActivity;

    private int publishQualityCount = 0;

    /**
     * Play configuration passed with startPlayingStream for audio-only plays; initData replaces
     * the default with the stored preference value.
     */
    private String ONLY_AUDIO = "only-audio=1";

    private int[] mViewLocation = new int[2];
    
    /**1为前置摄像头，0为后置摄像头*/
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    
    /**
     * Set only by pauseCamera while the camera is on, so resumeCamera restarts only a camera that
     * pauseCamera turned off.
     */
    private boolean cameraPause = false;
    /**
     * Mirrors the last camera state requested by this class; pauseCamera and resumeCamera act on
     * it.
     */
    private boolean enableCamera = false;


    // volume
    private ArrayDeque<String> volumeQueue = new ArrayDeque<>();
    /**
     * With samples every 500 ms, ten entries cover about the last five seconds of capture level.
     */
    private int volumeQueueMaxLength = 10;
    /**
     * Period of volumeRun between two capture-level samples.
     */
    private long volumeRunDelayMillis = 500;
    /**
     * Kept apart from mHandler so that stopping volume sampling never cancels login retries, and
     * logoutRoom's mHandler clear does not cover it (logoutRoom calls stopGetVolume instead).
     */
    private Handler handler = new Handler();
    /**
     * Self-rescheduling sampler started by startGetVolume and stopped by stopGetVolume; it runs on
     * the Looper bound to handler.
     */
    private Runnable volumeRun = new Runnable() {
        @Override
        public void run() {
            // Two decimals with a dot separator, so the comma-joined queue stays splittable.
            String volumeStr = String.format(Locale.US, "%.2f", getCaptureSoundLevel());
            // Drops the oldest sample before appending, so the size stays at most 10. With 10
            // entries the first is removed and the new one makes 10 again.
            if (volumeQueue.size() >= volumeQueueMaxLength) {
                volumeQueue.pollFirst();
            }
            volumeQueue.offerLast(volumeStr);
            // Removing before re-posting leaves exactly one pending run, even if startGetVolume
            // posted another one in the meantime.
            handler.removeCallbacks(volumeRun);
            handler.postDelayed(volumeRun, volumeRunDelayMillis);
        }
    };

    /**
     * Should run before any audio-only play, because startPlay and switchVideoPlay read ONLY_AUDIO
     * at call time.
     */
    public void initData(String mRoomId, String mRoomType, String roomRole) {
        this.roomId = mRoomId;
        this.roomType = mRoomType;
        this.roomRole = roomRole;

        ONLY_AUDIO = PreferenceManager.getInstance().getZegoDataAudioParam();
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomType(String mRoomType) {
        this.roomType = mRoomType;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRoomRole() {
        return roomRole;
    }

    /**
     * TextUtils.equals returns false for a null room type, so an unset type counts as not voice.
     */
    public boolean isVoiceRoom() {
        return TextUtils.equals("voice", getRoomType());
    }

    public void setRoomStateInfo(RoomStateInfo mRoomStateInfo) {
        this.roomStateInfo = mRoomStateInfo;
    }

    public RoomStateInfo getRoomStateInfo() {
        return roomStateInfo;
    }

    public void setRoomStateType(RoomStateType mRoomStateType) {
        this.roomStateType = mRoomStateType;
    }

    public RoomStateType getRoomStateType() {
        return roomStateType;
    }

    public String getHostStreamId() {
        return hostStreamId;
    }

    public void setHostStreamId(String hostStreamId) {
        this.hostStreamId = hostStreamId;
    }

    public String getPkHostStreamId() {
        return pkHostStreamId;
    }

    public void setPkHostStreamId(String pkHostStreamId) {
        this.pkHostStreamId = pkHostStreamId;

    }

    public int getHostUid() {
        return hostUid;
    }

    public void setHostUid(int hostUid) {
        this.hostUid = hostUid;
    }

    public int getPkHostUid() {
        return pkHostUid;
    }

    public void setPkHostUid(int pkHostUid) {
        this.pkHostUid = pkHostUid;
    }
    
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }
    public String getCurrentPlayingVideoStreamID() {
        return mCurrentPlayingVideoStreamID;
    }
    
    public void setCurrentPlayingVideoStreamID(String mCurrentPlayingVideoStreamID) {
        this.mCurrentPlayingVideoStreamID = mCurrentPlayingVideoStreamID;
    }

    public void setCurrentPlayingVideoUid(int mCurrentPlayingVideoUid) {
        this.mCurrentPlayingVideoUid = mCurrentPlayingVideoUid;
    }

    public boolean isPublishingVideo() {
        return mIsPublishingVideo;
    }

    public void setShowPublishingVideo(boolean mIsShowPublishingVideo) {
        this.mIsShowPublishingVideo = mIsShowPublishingVideo;
    }

    public boolean isShowPublishingVideo() {
        return mIsShowPublishingVideo;
    }

    /**
     * 进房后保存房间信息及主播的流
     */
    public void roomIn(RoomStateInfo mRoomStateInfo) {
        // Dereferences mRoomStateInfo on every step, so it must not be null. Host ids are stored
        // before the cover list is saved, and setActivity must already have run for saveSlideCover
        // to be reached.
        setRoomStateInfo(mRoomStateInfo);

        setHostStreamId(mRoomStateInfo.getRoom_stream_id());

        setHostUid((int)mRoomStateInfo.getId());

        setStreamId(mRoomStateInfo.getStream_id());

        setSlideList();//保存主播的封面列表

        Log.w(TAG, "live_push_url: " + mRoomStateInfo.getLive_push_url());

        Log.w(TAG, "live_play_url: " + mRoomStateInfo.getLive_play_url());
    }

    /**
     * Only a BaseRoomActivity saves the slide covers; any other activity, or none, skips the step.
     */
    private void setSlideList(){
        if(mActivity!=null&& mActivity instanceof BaseRoomActivity){
            ((BaseRoomActivity) mActivity).saveSlideCover();
        }
    }

    // ------------------------业务逻辑

    //初始化的环境
    public void setActivity(Activity activity) {
        // Must be called before doBusiness, because engine user events call
        // mActivity.runOnUiThread without a null check.
        this.mActivity = activity;
    }

    /**
     * Rebuilds the view pool (mListViewLive) in the order big view, small play view, small publish
     * view. A null argument leaves the old field value in place, but that old view no longer joins
     * the pool. The PK view and the group are never pooled, so pool lookups such as
     * isStreamExisted and releaseLiveView never see them.
     */
    public void initViews(ViewLive vlBigView, ViewLive vlPKView, LinearLayout llBigViewGroup, ViewLive vlSmallViewPlay, ViewLive vlSmallViewPublish, ViewLiveGroup vlGroup) {
        mListViewLive.clear();

        if (vlBigView != null) {
            this.vlBigView = vlBigView;
            mListViewLive.add(vlBigView);
        }

        if (vlSmallViewPlay != null) {
            this.vlSmallViewPlay = vlSmallViewPlay;
            // Closing the small play view hides it, then asks the mic list to close the video with
            // that view's stream id. Failures anywhere in the getter chain are caught and only
            // printed.
            this.vlSmallViewPlay.setOnCloseVideoListener(new ViewLive.CloseVideoListener() {
                @Override
                public void onCloseVideo() {

                    getVlSmallViewPlay().setVisibility(View.GONE);

                    try {
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().closeVideoByStreamID(getVlSmallViewPlay().getStreamID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mListViewLive.add(vlSmallViewPlay);
        }

        if (vlSmallViewPublish != null) {
            this.vlSmallViewPublish = vlSmallViewPublish;
            // Closing the own preview hides it and ends the seat video through BaseRoomHelper, but
            // only while it reports a video playing.
            this.vlSmallViewPublish.setOnCloseVideoListener(new ViewLive.CloseVideoListener() {
                @Override
                public void onCloseVideo() {
                    getVlSmallViewPublish().setVisibility(View.GONE);

                    try {
                        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null && helper.isVideoPlaying()) {
                            helper.endVideo(helper.getSeat());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            mListViewLive.add(vlSmallViewPublish);
        }

        if (vlGroup != null) {
            this.vlGroup = vlGroup;

            // Places the group 10 dp from the left, just above the lower third of the screen. For
            // a 1080×1920 screen at 3 px/dp: space 30, small width 270, small height 270×16/9 =
            // 480, y = 1920/3×2 − (480+30) = 1280 − 510 = 770.
            int space = OtherUtils.dpToPx(10);
            vlGroup.setPositionX(space);

            int width = OtherUtils.getScreenWidth(MyApplication.applicationContext);
            int height = OtherUtils.getScreenHeight(MyApplication.applicationContext);
            //修改三麦 小view的位置
            int widthSmallLive = width / 4;
            //其余view 统一按16：9处理
            int heightSmallLive = widthSmallLive * 16 / 9;
            int y = height / 3 * 2 - (heightSmallLive + space);
            vlGroup.setPositionY(y);
        }

        // The PK view is stored but kept out of mListViewLive.
        if (vlPKView != null)
            this.vlPKView = vlPKView;

        if (llBigViewGroup != null)
            this.llBigViewGroup = llBigViewGroup;
    }

    public LinearLayout getLlBigViewGroup() {
        return llBigViewGroup;
    }

    public ViewLive getVlBigView() {
        return vlBigView;
    }

    public ViewLive getVlPKView() {
        return vlPKView;
    }

    public ViewLive getVlSmallViewPlay() {
        return vlSmallViewPlay;
    }

    public ViewLive getVlSmallViewPublish() {
        return vlSmallViewPublish;
    }

    public ViewLiveGroup getVlGroup() {
        return vlGroup;
    }

    //显示大的view
    public void showBigView() {
        // Calls each getter without null checks, so initViews must have supplied both small views
        // and the big view. The same holds for the two methods below.
        getVlSmallViewPublish().setVisibility(View.GONE);
        getVlSmallViewPlay().setVisibility(View.GONE);

        getVlBigView().setVisibility(View.VISIBLE);
    }

    public void showSmallViewPlay() {
        getVlSmallViewPublish().setVisibility(View.GONE);
        getVlSmallViewPlay().setVisibility(View.VISIBLE);
    }

    public void showSmallViewPublish() {
        getVlSmallViewPlay().setVisibility(View.GONE);
        getVlSmallViewPublish().setVisibility(View.VISIBLE);
    }

    //全屏播放
    public void changeViewToFullScreen() {
        // The close icons are hidden in full screen and shown again in window mode, so users can
        // close a small video only in the window layout.
        getVlGroup().changeViewToFullScreen();
        getVlSmallViewPlay().hideCloseVideoIcon();
        getVlSmallViewPublish().hideCloseVideoIcon();
    }

    public void changeViewToWindow() {
        getVlGroup().changeViewToWindow();
        getVlSmallViewPlay().showCloseVideoIcon();
        getVlSmallViewPublish().showCloseVideoIcon();
    }

    /**
     * Order matters: the context is set before the engine is initialised, the engine settings
     * follow initialisation, and all four callbacks are registered before loginRoom so that the
     * login result and stream events are handled.
     */
    public void doBusiness() {

        //[agora]
        setContext(MyApplication.applicationContext);
        setIRtcEngineEventHandler();
        initAgoraEngine();
        setVideoSource();
        // Client role 2 is also the role stopPublish restores; startPublishing switches to 1.
        setChannelProfile(1);
        enableVideo();
        setVideoProfile();
        // Asks for volume reports every 1000 ms with smoothing 3; each report reaches
        // onAudioVolumeIndication below.
        enableAudioVolumeIndication(1000, 3);
        setClientRole(2);


        //[zego]
        setZegoRoomCallback();
        // Each callback is registered through a wrapper that forwards the object to
        // RoomApiManager; logoutRoom later passes null to each one.
        setZegoDeviceEventCallback();
        setZegoLivePublisherCallback();
        setZegoLivePlayerCallback();

        // Login is the last step; its completion starts publishing and playing the streams found
        // in the room.
        loginRoom();
    }

    /**
     * 根据房间类型和角色恢复各视图的显示与播放
     * */
    public void updateView() {

        // switchVideoPlay can clear mIsShowPublishingVideo in join-publish mode, so the value is
        // saved here and written back at the end.
        boolean isShowPublishingVideo = mIsShowPublishingVideo;

        if ("live".equals(roomType)) {
            if ("anchor".equals(roomRole)) {

                //主播
                if (!TextUtils.isEmpty(mPublishStreamID)/*我的摄像头*/) {
                    // An anchor with a publish id previews the own camera on the big view, hides
                    // the start-live layout, shows the video container, hides the voice container
                    // and stops all loading indicators.
                    ViewLive bigView = getVlBigView();
                    if (bigView != null) {
                        bigView.setVisibility(View.VISIBLE);
                        bigView.setStreamID(mPublishStreamID);
                        bigView.setPublishView(true);
                        setPreviewView(bigView);
                    }
                    // Each widget call walks RoomController to BaseRoomHelper and presenter
                    // without null checks.
                    RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);
                    if(RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility()!=View.VISIBLE) {
                        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                    }
                    if(RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility()==View.VISIBLE){
                        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.INVISIBLE);
                    }
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().hideAllLoading();

                }

                // A remote video recorded before the rebuild is rebound to the small play view and
                // shown.
                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID/*别人的视频*/) || mCurrentPlayingVideoUid != 0) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);

                    showSmallViewPlay();
                }

            } else if ("audience".equals(roomRole)) {

                //直播间，观众
                //播大的
                String hostStreamId = getHostStreamId();
                // The audience plays the host on the big view through both bindings:
                // updatePlayView by stream id and setupRemoteVideo by uid. Either the id or the
                // uid alone is enough to start.
                int hostUid = getHostUid();

                if (!TextUtils.isEmpty(hostStreamId) || hostUid != 0) {
                    Log.w(TAG, ": start play host stream(" + hostStreamId + ") hostUid(" + hostUid + ")");

                    ViewLive bigView = getVlBigView();
                    if (bigView != null) {
                        bigView.setVisibility(View.VISIBLE);
                        bigView.setUid(hostUid);
                        bigView.setStreamID(hostStreamId);
                        bigView.setPlayView(true);

                        updatePlayView(hostStreamId, bigView);
                        muteRemoteVideoStream(hostUid, false);
                        setupRemoteVideo(bigView, hostUid, false);
                        // handlePlaySucc calls equals on its argument, so it is only reached with
                        // a non-empty host id.
                        if (!TextUtils.isEmpty(hostStreamId)) {
                            handlePlaySucc(hostStreamId);
                        }
                    }

                }

                // An audience member who is publishing video gets the preview reattached to the
                // small publish view before the visible small view is chosen.
                if (mIsPublishingVideo) {
                    ViewLive smallViewPublish = getVlSmallViewPublish();
                    if (smallViewPublish != null) {
                        smallViewPublish.setStreamID(mPublishStreamID);
                        smallViewPublish.setPublishView(true);
                        setPreviewView(smallViewPublish);
                    }
                }

                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                }

                // The own preview wins over the remote video only when both flags hold; otherwise
                // the remote video is shown if there is one.
                if (isShowPublishingVideo && mIsPublishingVideo) {
                    showSmallViewPublish();
                } else {
                    if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                        showSmallViewPlay();
                    }
                }

            }

            // Requires roomIn to have stored a RoomStateInfo. The PK view is restored only when
            // both PK sides carry user info and a PK id or uid is known.
            RoomStateInfo.PkInfoBean pkInfoBean = getRoomStateInfo().getPk_info();
            if (pkInfoBean != null
                    && pkInfoBean.getData() != null
                    && pkInfoBean.getData().getInfo1() != null
                    && pkInfoBean.getData().getInfo1().getUser() != null
                    && pkInfoBean.getData().getInfo2() != null
                    && pkInfoBean.getData().getInfo2().getUser() != null) {
                String pkHostStream = getPkHostStreamId();
                int pkHostUid = getPkHostUid();
                if (!TextUtils.isEmpty(pkHostStream) || pkHostUid != 0) {
                    Log.w(TAG, ": start play pkHost stream(" + pkHostStream + ") pkHostUid(" + pkHostUid + ")");

                    ViewLive pkView = getVlPKView();
                    if (pkView != null) {
                        pkView.setVisibility(View.VISIBLE);
                        pkView.setUid(pkHostUid);
                        pkView.setStreamID(pkHostStream);
                        pkView.setPlayView(true);

                        updatePlayView(pkHostStream, pkView);
                        muteRemoteVideoStream(pkHostUid, false);
                        setupRemoteVideo(pkView, pkHostUid, false);
                        handlePlaySucc(pkHostStream);
                    }

                }
            }

        } else {

            // In non-live rooms an anchor's preview goes to the big view. showBigView hides both
            // small views, so the remote video stays hidden while the anchor's own video is being
            // shown.
            if ("anchor".equals(roomRole)) {

                if (mIsPublishingVideo) {
                    ViewLive bigView = getVlBigView();
                    if (bigView != null) {
                        bigView.setStreamID(mPublishStreamID);
                        bigView.setPublishView(true);
                        setPreviewView(bigView);
                    }
                }

                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                }

                if (isShowPublishingVideo && mIsPublishingVideo) {
                    showBigView();
                } else {
                    if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                        showSmallViewPlay();
                    }
                }

            } else if ("audience".equals(roomRole)) {
                // Non-live audience follows the same preview and remote video order as the live
                // audience, without restoring a host stream.
                if (mIsPublishingVideo) {
                    ViewLive smallViewPublish = getVlSmallViewPublish();
                    if (smallViewPublish != null) {
                        smallViewPublish.setStreamID(mPublishStreamID);
                        smallViewPublish.setPublishView(true);
                        setPreviewView(smallViewPublish);
                    }
                }

                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                }

                if (isShowPublishingVideo && mIsPublishingVideo) {
                    showSmallViewPublish();
                } else {
                    if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                        showSmallViewPlay();
                    }
                }
            }

        }

        // Writes back the value saved at the start, undoing any clearing done by the
        // switchVideoPlay calls above.
        mIsShowPublishingVideo = isShowPublishingVideo;
    }

    /**
     * 登陆房间
     */
    public void loginRoom() {
        // Role 1 for "anchor", 2 for "audience", and 1 for any other role. The uid comes from
        // PreferenceManager.
        Log.w(TAG, "loginRoom");
        // Arms the retry chain; logoutRoom disarms it.
        isRetryLogin = true;
        int role;
        if ("anchor".equals(roomRole)) {
            role = 1;
        } else if ("audience".equals(roomRole)) {
            role = 2;
        } else {
            role = 1;
        }
        int uid = PreferenceManager.getInstance().getUserId();
        // Every completion, success or failure, first resets isPublishing and empties the play
        // log, so each attempt starts playback counting afresh.
        boolean ret = loginRoom(uid, roomId, role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                showZegoStreamInfo("1", streamList);
                isPublishing = false;
                mStreamPlayLogMap.clear();
                // 登录成功【主播】[主动操作：推流] 【观众】[被动操作：拉流]
                if (errorCode == 0) {
                    // Records that the room login succeeded; handlePublishStop reads this before
                    // republishing on state 7.
                    RoomController.getInstance().setExistZegoRoom(true);
                    // An anchor prepares publishing and plays the existing streams. Only in a
                    // voice room is startPublishing called right away; in a live room publishing
                    // is prepared here but not started by this method.
                    if ("anchor".equals(roomRole)) {
                        // 承接 播放和推流逻辑
                        handleAnchorLoginRoomSuccess(streamList);
                        // The literal "voice" check matches isVoiceRoom.
                        if ("voice".equals(roomType)) {
                            setPublishFlagJoinPublish();
                            startPublishing();
                        }
                    } else if ("audience".equals(roomRole)) {
                        // 观众登陆房间成功 [受支持的流播放]

                        handleAudienceLoginRoomSuccess(streamList);
                    }
                } else {
                    // 登录失败，错误码不为 -2 时延迟重试
                    if ("anchor".equals(roomRole)) {
                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + "), errorCode:" + errorCode);
                    } else if ("audience".equals(roomRole)) {
                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + ") errorCode:" + errorCode);
                    }

                    // Error -2 ends the attempt; any other error schedules loginRoom again 100 ms
                    // later, for as long as isRetryLogin stays true.
                    if (errorCode != -2) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRetryLogin) {
                                    loginRoom();
                                }
                            }
                        }, RETRY_LOGIN_DELAY_MILLIS);
                    }
                }

                // Runs after every completion, including each failed attempt in a retry chain, so
                // joinChannel can be issued several times for one room.
                joinChannel(roomId, uid);

            }
        });

        // When the login call returns false and the user info has not been initialised yet, the
        // info is initialised. The login itself is not repeated here.
        if (!ret && !UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
            //未初始化过，则在登录前初始化
            UserHelper.getInstance().initZegoUserInfo();
        }

        Log.w(TAG, "loginRoom: " + ret);
    }

    /**
     * 断线或设备异常后重新登陆房间
     */
    private void reLoginRoom() {
        // Stops every stream and frees every pooled view first, so the fresh login starts from
        // empty views.
        stopAllStream();

        Log.w(TAG, "reLoginRoom");
        int role;
        if ("anchor".equals(roomRole)) {
            role = 1;
        } else if ("audience".equals(roomRole)) {
            role = 2;
        } else {
            role = 1;
        }
        int uid = PreferenceManager.getInstance().getUserId();
        // Same role mapping as loginRoom. Unlike loginRoom, this path does not reset isPublishing
        // and does not call joinChannel.
        boolean ret = loginRoom(uid, roomId, role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                showZegoStreamInfo("2", streamList);
                mStreamPlayLogMap.clear();

                // Both roles take the audience path for existing streams, so no new preview is set
                // up. The anchor always republishes; an audience member republishes only if
                // isPublishing is still set.
                if (errorCode == 0) {
                    // 承接 播放和推流逻辑
                    handleAudienceLoginRoomSuccess(streamList);
                    if ("anchor".equals(roomRole)) {
                        startPublishing();
                    } else if ("audience".equals(roomRole)) {
                        // 观众之前在推流则恢复推流
                        if (isPublishing) {
                            startPublishing();
                        }
                    }
                } else {
                    // 登录失败，错误码不为 -2 时延迟重试
                    if ("anchor".equals(roomRole)) {
                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + "), errorCode:" + errorCode);
                    } else if ("audience".equals(roomRole)) {
                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + ") errorCode:" + errorCode);
                    }

                    // Retries call reLoginRoom, which stops all streams again, and only while
                    // isRetryLogin is still true from an earlier loginRoom.
                    if (errorCode != -2) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRetryLogin) {
                                    reLoginRoom();
                                }
                            }
                        }, RETRY_LOGIN_DELAY_MILLIS);
                    }
                }
            }
        });

        if (!ret && !UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
            //未初始化过，则在登录前初始化
            UserHelper.getInstance().initZegoUserInfo();
        }

        Log.w(TAG, "reLoginRoom: " + ret);
    }

    private void setZegoLivePlayerCallback() {
        // The two invite handlers are empty; only play state, quality and video size have effects.
        setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
                // 请求本端进行互动推流
            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
                // 收到停止互动推流的请求
            }

            // play
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                // A failed play (non-zero code) frees its view, dismisses loading after 50 ms and,
                // if the stream is still in the play log, plays it again.
                Log.w(TAG, ": onPlayStateUpdate(" + streamID + ") --stateCode:" + stateCode);

                //stateCode 非 0 表示播放失败
                if (stateCode == 0) {

                    // A successful play is reported to handlePlaySucc only in PK mode. Outside PK
                    // mode the loading UI is closed by the video size callback or the first remote
                    // frame instead.
                    if ((RoomController.getInstance().getBaseRoomHelper() != null) && (RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
                            && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode())) {
                        handlePlaySucc(streamID);
                    }

                } else {

                    showToast("onPlay ("+streamID+"): "+stateCode);
                    releaseLiveView(streamID);
                    handlePlayFail();

                    // 仍在播放记录中的流重新拉取
                    Integer nCount = mStreamPlayLogMap.get(streamID);
                    // stopPlay removes the key, so streams stopped on purpose are not replayed.
                    // Each failure with the key present triggers another startPlay, and each
                    // successful start adds 1 to the count.
                    if (nCount != null) {
                        startPlay(streamID);
                    }
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {
                // Passes a quality report to both handlers below; the second forwards the stream
                // id to BaseRoomHelper when one exists.
                handlePlayQualityUpdate(streamID, zegoStreamQuality.quality, zegoStreamQuality.videoFPS, zegoStreamQuality.videoBitrate);
                playQualityUpdate(streamID);
            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                // The first size report of a stream picks its view mode and also counts as a
                // successful play, which for the host stream closes the loading UI.
                handleVideoSizeChanged(streamID, width, height);
                handlePlaySucc(streamID);
            }
        });
    }

    private void setZegoLivePublisherCallback() {
        setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                // No auxiliary audio data is supplied.
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> streamInfo) {

            }

            // push stream

            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {

                // State 0 stores the share URLs; any other state goes through handlePublishStop,
                // where only code 7 can lead to republishing.
                if (stateCode == 0) {
                    handlePublishSucc(streamID, streamInfo);
                } else {
                    handlePublishStop(stateCode, streamID);
                }

            }


            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality zegoPublishStreamQuality) {
                handlePublishQualityUpdate(streamID, zegoPublishStreamQuality.quality, zegoPublishStreamQuality.videoFPS, zegoPublishStreamQuality.videoBitrate);
                publishQualityUpdate(streamID);
            }
        });
    }

    private void setZegoDeviceEventCallback() {
        setZegoDeviceEventCallback(new IZegoDeviceEventCallback() {
            @Override
            public void onDeviceError(String deviceName, int code) {
                showToast("onDeviceErr code: " + code + "\n str: " + deviceName);
                Log.w(TAG, "logoutRoom");
                // A device error logs out of the room and logs in again at once. The callbacks
                // stay registered and isRetryLogin is unchanged.
                apiLogoutRoom();
                reLoginRoom();
            }
        });
    }

    private void setZegoRoomCallback() {
        setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {

            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                // A disconnect logs in again at once. Kick-out, reconnect and temporary break are
                // ignored.
                Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);

                reLoginRoom();
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
                //房间的流列表有变化 增加或者减少了几个
                if (streamList == null || streamList.length <= 0) {
                    return;
                }

                // Type 2001 plays the listed streams and 2002 stops them; other types and empty
                // lists are ignored.
                switch (type) {
                    case 2001:
                        // 新增流
                        handleStreamAdded(streamList, roomID);
                        break;
                    case 2002:
                        // 流被删除
                        handleStreamDeleted(streamList, roomID);
                        break;
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {

            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {

            }
        });
    }

    /**
     * Returns the first free view in pool order (big, small play, small publish) and makes it
     * visible, or null when every view is taken.
     */
    protected ViewLive getFreeViewLive() {
        int size = mListViewLive.size();
        for (int i = 0; i < size; i++) {
            ViewLive viewLive = mListViewLive.get(i);
            if (viewLive.isFree()) {

                viewLive.setVisibility(View.VISIBLE);

                return viewLive;
            }
        }

        return null;
    }

    /**
     * startPublish runs before the existing streams are played. Each stream is seeded with count 0
     * so a later play failure can replay it.
     */
    protected void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] streamList) {
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + streamList.length);

        startPublish();

        if (streamList != null && streamList.length > 0) {
            //进房播放拉取到的流
            for (int i = 0; i < streamList.length; ++i) {
                String streamID = streamList[i].streamID;
                mStreamPlayLogMap.put(streamID, 0);
                startPlay(streamID);
            }
        }
    }

    /**
     * An empty room list dismisses the loading UI after 50 ms, since no host stream will arrive to
     * do it.
     */
    protected void handleAudienceLoginRoomSuccess(ZegoStreamInfo[] streamList) {
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + streamList.length);

        if (streamList != null && streamList.length > 0) {
            //进房播放拉取到的流
            for (int i = 0; i < streamList.length; ++i) {
                String streamID = streamList[i].streamID;
                mStreamPlayLogMap.put(streamID, 0);
                startPlay(streamID);
            }
        } else {
            // This runs only when the list is empty; with a non-empty list, loading is closed
            // later by a play success or the first frame.
            handlePlayFail();
        }
    }

    public void startPublish() {
        //marshmallow 以上需先获得相机和录音权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, both camera and microphone must be granted. If either is missing,
            // both are requested with request code 101 and nothing is published here;
            // publishStream runs only with both granted, or below M.
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (mActivity != null)
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
            } else {
                publishStream();
            }
        } else {
            publishStream();
        }
    }

    /**
     * Only prepares publishing; the actual start is startPublishing. An empty own stream id makes
     * the whole method do nothing, including leaving mIsJoinPublish unchanged.
     */
    public void publishStream() {
        setPublishStreamID();

        if (!TextUtils.isEmpty(mPublishStreamID)) {
            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");
            // Traffic control property 3 is enabled the same way before every publish preparation
            // in this class.
            enableTrafficControl(3, true);

            // 语音房不开摄像头
            boolean enableCamera = !isVoiceRoom();
            // In a voice room the camera is turned off and no preview is started, but the
            // microphone is still enabled.
            this.enableCamera = enableCamera;

            if (enableCamera) {
                setFrontCam(true);
            }
            enableCamera(enableCamera);
            enableMic(true);
            setPreviewViewMode(1);

            // Only a video publish puts the big view into preview with the front camera.
            if (enableCamera) {
                ViewLive bigView = getVlBigView();
                if (bigView != null) {
                    bigView.setVisibility(View.VISIBLE);
                    bigView.setStreamID(mPublishStreamID);
                    bigView.setPublishView(true);

                    setPreviewView(bigView);
                    startPreview();
                }
            }

            mPublishFlag = 0;

            // From here on, startPlay and switchVideoPlay use join-publish play mode.
            mIsJoinPublish = true;
        }
    }

    /**
     * 切换到视频通话
     */
    public void publishStreamJoinPublish() {
        // Like publishStream but always enables the camera. Without a big view, no device or flag
        // is touched.
        setPublishStreamID();

        if (TextUtils.isEmpty(mPublishStreamID)) return;

        ViewLive bigView = getVlBigView();
        if (bigView != null) {

            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");
            bigView.setVisibility(View.VISIBLE);
            bigView.setStreamID(mPublishStreamID);
            bigView.setPublishView(true);

            enableTrafficControl(3, true);

            this.enableCamera = true;
            setFrontCam(true);
            enableCamera(true);
            enableMic(true);
            setPreviewViewMode(1);
            setPreviewView(bigView);
            startPreview();
            setPublishFlagJoinPublish();
        }
    }

    public void startPublishing() {
        // Switches to client role 1 and enables echo cancellation before the stream starts;
        // stopPublish sets role 2 again.
        setClientRole(1);
        enableAEC(true);
        boolean ret = startPublishing(this.mPublishStreamID, "mPublishTitle", this.mPublishFlag);
        // isPublishing is set whatever startPublishing returns, so a failed start still counts as
        // publishing for reLoginRoom.
        this.isPublishing = true;
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ") mPublishFlag: " + mPublishFlag + " startPublishingSucc?: " + ret);
        // Capture-level sampling for getVolumeQueue runs only while publishing.
        startGetVolume();
    }

    private void setPublishFlagJoinPublish() {
        mPublishFlag = 0;
    }

    private void setPublishStreamID() {
        mPublishStreamID = getStreamId();
    }

    /**
     * Stores the share URLs only when a pooled view still carries the stream id and both an HLS
     * and an RTMP address exist. getShareUrlList adds HLS before RTMP, so index 0 is HLS and index
     * 1 is RTMP.
     */
    private void handlePublishSucc(String streamID, HashMap<String, Object> streamInfo) {
        // 推流成功后更新流的附加信息（分享地址）
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);
        ViewLive viewLive = getViewLiveByStreamID(streamID);
        List<String> strings = getShareUrlList(streamInfo);
        if (viewLive != null && strings.size() >= 2) {
            HashMap<String, String> urlMap = new HashMap<>();
            // The extra info is JSON with keys "first", "Hls" and "rtmp"; "first" holds the string
            // "true", not a boolean.
            urlMap.put("first", String.valueOf(true));
            urlMap.put("Hls", strings.get(0));
            urlMap.put("rtmp", strings.get(1));
            updateStreamExtraInfo(JSON.toJSONString(urlMap));
        }

    }

    private void handlePlayFail() {
        // A new Handler on the calling thread's Looper, not mHandler, so logoutRoom does not
        // cancel this 50 ms callback. Every link of the chain is null-checked before loading is
        // finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                    if (liveRoomPresenter != null) {
                        WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                        if (widgetsHelper != null) {
                            widgetsHelper.loadingFinish();
                        }
                    }
                }
            }
        }, 50);

    }

    private void handlePublishStop(int stateCode, String streamID) {
        Log.w(TAG, ": onPublishStop(" + streamID + ") --stateCode:" + stateCode);

        // 状态码 7 且需要悬浮窗并仍在房间中时重新推流
        if (7 == stateCode) {

            // State 7 republishes only when RoomController needs the floating window and the room
            // login is still active; otherwise the own view is freed. stopPublish and
            // changeToVoice pass 1 so they always just free the view.
            if (RoomController.getInstance().isNeedFloat() && RoomController.getInstance().isExistZegoRoom()) {
                startPublishing();
            } else {
                releaseLiveView(streamID);
            }

        } else {
            releaseLiveView(streamID);
        }
    }

    /**
     * Frees every pooled view tagged with the id, not only the first one. An empty id does
     * nothing.
     */
    public void releaseLiveView(String streamId){
        if (TextUtils.isEmpty(streamId)) return;
        int size = mListViewLive.size();
        for (int i = 0; i < size; ++i) {
            ViewLive viewLive = mListViewLive.get(i);

            // equals is called on the argument, so views with a null stream id never match.
            if (streamId.equals(viewLive.getStreamID())) {
                viewLive.setFree();
            }
        }
    }

    private ViewLive getViewLiveByStreamID(String streamID) {
        ViewLive targetViewLive = null;

        // Empty ids return null at once; otherwise the first pooled view with that id is returned.
        if (TextUtils.isEmpty(streamID)) return targetViewLive;

        for (ViewLive viewLive : mListViewLive) {
            if (streamID.equals(viewLive.getStreamID())) {
                targetViewLive = viewLive;
                break;
            }
        }

        return targetViewLive;
    }

    /**
     * 取出 hls 和 rtmp 的第一个地址作为分享地址
     */
    private List<String> getShareUrlList(HashMap<String, Object> streamInfoList) {
        // Takes the first entry of "hlsList" and then of "rtmpList". Values must be String[],
        // since any other type fails the cast. Example: only rtmpList = {"u"} gives a one-element
        // list, which handlePublishSucc ignores.
        List<String> playUrlList = new ArrayList<>();
        if (streamInfoList != null) {
            String[] array;
            array = (String[]) streamInfoList.get("hlsList");
            if (array != null && array.length > 0) {
                playUrlList.add(array[0]);
            }
            array = (String[]) streamInfoList.get("rtmpList");
            if (array != null && array.length > 0) {
                playUrlList.add(array[0]);
            }
        }

        return playUrlList;
    }

    private void publishQualityUpdate(String streamID) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().publishQualityUpdate(streamID);
        }
    }

    /**
     * The view lookup and message are built but only the toast has an effect: while own video is
     * being published, every report with 0 video FPS shows the retry toast.
     */
    private void handlePublishQualityUpdate(String streamID, int stateCode, double videoFPS, double videoBitrate) {
        ViewLive viewLive = getViewLiveByStreamID(streamID);

        String msg = String.format("publishStreamQuality:%d, streamId: %s, videoFPS: %.2f, videoBitrate: %.2fKb/s", stateCode, streamID, videoFPS, videoBitrate);

        if (mIsPublishingVideo) {
            publishQualityCount++;
            if (publishQualityCount >= 1) {
                publishQualityCount = 0;
                if (videoFPS == 0) {
                    ToastUtils.getInstance().showToast(MyApplication.applicationContext, "开启视频失败，请重试");
                }
            }
        }
    }

    private void handleStreamAdded(ZegoStreamInfo[] streamList, String roomID) {
        if (streamList == null || streamList.length <= 0)
            return;

        for (int i = 0; i < streamList.length; ++i) {
            Log.e(TAG, ": added stream(" + streamList[i].streamID + ") [ " + streamList[i].userName + " ]");
            // Seeding the play log before startPlay lets a later play failure replay the stream.
            mStreamPlayLogMap.put(streamList[i].streamID, 0);
            startPlay(streamList[i].streamID);
        }
    }

    private void handleStreamDeleted(ZegoStreamInfo[] streamList, String roomID) {
        if (streamList == null || streamList.length <= 0)
            return;

        for (int i = 0; i < streamList.length; ++i) {
            Log.e(TAG, ": deleted stream(" + streamList[i].streamID + ")[ " + streamList[i].userName + " ]");
            // stopPlay removes the play log entry, so a deleted stream is not replayed after a
            // later failure.
            stopPlay(streamList[i].streamID);
        }
    }

    private void startPlay(String newStreamID) {

        // Empty ids are logged and ignored before any lookup, so isStreamExisted never sees one
        // here.
        if (TextUtils.isEmpty(newStreamID)) {
            Log.e(TAG, "startPlay empty: " + newStreamID);
            return;
        }

        // If a pooled view already carries the id, the view is freed and the old play stopped
        // before playing again, so the stream is bound once. PK streams sit outside the pool and
        // are not detected here.
        if (isStreamExisted(newStreamID)) {
            Log.e(TAG, "startPlay 流已存在: " + newStreamID);
            showToast("流已存在");
            releaseLiveView(newStreamID);
            stopPlayingStream(newStreamID);
        }

        Log.e(TAG, ": start play stream(" + newStreamID + ")");

        boolean retByStartPlay = false;

        // In live rooms the host stream goes to the big view with audio and video, the PK stream
        // goes to the PK view, and every other stream plays without a surface. Non-live rooms play
        // all streams without a surface.
        if ("live".equals(roomType)) {

            String hostStreamId = getHostStreamId();

            // 播主播的流
            if (newStreamID.equals(hostStreamId)) {
                // A missing big view means the host stream is not started, so retByStartPlay stays
                // false and the count is unchanged.
                ViewLive view = getVlBigView();

                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setStreamID(newStreamID);
                    view.setPlayView(true);
                    retByStartPlay = startPlayingStream(newStreamID, view.getTextureView());

                    activateAudioPlayStream(newStreamID, true);
                    activateVideoPlayStream(newStreamID, true);
                    setViewMode(1, newStreamID);
                }
            } else {
                String pkHostStreamId = getPkHostStreamId();
                // The PK stream's video is activated unless RoomController reports video closed;
                // its audio is always on.
                if (newStreamID.equals(pkHostStreamId)) {
                    ViewLive view = getVlPKView();
                    if (view != null) {
                        view.setStreamID(newStreamID);
                        view.setPlayView(true);
                        retByStartPlay = startPlayingStream(newStreamID, view.getTextureView());

                        //关闭视频时不拉取视频
                        activateVideoPlayStream(newStreamID, !RoomController.getInstance().isCloseVideo());
                        activateAudioPlayStream(newStreamID, true);

                        setViewMode(1, newStreamID);
                    }
                } else {
                    // After joining, other streams play fully with video deactivated, so
                    // switchVideoPlay can later just turn video on. Before joining, they play with
                    // the ONLY_AUDIO configuration.
                    if (mIsJoinPublish) {
                        retByStartPlay = startPlayingStream(newStreamID, null);
                        activateVideoPlayStream(newStreamID, false);
                    } else {
                        retByStartPlay = startPlayingStream(newStreamID, null, ONLY_AUDIO);
                    }
                    // 播放声音
                    activateAudioPlayStream(newStreamID, true);
                }
            }
        } else {

            //观众只播声音

            if (mIsJoinPublish) {
                retByStartPlay = startPlayingStream(newStreamID, null);
                activateVideoPlayStream(newStreamID, false);
            } else {
                retByStartPlay = startPlayingStream(newStreamID, null, ONLY_AUDIO);
            }

            // 播放声音
            activateAudioPlayStream(newStreamID, true);
        }

        // Only a successful start increments the count. Example: a stream seeded with 0 becomes 1
        // on its first start and 2 on a replay after a failure.
        if (retByStartPlay) {
            Integer nCount = mStreamPlayLogMap.get(newStreamID);
            // A null entry, for a stream played without seeding such as the PK stream, starts
            // counting from 0.
            int nPlayCount = (nCount == null ? 0 : nCount);
            ++nPlayCount;
            Log.e(TAG, "startPlay: streamID: " + newStreamID + " count: " + nPlayCount);
            mStreamPlayLogMap.put(newStreamID, nPlayCount);
        }
    }

    public void stopPlay(String streamID) {
        if (!TextUtils.isEmpty(streamID)) {
            // The view is freed and, for the host stream, the loading UI restored before the play
            // stops. The play log entry is removed last so the stream is not replayed.
            handlePlayStop(streamID);

            Log.e(TAG, ": stop play stream(" + streamID + ")");
            stopPlayingStream(streamID);
            mStreamPlayLogMap.remove(streamID);
        }
    }

    private void playQualityUpdate(String streamID) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().playQualityUpdate(streamID);
        }
    }

    private void handlePlayQualityUpdate(String streamID, int stateCode, double videoFPS, double videoBitrate) {
        ViewLive viewLive = getViewLiveByStreamID(streamID);
    }

    /**
     * Only landscape sources (width > height) change the mode: mode 0 in a portrait view, 1
     * otherwise. Example: 1280×720 into a 360×640 view gives mode 0. Portrait sources keep the
     * mode set when play started.
     */
    private void handleVideoSizeChanged(String streamID, int width, int height) {
        // 横屏视频在竖屏视图中按完整显示，否则铺满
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

    private void handlePlaySucc(String streamID) {
        Log.e(TAG, "handlePlaySucc: " + streamID);
        // The host stream closes the loading UI after 50 ms through the same null-checked chain as
        // handlePlayFail, and the PK stream switches to the PK layout. Other ids do nothing, and a
        // null id would fail at equals.
        if (streamID.equals(getHostStreamId())) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if(baseRoomHelper!=null){
                        LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                        if(liveRoomPresenter!=null){
                            WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                            if(widgetsHelper!=null){
                                widgetsHelper.loadingFinish();
                            }
                        }
                    }
                }
            },50);
        } else if (streamID.equals(getPkHostStreamId())) {
            changeViewToPKMode();
        }

    }

    private void handlePlayStop(String streamID) {
        Log.w(TAG, "handlePlayStop: " + streamID);

        // The view is freed for every stream. Only the host stream also resets loaded_video,
        // restores the room background and shows loading again.
        releaseLiveView(streamID);

        if (streamID.equals(getHostStreamId())) {

            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if(baseRoomHelper!=null){
                LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                if(liveRoomPresenter!=null){
                    WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                    if(widgetsHelper!=null){
                        widgetsHelper.loaded_video = false;
                        widgetsHelper.setRoomBackground();
                        widgetsHelper.showLoading();
                    }
                }
            }

        }

    }

    private boolean isStreamExisted(String streamID) {

        // Empty ids count as existing, so callers treat them as taken. Only pooled views are
        // searched, so the PK view never matches.
        if (TextUtils.isEmpty(streamID))
            return true;

        boolean flag = false;
        for (ViewLive viewLive : mListViewLive) {
            if (streamID.equals(viewLive.getStreamID())) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * 停止推流
     */
    public void stopPublish() {
        // Code 1 is not 7, so this only frees the own view and never republishes.
        handlePublishStop(1, mPublishStreamID);

        Log.e(TAG, ": stop publishing(" + mPublishStreamID + ")");

        stopPreview();
        isPublishing = false;

        // Returns to client role 2, the role set in doBusiness, after the preview stops and before
        // publishing ends.
        setClientRole(2);

        // Sampling stops and the queue is emptied before the stream stops, so getVolumeQueue
        // returns "" afterwards.
        stopGetVolume();
        stopPublishing();
        setPreviewView(null);
    }

    public void stopAllStream() {
        for (ViewLive viewLive : mListViewLive) {
            //关闭推流 包括底层逻辑
            if (viewLive.isPublishView()) {
                // stopPublish runs once for each pooled view flagged as a publish view.
                stopPublish();
            } else if (viewLive.isPlayView()) {
                // Play views are stopped by stream id and also muted and unbound by uid, covering
                // both bindings made when they were set up.
                stopPlay(viewLive.getStreamID());
                int uid = viewLive.getUid();
                muteRemoteVideoStream(uid, true);
                setupRemoteVideo(null, uid, false);
            }
            // Every pooled view ends up free, whatever role it had.
            viewLive.setFree();
        }
    }

    public void logoutRoom() {
        mIsShowPublishingVideo = false;

        mCurrentPlayingVideoStreamID = null;
        mCurrentPlayingVideoUid = 0;

        mIsJoinPublish = false;
        mIsPublishingVideo = false;
        // Disarming retries and clearing mHandler together drops both pending and future login
        // retry attempts.
        isRetryLogin = false;

        mHandler.removeCallbacksAndMessages(null);

        stopPreview();
        isPublishing = false;
        stopGetVolume();
        stopPublishing();

        setPreviewView(null);

        enableLoopback(false);

        // All four callbacks are unregistered before the room logout, so no handler here runs for
        // the logout's own events. The pooled views are not freed; releaseViewLive does that.
        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);
        setZegoDeviceEventCallback(null);

        // The room logout is followed by RoomController recording that no room login is active,
        // which stops handlePublishStop from republishing.
        apiLogoutRoom();
        RoomController.getInstance().setExistZegoRoom(false);
        Log.w(TAG, "logoutRoom");

    }

    public void releaseViewLive() {
        // Stops everything and empties the pool; initViews must run again before views can be
        // reused.
        stopAllStream();
        mListViewLive.clear();
    }



    /**
     * 告知SDK横竖屏状态
     */
    private void setAppOrientation() {
        // Without an activity the rotation is not reported at all.
        if (mActivity == null) {
            return;
        }
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        setAppOrientation(display.getRotation());
    }

    /**
     * 上麦
     */
    public void joinLive() {
        // Going on the mic publishes audio only (camera off) and starts publishing at once.
        setAppOrientation();
        publishStreamJoinLive();
        startPublishing();

        // Runs only on the first join: a remote video shown before joining is rebound to the small
        // play view with join-publish binding. The flag set below keeps later calls from rebinding
        // it again.
        if (!mIsJoinPublish) {
            if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                String streamId = mCurrentPlayingVideoStreamID;
                int uid = mCurrentPlayingVideoUid;
                ViewLive viewLive = getVlSmallViewPlay();
                if (viewLive != null) {
                    showSmallViewPlay();
                    viewLive.setUid(uid);
                    viewLive.setStreamID(streamId);
                    viewLive.setPlayView(true);
                    updatePlayView(streamId, viewLive);

                    muteRemoteVideoStream(uid, false);
                    setupRemoteVideo(viewLive, uid, true);

                    activateVideoPlayStream(streamId, true);
                }
            }
        }
        mIsJoinPublish = true;
    }

    /***************************************麦切***************************************/
    public void switchMicMod() {
        // When the flag is 0, nothing is stopped or restarted.
        if (mPublishFlag == 0) {
            return;
        }
        stopPublish();
        setAppOrientation();
        publishStreamJoinPublish();
        startPublishing();
    }

    // 视频通话

    public void changToLive(){
        // Prepares the big view preview with the front camera but does not start publishing. An
        // empty own id does nothing.
        if (TextUtils.isEmpty(mPublishStreamID)) return;

            ViewLive bigView = getVlBigView();
            if (bigView != null) {
                showBigView();

                bigView.setStreamID(mPublishStreamID);
                bigView.setPublishView(true);

                Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

                enableTrafficControl(3, true);

                this.enableCamera = true;
                setFrontCam(true);
                setPreviewViewMode(1);
                setPreviewView(bigView);
                startPreview();
            }
    }

    public void cancelToLive() {
        Log.w(TAG, ": 释放 view 停止采集 (" + mPublishStreamID + ")");
        // Frees the own view and turns the camera off. A remote video is then shown if one is
        // recorded, and a still-active own video is moved back to the small publish view.
        releaseLiveView(mPublishStreamID);

        this.enableCamera = false;
        enableCamera(false);

        stopPreview();
        setPreviewView(null);

        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
            showSmallViewPlay();
        }

        // An empty own id leaves after the camera is already off and the remote video shown.
        if (mIsPublishingVideo) {
            if (TextUtils.isEmpty(mPublishStreamID)) return;

            ViewLive linkVideoView = getVlSmallViewPublish();
            if (linkVideoView != null) {
                linkVideoView.setStreamID(mPublishStreamID);
                linkVideoView.setPublishView(true);

                Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

                enableTrafficControl(3, true);

                this.enableCamera = true;
                setFrontCam(true);
                enableCamera(true);

                setPreviewViewMode(1);
                setPreviewView(linkVideoView);
                startPreview();
            }

            if (mIsShowPublishingVideo) {
                showSmallViewPublish();
            }
        }
    }


    public void changeToVoice() {
        if (mPublishFlag == 0) {
            // When the flag is 0, the stream keeps publishing: only the own view is freed, the
            // camera turned off, the mic kept on and the preview detached.
            handlePublishStop(1, mPublishStreamID);

            this.enableCamera = false;
            enableCamera(false);
            enableMic(true);

            stopPreview();
            setPreviewView(null);
            return;
        }
        // Otherwise the stream is stopped and restarted as audio only.
        stopPublish();
        setAppOrientation();
        publishStreamToVoice();
        startPublishing();
    }

    /**
     * Prepares an audio-only publish: camera off, mic on, flag reset. An empty own id does
     * nothing. publishStreamJoinLive below does the same steps.
     */
    public void publishStreamToVoice() {
        setPublishStreamID();

        if (TextUtils.isEmpty(mPublishStreamID)) return;

        setPublishFlagJoinPublish();

        Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

        enableTrafficControl(3, true);

        this.enableCamera = false;
        //video close
        enableCamera(false);
        enableMic(true);
    }

    public void publishStreamJoinLive() {
        setPublishStreamID();

        if (TextUtils.isEmpty(mPublishStreamID)) return;

        setPublishFlagJoinPublish();

        Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

        enableTrafficControl(3, true);

        this.enableCamera = false;
        //video close
        enableCamera(false);
        enableMic(true);
    }

    /**
     * Sampled by volumeRun every 500 ms while publishing.
     */
    public float getCaptureSoundLevel() {
        return apiGetCaptureSoundLevel();
    }

    public float getSoundLevelOfStream(String streamID) {
        return apiGetSoundLevelOfStream(streamID);
    }

    public void toggleSpeaker(boolean flag) {
        enableSpeaker(flag);
    }

    public void toggleMic(boolean flag) {
        enableMic(flag);
    }

    /**
     * 主播的视频被结束
     */
    public void beEndedVideo() {
        // 若正在播放的视频是主播的流 清除正在播放的视频信息
        String hostStreamId = getHostStreamId();
        // Forgets the current remote video only if it is the host's stream. TextUtils.equals
        // treats two nulls as equal, so with no host id and no current id the pair is also reset.
        if (TextUtils.equals(mCurrentPlayingVideoStreamID, hostStreamId)) {
            mCurrentPlayingVideoStreamID = null;
            mCurrentPlayingVideoUid = 0;

            // If own video is still being published, it becomes the small view to show.
            if (mIsPublishingVideo) {
                mIsShowPublishingVideo = true;
            }
        }
    }

    /**
     * 切换回直播状态
     */
    public void changeToLiveAudience() {
        // Like updateView, the show flag is handled through a local copy because switchVideoPlay
        // can clear the field.
        boolean isShowPublishingVideo = mIsShowPublishingVideo;

        String hostStreamId = getHostStreamId();
        int hostUid = getHostUid();

        // Unbinds the host uid first so the rebinding below starts from a clean state.
        muteRemoteVideoStream(hostUid, true);
        setupRemoteVideo(null, hostUid, false);

        if (!TextUtils.isEmpty(hostStreamId)) {
            Log.w(TAG, ": start play host stream(" + hostStreamId + ")");

            // Frees and stops the host stream before replaying it on the big view with audio,
            // video and mode 1.
            releaseLiveView(hostStreamId);
            stopPlayingStream(hostStreamId);

            ViewLive playView = getVlBigView();
            if (playView != null) {
                playView.setUid(hostUid);
                playView.setVisibility(View.VISIBLE);
                playView.setStreamID(hostStreamId);
                playView.setPlayView(true);

                startPlayingStream(hostStreamId, playView.getTextureView());
                activateAudioPlayStream(hostStreamId, true);
                activateVideoPlayStream(hostStreamId, true);

                setViewMode(1, hostStreamId);

                muteRemoteVideoStream(hostUid, false);
                setupRemoteVideo(playView, hostUid, false);

                handlePlaySucc(hostStreamId);
            }
        }


        // Same reset as beEndedVideo, but it updates the local copy of the show flag.
        if (TextUtils.equals(mCurrentPlayingVideoStreamID, hostStreamId)) {
            mCurrentPlayingVideoStreamID = null;
            mCurrentPlayingVideoUid = 0;

            if (mIsPublishingVideo) {
                isShowPublishingVideo = true;
            }
        }

        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
            switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
        }

        // Shows the own preview in the small publish view only when the saved flag asks for it and
        // own video is still active.
        if (isShowPublishingVideo && mIsPublishingVideo) {

            ViewLive linkVideoView = getVlSmallViewPublish();
            if (linkVideoView != null) {
                showSmallViewPublish();
                linkVideoView.setStreamID(mPublishStreamID);
                linkVideoView.setPublishView(true);
                setPreviewView(linkVideoView);
            }

        }

        mIsShowPublishingVideo = isShowPublishingVideo;
    }

    /**
     * Only an anchor rebinds the current remote video and drops the own video flags; other roles
     * do nothing.
     */
    public void voiceToLiveConfirm() {
        if ("anchor".equals(roomRole)) {
            if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
                switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
            }

            mIsPublishingVideo = false;
            mIsShowPublishingVideo = false;
        }
    }

    public void changeToVoiceAudience(){
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // With the beauty camera enabled, switching is left to WTCameraController and
        // mCameraFacing is not updated.
        if(wtEnabled) {
            WTCameraController.getInstance().switchCamera();
        }else {
            // Toggles front and back, starting from front. Any other facing value leaves the
            // camera unchanged.
            switch (mCameraFacing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    //切到后置摄像头
                    setFrontCam(false);
                    mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    //切到前置摄像头
                    setFrontCam(true);
                    mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    break;
            }
        }
    }

    /**
     * 恢复暂停的摄像头采集
     */
    public void resumeCamera(){
          // Does something only after pauseCamera ran while the camera was enabled. The preview
          // reattaches to the view holding the own publish stream id, if there is one.
          if(enableCamera && cameraPause){
              ViewLive viewLive = getViewLiveByStreamID(mPublishStreamID);
              if (viewLive != null) {
                  setPreviewView(viewLive);
              }
              enableCamera(true);
              startPreview();
              cameraPause = false;
          }
    }

    /**
     * 暂停摄像头采集
     */
    public void pauseCamera(){
          // Does nothing while the camera is off, so a later resumeCamera also does nothing.
          if(enableCamera){
              cameraPause = true;
              stopPreview();
              enableCamera(false);
          }
    }

    /**
     * Empty ids are ignored; the volume is passed on unchanged.
     */
    public void setPlayVolume(int volume, String streamID) {
        if (!TextUtils.isEmpty(streamID)) {
            apiSetPlayVolume(volume, streamID);
        }
    }

    /**
     * Returns the first pooled view flagged as a publish view, or null.
     */
    private ViewLive getPublishViewLive() {
        ViewLive viewLive = null;
        for (ViewLive viewLive1 : mListViewLive) {
            if (viewLive1.isPublishView()) {
                viewLive = viewLive1;
                break;
            }
        }

        return viewLive;
    }

    /**
     * Reattaches the preview surface after the activity resumes. The preview itself is not
     * restarted here.
     */
    public void onResume() {
        ViewLive viewLive = getPublishViewLive();
        if (viewLive != null) {
            setPreviewView(viewLive);
        }
    }

    /**视频连麦、对讲*/
    public void startVideo() {

        // Without an own publish id, only a log line is written and no flag changes.
        if (TextUtils.isEmpty(mPublishStreamID)) {

            Log.w(TAG, "startVideo: 推流流id : mPublishStreamID = " + mPublishStreamID);


            return;
        }

        // The preview goes to the small publish view with the front camera. Both own video flags
        // are set only when that view exists.
        ViewLive viewLive = getVlSmallViewPublish();
        if (viewLive != null) {
            showSmallViewPublish();

            viewLive.setStreamID(mPublishStreamID);
            viewLive.setPublishView(true);

            Log.w(TAG, "startVideo: " + "prepare publishing(" + mPublishStreamID + ")");

            enableTrafficControl(3, true);

            this.enableCamera = true;
            setFrontCam(true);
            enableCamera(true);

            setPreviewView(viewLive);
            setPreviewViewMode(1);
            startPreview();

            mIsPublishingVideo     = true;
            mIsShowPublishingVideo = true;
        }
    }

    /**视频连麦、对讲*/
    public void endVideo() {
        // After the camera is off and both flags are cleared, the current remote video, if any, is
        // rebound through switchVideoPlay.
        Log.w(TAG, "endVideo: 释放 view 停止采集 (" + mPublishStreamID + ")");
        releaseLiveView(mPublishStreamID);

        this.enableCamera = false;
        enableCamera(false);

        stopPreview();
        setPreviewView(null);

        mIsPublishingVideo     = false;
        mIsShowPublishingVideo = false;

        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || mCurrentPlayingVideoUid != 0) {
            switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
        }
    }

    public void showBackViewLive() {
        showSmallViewPublish();
    }

    public void activateVideoPlayStream(String streamID, boolean active) {
        if (TextUtils.isEmpty(streamID)) return;

        apiActivateVideoPlayStream(streamID, active);
    }


    /**
     * 切换小窗口播放的视频流
     */
    public void switchVideoPlay(final int uid, final String streamIdNew, boolean isPlayPerson) {
        Log.w(TAG, "switchVideoPlay: streamIdNew = " + streamIdNew);
        // An empty new id does nothing, so the recorded pair cannot be cleared with an empty id.
        if (TextUtils.isEmpty(streamIdNew)) return;

        // Join-publish mode keeps every stream playing and only turns video on or off. Otherwise,
        // streams are restarted between audio-only and full play.
        if (mIsJoinPublish) {
            // 按视频对讲话的模式渲染
            if (isPlayPerson) {
                //A
                String streamIdOld    = mCurrentPlayingVideoStreamID;
                int    uidOld         = mCurrentPlayingVideoUid;
                // With no recorded uid, the host uid is unbound instead. Example: old id "s1" with
                // uid 0 mutes and unbinds the host uid.
                if (uidOld == 0) {
                    uidOld = getHostUid();
                }

                // The old video is unbound and deactivated but its stream keeps playing for audio.
                if (!TextUtils.isEmpty(streamIdOld)) {
                    updatePlayView(streamIdOld, null);
                    muteRemoteVideoStream(uidOld, true);
                    setupRemoteVideo(null, uidOld, false);

                    releaseLiveView(streamIdOld);
                    activateVideoPlayStream(streamIdOld, false);
                }

                // When an RTMP or FLV prefix is configured, the new stream is restarted on the
                // texture. Without prefixes, the running play is only rebound with updatePlayView.
                if (!TextUtils.isEmpty(RoomApiManager.getRtmp_prefix()) || !TextUtils.isEmpty(RoomApiManager.getFlv_prefix())) {
                    // stopPlay
                    stopPlayingStream(streamIdNew);
                }

                // The recorded pair and the show flag change only when the small play view exists.
                ViewLive view = getVlSmallViewPlay();
                if (view != null) {
                    showSmallViewPlay();

                    view.setUid(uid);
                    view.setStreamID(streamIdNew);
                    view.setPlayView(true);

                    //B
                    if (TextUtils.isEmpty(RoomApiManager.getRtmp_prefix()) && TextUtils.isEmpty(RoomApiManager.getFlv_prefix())) {
                        updatePlayView(streamIdNew, view);
                    } else {
                        // startPlay
                        startPlayingStream(streamIdNew, view.getTextureView());
                    }
                    activateAudioPlayStream(streamIdNew, true);
                    activateVideoPlayStream(streamIdNew, true);

                    muteRemoteVideoStream(uid, false);
                    setupRemoteVideo(view, uid, true);

                    mCurrentPlayingVideoStreamID = streamIdNew;
                    mCurrentPlayingVideoUid      = uid;

                    // A newly shown remote video takes over the small view from the own preview.
                    mIsShowPublishingVideo = false;
                }
            }
            else {
                //取消视频对讲

                if (mIsPublishingVideo) {
                    // Stopping a remote video in join mode re-runs startVideo while own video is
                    // active, which shows the preview again.
                    startVideo();
                }

                // The stream stays playing with video deactivated, and the pair is cleared.
                updatePlayView(streamIdNew, null);
                muteRemoteVideoStream(uid, true);
                setupRemoteVideo(null, uid, false);
                activateVideoPlayStream(streamIdNew, false);

                releaseLiveView(streamIdNew);

                mCurrentPlayingVideoStreamID = null;
                mCurrentPlayingVideoUid      = 0;
            }
        }
        else {
            if (isPlayPerson) {
                //连麦
                String streamIdOld    = mCurrentPlayingVideoStreamID;
                // Same fallback to the host uid as in the join-publish branch above.
                int    uidOld         = mCurrentPlayingVideoUid;
                if (uidOld == 0) {
                    uidOld = getHostUid();
                }

                if (!TextUtils.isEmpty(streamIdOld)) {
                    updatePlayView(streamIdOld, null);
                    muteRemoteVideoStream(uidOld, true);
                    setupRemoteVideo(null, uidOld, false);

                    releaseLiveView(streamIdOld);
                    stopPlayingStream(streamIdOld);
                    // Outside join mode the old video is restarted as audio only, so its sound
                    // continues.
                    startPlayingStream(streamIdOld, null, ONLY_AUDIO);
                }

                // The new stream is stopped before it is restarted with a surface; mode 1 is set
                // after the start.
                stopPlayingStream(streamIdNew);

                ViewLive view = getVlSmallViewPlay();
                if (view != null) {
                    showSmallViewPlay();

                    view.setUid(uid);
                    view.setStreamID(streamIdNew);
                    view.setPlayView(true);

                    startPlayingStream(streamIdNew, view.getTextureView());
                    activateAudioPlayStream(streamIdNew, true);
                    activateVideoPlayStream(streamIdNew, true);

                    setViewMode(1, streamIdNew);

                    muteRemoteVideoStream(uid, false);
                    setupRemoteVideo(view, uid, true);

                    mCurrentPlayingVideoStreamID = streamIdNew;
                    mCurrentPlayingVideoUid      = uid;
                }

            }
            else {
                //取消连麦

                releaseLiveView(streamIdNew);
                // Cancelling restarts the stream audio-only, unbinds its uid and clears the pair.
                stopPlayingStream(streamIdNew);
                startPlayingStream(streamIdNew, null, ONLY_AUDIO);

                muteRemoteVideoStream(uid, true);
                setupRemoteVideo(null, uid, false);

                mCurrentPlayingVideoStreamID = null;
                mCurrentPlayingVideoUid      = 0;
            }
        }
    }

    /**
     * A null view detaches the preview surface.
     */
    private boolean setPreviewView(ViewLive viewLive) {
        return RoomApiManager.setPreviewView((viewLive == null) ? null : viewLive.getTextureView());
    }

    private void updatePlayView(String streamID, ViewLive viewLive) {
        RoomApiManager.updatePlayView(streamID, (viewLive == null) ? null : viewLive.getTextureView());
        // Mode 1 is set even when the play view is being detached.
        setViewMode(1, streamID);
    }

    private boolean setViewMode(int mode, String streamID) {
        return RoomApiManager.setViewMode(mode, streamID);
    }

    private boolean apiLogoutRoom() {
        return RoomApiManager.logoutRoom();
    }


    private void enableTrafficControl(int property, boolean enable) {
        RoomApiManager.enableTrafficControl(property, enable);
    }

    private boolean setFrontCam(boolean front) {
        return RoomApiManager.setFrontCam(front);
    }

    public boolean enableCamera(boolean enable) {
        return RoomApiManager.enableCamera(enable);
    }

    private boolean enableMic(boolean enable) {
        return RoomApiManager.enableMic(enable);
    }

    private boolean setPreviewViewMode(int mode) {
        return RoomApiManager.setPreviewViewMode(mode);
    }

    private boolean startPreview() {
        return RoomApiManager.startPreview();
    }

    private boolean stopPreview() {
        return RoomApiManager.stopPreview();
    }

    private void enableAEC(boolean enable) {
        RoomApiManager.enableAEC(enable);
    }

    private boolean startPublishing(String streamID, String title, int flag) {
        return RoomApiManager.startPublishing(streamID, title, flag);
    }

    private boolean updateStreamExtraInfo(String extraInfo) {
        return RoomApiManager.updateStreamExtraInfo(extraInfo);
    }

    private boolean stopPlayingStream(String streamID) {
        return RoomApiManager.stopPlayingStream(streamID);
    }

    /**
     * The current mIsJoinPublish is passed on each call, so the same stream can be started
     * differently before and after joining.
     */
    private boolean startPlayingStream(String streamID, Object surfaceView) {
        return RoomApiManager.startPlayingStream(streamID, surfaceView, mIsJoinPublish);
    }

    private boolean startPlayingStream(String streamID, Object surfaceView, String configStr) {
        return RoomApiManager.startPlayingStream(streamID, surfaceView, mIsJoinPublish, configStr);
    }

    public int activateAudioPlayStream(String streamID, boolean active) {
        return RoomApiManager.activateAudioPlayStream(streamID, active);
    }


    private boolean stopPublishing() {
        return RoomApiManager.stopPublishing();
    }

    private boolean enableLoopback(boolean enable) {
        return RoomApiManager.enableLoopback(enable);
    }

    private boolean setAppOrientation(int rotation) {
        return RoomApiManager.setAppOrientation(rotation);
    }

    private float apiGetCaptureSoundLevel() {
        return RoomApiManager.getCaptureSoundLevel();
    }

    private float apiGetSoundLevelOfStream(String streamID) {
        return RoomApiManager.getSoundLevelOfStream(streamID);
    }

    private boolean enableSpeaker(boolean enable) {
        return RoomApiManager.enableSpeaker(enable);
    }

    private boolean apiSetPlayVolume(int volume, String streamID) {
        return RoomApiManager.setPlayVolume(volume, streamID);
    }

    private int apiActivateVideoPlayStream(String streamID, boolean active) {
        return RoomApiManager.activateVideoPlayStream(streamID, active);
    }

    private void setZegoLivePublisherCallback(IZegoLivePublisherCallback zegoLivePublisherCallback) {
        RoomApiManager.setZegoLivePublisherCallback(zegoLivePublisherCallback);
    }

    private void setZegoLivePlayerCallback(IZegoLivePlayerCallback zegoLivePlayerCallback) {
        RoomApiManager.setZegoLivePlayerCallback(zegoLivePlayerCallback);
    }

    private void setZegoRoomCallback(IZegoRoomCallback zegoRoomCallback) {
        RoomApiManager.setZegoRoomCallback(zegoRoomCallback);
    }

    private void setZegoDeviceEventCallback(IZegoDeviceEventCallback zegoDeviceEventCallback) {
        RoomApiManager.setZegoDeviceEventCallback(zegoDeviceEventCallback);
    }

    private boolean loginRoom(int userId, String roomId, int role, IZegoLoginCompletionCallback loginCompletionCallback) {
        return RoomApiManager.loginRoom(userId, roomId, role, loginCompletionCallback);
    }

    //agora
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

    public void muteRemoteAudioStream(int uid, boolean isMute) {
        RoomApiManager.muteRemoteAudioStream(uid, isMute);
    }

    public void muteRemoteVideoStream(int uid, boolean isMute){
        RoomApiManager.muteRemoteVideoStream(uid, isMute);
    }

    /**
     * The third argument comes from each caller and hides the field of the same name; a null view
     * unbinds the uid.
     */
    private int setupRemoteVideo(ViewLive playView, int uid, boolean mIsJoinPublish) {
        return RoomApiManager.setupRemoteVideo((playView == null) ? null : playView.getContainer(), uid, mIsJoinPublish);
    }

    private void joinChannel(String channelName, int uid) {
        RoomApiManager.joinChannel(channelName, uid);
    }

    private void setIRtcEngineEventHandler() {
        RoomApiManager.setIRtcEngineEventHandler(new IRtcEngineEventHandler() {
            /**
             * 成功加入频道
             */
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);

                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
            }

            /**
             * 远端用户加入频道
             */
            @Override
            public void onUserJoined(final int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                Log.w(TAG, "onUserJoined: uid: " + uid + " elapsed: " + elapsed);

                // Work is moved to the UI thread through mActivity, which must be set when the
                // event arrives.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RoomManager.this.onUserJoined(uid);
                    }
                });
            }

            /**
             * 远端用户离开频道
             */
            @Override
            public void onUserOffline(final int uid, int reason) {
                super.onUserOffline(uid, reason);
                Log.w(TAG, "onUserOffline: uid: " + uid + " reason: " + reason);

                // Handed to the UI thread, like onUserJoined.
                mActivity.runOnUiThread(new Runnable() {
                    // Offline handling frees views and may show loading, so it must run on the UI
                    // thread.
                    @Override
                    public void run() {
                        RoomManager.this.onUserOffline(uid);
                    }
                });


            }

            /**
             * 收到远端第一帧视频
             * */
            @Override
            public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
                super.onFirstRemoteVideoFrame(uid, width, height, elapsed);

                Log.w(TAG, "onFirstRemoteVideoFrame: uid: " + uid + " width: " + width + " height: " + height + " elapsed: " + elapsed);

                //收到主播的首帧后关闭loading页面
                if (uid == getHostUid()) {
                    // Only the host uid's first frame closes the loading UI.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                            if(baseRoomHelper!=null){
                                LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                                if(liveRoomPresenter!=null){
                                    WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                                    if(widgetsHelper!=null){
                                        widgetsHelper.loadingFinish();
                                    }
                                }
                            }
                        }
                    });
                }
            }

            /**
             * 说话人音量提示
             * speakers : 各用户的音量信息
             * totalVolume : （混音后的）总音量
             * */
            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, final int totalVolume) {
                super.onAudioVolumeIndication(speakers, totalVolume);

                // Posts one UI task per speaker for each report. Example: three speakers at a 1000
                // ms interval give three posts per second.
                for (final AudioVolumeInfo audioVolumeInfo : speakers) {

                    final int uid    = audioVolumeInfo.uid;
                    final int volume = audioVolumeInfo.volume;

                    Log.w(TAG, "onAudioVolumeIndication: uid: " + uid + " volume: " + volume + " totalVolume: " + totalVolume + " speakers length: " + speakers.length);

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            updateAudioVolumeIndication(uid, volume);
                        }
                    });
                }
            }
        });
    }

    private boolean isUidExisted(int uid) {

        // Uid 0 counts as existing, so callers treat it as taken; onUserJoined filters it out
        // before this check.
        if (uid == 0) return true;

        boolean flag = false;
        for (ViewLive viewLive : mListViewLive) {
            if (uid == viewLive.getUid()) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Uid form of releaseLiveView. Uid 0 is ignored, and every pooled view with the uid is freed.
     */
    private void releaseLiveView(int uid) {
        if (uid == 0) return;

        // 释放掉指定uid对应的view
        int size = mListViewLive.size();
        for (int i = 0; i < size; ++i) {
            ViewLive viewLive = mListViewLive.get(i);

            if (uid == viewLive.getUid()) {
                viewLive.setFree();
            }
        }
    }



    private void onUserJoined(int uid) {
        if (uid == 0) {
            Log.e(TAG, "onUserJoined empty: " + uid);
            return;
        }
        // A uid already bound to a pooled view has that view freed before any new binding.
        if (isUidExisted(uid)) {

            Log.e(TAG, "onUserJoined 已存在 uid: " + uid);
            showToast("onUserJoined 已存在 uid: " + uid);
            releaseLiveView(uid);
        }

        // Every joining uid starts with remote video muted. Only the host in a live room is
        // unmuted here; other uids stay muted until switchVideoPlay binds them.
        muteRemoteVideoStream(uid, true);

        Log.e(TAG, ": onUserJoined uid(" + uid + ")");

        // 直播间只播放主播的视频
        if ("live".equals(roomType)) {
            // The host is bound to the big view by uid only; no stream id is set on the view here.
            if (uid == getHostUid()) {
                ViewLive viewLive = getVlBigView();
                if (viewLive != null) {
                    viewLive.setVisibility(View.VISIBLE);
                    viewLive.setUid(uid);
                    viewLive.setPlayView(true);

                    muteRemoteVideoStream(uid, false);
                    setupRemoteVideo(viewLive, uid, false);
                }
            }
        }

    }

    private void onUserOffline(int uid) {
        if (uid == 0) return;

        Log.e(TAG, ": onUserOffline uid(" + uid + ")");

        // Frees the uid's views; the host leaving also restores the loading UI. The uid is then
        // muted and unbound.
        releaseLiveView(uid);

        if (uid == getHostUid()) {
            showLoadingView();
        }
        muteRemoteVideoStream(uid, true);
        setupRemoteVideo(null, uid, false);
    }

    /**
     * Resets loaded_video, restores the background and shows loading, the same steps
     * handlePlayStop takes for the host stream.
     */
    private void showLoadingView(){
        Log.w(TAG, "onUserOffline: 主播离线，显示加载中动画及封面图");
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if(baseRoomHelper!=null){
            LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
            if(liveRoomPresenter!=null){
                WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                if(widgetsHelper!=null){
                    widgetsHelper.loaded_video = false;
                    widgetsHelper.setRoomBackground();
                    widgetsHelper.showLoading();
                }
            }
        }
    }

    //更新麦上说话人的音量动画
    private void updateAudioVolumeIndication(int uid, int volume) {
        // Forwarded only when a BaseRoomHelper exists.
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().updateAudioVolumeIndication(uid, volume);
        }
    }

    //pk模式下 view配合动画的播放
    /*********************************************************PK***********************************************************************/
    public void startPlayPKStream() {
        // A null or empty PK id is logged and ignored by startPlay.
        String streamID = getPkHostStreamId();
        startPlay(streamID);
    }

    /**
     * Stops the PK stream but keeps the PK layout; stopPlayPKStream also restores the live layout.
     */
    public void hidePlayPKStream() {
        stopPlay(getPkHostStreamId());
    }

    public void stopPlayPKStream() {
        String streamID = getPkHostStreamId();
        stopPlay(streamID);

        changeViewToLiveMode();
    }


    /**
     * Shrinks the big view group to sit beside the PK view. Example with a 1080 px wide screen and
     * 3 px per dp: halfWidth = 540 − 90 = 450; quarterOffset = 450/4 + 18 = 130; scaledHeight =
     * 540 × 1.7 = 918; height = 918 − 27 − 27 = 864; top margin = 130 + 207 = 337.
     */
    private void changeViewToPKMode() {
        ViewLive pkView = getVlPKView();
        if (pkView != null) {
            pkView.setVisibility(View.VISIBLE);
            // The black background is applied 2000 ms later through the view's own message queue.
            pkView.postDelayed(() -> pkView.setBackgroundColor(Color.BLACK), 2000);
        }

        LinearLayout llLayout = getLlBigViewGroup();
        if (llLayout != null) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) llLayout.getLayoutParams();
            int halfWidth = OtherUtils.getScreenWidth(mActivity) / 2 - OtherUtils.dpToPx(30);
            int quarterOffset = halfWidth / 4 + OtherUtils.dpToPx(6);
            double halfScreenWidth = OtherUtils.getScreenWidth(mActivity) / 2;
            Double.isNaN(halfScreenWidth);
            int scaledHeight = (int) (halfScreenWidth * 1.7);
            int viewHeight = scaledHeight - OtherUtils.dpToPx(9) - OtherUtils.dpToPx(9);
            rl.height = viewHeight;

            int height = quarterOffset + OtherUtils.dpToPx(69);
            // From Lollipop on, without a notch, the margin is used as computed. A notch, or
            // KitKat before Lollipop, adds the status bar height. Example: 337 px plus a 72 px bar
            // gives 409. Below KitKat the computed margin is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(mActivity)) {
                    rl.setMargins(0, height, 0, 0);
                } else {
                    int statusBarHeight = ScreenUtil.getStatusBarHeight(llLayout.getContext());
                    rl.setMargins(0, height + statusBarHeight, 0, 0);
                }
            } else {
                rl.setMargins(0, height, 0, 0);
            }

            llLayout.setLayoutParams(rl);
        }
    }

    /**
     * Undoes changeViewToPKMode: hides the PK view and gives the big view group zero margins with
     * match-parent width and height.
     */
    private void changeViewToLiveMode() {
        ViewLive pkView = getVlPKView();
        if (pkView != null) {
            pkView.setVisibility(View.GONE);
        }

        LinearLayout llLayout = getLlBigViewGroup();
        if (llLayout != null) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) llLayout.getLayoutParams();
            rl.setMargins(0, 0, 0, 0);

            rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            llLayout.setLayoutParams(rl);
        }
    }

    /*********************************************************end***********************************************************************/

    // debug
    private void showZegoStreamInfo(String tag, ZegoStreamInfo[] streamList) {
    }


    public void showToast(String message) {
    }
    ///////////////////////////////////////////////////////声音的波形的动画////////////////////////////////////////////////////////////////////////
    private void startGetVolume() {
        // Empties the queue and replaces any pending run, so the first sample is taken on the next
        // loop turn and then every 500 ms.
        volumeQueue.clear();
        handler.removeCallbacks(volumeRun);
        handler.post(volumeRun);
    }

    private void stopGetVolume() {
        // Cancels the pending sample and empties the queue.
        handler.removeCallbacks(volumeRun);
        volumeQueue.clear();
    }

    /**
     * Joins the samples oldest first with commas and then empties the queue. Example: samples
     * "0.00" and "12.50" give "0.00,12.50", and the next call returns "" until a new sample
     * arrives.
     */
    public String getVolumeQueue() {
        if (volumeQueue == null)
            return "";

        Iterator<String> iter = volumeQueue.iterator();
        if (!iter.hasNext()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        while (true) {
            sb.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            sb.append(',');
        }

        // Clearing after the read means each sample is returned at most once.
        volumeQueue.clear();

        return sb.toString();
    }

}
