/*
 * Holds one recorded voice clip uploaded for a private chat, with its duration, path, the
 * receiver's avatar and nickname and a uid, and is Serializable so it can be passed between
 * components.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A recorded voice message uploaded to OSS for a private chat: its path, length and receiver.
 */
public class AliVoice implements Serializable {
    /**
     * duration is a long whose unit this class does not fix.
     */
    private long duration;
    private String path;
    private String toAvatar;
    private String toNickname;
    /**
     * uid is an int here, while Message stores user ids as longs.
     */
    private int uid;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
