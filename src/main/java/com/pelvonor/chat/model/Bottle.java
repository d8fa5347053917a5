/*
 * Holds the eight string fields of a single object nested under the data key. fastjson fills
 * Bottle through setData and then Data through its own setters, so a reply without data leaves
 * getData returning null, and callers must check that before reading any string. Each getter
 * returns exactly what was set, with no default or conversion.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Bottle, read by fastjson from the API replies.
 */
public class Bottle implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static, so fastjson and Java serialization can build it without an outer Bottle instance. It
     * implements Serializable itself because serializing a Bottle writes this object too. Each
     * String stays null when its key is missing from the reply.
     */
    public static class Data implements Serializable {
        private String fishing;
        private String fishing_night_webp;
        private String fishing_white_webp;
        private String night_send_webp;
        private String night_webp;
        private String send;
        private String white_send_webp;
        private String white_webp;

        public String getFishing() {
            return fishing;
        }

        public void setFishing(String fishing) {
            this.fishing = fishing;
        }

        public String getFishing_night_webp() {
            return fishing_night_webp;
        }

        public void setFishing_night_webp(String fishing_night_webp) {
            this.fishing_night_webp = fishing_night_webp;
        }

        public String getFishing_white_webp() {
            return fishing_white_webp;
        }

        public void setFishing_white_webp(String fishing_white_webp) {
            this.fishing_white_webp = fishing_white_webp;
        }

        public String getNight_send_webp() {
            return night_send_webp;
        }

        public void setNight_send_webp(String night_send_webp) {
            this.night_send_webp = night_send_webp;
        }

        public String getNight_webp() {
            return night_webp;
        }

        public void setNight_webp(String night_webp) {
            this.night_webp = night_webp;
        }

        public String getSend() {
            return send;
        }

        public void setSend(String send) {
            this.send = send;
        }

        public String getWhite_send_webp() {
            return white_send_webp;
        }

        public void setWhite_send_webp(String white_send_webp) {
            this.white_send_webp = white_send_webp;
        }

        public String getWhite_webp() {
            return white_webp;
        }

        public void setWhite_webp(String white_webp) {
            this.white_webp = white_webp;
        }
    }
}
