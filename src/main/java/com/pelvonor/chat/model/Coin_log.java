/*
 * Four long values from one reply, so amounts above the int limit of 2147483647 still fit. A
 * missing key leaves its field at 0, so a zero here can mean a real zero or an absent value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Coin_log, read by fastjson from the API replies.
 */
public class Coin_log implements Serializable {
    private long coins;
    private long has_coins;
    private long id;
    private long money;

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getHas_coins() {
        return has_coins;
    }

    public void setHas_coins(long has_coins) {
        this.has_coins = has_coins;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }
}
