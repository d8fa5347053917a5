package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKChatMessage;

import java.util.Observable;

/**
 * Process-wide event for conversation-list rows: observers get each saved row (null when a message
 * made no row).
 */
public class LKChatMessageEvent extends Observable {

    private static volatile LKChatMessageEvent instance;

    private LKChatMessageEvent() {
    }

    public static LKChatMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKChatMessageEvent.class) {
                if (instance == null) {
                    instance = new LKChatMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKChatMessage chatMessage) {
        setChanged();
        notifyObservers(chatMessage);
    }
}
