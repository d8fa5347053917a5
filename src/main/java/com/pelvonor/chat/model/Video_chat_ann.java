/*
 * Pairs an announcement with a coin count: an AnnBean with content, title, type and type id
 * strings, plus a long coins value beside it. All parts are plain getters and setters; ann is null
 * and coins is 0 when nothing was set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Video_chat_ann, read by fastjson from the API replies.
 */
public class Video_chat_ann implements Serializable {
    private AnnBean ann;
    private long coins;

    public AnnBean getAnn() {
        return ann;
    }

    public void setAnn(AnnBean ann) {
        this.ann = ann;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public static class AnnBean implements Serializable {
        private String content;
        private String title;
        private String type;
        /**
         * type_id is a String, not a number, so compare it with equals rather than ==.
         */
        private String type_id;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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
    }
}
