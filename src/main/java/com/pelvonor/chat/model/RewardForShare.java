/*
 * Wraps the reward_list_for_share object of a reply. RewardListForShareBean holds a content string
 * and a list of DataBean rows, and each row describes one user by nickname, avatar, age, gender,
 * wealth level, room and live fields, along with the reward text. fastjson fills all three levels
 * through the setters. The class adds no logic, so rows stay in reply order.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RewardForShare, read by fastjson from the API replies.
 */
public class RewardForShare implements Serializable {
    /**
     * Null when the reply omits this key; the rows can only be reached through it.
     */
    private RewardListForShareBean reward_list_for_share;

    public RewardListForShareBean getReward_list_for_share() {
        return reward_list_for_share;
    }

    public void setReward_list_for_share(RewardListForShareBean reward_list_for_share) {
        this.reward_list_for_share = reward_list_for_share;
    }

    public static class RewardListForShareBean implements Serializable {
        private String content;
        /**
         * Null, not empty, when the reply has no data array. The getter returns this list itself,
         * so edits made through it change this object.
         */
        private List<DataBean> data;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Static and Serializable, like the other nested beans, so rows need no enclosing instance
         * and a serialized RewardForShare carries them.
         */
        public static class DataBean implements Serializable {
            private String age;
            private String avatar;
            /**
             * gender and wealth_level are ints and read as 0 when missing, while age, in_room and
             * is_live are Strings that read as null.
             */
            private int gender;
            private String in_room;
            private String is_live;
            private String nickname;
            /**
             * reward_text and text are separate strings; nothing here joins them or chooses
             * between them.
             */
            private String reward_text;
            private String text;
            private int wealth_level;

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public String getIn_room() {
                return in_room;
            }

            public void setIn_room(String in_room) {
                this.in_room = in_room;
            }

            public String getIs_live() {
                return is_live;
            }

            public void setIs_live(String is_live) {
                this.is_live = is_live;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getReward_text() {
                return reward_text;
            }

            public void setReward_text(String reward_text) {
                this.reward_text = reward_text;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }
        }
    }
}
