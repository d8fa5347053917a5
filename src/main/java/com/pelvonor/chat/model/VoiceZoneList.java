/*
 * Carries a list of voice zones, each a VoiceZoneListBean with color, name and zone id strings.
 * The list and each bean are plain getter and setter holders; the list is null when absent.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of VoiceZoneList, read by fastjson from the API replies.
 */
public class VoiceZoneList implements Serializable {
    private List<VoiceZoneListBean> voice_zone_list;

    public List<VoiceZoneListBean> getVoice_zone_list() {
        return voice_zone_list;
    }

    public void setVoice_zone_list(List<VoiceZoneListBean> voice_zone_list) {
        this.voice_zone_list = voice_zone_list;
    }

    /**
     * Same three fields as ZoneList.ZoneListBean but a separate type, so one cannot be passed
     * where the other is expected.
     */
    public static class VoiceZoneListBean implements Serializable {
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
