/*
 * Carries the Activity that hosts the chat list to ChatRoomMsgListPanel.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;

/**
 * 聊天列表所在的页面
 */
public class TContainer {
    public final Activity activity;

    public TContainer(Activity activity) {
        this.activity = activity;
    }
}
