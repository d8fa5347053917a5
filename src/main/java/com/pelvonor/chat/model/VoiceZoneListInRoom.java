/*
 * Wraps one object describing the zones inside a room: its ZoneInfoBean gives a name and a pos
 * string, and zone_list gives the zone entries. Callers walk getVoice_zone_list_in_room() and then
 * getZone_info() or getZone_list(), and each step may return null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of VoiceZoneListInRoom, read by fastjson from the API replies.
 */
public class VoiceZoneListInRoom implements Serializable {
    private VoiceZoneListInRoomBean voice_zone_list_in_room;

    public VoiceZoneListInRoomBean getVoice_zone_list_in_room() {
        return voice_zone_list_in_room;
    }

    public void setVoice_zone_list_in_room(VoiceZoneListInRoomBean voice_zone_list_in_room) {
        this.voice_zone_list_in_room = voice_zone_list_in_room;
    }

    public static class VoiceZoneListInRoomBean implements Serializable {
        private ZoneInfoBean zone_info;
        /**
         * No ZoneListBean is nested in this class, so the name resolves to the top-level
         * ZoneListBean of this package, which also carries params.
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
