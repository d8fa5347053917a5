/*
 * Holds one airdrop record as plain fields, mostly about a fan (name, avatar, age, gender, levels,
 * club and live flags) plus the gift name and gift file, with one getter and one setter per field
 * and no logic between them. It is Serializable so that a whole record can go through Java
 * serialization. No serialVersionUID is declared, so the stream id is computed from the class
 * shape, and adding, removing or renaming a field makes older serialized copies unreadable.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Airdrop implements Serializable {
    /**
     * Identifiers and timestamps are kept as strings, not numbers, so callers compare them with
     * equals and must parse them themselves if they need arithmetic.
     */
    private String uid;
    private String fans_uid;
    private String created_at;
    private String gift_name;
    private String gift_filename;
    private String fans_name;
    private String fans_avatar;
    private String status_text;
    /**
     * The level fields are strings as well; fans_age is the only numeric field in the record.
     */
    private String fans_wealth_level;
    /**
     * Primitive int, so an unset age reads as 0 rather than null, and a caller cannot tell a
     * missing age from a real zero.
     */
    private int fans_age;
    private String fans_gender;
    /**
     * fans_is_in_live and fans_in_room hold whatever string was set. Nothing here turns them into
     * booleans, so any truth test is up to the reader.
     */
    private String fans_is_in_live;
    private String order_id_text;
    private String fans_in_club_level;
    private String fans_in_club_name;
    private String fans_live_level;
    private String fans_noble_level;
    private String sent_at_text;
    private String fans_in_room;

    /**
     * Setters store the given reference as it is, with no null check or trimming, and getters
     * return it unchanged.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getFans_uid() {
        return fans_uid;
    }

    public void setFans_uid(String fans_uid) {
        this.fans_uid = fans_uid;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_filename(String gift_filename) {
        this.gift_filename = gift_filename;
    }

    public String getGift_filename() {
        return gift_filename;
    }

    public void setFans_name(String fans_name) {
        this.fans_name = fans_name;
    }

    public String getFans_name() {
        return fans_name;
    }

    public void setFans_avatar(String fans_avatar) {
        this.fans_avatar = fans_avatar;
    }

    public String getFans_avatar() {
        return fans_avatar;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setFans_wealth_level(String fans_wealth_level) {
        this.fans_wealth_level = fans_wealth_level;
    }

    public String getFans_wealth_level() {
        return fans_wealth_level;
    }

    public void setFans_age(int fans_age) {
        this.fans_age = fans_age;
    }

    public int getFans_age() {
        return fans_age;
    }

    public void setFans_gender(String fans_gender) {
        this.fans_gender = fans_gender;
    }

    public String getFans_gender() {
        return fans_gender;
    }

    public void setFans_is_in_live(String fans_is_in_live) {
        this.fans_is_in_live = fans_is_in_live;
    }

    public String getFans_is_in_live() {
        return fans_is_in_live;
    }

    public String getOrder_id_text() {
        return order_id_text;
    }

    public void setOrder_id_text(String order_id_text) {
        this.order_id_text = order_id_text;
    }

    public void setFans_in_club_level(String fans_in_club_level) {
        this.fans_in_club_level = fans_in_club_level;
    }

    public String getFans_in_club_level() {
        return fans_in_club_level;
    }

    public void setFans_in_club_name(String fans_in_club_name) {
        this.fans_in_club_name = fans_in_club_name;
    }

    public String getFans_in_club_name() {
        return fans_in_club_name;
    }

    public void setFans_live_level(String fans_live_level) {
        this.fans_live_level = fans_live_level;
    }

    public String getFans_live_level() {
        return fans_live_level;
    }

    public void setFans_noble_level(String fans_noble_level) {
        this.fans_noble_level = fans_noble_level;
    }

    public String getFans_noble_level() {
        return fans_noble_level;
    }

    public String getSent_at_text() {
        return sent_at_text;
    }

    public void setSent_at_text(String sent_at_text) {
        this.sent_at_text = sent_at_text;
    }

    public String getFans_in_room() {
        return fans_in_room;
    }

    public void setFans_in_room(String fans_in_room) {
        this.fans_in_room = fans_in_room;
    }
}
