/*
 * Holds four strings and a User, each through plain accessors. money and win stay text, so any
 * numeric use needs parsing by the caller.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of TeacherWinBean, read by fastjson from the API replies.
 */
public class TeacherWinBean implements Serializable {
    private String money;
    private String tips;
    /**
     * Null until set. Java serialization of this object also requires User to be serializable
     * whenever this field is non-null.
     */
    private User user;
    private String win;
    private String winner_id;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getWinner_id() {
        return winner_id;
    }

    public void setWinner_id(String winner_id) {
        this.winner_id = winner_id;
    }
}
