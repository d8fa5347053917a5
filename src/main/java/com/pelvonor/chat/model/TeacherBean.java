/*
 * Carries four strings and one nested LastWinnerBean of five strings. All fields pass through
 * plain getters and setters unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of TeacherBean, read by fastjson from the API replies.
 */
public class TeacherBean implements Serializable {
    /**
     * Stored as text, not a number or time value. Callers that do arithmetic with it must parse it
     * and handle null.
     */
    private String end_in;
    private String intro;
    private String join_text;
    private LastWinnerBean last_winner;
    private String tips;

    public String getEnd_in() {
        return end_in;
    }

    public void setEnd_in(String end_in) {
        this.end_in = end_in;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getJoin_text() {
        return join_text;
    }

    public void setJoin_text(String join_text) {
        this.join_text = join_text;
    }

    /**
     * Null until set, so callers must check it before reading any of the five winner strings.
     */
    public LastWinnerBean getLast_winner() {
        return last_winner;
    }

    public void setLast_winner(LastWinnerBean last_winner) {
        this.last_winner = last_winner;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Static nested and Serializable, holding only strings, so a TeacherBean with a non-null
     * last_winner can be serialized.
     */
    public static class LastWinnerBean implements Serializable {
        private String avatar;
        private String nickname;
        private String prize_text;
        /**
         * uid and winner_id are separate strings with no link enforced between them here, and each
         * may be null on its own.
         */
        private String uid;
        private String winner_id;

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
