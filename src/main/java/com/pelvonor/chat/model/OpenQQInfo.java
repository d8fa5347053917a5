/*
 * Holds the token fields of one login reply as plain properties: fastjson creates the object and
 * calls each setter whose name matches a reply key, and callers then read the values back through
 * the getters, with no checks or logic in between.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of OpenQQInfo, read by fastjson from the API replies.
 */
public class OpenQQInfo implements Serializable {
    private String access_token;
    /**
     * A primitive long, so a reply without this key leaves it at 0 rather than null, and callers
     * cannot tell a missing value from zero.
     */
    private long expires_in;
    private String openid;
    private String pay_token;
    private String pf;
    private String pfkey;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPay_token() {
        return pay_token;
    }

    public void setPay_token(String pay_token) {
        this.pay_token = pay_token;
    }

    public String getPf() {
        return pf;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public void setPfkey(String pfkey) {
        this.pfkey = pfkey;
    }
}
