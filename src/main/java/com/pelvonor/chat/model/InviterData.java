/*
 * Maps one flat reply object into nine String fields, with no nested types or lists. Fastjson
 * binds each key through the matching snake_case setter, and any key the reply omits stays null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of InviterData, read by fastjson from the API replies.
 */
public class InviterData implements Serializable {
    private String downline;
    /**
     * downline and downline2 are separate keys, each bound on its own; neither is derived from the
     * other.
     */
    private String downline2;
    private String intro;
    /**
     * money, sum_money and today_money are all text, so comparing or adding them needs a numeric
     * parse that may fail.
     */
    private String money;
    /**
     * percent_pic and winner_pic only hold whatever string the reply gives; nothing here loads or
     * checks them.
     */
    private String percent_pic;
    private String sum_money;
    private String tips;
    private String today_money;
    private String winner_pic;

    public String getDownline() {
        return downline;
    }

    public void setDownline(String downline) {
        this.downline = downline;
    }

    public String getDownline2() {
        return downline2;
    }

    public void setDownline2(String downline2) {
        this.downline2 = downline2;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPercent_pic() {
        return percent_pic;
    }

    public void setPercent_pic(String percent_pic) {
        this.percent_pic = percent_pic;
    }

    public String getSum_money() {
        return sum_money;
    }

    public void setSum_money(String sum_money) {
        this.sum_money = sum_money;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getToday_money() {
        return today_money;
    }

    public void setToday_money(String today_money) {
        this.today_money = today_money;
    }

    public String getWinner_pic() {
        return winner_pic;
    }

    public void setWinner_pic(String winner_pic) {
        this.winner_pic = winner_pic;
    }
}
