/*
 * Holds four strings and a nested CustomBean that wraps one more string, each exposed through a
 * plain getter and setter with no checks or conversions. Reference fields stay null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of RoomIcon, read by fastjson from the API replies.
 */
public class RoomIcon implements Serializable {
    private String audio;
    /**
     * A nested object rather than a string; it stays null until setCustom is called, so callers
     * must check it before calling getAction.
     */
    private CustomBean custom;
    private String icon;
    private String url;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public CustomBean getCustom() {
        return custom;
    }

    public void setCustom(CustomBean custom) {
        this.custom = custom;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Implements Serializable, so a RoomIcon holding a non-null custom can go through Java
     * serialization without a NotSerializableException.
     */
    public static class CustomBean implements Serializable {
        private String action;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
