package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of OpenFansGroupData, read by fastjson from the API replies.
 */
public class OpenFansGroupData implements Serializable {
    private String badge;
    private String status;

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
