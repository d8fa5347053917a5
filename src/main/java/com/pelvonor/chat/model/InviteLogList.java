/*
 * Maps a reply holding an inviter_log array into InviterLogBean rows, each with a creation text,
 * an amount and a type text, all stored exactly as the server sends them.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of InviteLogList, read by fastjson from the API replies.
 */
public class InviteLogList implements Serializable {
    private List<InviterLogBean> inviter_log;

    public List<InviterLogBean> getInviter_log() {
        return inviter_log;
    }

    public void setInviter_log(List<InviterLogBean> inviter_log) {
        this.inviter_log = inviter_log;
    }

    public static class InviterLogBean implements Serializable {
        private String created_at_text;
        /**
         * Kept as a String, so summing entries needs a parse that can throw NumberFormatException
         * on non-numeric text.
         */
        private String money;
        private String type_text;

        public String getCreated_at_text() {
            return created_at_text;
        }

        public void setCreated_at_text(String created_at_text) {
            this.created_at_text = created_at_text;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getType_text() {
            return type_text;
        }

        public void setType_text(String type_text) {
            this.type_text = type_text;
        }
    }
}
