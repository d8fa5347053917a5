/*
 * Maps a motion_list array into MotionItem entries holding an id, a name, a cover, a picture and a
 * length, all kept as Strings exactly as received.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of MotionList, read by fastjson from the API replies.
 */
public class MotionList implements Serializable {
    /**
     * Static, so it is not part of the parsed or serialized data; its text equals the motion_list
     * field's name.
     */
    public static final String REQUEST_CODE = "motion_list";
    /**
     * Null when the key is missing from the reply.
     */
    private List<MotionItem> motion_list;

    public List<MotionItem> getMotion_list() {
        return motion_list;
    }

    public void setMotion_list(List<MotionItem> motion_list) {
        this.motion_list = motion_list;
    }

    public static class MotionItem implements Serializable {
        private String cover;
        private String id;
        /**
         * length is a String, so using it as a duration or count needs a parse that can fail.
         */
        private String length;
        private String name;
        private String pic;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
