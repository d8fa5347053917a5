/*
 * Wraps a list of club members offered for invitation. Each entry carries profile fields, level
 * data, and the text and action for a button shown next to that user. The outer class only holds
 * the list, and the static nested bean holds one user. Nothing has a default beyond Java's, so the
 * list is null until it is set, and callers iterating it should check for null first.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class ClubUserForInvite {
    /**
     * Null until setClub_user_for_invite runs. The setter keeps the caller's own list, so later
     * changes to that list show through the getter.
     */
    private List<ClubUserForInviteBean> club_user_for_invite;

    public List<ClubUserForInviteBean> getClub_user_for_invite() {
        return club_user_for_invite;
    }

    public void setClub_user_for_invite(List<ClubUserForInviteBean> club_user_for_invite) {
        this.club_user_for_invite = club_user_for_invite;
    }

    public static class ClubUserForInviteBean {
        /**
         * uid, age, wealth_level and is_online are ints and read 0 when unset, while the other
         * flags such as is_fav, is_live and in_room are strings. A check written for one kind does
         * not carry over to the other.
         */
        private int uid;
        private String avatar;
        private String gender;
        private int age;
        /**
         * Other models in this package keep wealth level as a string, but this one is an int, so
         * values moving between them need converting.
         */
        private int wealth_level;
        private String live_level;
        private String in_club_name;
        private String in_club_level;
        private String nickname;
        /**
         * text, button_text, button_click and button_action are stored as given. Nothing here
         * interprets the click or action strings, so their meaning lives with whatever reads them.
         */
        private String text;
        private String button_text;
        private String button_click;
        private String is_fav;
        private String is_live;
        private String in_room;
        private String noble_level;
        private String sign;
        private String button_action;
        /**
         * Primitive int, so an absent value and an explicit 0 look the same to getIs_online.
         */
        private int is_online;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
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

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getIn_club_name() {
            return in_club_name;
        }

        public void setIn_club_name(String in_club_name) {
            this.in_club_name = in_club_name;
        }

        public String getIn_club_level() {
            return in_club_level;
        }

        public void setIn_club_level(String in_club_level) {
            this.in_club_level = in_club_level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }

        public String getIs_fav() {
            return is_fav;
        }

        public void setIs_fav(String is_fav) {
            this.is_fav = is_fav;
        }

        public String getIs_live() {
            return is_live;
        }

        public void setIs_live(String is_live) {
            this.is_live = is_live;
        }

        public String getIn_room() {
            return in_room;
        }

        public void setIn_room(String in_room) {
            this.in_room = in_room;
        }

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getButton_action() {
            return button_action;
        }

        public void setButton_action(String button_action) {
            this.button_action = button_action;
        }

        public int getIs_online() {
            return is_online;
        }

        public void setIs_online(int is_online) {
            this.is_online = is_online;
        }
    }
}
