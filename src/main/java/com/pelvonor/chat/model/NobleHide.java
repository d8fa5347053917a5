package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of NobleHide, read by fastjson from the API replies.
 */
public class NobleHide implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
