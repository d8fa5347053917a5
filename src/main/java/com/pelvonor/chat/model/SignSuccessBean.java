/*
 * Carries three display strings and a list of PrizeBean entries, each stored and returned by
 * reference with no checks.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of SignSuccessBean, read by fastjson from the API replies.
 */
public class SignSuccessBean implements Serializable {
    private String day_text;
    private String msg;
    private List<PrizeBean> prize;
    private String tips;

    public String getDay_text() {
        return day_text;
    }

    public void setDay_text(String day_text) {
        this.day_text = day_text;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself, which is null rather than empty when never set, so callers
     * must check for null before iterating.
     */
    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
