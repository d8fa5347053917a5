/*
 * Wraps one Zone_info value; getZone_info returns null until setZone_info is called.
 */
package com.pelvonor.chat.model;

public class ZoneInfoBean {
   private Zone_info zone_info;

    public void setZone_info(Zone_info zone_info) {
        this.zone_info = zone_info;
    }

    public Zone_info getZone_info() {
        return zone_info;
    }
}
