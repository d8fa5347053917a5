/*
 * Hosts a full-screen video page. It plays a clip in a PLVideoTextureView inside a full-screen
 * group, layered under a cover image, a stop image, a loading view, a media controller and a
 * play-config panel. A caller either hands in an existing texture view and controller through
 * addView, or calls createView to build, configure and start a fresh one. startCurVideoView turns
 * the video URI into a cached local file or a remote URL. show and dismiss pick a transfer state
 * from thumbnail and cache availability, and transListener reveals the video root or resets the
 * layout when a transfer ends. Play, pause, restart and stop keep the overlay views in step with
 * playback.
 */
package com.pelvonor.chat.modules.video;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.view.image.TransferImage;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.io.File;

public class VideoLayout extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private Context              context;
    private TransferConfig       transConfig;
    private TransferImage        transImage;
    private OnLayoutResetListener layoutResetListener;

    private VideoPlayer    videoPlayer;

    private View root, video_root;
    private ImageView coverImage;
    private View stopPlayImage;
    private View loadingView;
    private MediaController mMediaController;
    private FrameLayout mFullScreenGroup;
    private PlayConfigView mPlayConfigView;

    /**
     * The view currently held in mFullScreenGroup, set by addView or createView; the playback
     * methods dereference it directly, so one of those two must run first.
     */
    private PLVideoTextureView mCurVideoView;
    /**
     * Either the controller passed to addView or the inflated mMediaController chosen by
     * createView.
     */
    private MediaController mCurMediaController;

    private GestureDetector mGestureDetector;
    private String videoUri;
    private String coverUri;

    public VideoLayout(Context context) {
        super(context);
        this.context = context;
        create();
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void create() {
        LayoutInflater.from(context).inflate(R.layout.layout_video, this);
        initView();
    }

    private void initView() {
        root = findViewById(R.id.root);
        // Sizes the root to the full screen width and height so the page covers the display
        // regardless of the parent's size.
        root.setLayoutParams(new FrameLayout.LayoutParams(OtherUtils.getScreenWidth(context), OtherUtils.getScreenHeight(context)));
        video_root = findViewById(R.id.video_root);

        mFullScreenGroup = (FrameLayout) findViewById(R.id.full_screen_group);

        mMediaController = (MediaController) findViewById(R.id.media_controller);

        mPlayConfigView = (PlayConfigView) findViewById(R.id.play_config_view);

        stopPlayImage = findViewById(R.id.cover_stop_play);

        // This id comes from another library's R class rather than the app's own.
        loadingView = findViewById(com.github.jdsjlzx.R.id.loading_view);

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.cover_image);
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCurVideoView();
            }
        });
        mMediaController.setOnTouchListener(this);

        mPlayConfigView.setOnTouchListener(this);

        // The context is cast to Activity here, so constructing this layout with a non-Activity
        // context throws ClassCastException.
        mGestureDetector = new GestureDetector(new GestureControllerListener((Activity) context));
    }

    /**
     * A null view leaves everything unchanged; a non-null one replaces whatever the group held, so
     * at most one video view is shown. The controller must be non-null because its listener is set
     * without a check.
     */
    public void addView(PLVideoTextureView videoTextureView, MediaController mediaController) {
        if (videoTextureView == null) {
            return;
        }

        mFullScreenGroup.removeAllViews();

        mCurVideoView = videoTextureView;
        mFullScreenGroup.addView(mCurVideoView);

        mCurMediaController = mediaController;

        mPlayConfigView.setVideoView(mCurVideoView);
        // Hides the config panel whenever the controller appears, so the two overlays never show
        // together.
        mCurMediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                if (mPlayConfigView.getVisibility() == View.VISIBLE) {
                    mPlayConfigView.setVisibility(View.GONE);
                }
            }
        });

        // An already playing view needs no loading indicator; the stop image shows only over a
        // view that is not playing.
        if (isCurVideoPlaying()) {
            loadingView.setVisibility(View.GONE);
            stopPlayImage.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            stopPlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts playback at once through startCurVideoView, so setVideoUri must be called before
     * this.
     */
    public void createView() {
        mFullScreenGroup.removeAllViews();
        
        mCurVideoView = new PLVideoTextureView(context);
        mFullScreenGroup.addView(mCurVideoView);

        mCurMediaController = mMediaController;

        mPlayConfigView.setVideoView(mCurVideoView);

        setAVOptions();

        startCurVideoView();
    }

    private void setAVOptions() {
        mCurVideoView.setAVOptions(createAVOptions());
        mCurVideoView.setBufferingIndicator(loadingView);
        // Options, buffering indicator and controller are applied to whichever view is current, so
        // this must follow the assignments in createView.
        mCurVideoView.setMediaController(mCurMediaController);//视频文件播放控制

        mCurVideoView.setDisplayAspectRatio(2);//渲染尺寸信息
        mCurVideoView.setLooping(true);//设置是否要循环播放

        mCurVideoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // On the first rendered frame the cover and stop images are removed and the
                // controller is hidden, leaving only the video visible.
                if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                    coverImage.setVisibility(View.GONE);
                    stopPlayImage.setVisibility(View.GONE);
                    mCurMediaController.hide();
                }
            }
        });

        mCurMediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                if (mPlayConfigView.getVisibility() == View.VISIBLE) {
                    mPlayConfigView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setVideoUri(String uri) {
        this.videoUri = uri;
    }

    public void setCoverUri(String uri) {
        this.coverUri = uri;
        OtherUtils.displayImage(context, uri, coverImage);
    }

    public void apply(TransferConfig config) {
        this.transConfig = config;
    }

    public void setOnLayoutResetListener(OnLayoutResetListener layoutResetListener) {
        this.layoutResetListener = layoutResetListener;
    }

    interface OnLayoutResetListener {
        void onReset();
    }

    /**
     * Clears all children before notifying the listener, which must have been set through
     * setOnLayoutResetListener.
     */
    private void resetTransfer() {
        this.removeAllViews();
        layoutResetListener.onReset();
    }

    /**
     * Does nothing for a view that has no parent, so it can be called on an already detached
     * transfer image.
     */
    private void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 向外提供的方法
    ///////////////////////////////////////////////////////////////////////////

    public TransferConfig getTransConfig() {
        return transConfig;
    }

    public TransferImage.OnTransferListener getTransListener() {
        return transListener;
    }

    /**
     * With state 100, type 1 shows video_root and detaches the transfer image, and type 2 resets
     * the layout. With any other state the same actions run only when rp is 201, so for example
     * type 2 with rp 200 does nothing.
     */
    private TransferImage.OnTransferListener transListener = new TransferImage.OnTransferListener() {
        @Override
        public void onTransferComplete(int type, int state, int rp) {
            if (state == 100) {
                switch (type) {
                    case 1: // transfer in
                        video_root.setVisibility(VISIBLE);
                        removeFromParent(transImage);
                        break;

                    case 2: // transfer out
                        resetTransfer();
                        break;
                }
            } else {
                switch (type) {
                    case 1: // transfer in
                        if (rp == 201) {
                            video_root.setVisibility(VISIBLE);
                            removeFromParent(transImage);
                        }
                        break;

                    case 2: // transfer out
                        if (rp == 201) {
                            resetTransfer();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Requires apply to have supplied a config, and keeps the created transfer image so dismiss
     * can check its state later.
     */
    public void show() {
        int current = transConfig.getNowThumbnailIndex();
        transImage = getTransferState(current).createTransferIn(current);
    }

    /**
     * Non-empty thumbnails always give VideoRemoteThumState. Otherwise the source URL at position
     * decides: a URL the image loader reports as loaded gives VideoLocalThumState, and an unloaded
     * one gives VideoEmptyThumState.
     */
    VideoTransferState getTransferState(int position) {
        VideoTransferState state;
        if (!transConfig.isThumbnailEmpty()) {
            state = new VideoRemoteThumState(this);
        } else {
            String url = transConfig.getSourceImageList().get(position);
            if (transConfig.getImageLoader().isLoaded(url)) { // 检测缓存
                state = new VideoLocalThumState(this);
            } else {
                state = new VideoEmptyThumState(this);
            }
        }
        return state;
    }

    /**
     * Returns early while the current transfer image reports state 2. Otherwise it hides
     * video_root so only the transfer image is seen during the exit.
     */
    public void dismiss(int position) {
        if (transImage != null && transImage.getState() == 2) {
            return;
        }
        video_root.setVisibility(INVISIBLE);
        transImage = getTransferState(position).transferOut(position);
    }

    private String getFullUri(String videoUri) {
        String path = AppHelper.getLBVideoCachePathDir() + File.separator + videoUri;
        File file = new File(path);
        if(file.exists()) {
            return "file://" + path;
        } else {
            return ApiUtils.getFileDomain() + videoUri;
        }
    }

    /**
     * Sets the path on every call, so playback reloads rather than resumes. The loading view stays
     * visible until the player's buffering indicator or render start changes it.
     */
    public void startCurVideoView() {
        mCurVideoView.setVideoPath(getFullUri(videoUri));
        mCurVideoView.start();

        loadingView.setVisibility(View.VISIBLE);
        stopPlayImage.setVisibility(View.GONE);
    }

    /**
     * Resumes without setting a new path and leaves the loading view as it is.
     */
    public void restartCurVideoView() {
        mCurVideoView.start();
        stopPlayImage.setVisibility(View.GONE);
    }

    public boolean isCurVideoPlaying() {
        return mCurVideoView != null && mCurVideoView.isPlaying();
    }

    /**
     * Hides the loading view so it does not stay over a paused frame.
     */
    public void pauseCurVideoView() {
        mCurVideoView.pause();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Resets rotation to 0, mirroring to off and the aspect ratio to the value setAVOptions uses,
     * so the next playback starts without leftover transforms.
     */
    private void resetConfig() {
        mCurVideoView.setRotation(0);
        mCurVideoView.setMirror(false);
        mCurVideoView.setDisplayAspectRatio(2);
    }

    public void stopCurVideoView() {
        resetConfig();
        // The config is reset before stopping; afterwards the cover and stop images are shown
        // again so the page looks as it did before playback.
        mCurVideoView.stopPlayback();
        loadingView.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        stopPlayImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Back closes the page only when a VideoPlayer has been set. More hides the controller
        // before showing the config panel, in line with the shown-listener rule.
        switch (view.getId()) {
            case R.id.tv_back:
                if (videoPlayer != null) {
                    videoPlayer.dismiss();
                }
                break;
            case R.id.tv_more:
                mCurMediaController.hide();
                mPlayConfigView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Controller touches go to the gesture detector, but false is returned so the controller
        // still handles them. Touches on the config panel are consumed so they do not reach the
        // views beneath.
        switch (view.getId()) {
            case R.id.media_controller:
                mGestureDetector.onTouchEvent(motionEvent);
                return false;
            case R.id.play_config_view:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Static, so options can be built without a layout; the timeout is 10 * 1000 = 10000 and
     * live-streaming 0 marks the source as non-live.
     */
    public static AVOptions createAVOptions() {
        AVOptions options  = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        int codec = 0; // software decoding
        options.setInteger("mediacodec", codec);

        int format = 2;
        options.setInteger("prefer-format", format);
        options.setInteger("log-level", 5);
        return options;
    }

}
