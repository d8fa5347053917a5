/*
 * Nests three levels deep. The outer object holds a list of SpeakerListBean entries, each entry
 * pairs a content string with a UserBean, and each UserBean holds the author's fields. Every level
 * has plain getters and setters that store and return references unchanged, so the list handed out
 * is the one held. Missing values read as null, or as 0 for the int fields gender, id and
 * wealth_level.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of SpeakerList, read by fastjson from the API replies.
 */
public class SpeakerList implements Serializable {
    private List<SpeakerListBean> speaker_list;

    /**
     * Returns the stored list, not a copy. It is null when never set, so check it before iterating
     * or reading its size.
     */
    public List<SpeakerListBean> getSpeaker_list() {
        return speaker_list;
    }

    public void setSpeaker_list(List<SpeakerListBean> speaker_list) {
        this.speaker_list = speaker_list;
    }

    /**
     * Static nested and Serializable. UserBean and its String and int fields are serializable too,
     * so a full list can go through Java serialization.
     */
    public static class SpeakerListBean implements Serializable {
        private String content;
        private UserBean user;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * May be null for an entry even when content is set, because the two are independent
         * fields, so check it before reading user data.
         */
        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public static class UserBean implements Serializable {
            private String age;
            private String avatar;
            /**
             * An int here, while RoomStateInfoUser keeps gender as a string. It reads 0 when
             * unset, so a stored 0 and a missing value look the same.
             */
            private int gender;
            /**
             * A numeric id that defaults to 0 when unset, so code matching users by id cannot tell
             * 0 from absent.
             */
            private int id;
            private String in_club_level;
            private String in_club_name;
            /**
             * String flags such as in_room and is_live are stored as given and never parsed here,
             * so callers compare the text themselves.
             */
            private String in_room;
            private String is_live;
            private String nickname;
            private String noble_level;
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

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getIn_club_level() {
                return in_club_level;
            }

            public void setIn_club_level(String in_club_level) {
                this.in_club_level = in_club_level;
            }

            public String getIn_club_name() {
                return in_club_name;
            }

            public void setIn_club_name(String in_club_name) {
                this.in_club_name = in_club_name;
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

            public String getNoble_level() {
                return noble_level;
            }

            public void setNoble_level(String noble_level) {
                this.noble_level = noble_level;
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
