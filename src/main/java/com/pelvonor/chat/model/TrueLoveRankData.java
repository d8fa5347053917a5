/*
 * Holds a detail_name string and a list of ListBean rows. Each row carries twelve strings plus a
 * JoinClubDataBean with a club level, a name and a percent. Row fields match TrueLoveListData's
 * rows plus a sign string, but the classes are separate, so a row of one cannot be passed where
 * the other is expected. All accessors store and return references unchanged, and unset fields
 * read as null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of TrueLoveRankData, read by fastjson from the API replies.
 */
public class TrueLoveRankData implements Serializable {
    private String detail_name;
    private List<ListBean> list;

    public String getDetail_name() {
        return detail_name;
    }

    public void setDetail_name(String detail_name) {
        this.detail_name = detail_name;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object. It
     * is null when never set.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested and Serializable. Its fields are strings and a Serializable JoinClubDataBean,
     * so the whole list can be serialized.
     */
    public static class ListBean implements Serializable {
        private String age;
        private String avatar;
        private String gender;
        private String in_room;
        private JoinClubDataBean join_club_data;
        private String noble_level;
        /**
         * Kept as text, so sorting by it as a string puts "10" before "2". Parse it to an int for
         * numeric order, and handle null.
         */
        private String rank;
        /**
         * Not present in the list-data row. It stays null when never set, so display code must
         * allow for it being missing.
         */
        private String sign;
        private String text;
        private String text2;
        private String title;
        private String uid;
        /**
         * A string, so comparisons against the int wealth_level in RoomStateInfoUser need parsing
         * first.
         */
        private String wealth_level;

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

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getIn_room() {
            return in_room;
        }

        public void setIn_room(String in_room) {
            this.in_room = in_room;
        }

        public JoinClubDataBean getJoin_club_data() {
            return join_club_data;
        }

        public void setJoin_club_data(JoinClubDataBean join_club_data) {
            this.join_club_data = join_club_data;
        }

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getText() {
            return text;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(String wealth_level) {
            this.wealth_level = wealth_level;
        }

        /**
         * A separate class from TrueLoveListData's class of the same name, which lacks percent.
         */
        public static class JoinClubDataBean implements Serializable {
            private String club_level;
            private String name;
            /**
             * Stored exactly as set. Using it as a number needs parsing, with a fallback for null
             * or non-numeric text.
             */
            private String percent;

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

            public String getPercent() {
                return percent;
            }

            public void setPercent(String percent) {
                this.percent = percent;
            }
        }
    }
}
