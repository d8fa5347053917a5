/*
 * Callbacks that a beauty adjustment panel fires when the user changes one face setting, a whole
 * style map, a sticker or a filter.
 */
package com.torvalia.wtbeautylibrary.callback;

import com.brivivo.wutasdk.FaceType;

import java.util.Map;

/**
 * 美颜面板的调节回调
 */
public interface BeautyCallback {
    void onBeautyChanged(int value, FaceType faceType);

    void onStyleChanged(Map<FaceType, Integer> map);

    void onStickerChanged(String stickerPath);

    void onStickerChanged(int position, String stickerPath);

    void onFilterChanged(int level, int index);
}
