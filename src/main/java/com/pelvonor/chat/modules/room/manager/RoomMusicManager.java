/*
 * Wraps the static RoomApiManager playback calls (start, pause, resume, stop, volume, state,
 * teardown) as instance methods for room background audio. It also stores the current track name
 * in a field that these playback calls neither read nor update, so callers must set it themselves.
 */
package com.pelvonor.chat.modules.room.manager;

import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.entity.ZegoPlayerState;

/**
 * 房间控制背景音频
 */
public class RoomMusicManager {

    private String nowMusicName;

    public String getNowMusicName() {
        return nowMusicName;
    }

    public void setNowMusicName(String nowMusicName) {
        this.nowMusicName = nowMusicName;
    }

    public void stopPlay() {
        RoomApiManager.stopPlay();
    }

    public void unInit() {
        RoomApiManager.unInit();
    }

    public ZegoPlayerState getPlayState() {
        return RoomApiManager.getPlayState();
    }

    public void pausePlay() {
        RoomApiManager.pausePlay();
    }

    public void resume() {
        RoomApiManager.resume();
    }

    public void setVolume(int volume) {
        RoomApiManager.setVolume(volume);
    }

    /**
     * The path and loop flag go straight to RoomApiManager; nowMusicName is not changed here.
     */
    public void startPlay(String path, boolean isLoop) {
        RoomApiManager.startPlay(path, isLoop);
    }
}
