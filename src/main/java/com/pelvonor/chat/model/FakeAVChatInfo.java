/*
 * Holds one call prompt's data: an avatar and nickname, a content text, a live level, a uid, a
 * video chat price, and two timing ints, first_at and refresh_time. Every int and the long uid
 * read 0 when their keys are missing, so a price of 0 looks the same as an absent price. This
 * class does not give the units of first_at and refresh_time.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The invitation shown by a fake incoming video chat: who calls, the price and when to show it.
 */
public class FakeAVChatInfo implements Serializable {
    private String avatar;
    private String content;
    private int first_at;
    private int live_level;
    private String nickname;
    private int refresh_time;
    /**
     * uid is a long here, unlike the int uid in DriftBottle and Dynamic, so passing it to code
     * built for those types needs a narrowing cast.
     */
    private long uid;
    private int video_chat_price;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFirst_at() {
        return first_at;
    }

    public void setFirst_at(int first_at) {
        this.first_at = first_at;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(int refresh_time) {
        this.refresh_time = refresh_time;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(int video_chat_price) {
        this.video_chat_price = video_chat_price;
    }
}
