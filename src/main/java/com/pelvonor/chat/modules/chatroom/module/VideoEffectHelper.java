/*
 * Turns the beauty library's sticker on or off, resolving bare effect names against the
 * video_effect resource folder. The panel's choice is kept in the static current_effect_path, so a
 * caller that plays a gift effect through setSticker(String) can restore the panel's sticker
 * afterwards by passing that field back in.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.text.TextUtils;

import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;

import java.io.File;

/**
 * 美颜贴纸：美颜面板选中的贴纸记在 current_effect_path，礼物触发的视频特效（按名字，在资源包 video_effect 里）
 * 临时替换它，结束后由调用方换回
 */
public class VideoEffectHelper {
    /**
     * 美颜面板当前选中的贴纸，空表示没有
     */
    public static String current_effect_path = "";
    /**
     * The panel's selected position, saved alongside the path.
     */
    public static int current_effect_position = 0;

    private static VideoEffectHelper instance;

    public static synchronized VideoEffectHelper getInstance() {
        if (instance == null) {
            instance = new VideoEffectHelper();
        }
        return instance;
    }

    /**
     * 美颜面板选择贴纸
     */
    public void setSticker(int position, String stickerPath) {
        current_effect_position = position;
        // Null is stored as "", so passing the field back to setSticker(String) turns the sticker
        // off instead of failing.
        current_effect_path = stickerPath == null ? "" : stickerPath;
        setSticker(current_effect_path);
    }

    /**
     * 贴纸路径或资源包 video_effect 里的特效名；空则关闭贴纸
     */
    public void setSticker(String sticker) {
        if (TextUtils.isEmpty(sticker)) {
            WTBeautyApiManager.setStickerEnable(false);
            return;
        }
        String path = sticker;
        // A value with no "/" counts as an effect name and is looked up in the resource package.
        // For example, "fire" becomes the absolute path of "fire" inside the video_effect folder,
        // while "/sdcard/x/s" is used as given.
        if (!sticker.contains("/")) {
            path = new File(ResourceHelper.getInstance().getResourceDir("video_effect"), sticker).getAbsolutePath();
        }
        // The path is set before enabling, so the sticker is never switched on with an old path.
        WTBeautyApiManager.setSticker(path);
        WTBeautyApiManager.setStickerEnable(true);
    }
}
