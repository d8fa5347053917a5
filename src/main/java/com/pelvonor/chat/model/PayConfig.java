/*
 * Holds one payment-options reply: the top-level fields plus a list of PayItem entries, each
 * pairing a coin amount with an rmb amount. fastjson fills both levels through the setters, and
 * the class only stores what it is given.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of PayConfig, read by fastjson from the API replies.
 */
public class PayConfig implements Serializable {
    private String agree;
    private int checked_id;
    private int id;
    /**
     * Null, not empty, when the reply has no list key, so callers must check it before iterating.
     */
    private List<PayItem> list;
    private List<String> vip;

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public int getChecked_id() {
        return checked_id;
    }

    public void setChecked_id(int checked_id) {
        this.checked_id = checked_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<PayItem> getList() {
        return list;
    }

    public void setList(List<PayItem> list) {
        this.list = list;
    }

    public List<String> getVip() {
        return vip;
    }

    public void setVip(List<String> vip) {
        this.vip = vip;
    }

    /**
     * Static, so instances need no enclosing PayConfig, and Serializable, so a serialized
     * PayConfig can carry its list elements.
     */
    public static class PayItem implements Serializable {
        private long coin;
        private int rmb;

        public long getCoin() {
            return coin;
        }

        public void setCoin(long coin) {
            this.coin = coin;
        }

        public int getRmb() {
            return rmb;
        }

        public void setRmb(int rmb) {
            this.rmb = rmb;
        }
    }
}
