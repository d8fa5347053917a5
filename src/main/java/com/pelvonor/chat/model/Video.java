/*
 * Plain mutable holder for one video entry: cover and media file names and links, an id, a length,
 * a price and a publish value, each read and written through its own getter and setter with no
 * checks or conversion. Unset numbers read 0 and unset strings read null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Video, read by fastjson from the API replies.
 */
public class Video implements Serializable {
    private String cover;
    private String cover_filename;
    private String filename;
    private int id;
    private int length;
    /**
     * Price is a long, unlike the int fields beside it, so amounts past the int range still fit.
     */
    private long price;
    /**
     * Stored as a bare int; nothing here gives it a unit or turns it into a date.
     */
    private int public_at;
    private String url;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover_filename() {
        return cover_filename;
    }

    public void setCover_filename(String cover_filename) {
        this.cover_filename = cover_filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getPublic_at() {
        return public_at;
    }

    public void setPublic_at(int public_at) {
        this.public_at = public_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
