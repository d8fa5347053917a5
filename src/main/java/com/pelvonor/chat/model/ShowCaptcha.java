/*
 * Holds three independent strings, phone, qq and wx, with plain accessors. None is required, so
 * any of them may be null and callers must test each before use.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of ShowCaptcha, read by fastjson from the API replies.
 */
public class ShowCaptcha implements Serializable {
    private String phone;
    private String qq;
    private String wx;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
