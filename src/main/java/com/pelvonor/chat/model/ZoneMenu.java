/*
 * Plain holder for a zone menu entry: color, name and params strings, the same fields as the
 * top-level ZoneListBean minus zone_id, with no checks.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of ZoneMenu, read by fastjson from the API replies.
 */
public class ZoneMenu implements Serializable {
    private String color;
    private String name;
    private String params;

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
}
