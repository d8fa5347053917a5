/*
 * Extends WTBeauty with one stored BeautyDialogFragment reference: set replaces it, and
 * getBeautyDialogFragment returns it, which is null until set is called.
 */
package com.brivivo.demo.wutasdk;

import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;

/**
 * 房间和视频通话里的美颜控制：美颜面板的回调交给 WTBeauty 处理
 */
public class WTBeautyController extends WTBeauty {
    private BeautyDialogFragment beautyDialogFragment;

    public void set(BeautyDialogFragment beautyDialogFragment) {
        this.beautyDialogFragment = beautyDialogFragment;
    }

    public BeautyDialogFragment getBeautyDialogFragment() {
        return beautyDialogFragment;
    }
}
