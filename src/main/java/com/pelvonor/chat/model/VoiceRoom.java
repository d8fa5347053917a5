/*
 * Describes one voice room for listing: a user's uid, avatar, age, gender and sign; club, noble,
 * live and wealth levels; the room's title, covers, lock value and online count; a list of tip
 * strings; and the zone the room belongs to. Each field has a bare getter and setter with no
 * checks. The numbers come in mixed types: gender, live_level and wealth_level are ints, while
 * age, online_count, noble_level and in_club_level are strings, so code that compares them must
 * parse the string ones first.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of VoiceRoom, read by fastjson from the API replies.
 */
public class VoiceRoom implements Serializable {
    /**
     * age is text, so a missing age reads null rather than 0.
     */
    private String age;
    private String avatar;
    /**
     * An unset int reads 0, which cannot be told apart from a 0 that was actually set.
     */
    private int gender;
    private String in_club_level;
    private String in_club_name;
    private int live_level;
    private String noble_level;
    /**
     * online_count is a string; parse it before any arithmetic or sorting by number.
     */
    private String online_count;
    private String room_cover;
    private String room_enter_cover;
    private String room_lock;
    private String room_title;
    private String sign;
    /**
     * tips is null, not empty, when no list was set; check it before looping.
     */
    private List<String> tips;
    private String uid;
    /**
     * Refers to the top-level Voice_zone_info type, which holds a zone id and a zone name.
     */
    private Voice_zone_info voice_zone_info;
    private int wealth_level;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIn_club_level() {
        return in_club_level;
    }

    public void setIn_club_level(String in_club_level) {
        this.in_club_level = in_club_level;
    }

    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getOnline_count() {
        return online_count;
    }

    public void setOnline_count(String online_count) {
        this.online_count = online_count;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getRoom_lock() {
        return room_lock;
    }

    public void setRoom_lock(String room_lock) {
        this.room_lock = room_lock;
    }

    public String getRoom_title() {
        return room_title;
    }

    public void setRoom_title(String room_title) {
        this.room_title = room_title;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<String> getTips() {
        return tips;
    }

    public void setTips(List<String> tips) {
        this.tips = tips;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Voice_zone_info getVoice_zone_info() {
        return voice_zone_info;
    }

    public void setVoice_zone_info(Voice_zone_info voice_zone_info) {
        this.voice_zone_info = voice_zone_info;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }
}
