/*
 * Three string values read straight from the reply with no parsing, so number and state keep
 * whatever text was sent and are null when their keys are missing.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of ClubData, read by fastjson from the API replies.
 */
public class ClubData implements Serializable {
    private String name;
    private String number;
    private String state;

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
