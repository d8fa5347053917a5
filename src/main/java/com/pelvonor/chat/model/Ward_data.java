package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Ward_data, read by fastjson from the API replies.
 */
public class Ward_data implements Serializable {
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
