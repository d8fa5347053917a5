/*
 * Describes a list of coin log entries. The outer list holds CoinLogBean items, and each may carry
 * a CustomTextBean whose custom list holds CustomBean entries with a title and a Params id. Unlike
 * Coin_log, the amounts here are int and the balances has_coins and has_money are strings, so
 * arithmetic on them needs parsing first. All nested types are static and Serializable, so
 * fastjson can build each one alone and serializing the outer list reaches every level.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of Coin_log_list, read by fastjson from the API replies.
 */
public class Coin_log_list implements Serializable {
    private List<CoinLogBean> coin_log_list;

    public List<CoinLogBean> getCoin_log_list() {
        return coin_log_list;
    }

    public void setCoin_log_list(List<CoinLogBean> coin_log_list) {
        this.coin_log_list = coin_log_list;
    }

    public static class CoinLogBean implements Serializable {
        private int coins;
        /**
         * created_at is a number and date is a string from the same reply; the code keeps both as
         * sent and derives neither from the other.
         */
        private long created_at;
        /**
         * Null when the entry has no custom_text key, so callers must check it before reading
         * custom or text.
         */
        private CustomTextBean custom_text;
        private String date;
        private String has_coins;
        private String has_money;
        private int money;
        private String type_text;

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public CustomTextBean getCustom_text() {
            return custom_text;
        }

        public void setCustom_text(CustomTextBean custom_text) {
            this.custom_text = custom_text;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getHas_coins() {
            return has_coins;
        }

        public void setHas_coins(String has_coins) {
            this.has_coins = has_coins;
        }

        public String getHas_money() {
            return has_money;
        }

        public void setHas_money(String has_money) {
            this.has_money = has_money;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public String getType_text() {
            return type_text;
        }

        public void setType_text(String type_text) {
            this.type_text = type_text;
        }

        public static class CustomTextBean implements Serializable {
            private List<CustomBean> custom;
            private String text;

            public List<CustomBean> getCustom() {
                return custom;
            }

            public void setCustom(List<CustomBean> custom) {
                this.custom = custom;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }

    /**
     * Declared directly in Coin_log_list, not inside CustomTextBean. The simple name CustomBean
     * used by CustomTextBean resolves here because nested classes are in scope throughout the
     * outer class body.
     */
    public static class CustomBean implements Serializable {
        private Params params;
        private String title;

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * A separate class from DisplayConfig's nested Params of the same simple name, so code that
     * uses both must qualify one of them.
     */
    public static class Params implements Serializable {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
