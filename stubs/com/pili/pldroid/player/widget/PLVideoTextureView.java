// Stand-in for the PLDroid player (com.pili.pldroid.player.widget): a video view with no decoder.
// start() marks it playing, hides the buffering view and reports rendering start to the info
// listener; pause/stop and the display settings are kept as state.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnInfoListener;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {

    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private AVOptions avOptions;
    private View bufferingIndicator;
    private IMediaController mediaController;
    private PLOnInfoListener onInfoListener;
    private String videoPath;
    private int displayAspectRatio = ASPECT_RATIO_ORIGIN;
    private boolean looping;
    private boolean mirror;
    private boolean playing;
    private boolean renderingStarted;
    private long playedMs;
    private long startedAt;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(videoPath != null);
        }
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
        requestLayout();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1f : 1f);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        renderingStarted = false;
        playedMs = 0;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(VISIBLE);
        }
        if (mediaController != null) {
            mediaController.setEnabled(path != null);
        }
    }

    @Override
    public void start() {
        if (videoPath == null || playing) {
            return;
        }
        // No stream is opened or decoded here, unlike the PLDroid player: start only marks the
        // view playing, and on the view's next message-queue pass it hides the buffering view and
        // reports rendering start once per path.
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                if (bufferingIndicator != null) {
                    bufferingIndicator.setVisibility(GONE);
                }
                if (!renderingStarted) {
                    renderingStarted = true;
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            }
        });
    }

    @Override
    public void pause() {
        if (playing) {
            playedMs += SystemClock.uptimeMillis() - startedAt;
            playing = false;
        }
    }

    public void stopPlayback() {
        playing = false;
        renderingStarted = false;
        playedMs = 0;
        videoPath = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** No decoder here: the length is unknown. */
    @Override
    public long getDuration() {
        // Always 0 in this stub, since nothing is decoded, whereas the PLDroid player reports the
        // length of the opened stream.
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? playedMs + SystemClock.uptimeMillis() - startedAt : playedMs;
    }

    @Override
    public void seekTo(long pos) {
        playedMs = Math.max(0, pos);
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public int getBufferPercentage() {
        return videoPath == null ? 0 : 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }
}
