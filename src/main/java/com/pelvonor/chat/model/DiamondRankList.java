/*
 * Holds a ranking reply in three parts: an intro text, the ranked entries as ListBean items, and
 * the MyDataBean record. Entries and that record share avatar, nickname, rank_number and score,
 * while MyDataBean adds gender, prize_money and the button_text and button_click pair. Every value
 * is kept as a string exactly as sent.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of DiamondRankList, read by fastjson from the API replies.
 */
public class DiamondRankList implements Serializable {
    private String intro;
    private List<ListBean> list;
    /**
     * Null when the reply carries no such object, so check it before reading its fields.
     */
    private MyDataBean myData;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public MyDataBean getMyData() {
        return myData;
    }

    public void setMyData(MyDataBean myData) {
        this.myData = myData;
    }

    /**
     * Static and Serializable, so fastjson can build each ranked entry on its own and it is
     * written out with the outer object.
     */
    public static class ListBean implements Serializable {
        private String avatar;
        private String nickname;
        /**
         * rank_number and score are strings, so sorting or comparing them as text puts "10" before
         * "9". Parse them to numbers first when order matters.
         */
        private String rank_number;
        private String score;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getRank_number() {
            return rank_number;
        }

        public void setRank_number(String rank_number) {
            this.rank_number = rank_number;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    public static class MyDataBean implements Serializable {
        private String avatar;
        private String button_click;
        private String button_text;
        private String gender;
        private String nickname;
        /**
         * prize_money is a string that is not parsed here. Any sum or comparison must convert it
         * first and handle a null or non-numeric value.
         */
        private String prize_money;
        private String rank_number;
        private String score;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPrize_money() {
            return prize_money;
        }

        public void setPrize_money(String prize_money) {
            this.prize_money = prize_money;
        }

        public String getRank_number() {
            return rank_number;
        }

        public void setRank_number(String rank_number) {
            this.rank_number = rank_number;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
