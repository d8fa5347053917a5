/*
 * Maps a reply whose money_exchange_data object holds a ratio text and a list of coin and money
 * pairs, nesting two levels below the outer type.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of Money_exchange, read by fastjson from the API replies.
 */
public class Money_exchange implements Serializable {
    /**
     * Null when the reply omits money_exchange_data, so getMoney_exchange_data().getList() must be
     * guarded at both steps.
     */
    private MoneyExchangeDataBean money_exchange_data;

    public MoneyExchangeDataBean getMoney_exchange_data() {
        return money_exchange_data;
    }

    public void setMoney_exchange_data(MoneyExchangeDataBean money_exchange_data) {
        this.money_exchange_data = money_exchange_data;
    }

    public static class MoneyExchangeDataBean implements Serializable {
        private List<ListBean> list;
        /**
         * Stored as text; nothing here computes coin from money or checks it against the ratio.
         */
        private String ratio;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        /**
         * Each row's coin and money are Strings, so arithmetic needs parsing.
         */
        public static class ListBean implements Serializable {
            private String coin;
            private String money;

            public String getCoin() {
                return coin;
            }

            public void setCoin(String coin) {
                this.coin = coin;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }
        }
    }
}
