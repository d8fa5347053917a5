package com.pelvonor.chat.modules.chatroom.model;

import java.io.Serializable;

/**
 * 一条飞屏弹幕
 */
public class Danmu implements Serializable {
    public String avatar_url;
    public int level_res;
    public String nickname;
    public String content;
    public String nobleLevel;

    public Danmu() {
    }

    public Danmu(String avatar_url, int level_res, String nickname, String content, String nobleLevel) {
        this.avatar_url = avatar_url;
        this.level_res = level_res;
        this.nickname = nickname;
        this.content = content;
        this.nobleLevel = nobleLevel;
    }
}
