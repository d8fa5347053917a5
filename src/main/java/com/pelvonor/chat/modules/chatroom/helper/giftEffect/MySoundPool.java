package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.media.SoundPool;

import java.util.HashMap;

/**
 * SoundPool 加上已加载音效的缓存：路径（或名字）到 sampleId
 */
public class MySoundPool extends SoundPool {
    public final HashMap<String, Integer> mCachedMusicId = new HashMap<>();

    @SuppressWarnings("deprecation")
    public MySoundPool(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
    }
}
