package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import com.tencent.qcloud.timchat.utils.MediaUtil;

/**
 * 礼物特效的背景音乐：同一时间只放一首，loop 为播完后再重放的次数
 */
public class GiftEffectMusicManager {
    private static GiftEffectMusicManager instance;

    private MyMediaPlayer mediaPlayer;
    private int loop;

    public static synchronized GiftEffectMusicManager getInstance() {
        if (instance == null) {
            instance = new GiftEffectMusicManager();
        }
        return instance;
    }

    private MyMediaPlayer getPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MyMediaPlayer();
        }
        return mediaPlayer;
    }

    public void StartMusic(String url, int loop) {
        this.loop = loop;
        final MyMediaPlayer player = getPlayer();
        player.stop();
        player.load(url);
        player.setEventListener(new MediaUtil.EventListener() {
            @Override
            public void onStop() {
                if (player.getReplayCount() < GiftEffectMusicManager.this.loop) {
                    player.playAgain();
                }
            }
        });
    }

    public void stop() {
        if (mediaPlayer != null) {
            loop = 0;
            mediaPlayer.stop();
        }
    }

    public void stopAll() {
        if (mediaPlayer != null) {
            loop = 0;
            mediaPlayer.stop();
            mediaPlayer.getPlayer().release();
            mediaPlayer = null;
        }
    }
}
