/*
 * Holds a zone id and zone name as Strings, both null until set; the name field here is zone_name,
 * not name.
 */
package com.pelvonor.chat.model;

public class Zoneinfo {
    private String zone_id;
    private String zone_name;

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getZone_name() {
        return zone_name;
    }
}
