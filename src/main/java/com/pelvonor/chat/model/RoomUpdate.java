/*
 * Pairs a room_id string with one DataBean that carries seven strings plus three nested objects.
 * room_id is read from the outer object and everything else through getData. getData returns null
 * until set, so callers must check it before reading any field inside.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of RoomUpdate, read by fastjson from the API replies.
 */
public class RoomUpdate implements Serializable {
    private DataBean data;
    private String room_id;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    /**
     * Static, so it can be built without a RoomUpdate instance. It is Serializable, so the outer
     * object can be serialized while data is non-null, provided the three nested field types are
     * serializable too.
     */
    public static class DataBean implements Serializable {
        private ClubData club_data;
        private String income;
        private String live_level;
        /**
         * Kept as a string, not a number. Any arithmetic on it must parse the text and handle null
         * or non-numeric values itself.
         */
        private String live_level_percent;
        private String room_show_club;
        private String room_skill;
        private String show_pk;
        private String uid;
        /**
         * These field type names keep their underscores, and the getters and setters follow them,
         * so the bean properties stay voice_zone_info and zone_info.
         */
        private Voice_zone_info voice_zone_info;
        private Zone_info zone_info;

        public ClubData getClub_data() {
            return club_data;
        }

        public void setClub_data(ClubData club_data) {
            this.club_data = club_data;
        }

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getLive_level_percent() {
            return live_level_percent;
        }

        public void setLive_level_percent(String live_level_percent) {
            this.live_level_percent = live_level_percent;
        }

        public String getRoom_show_club() {
            return room_show_club;
        }

        public void setRoom_show_club(String room_show_club) {
            this.room_show_club = room_show_club;
        }

        public String getRoom_skill() {
            return room_skill;
        }

        public void setRoom_skill(String room_skill) {
            this.room_skill = room_skill;
        }

        public String getShow_pk() {
            return show_pk;
        }

        public void setShow_pk(String show_pk) {
            this.show_pk = show_pk;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public Voice_zone_info getVoice_zone_info() {
            return voice_zone_info;
        }

        public void setVoice_zone_info(Voice_zone_info voice_zone_info) {
            this.voice_zone_info = voice_zone_info;
        }

        public Zone_info getZone_info() {
            return zone_info;
        }

        public void setZone_info(Zone_info zone_info) {
            this.zone_info = zone_info;
        }
    }
}
