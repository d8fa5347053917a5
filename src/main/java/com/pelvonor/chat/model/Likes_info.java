/*
 * Holds one user entry with uid, avatar, nickname, an is_fav flag and optional Vip_data, and the
 * whole entry is Serializable.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Likes_info implements Serializable {
    /**
     * Primitive, so an unset uid reads as 0.
     */
    private int uid;
    private String avatar;
    /**
     * When non-null, vip_data is written along with this object during serialization, so Vip_data
     * must then be serializable.
     */
    private Vip_data vip_data;
    private String nickname;
    private String is_fav;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }
}
