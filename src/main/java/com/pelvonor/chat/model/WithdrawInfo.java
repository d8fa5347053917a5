package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of WithdrawInfo, read by fastjson from the API replies.
 */
public class WithdrawInfo implements Serializable {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
