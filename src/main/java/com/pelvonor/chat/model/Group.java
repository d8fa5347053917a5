package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Group, read by fastjson from the API replies.
 */
public class Group implements Serializable {
    private String nickname;
    private String uid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
