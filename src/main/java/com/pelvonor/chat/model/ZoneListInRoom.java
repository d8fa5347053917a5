/*
 * Wraps the zone data for a room: zone_info with a name and a pos string, and zone_list of
 * top-level ZoneListBean entries. It has the same shape as VoiceZoneListInRoom; only the outer
 * field name differs.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of ZoneListInRoom, read by fastjson from the API replies.
 */
public class ZoneListInRoom implements Serializable {
    private ZoneListInRoomBean zone_list_in_room;

    public ZoneListInRoomBean getZone_list_in_room() {
        return zone_list_in_room;
    }

    public void setZone_list_in_room(ZoneListInRoomBean zone_list_in_room) {
        this.zone_list_in_room = zone_list_in_room;
    }

    public static class ZoneListInRoomBean implements Serializable {
        private ZoneInfoBean zone_info;
        /**
         * No ZoneListBean is nested here, so this is the top-level type and each entry also has
         * params.
         */
        private List<ZoneListBean> zone_list;

        public ZoneInfoBean getZone_info() {
            return zone_info;
        }

        public void setZone_info(ZoneInfoBean zone_info) {
            this.zone_info = zone_info;
        }

        public List<ZoneListBean> getZone_list() {
            return zone_list;
        }

        public void setZone_list(List<ZoneListBean> zone_list) {
            this.zone_list = zone_list;
        }

        public static class ZoneInfoBean implements Serializable {
            private String name;
            private String pos;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPos() {
                return pos;
            }

            public void setPos(String pos) {
                this.pos = pos;
            }
        }
    }
}
