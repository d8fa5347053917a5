/*
 * Wraps one MediaPlayer: load resets it, prepares it synchronously and starts it at 0.3 volume,
 * and playAgain restarts it and counts replays. getDuration may swap in a new player, so
 * setEventListener has to be called after it for the listener to reach the current player.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.media.MediaPlayer;
import android.net.Uri;

import com.pelvonor.chat.MyApplication;
import com.tencent.qcloud.timchat.utils.MediaUtil;

/**
 * replayCount counts playAgain calls since the last load.
 */
public class MyMediaPlayer {
    private int replayCount = 0;
    private String path;
    private MediaPlayer player;
    private MediaUtil.EventListener eventListener;

    public MyMediaPlayer() {
        player = new MediaPlayer();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public long getDuration(String mUrl) {
        // MediaPlayer.create returns a prepared player or null. On null the old player is kept and
        // -1 is returned; otherwise the old player is released and replaced, and the duration is
        // in milliseconds.
        MediaPlayer created = MediaPlayer.create(MyApplication.applicationContext, Uri.parse(mUrl));
        if (created == null) {
            return -1;
        }
        if (player != null) {
            player.release();
        }
        player = created;
        return player.getDuration();
    }

    public void load(String data_source) {
        try {
            this.path = data_source;
            replayCount = 0;
            // reset lets a new source be set whatever state the player was in. Any failure is only
            // printed, leaving path set and replayCount at 0.
            player.reset();
            player.setDataSource(data_source);
            player.prepare();
            player.start();
            player.setVolume(0.3f, 0.3f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playAgain() {
        replayCount++;
        // After playback completes, start plays the loaded source again from its beginning.
        player.start();
    }

    public void setEventListener(final MediaUtil.EventListener eventListener) {
        if (player != null) {
            // The callback calls the listener passed in here, not the eventListener field stored
            // below.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    eventListener.onStop();
                }
            });
        }
        this.eventListener = eventListener;
    }

    public int getReplayCount() {
        return replayCount;
    }

    public String getPath() {
        return path;
    }

    public interface EventListener {
        void onStop();
    }
}
