/*
 * Holds a zone config, an int named first and a ZoneMenu list, under zone_config.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class IndexZoneBean {
    private Zone_config zone_config;

    public void setZone_config(Zone_config zone_config) {
        this.zone_config = zone_config;
    }

    public Zone_config getZone_config() {
        return zone_config;
    }

    /**
     * Unlike its sibling models this nested class is not static, so each Zone_config keeps a
     * reference to an enclosing IndexZoneBean and must be created through one.
     */
    public class Zone_config {
        private int first;
        private List<ZoneMenu> menu;

        public void setFirst(int first) {
            this.first = first;
        }

        public int getFirst() {
            return first;
        }

        public void setMenu(List<ZoneMenu> menu) {
            this.menu = menu;
        }

        public List<ZoneMenu> getMenu() {
            return menu;
        }
    }

}
