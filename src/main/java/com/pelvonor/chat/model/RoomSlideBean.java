/*
 * Carries three strings, passed through plain getters and setters; nothing is parsed, so is_fav
 * stays text and callers must compare it as a string.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of RoomSlideBean, read by fastjson from the API replies.
 */
public class RoomSlideBean implements Serializable {
    private String id;
    private String is_fav;
    private String room_enter_cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessor names keep the underscore, so the bean property they define is is_fav; renaming
     * them changes the key that a bean-based mapper binds.
     */
    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }
}
