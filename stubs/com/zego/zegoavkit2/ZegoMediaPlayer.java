// Stand-in for the Zego live-streaming SDK (com.zego.*), which is not served: the media player
// that mixes a music file into the published stream. It plays no sound: start/pause/resume/stop
// report through the callback on the main thread, a missing local file reports an error, and when
// android.media.MediaMetadataRetriever tells the length, the end is reported after that playing
// time (unless repeating).
package com.zego.zegoavkit2;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps play state in flags and reports each change by posting an event to the main thread; an
 * event fires only if a callback is set when it runs. The end of playback is a delayed runnable:
 * pause shortens its remaining delay by the uptime already played, and resume schedules it again.
 */
public class ZegoMediaPlayer {
    private static final int ERROR_FILE = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IZegoMediaPlayerCallback callback;
    private int playerType;
    private int volume = 100;
    private boolean initialized;
    private boolean playing;
    private boolean paused;
    private boolean repeat;
    private long remainingMs = -1;
    private long startedAt;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            playing = false;
            paused = false;
            IZegoMediaPlayerCallback cb = callback;
            if (cb != null) {
                cb.onPlayEnd();
            }
        }
    };

    public boolean init(int playerType) {
        this.playerType = playerType;
        initialized = true;
        return true;
    }

    public void uninit() {
        stopQuietly();
        initialized = false;
    }

    public void setCallback(IZegoMediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVolume(int volume) {
        // The volume is only stored, while the real player changes the level of the music it mixes
        // into the stream.
        this.volume = volume;
    }

    public void start(final String path, boolean repeat) {
        stopQuietly();
        this.repeat = repeat;
        // An http or https address is accepted without any network check, so an unreachable
        // address never reports an error here.
        boolean remote = path != null && (path.startsWith("http://") || path.startsWith("https://"));
        if (!initialized || path == null || (!remote && !new File(path).isFile())) {
            post(new Event() {
                @Override
                void fire(IZegoMediaPlayerCallback cb) {
                    cb.onPlayError(ERROR_FILE);
                }
            });
            return;
        }
        playing = true;
        paused = false;
        remainingMs = repeat ? -1 : durationOf(path, remote);
        post(new Event() {
            @Override
            void fire(IZegoMediaPlayerCallback cb) {
                cb.onPlayStart();
                cb.onAudioBegin();
            }
        });
        scheduleEnd();
    }

    public void pause() {
        if (!playing || paused) {
            return;
        }
        paused = true;
        mainHandler.removeCallbacks(endRunnable);
        if (remainingMs >= 0) {
            remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - startedAt));
        }
        post(new Event() {
            @Override
            void fire(IZegoMediaPlayerCallback cb) {
                cb.onPlayPause();
            }
        });
    }

    public void resume() {
        if (!playing || !paused) {
            return;
        }
        paused = false;
        post(new Event() {
            @Override
            void fire(IZegoMediaPlayerCallback cb) {
                cb.onPlayResume();
            }
        });
        scheduleEnd();
    }

    public void stop() {
        if (stopQuietly()) {
            post(new Event() {
                @Override
                void fire(IZegoMediaPlayerCallback cb) {
                    cb.onPlayStop();
                }
            });
        }
    }

    private boolean stopQuietly() {
        mainHandler.removeCallbacks(endRunnable);
        boolean wasPlaying = playing;
        playing = false;
        paused = false;
        return wasPlaying;
    }

    private void scheduleEnd() {
        if (remainingMs >= 0) {
            startedAt = SystemClock.uptimeMillis();
            mainHandler.postDelayed(endRunnable, remainingMs);
        }
    }

    private static long durationOf(String path, boolean remote) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private abstract static class Event {
        abstract void fire(IZegoMediaPlayerCallback cb);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IZegoMediaPlayerCallback cb = callback;
                if (cb != null) {
                    event.fire(cb);
                }
            }
        });
    }
}
