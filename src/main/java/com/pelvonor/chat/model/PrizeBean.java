/*
 * Holds one prize entry as three strings, name, number and pic, set by fastjson from the reply.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of PrizeBean, read by fastjson from the API replies.
 */
public class PrizeBean implements Serializable {
    private String name;
    /**
     * Stored as a String, so the value is kept exactly as sent and needs parsing before any
     * arithmetic.
     */
    private String number;
    private String pic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
