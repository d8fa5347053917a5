package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of CreateFansGroupData, read by fastjson from the API replies.
 */
public class CreateFansGroupData implements Serializable {
    private String err_msg;
    private String status;

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
