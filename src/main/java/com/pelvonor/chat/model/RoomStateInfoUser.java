/*
 * Flat holder of per-user values: eleven strings, two string lists and one int, each with a plain
 * getter and setter that store and return the exact reference given. Nothing is validated or
 * converted, so flags such as is_stealth or is_join_club stay text. Unset references read as null.
 * wealth_level is the one primitive, so it reads as 0 when unset, and a 0 cannot be told apart
 * from a missing value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RoomStateInfoUser, read by fastjson from the API replies.
 */
public class RoomStateInfoUser implements Serializable {
    private String avatar;
    private String gender;
    private String in_club_level;
    private String in_club_name;
    /**
     * The list is stored by reference and the getter hands back that same list, so a caller that
     * adds or removes tips changes this object's data too.
     */
    private List<String> in_room_tips;
    private String is_join_club;
    private String is_stealth;
    private String live_level;
    private String nickname;
    private String noble_level;
    private String pet_in_pic;
    /**
     * Shares its reference the same way as in_room_tips. It is null rather than empty when never
     * set, so check it before iterating.
     */
    private List<String> role;
    private String room_show_fav;
    /**
     * A primitive int, unlike the string levels around it. Numeric compares work directly, but the
     * default 0 also stands for an absent value.
     */
    private int wealth_level;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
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

    public List<String> getIn_room_tips() {
        return in_room_tips;
    }

    public void setIn_room_tips(List<String> in_room_tips) {
        this.in_room_tips = in_room_tips;
    }

    public String getIs_join_club() {
        return is_join_club;
    }

    public void setIs_join_club(String is_join_club) {
        this.is_join_club = is_join_club;
    }

    public String getIs_stealth() {
        return is_stealth;
    }

    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getPet_in_pic() {
        return pet_in_pic;
    }

    public void setPet_in_pic(String pet_in_pic) {
        this.pet_in_pic = pet_in_pic;
    }

    public List<String> getRole() {
        return role;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }

    public String getRoom_show_fav() {
        return room_show_fav;
    }

    public void setRoom_show_fav(String room_show_fav) {
        this.room_show_fav = room_show_fav;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }
}
