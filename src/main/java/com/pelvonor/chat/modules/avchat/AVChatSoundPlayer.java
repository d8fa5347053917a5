/*
 * Keeps one shared player object, reached through instance(), that plays one sound at a time. play
 * maps the type to a raw resource and a loop flag, releases any current player, then builds,
 * prepares and starts a new MediaPlayer on the chosen stream.
 */
package com.pelvonor.chat.modules.avchat;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.pelvonor.chat.MyApplication;
import com.quezhao.huakui.R;

/**
 * Plays the call sounds: the ring of an incoming call and the tone while calling, both looped
 * until stop(); the end tones once.
 */
public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        CONNECTING,
        NO_RESPONSE,
        PEER_BUSY,
        PEER_REJECT,
        RING
    }

    private static AVChatSoundPlayer instance;

    private MediaPlayer player;
    /**
     * Defaults to the ring stream; a change only applies from the next play, since the stream is
     * set when a player is built.
     */
    private int streamType = AudioManager.STREAM_RING;

    /**
     * Synchronized on the class, so two threads cannot both see null and build two instances.
     */
    public static synchronized AVChatSoundPlayer instance() {
        if (instance == null) {
            instance = new AVChatSoundPlayer();
        }
        return instance;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public synchronized void play(RingerTypeEnum type) {
        // Releases the previous player first, so a new sound never overlaps an old one and the old
        // player is not leaked.
        stop();
        int resId;
        boolean loop;
        switch (type) {
            case NO_RESPONSE:
                resId = R.raw.avchat_no_response;
                loop = false;
                break;
            case PEER_BUSY:
                resId = R.raw.avchat_peer_busy;
                loop = false;
                break;
            case PEER_REJECT:
                resId = R.raw.avchat_peer_reject;
                loop = false;
                break;
            case CONNECTING:
                resId = R.raw.avchat_connecting;
                loop = true;
                break;
            case RING:
            default:
                resId = R.raw.avchat_ring;
                loop = true;
                break;
        }
        // Uses the application context; if it is still null, the exception this causes is caught
        // below and nothing plays.
        Context context = MyApplication.applicationContext;
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            player = new MediaPlayer();
            player.setAudioStreamType(streamType);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor may be closed once setDataSource has returned, as the player has
            // taken the offset and length.
            afd.close();
            player.setLooping(loop);
            // prepare blocks until the sound is ready, so play runs on the caller's thread until
            // then.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the half-built player is released and cleared, so the next play
            // starts fresh.
            stop();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                // isPlaying can throw in some player states, hence the try; release still runs
                // either way.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }
}
