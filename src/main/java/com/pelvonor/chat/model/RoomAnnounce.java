package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of RoomAnnounce, read by fastjson from the API replies.
 */
public class RoomAnnounce implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
