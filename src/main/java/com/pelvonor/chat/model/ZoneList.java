/*
 * Carries a list of zones, each a nested ZoneListBean with color, name and zone id strings, all
 * through plain getters and setters.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of ZoneList, read by fastjson from the API replies.
 */
public class ZoneList implements Serializable {
    private List<ZoneListBean> zone_list;

    public List<ZoneListBean> getZone_list() {
        return zone_list;
    }

    public void setZone_list(List<ZoneListBean> zone_list) {
        this.zone_list = zone_list;
    }

    /**
     * Inside ZoneList this nested class shadows the top-level ZoneListBean, so these entries have
     * no params field; code that needs params must use the top-level type.
     */
    public static class ZoneListBean implements Serializable {
        private String color;
        private String name;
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

        public String getZone_id() {
            return zone_id;
        }

        public void setZone_id(String zone_id) {
            this.zone_id = zone_id;
        }
    }
}
