/*
 * Maps an identity record from the server with a card id, a card name and an int time.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Auth, read by fastjson from the API replies.
 */
public class Auth implements Serializable {
    private String card_id;
    private String card_name;
    /**
     * time is an int with no unit fixed here.
     */
    private int time;

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
