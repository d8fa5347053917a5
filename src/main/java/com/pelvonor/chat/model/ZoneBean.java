/*
 * Wraps a list of Zone_list entries, each a zone_id and name pair of Strings.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class ZoneBean {
    /**
     * It has no initializer, so getZone_list returns null until set, unlike the empty lists a
     * TalkUserList starts with.
     */
    private List<Zone_list> zone_list ;

    public void setZone_list(  List<Zone_list> zone_list) {
        this.zone_list = zone_list;
    }

    public  List<Zone_list> getZone_list() {
        return zone_list;
    }


    public static class Zone_list {
        private String zone_id;
        private String name;

        public String getZone_id() {
            return zone_id;
        }

        public void setZone_id(String zone_id) {
            this.zone_id = zone_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
