package com.pelvonor.chat.common.emoji;

/**
 * Picks from the emoticon panel. key is the emoji's text tag, or "/DEL" for the delete key.
 */
public interface IEmoticonSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
