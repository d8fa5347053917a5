/*
 * Top-level zone entry with color, name, params and zone id, all strings with plain getters and
 * setters. ZoneListInRoom and VoiceZoneListInRoom both use this type for their zone_list, so a
 * field change here reaches both.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of ZoneListBean, read by fastjson from the API replies.
 */
public class ZoneListBean implements Serializable {
    private String color;
    private String name;
    private String params;
    private String zone_id;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }
}
