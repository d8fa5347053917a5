/*
 * Plays short sounds through one MySoundPool that is built on first use and addressed by path. A
 * start call whose path is already in the pool's mCachedMusicId plays at once. Otherwise the loop
 * count is parked in musicLoop, MusicLoader loads the sound, and the pool's load-complete callback
 * finds the path again and plays it. musicStreamIdArr maps each sound id to its latest stream, so
 * stop can pause it, an endless start can resume it and closeMusic can mute it. stopAll releases
 * the pool, and the next call builds a new one.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicManager {

    /**
     * volatile lets a thread that passes the unlocked null check in getInstance see the instance
     * built inside the lock.
     */
    private static volatile MusicManager instance;

    private MySoundPool soundPool;
    /**
     * Passed as the first constructor argument of MySoundPool, and used as the highest sound id
     * that closeMusic visits.
     */
    private int musci_len = 13;
    private boolean is_close = false;
    /**
     * Maps a sound id to the stream id returned by its latest play; a stored 0, which
     * SoundPool.play returns on failure, counts as no stream.
     */
    private HashMap<Integer, Integer> musicStreamIdArr = new HashMap<>();
    /**
     * Maps a path to its loop count, stored before a load so the load-complete callback can play
     * the new sample with that count.
     */
    private HashMap<String, Integer> musicLoop = new HashMap<>();
    private MusicLoader musicLoader = null;

    private MusicManager() {
        this.musicLoader = new MusicLoader();
    }

    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    private MySoundPool getSoundPool() {
        if (soundPool != null)
            return soundPool;
        soundPool = new MySoundPool(musci_len, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // The path is found by scanning mCachedMusicId for the entry whose value equals
                // sampleId, so the pool must already hold that mapping when this callback runs;
                // with no stored loop count the sample plays once (loop 0).
                String key = "";
                Iterator<Map.Entry<String, Integer>> entrys = MusicManager.this.soundPool.mCachedMusicId.entrySet().iterator();
                while (entrys.hasNext()) {
                    Map.Entry<String, Integer> entry = entrys.next();
                    if (entry.getValue() == sampleId) {
                        key = entry.getKey();
                        break;
                    }
                }
                if (musicLoop.containsKey(key)) {
                    start(sampleId, musicLoop.get(key));
                } else {
                    start(sampleId, 0);
                }
            }
        });
        return soundPool;
    }

    /**
     * @param loop -1表示无限循环
     */
    public void StartMusic(String path, int loop) {
        if (getSoundPool().mCachedMusicId.containsKey(path)) {
            start(getSoundPool().mCachedMusicId.get(path), loop);
        } else {
            musicLoop.put(path, loop);//首先存在播放次数
            musicLoader.LoadSound(path, getSoundPool(), false);//加载音乐
        }
    }

    public void startLocalMusic(String path, int loop) {
        if (getSoundPool().mCachedMusicId.containsKey(path)) {
            start(getSoundPool().mCachedMusicId.get(path), loop);
        } else {
            musicLoop.put(path, loop);
            musicLoader.LoadSound(path, getSoundPool(), true);
        }
    }

    public void startLocalMusic(Context context, String path, int auido_res, int loop) {
        if (getSoundPool().mCachedMusicId.containsKey(path)) {
            start(getSoundPool().mCachedMusicId.get(path), loop);
        } else {
            musicLoop.put(path, loop);
            musicLoader.LoadSound(context, path, getSoundPool(), auido_res);
        }
    }

    private void start(int soundId, int loop) {
        // A recorded stream with loop -1 is resumed rather than replayed, which undoes a pause
        // from stop; any other call starts a new stream and overwrites the recorded id. Volume is
        // 0 on both sides while muted and 1 otherwise, priority is 100 minus soundId (sound 3 gets
        // 97), and rate is 1.
        if (musicStreamIdArr.get(soundId) != null && musicStreamIdArr.get(soundId) > 0) {
            if (loop == -1) {
                getSoundPool().resume(musicStreamIdArr.get(soundId));
            } else {
                int streamIdResult = getSoundPool().play(soundId, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - soundId, loop, 1);
                musicStreamIdArr.put(soundId, streamIdResult);
            }
        } else {
            if (loop == -1) {
                musicStreamIdArr.put(soundId, getSoundPool().play(soundId, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - soundId, -1, 1));
            } else {
                int streamIdResult = getSoundPool().play(soundId, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - soundId, loop, 1);
                musicStreamIdArr.put(soundId, streamIdResult);
            }
        }
    }

    public void StopMusic(String path) {
        if (getSoundPool().mCachedMusicId.containsKey(path)) {
            stop(getSoundPool().mCachedMusicId.get(path));
        }
    }

    /**
     * Pauses rather than stops, so the stream id stays in musicStreamIdArr and a later start with
     * loop -1 resumes it.
     */
    public void stop(int soundId) {
        if (musicStreamIdArr.get(soundId) != null && musicStreamIdArr.get(soundId) > 0) {
            getSoundPool().pause(musicStreamIdArr.get(soundId));
        }
    }

    /**
     * musicLoop is left as it is, so loop counts stored for loads that have not finished remain
     * after the release.
     */
    public void stopAll() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
        musicStreamIdArr.clear();
    }

    /**
     * 控制音乐开关
     */
    public void closeMusic() {
        // Flips the flag each call, then sets volume 0 or 1 on the recorded streams of sound ids 1
        // to musci_len; sounds started later get the current setting in start.
        is_close = !musicIsClose();
        if (musicStreamIdArr != null && musicStreamIdArr.size() > 0) {
            for (int i = 1; i <= musci_len; i++) {
                if (musicStreamIdArr.get(i) == null)
                    continue;
                if (is_close) {
                    getSoundPool().setVolume(musicStreamIdArr.get(i), 0, 0);
                } else {
                    getSoundPool().setVolume(musicStreamIdArr.get(i), 1, 1);
                }
            }
        }
    }

    public boolean musicIsClose() {
        return is_close;
    }
}
