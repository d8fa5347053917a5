/*
 * Holds four strings and one long, time, each passed through plain accessors with no validation.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of SplashAd, read by fastjson from the API replies.
 */
public class SplashAd implements Serializable {
    private String image;
    private String is_show;
    /**
     * A primitive long, so it reads 0 when unset, and a stored 0 cannot be told from a missing
     * value. Any unit conversion is left to the caller.
     */
    private long time;
    private String title;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
