/*
 * Singleton wrapper around one reusable MediaPlayer for voice playback. play resets and reuses
 * that player. The registered EventListener hears onStop when playback completes, fails or is
 * stopped, or when the listener is replaced. getDuration uses its own short-lived player, so
 * measuring a file does not disturb playback.
 */
package com.tencent.qcloud.timchat.utils;

import android.media.MediaPlayer;

/**
 * One shared player for voice messages: a new play stops the one before.
 */
public class MediaUtil {

    private static MediaUtil instance = new MediaUtil();

    private MediaPlayer player;
    private EventListener eventListener;

    private MediaUtil() {
        player = new MediaPlayer();
    }

    public static MediaUtil getInstance() {
        return instance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Swapping in a different listener tells the old one it stopped. Registering the same instance
     * again sends nothing.
     */
    public void setEventListener(EventListener eventListener) {
        if (this.eventListener != null && this.eventListener != eventListener) {
            this.eventListener.onStop();
        }
        this.eventListener = eventListener;
    }

    /**
     * Plays a local path or a URL; the listener hears onStop when it ends or fails.
     */
    public void play(String path) {
        try {
            // reset returns the player to the idle state, where setDataSource is allowed even
            // after an earlier play.
            player.reset();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The field is read when playback ends, so the listener registered at that
                    // moment hears it, not necessarily the one set at play time.
                    if (eventListener != null) {
                        eventListener.onStop();
                    }
                }
            });
            // prepare is synchronous, so a remote URL blocks the calling thread until the player
            // is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (eventListener != null) {
                eventListener.onStop();
            }
        }
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (eventListener != null) {
            eventListener.onStop();
        }
    }

    public long getDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The temporary player is released on every path. A failure yields 0 rather than an
            // exception.
            mediaPlayer.release();
        }
    }

    public interface EventListener {
        void onStop();
    }
}
