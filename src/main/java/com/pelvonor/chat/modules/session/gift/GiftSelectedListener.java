/*
 * One method with no return value, so the listener cannot veto or alter the selection.
 */
package com.pelvonor.chat.modules.session.gift;

/**
 * 礼物面板中选中一项：position 为在列表中的位置，另两项为该项的说明文字（各页含义不同）
 */
public interface GiftSelectedListener {
    void onGiftSelected(int position, String desc, String extra);
}
