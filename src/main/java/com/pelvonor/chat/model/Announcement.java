/*
 * Maps a reply holding a list of announcements, each with title, content, type, type id and
 * created and updated times, all as strings. The classes are Serializable so entries can be passed
 * between screens.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of Announcement, read by fastjson from the API replies.
 */
public class Announcement implements Serializable {
    /**
     * anns is null when the key is missing from the reply.
     */
    private List<AnnsBean> anns;

    public List<AnnsBean> getAnns() {
        return anns;
    }

    public void setAnns(List<AnnsBean> anns) {
        this.anns = anns;
    }

    /**
     * One announcement entry; static so fastjson can create it on its own.
     */
    public static class AnnsBean implements Serializable {
        private String content;
        /**
         * The times are kept as the server's text and not parsed here, so sorting them as strings
         * only works if the server uses a sortable format.
         */
        private String created_at;
        private String title;
        private String type;
        /**
         * type_id is a string even when the server sends digits.
         */
        private String type_id;
        private String updated_at;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
    }
}
