package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RoomAdmin, read by fastjson from the API replies.
 */
public class RoomAdmin implements Serializable {
    private List<User> room_admin;

    public List<User> getRoom_admin() {
        return room_admin;
    }

    public void setRoom_admin(List<User> room_admin) {
        this.room_admin = room_admin;
    }
}
