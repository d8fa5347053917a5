/*
 * Holds one comment as sent by the server: its text, a preformatted time string, an int id, and
 * two User objects for the writer and the addressee. fastjson builds the nested User values
 * through their own setters. Java serialization of a Comment also writes both User objects, so
 * User must itself be serializable for that to succeed.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Comment, read by fastjson from the API replies.
 */
public class Comment implements Serializable {
    private String content;
    private String created_at_text;
    private User created_by_user;
    private int id;
    private User to_user;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }
}
