/*
 * Plain data holder nested as Msg, then DataBean, then UserBean, with only getters and setters and
 * no checks or defaults, so any field may be null.
 */
package com.pelvonor.chat.modules.room.model;

import java.util.List;

/**
 * 开播/下播（视频房与语音房互相切换）消息
 */
public class Msg {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private UserBean user;
        /**
         * Held as a string, not a number; callers must parse it themselves.
         */
        private String view_count;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getView_count() {
            return view_count;
        }

        public void setView_count(String view_count) {
            this.view_count = view_count;
        }
    }

    public static class UserBean {
        private String id;
        private String nickname;
        /**
         * A free string; nothing here limits its values.
         */
        private String room_type;
        /**
         * Stored as given and possibly null. The getter returns this same list object, so changes
         * made through it show here.
         */
        private List<String> room_chat_topic;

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

        public String getRoom_type() {
            return room_type;
        }

        public void setRoom_type(String room_type) {
            this.room_type = room_type;
        }

        public List<String> getRoom_chat_topic() {
            return room_chat_topic;
        }

        public void setRoom_chat_topic(List<String> room_chat_topic) {
            this.room_chat_topic = room_chat_topic;
        }
    }
}
