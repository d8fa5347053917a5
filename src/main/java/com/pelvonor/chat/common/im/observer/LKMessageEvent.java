package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.Observable;

/**
 * Process-wide event for chat messages: observers get each new or changed message, or null to
 * refresh their whole list.
 */
public class LKMessageEvent extends Observable {

    private static volatile LKMessageEvent instance;

    private LKMessageEvent() {
    }

    public static LKMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKMessageEvent.class) {
                if (instance == null) {
                    instance = new LKMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
