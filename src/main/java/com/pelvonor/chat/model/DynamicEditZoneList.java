/*
 * Holds a list of zones, each a DynamicZoneListBean with a color, a name and a zone_id, all kept
 * as strings. zone_id stays a string even when it looks numeric, so equality checks compare text,
 * where "07" and "7" differ. The list is null when its key is missing.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of DynamicEditZoneList, read by fastjson from the API replies.
 */
public class DynamicEditZoneList implements Serializable {
    private List<DynamicZoneListBean> dynamic_zone_list;

    public List<DynamicZoneListBean> getDynamic_zone_list() {
        return dynamic_zone_list;
    }

    public void setDynamic_zone_list(List<DynamicZoneListBean> dynamic_zone_list) {
        this.dynamic_zone_list = dynamic_zone_list;
    }

    public static class DynamicZoneListBean implements Serializable {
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
