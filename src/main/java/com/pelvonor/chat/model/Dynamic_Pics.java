package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Dynamic_Pics, read by fastjson from the API replies.
 */
public class Dynamic_Pics implements Serializable {
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
