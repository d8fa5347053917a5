/*
 * Models a list of fan-club memberships in three levels: the outer class holds the list, each
 * JoinClubListBean describes one user with display texts, and its nested JoinClubDataBean holds
 * that user's club name, level, end time, level code and badge. Data is reached top-down through
 * getters (list, then entry, then club details), and any level may be null when it has not been
 * set. The nested JoinClubDataBean shares its simple name with the one in JoinStatusData, but it
 * is a different type with level_code in place of exp, so imports must pick the right one.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class FansGroupListData {
    /**
     * Null until set. The setter keeps the given list reference and does not copy it.
     */
    private List<JoinClubListBean> join_club_list;

    public List<JoinClubListBean> getJoin_club_list() {
        return join_club_list;
    }

    public void setJoin_club_list(List<JoinClubListBean> join_club_list) {
        this.join_club_list = join_club_list;
    }

    /**
     * Static nested, so entries can be built without an enclosing FansGroupListData.
     */
    public static class JoinClubListBean {
        private String nickname;
        private String avatar;
        private String gender;
        /**
         * age is the only primitive here and reads 0 when unset. uid is a string in this model,
         * while some other models in the package use an int uid.
         */
        private int age;
        private String in_room;
        private String is_live;
        private String live_level;
        private String uid;
        /**
         * text, text2 and title are free display strings with no checks on them.
         */
        private String text;
        private String text2;
        private String title;
        /**
         * Null when the entry carries no club data, so check getJoin_club_data before reading its
         * fields.
         */
        private JoinClubDataBean join_club_data;

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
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

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public JoinClubDataBean getJoin_club_data() {
            return join_club_data;
        }

        public void setJoin_club_data(JoinClubDataBean join_club_data) {
            this.join_club_data = join_club_data;
        }


        public static class JoinClubDataBean {
            private String club_level;
            private String name;
            /**
             * end_at is kept as a string; nothing here parses it as a time.
             */
            private String end_at;
            private String level_code;
            private String badge;


            public String getClub_level() {
                return club_level;
            }

            public void setClub_level(String club_level) {
                this.club_level = club_level;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getEnd_at() {
                return end_at;
            }

            public void setEnd_at(String end_at) {
                this.end_at = end_at;
            }

            public String getLevel_code() {
                return level_code;
            }

            public void setLevel_code(String level_code) {
                this.level_code = level_code;
            }

            public String getBadge() {
                return badge;
            }

            public void setBadge(String badge) {
                this.badge = badge;
            }

        }
    }
}
