/*
 * Holds one room car entry as flat properties plus two nested objects, vip_data and ward_data,
 * filled by fastjson through the setters from one reply object. Most values are Strings kept as
 * sent. animation_android_time is a long and rest and wealth_level are ints, so only those three
 * read as 0 when their keys are missing.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of RoomDriveCar, read by fastjson from the API replies.
 */
public class RoomDriveCar implements Serializable {
    private String active;
    /**
     * animation_android_time is a long while sound_time is a String, so the two time values have
     * different types: one is read as a number and the other must be parsed.
     */
    private String animation_android;
    private long animation_android_time;
    private String avatar;
    private String expensive;
    private String id;
    private String image;
    private String name;
    private String nickname;
    /**
     * price is a String here, unlike the long price in Photo, so it cannot be summed or compared
     * without parsing.
     */
    private String price;
    /**
     * A primitive int, so a missing rest key reads as 0.
     */
    private int rest;
    private String ride;
    private String sound;
    private String sound_time;
    /**
     * Holds references to the nested objects fastjson builds. Both stay null when the reply lacks
     * vip_data or ward_data, so callers must check them before use.
     */
    private Vip_data vip_data;
    private Ward_data ward_data;
    private int wealth_level;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getAnimation_android() {
        return animation_android;
    }

    public void setAnimation_android(String animation_android) {
        this.animation_android = animation_android;
    }

    public long getAnimation_android_time() {
        return animation_android_time;
    }

    public void setAnimation_android_time(long animation_android_time) {
        this.animation_android_time = animation_android_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExpensive() {
        return expensive;
    }

    public void setExpensive(String expensive) {
        this.expensive = expensive;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getRest() {
        return rest;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }

    public String getRide() {
        return ride;
    }

    public void setRide(String ride) {
        this.ride = ride;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSound_time() {
        return sound_time;
    }

    public void setSound_time(String sound_time) {
        this.sound_time = sound_time;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }
}
