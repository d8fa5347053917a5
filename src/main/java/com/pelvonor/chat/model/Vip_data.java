/*
 * Plain holder for three strings describing a VIP status: end time, level and name. Level and end
 * time stay text, so callers parse them when they need numbers or dates.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Vip_data, read by fastjson from the API replies.
 */
public class Vip_data implements Serializable {
    private String end_at;
    private String level;
    private String name;

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
