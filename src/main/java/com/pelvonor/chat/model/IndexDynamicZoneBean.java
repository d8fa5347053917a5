/*
 * Holds the config for a dynamic zone, an int named first and a list of ZoneMenu entries, nested
 * under dynamic_zone_config.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class IndexDynamicZoneBean {
    private DynamicZoneConfigBean dynamic_zone_config;

    public DynamicZoneConfigBean getDynamic_zone_config() {
        return dynamic_zone_config;
    }

    public void setDynamic_zone_config(DynamicZoneConfigBean dynamic_zone_config) {
        this.dynamic_zone_config = dynamic_zone_config;
    }

    public static class DynamicZoneConfigBean {
        /**
         * Primitive, so first reads 0 when unset, while menu stays null until it is set.
         */
        private int first;
        private List<ZoneMenu> menu;

        public int getFirst() {
            return first;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public List<ZoneMenu> getMenu() {
            return menu;
        }

        public void setMenu(List<ZoneMenu> menu) {
            this.menu = menu;
        }
    }
}
