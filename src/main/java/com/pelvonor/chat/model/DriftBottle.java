/*
 * Wraps one item under the data key with its text content, a string id, an int uid, an avatar and
 * a nickname. The two ids differ in type: id stays a string, while uid is an int that reads 0 when
 * absent, so a 0 does not tell a missing uid from a real one.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of DriftBottle, read by fastjson from the API replies.
 */
public class DriftBottle implements Serializable {
    /**
     * Null when the reply lacks data.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String avatar;
        private String content;
        private String id;
        private String nickname;
        private int uid;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
