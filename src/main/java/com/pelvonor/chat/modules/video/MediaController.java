/*
 * Implements the player's IMediaController, tracking visibility in showing. show posts
 * progressRunnable, which refreshes the bar every 500 ms until hide. Every show call restarts the
 * hide timer, so touches and button presses keep the bar up. While the seek bar is dragged,
 * progress updates and the hide timer are suspended, and the seek happens only on release.
 */
package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;
import com.quezhao.huakui.R;

import java.util.Locale;

/**
 * The play bar over the video: play/pause, a seek bar and the times. The player hands itself in
 * through setMediaPlayer; the bar shows on touch and hides itself after a few seconds.
 */
public class MediaController extends FrameLayout implements IMediaController {

    public interface OnShownListener {
        void onShown();
    }

    /**
     * Milliseconds before the bar hides again after a show.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int PROGRESS_INTERVAL = 500;

    private MediaPlayerControl player;
    private OnShownListener onShownListener;
    private View controllerBar;
    private TextView pauseButton;
    private SeekBar progressBar;
    private TextView currentTime, endTime;
    private boolean showing = false;
    private boolean dragging = false;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        controllerBar = findViewById(R.id.controller_bar);
        pauseButton = (TextView) findViewById(R.id.controller_pause);
        progressBar = (SeekBar) findViewById(R.id.controller_progress);
        currentTime = (TextView) findViewById(R.id.controller_current_time);
        endTime = (TextView) findViewById(R.id.controller_end_time);
        // Progress is in thousandths of the duration, so 1000 is the end. At 250 on a 120000 ms
        // video, the time is 30000 ms, shown as 00:30.
        progressBar.setMax(1000);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
                show(DEFAULT_TIMEOUT);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // Only the label follows a drag; the player seeks once, on release.
                    currentTime.setText(formatTime(player.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Keeps the bar from hiding mid-drag; onStopTrackingTouch restarts the timer.
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (player != null) {
                    player.seekTo(player.getDuration() * seekBar.getProgress() / 1000);
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        // Starts hidden, matching showing = false.
        controllerBar.setVisibility(GONE);
    }

    public void setOnShownListener(OnShownListener listener) {
        this.onShownListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // Syncs the button label with the player's state right away.
        updatePausePlay();
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        // Only the first show of a visible stretch notifies the listener and starts the progress
        // loop, so repeated calls do not stack loops.
        if (!showing) {
            showing = true;
            controllerBar.setVisibility(VISIBLE);
            if (onShownListener != null) {
                onShownListener.onShown();
            }
            post(progressRunnable);
        }
        updatePausePlay();
        // The old hide timer is dropped first, so each call restarts the countdown. A timeout of 0
        // or less keeps the bar up until hide is called.
        removeCallbacks(hideRunnable);
        if (timeout > 0) {
            postDelayed(hideRunnable, timeout);
        }
    }

    @Override
    public void hide() {
        if (showing) {
            showing = false;
            controllerBar.setVisibility(GONE);
            // Both pending runnables are cancelled, so a hidden bar makes no more updates and a
            // stale timer does nothing.
            removeCallbacks(progressRunnable);
            removeCallbacks(hideRunnable);
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Ignored; the bar's placement comes from this view's own layout.
     */
    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        progressBar.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each press toggles the bar. Returning true consumes the press, so the rest of the
        // gesture comes to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (showing) {
                hide();
            } else {
                show(DEFAULT_TIMEOUT);
            }
        }
        return true;
    }

    private void togglePause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        if (player != null) {
            pauseButton.setText(player.isPlaying() ? R.string.video_pause : R.string.video_play);
        }
    }

    private void updateProgress() {
        // Skipped while dragging, so the thumb is not pulled back under the finger.
        if (player == null || dragging) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // A zero or unknown duration leaves the bar alone and avoids division by zero, while the
        // times still update. 1000L keeps the product in long: 30 s into 120 s gives 1000 * 30000
        // / 120000 = 250.
        if (duration > 0) {
            progressBar.setProgress((int) (1000L * position / duration));
        }
        currentTime.setText(formatTime(position));
        endTime.setText(formatTime(duration));
    }

    private static String formatTime(long millis) {
        // Negative times show as 00:00. Minutes are not capped, so 3725000 ms shows as 62:05.
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
