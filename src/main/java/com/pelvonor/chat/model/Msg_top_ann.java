/*
 * Maps one object holding content text, a numeric id and a type_id.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Msg_top_ann, read by fastjson from the API replies.
 */
public class Msg_top_ann implements Serializable {
    private String content;
    /**
     * id is a primitive int, so a missing id reads as 0, while type_id stays a String and a
     * missing one stays null.
     */
    private int id;
    private String type_id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }
}
