/*
 * Pairs a title string with a list of ListBean rows, each row holding eight strings including
 * button_text and button_click. Getters return the stored references, so a caller gets the list
 * that is held. That list is null when never set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of TeacherRewardList, read by fastjson from the API replies.
 */
public class TeacherRewardList implements Serializable {
    /**
     * Null rather than empty when never set, so check it before iterating.
     */
    private List<ListBean> list;
    private String title;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Static nested and Serializable with only string fields, so the full list can go through Java
     * serialization.
     */
    public static class ListBean implements Serializable {
        private String avatar;
        /**
         * button_click and button_text are independent strings. Nothing here checks that one is
         * set when the other is, so callers must handle either being null.
         */
        private String button_click;
        private String button_text;
        /**
         * Kept as raw text, so sorting or formatting rows by date needs parsing by the caller.
         */
        private String date;
        private String nickname;
        private String prize_text;
        private String uid;
        private String winner_id;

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

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPrize_text() {
            return prize_text;
        }

        public void setPrize_text(String prize_text) {
            this.prize_text = prize_text;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getWinner_id() {
            return winner_id;
        }

        public void setWinner_id(String winner_id) {
            this.winner_id = winner_id;
        }
    }
}
