package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Zone_info, read by fastjson from the API replies.
 */
public class Zone_info implements Serializable {
    private String zone_id;
    private String zone_name;

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }
}
