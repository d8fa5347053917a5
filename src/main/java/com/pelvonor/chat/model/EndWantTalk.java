/*
 * Carries only the id of one user, nested under to_user. Reading it takes getTo_user().getId(),
 * which throws NullPointerException when the to_user key is absent.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of EndWantTalk, read by fastjson from the API replies.
 */
public class EndWantTalk implements Serializable {
    private ToUserBean to_user;

    public ToUserBean getTo_user() {
        return to_user;
    }

    public void setTo_user(ToUserBean to_user) {
        this.to_user = to_user;
    }

    public static class ToUserBean implements Serializable {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
