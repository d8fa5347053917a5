/*
 * Holds one photo record with its cover and file names, ids and price, filled by fastjson through
 * the setters with no logic of its own.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Photo, read by fastjson from the API replies.
 */
public class Photo implements Serializable {
    private String cover;
    private String filename;
    private int id;
    /**
     * A long, unlike the int ids, so price values above the int range still fit; an absent key
     * leaves it at 0.
     */
    private long price;
    private int public_at;
    /**
     * A primitive like id, so a missing key reads as 0.
     */
    private int uid;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
