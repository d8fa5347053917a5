/*
 * Carries an action String and a target uid; to_uid stays text, unlike the long uid fields in
 * TalkUserList.
 */
package com.pelvonor.chat.model;

public class XGMessageModel {

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    private String  to_uid;

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }
}
