/*
 * Holds ten per-user setting flags as ints, each with a getter and setter that store and return
 * the value with no range check.
 */
package com.pelvonor.chat.model;

public class User_setting {
    /**
     * These fields have no access modifier, so code in the same package can read or write them
     * directly and bypass the setters; each starts at 0, so a fresh object reports every setting
     * as 0.
     */
    int show_location;
    int show_inviter;
    int show_income;
    int get_mass_msg;
    int show_gift_log;
    int show_send_gift_log;
    int vibration_notice;
    int voice_notice;
    int voice_online;
    int video_online;

    public int getVideo_online() {
        return video_online;
    }

    /**
     * Like every setter here it accepts any int, so callers must decide which values are valid.
     */
    public void setVideo_online(int video_online) {
        this.video_online = video_online;
    }

    public int getVoice_online() {
        return voice_online;
    }

    public void setVoice_online(int voice_online) {
        this.voice_online = voice_online;
    }

    public int getVoice_notice() {
        return voice_notice;
    }

    public void setVoice_notice(int voice_notice) {
        this.voice_notice = voice_notice;
    }

    public int getVibration_notice() {
        return vibration_notice;
    }

    public void setVibration_notice(int vibration_notice) {
        this.vibration_notice = vibration_notice;
    }

    public int getShow_send_gift_log() {
        return show_send_gift_log;
    }

    public void setShow_send_gift_log(int show_send_gift_log) {
        this.show_send_gift_log = show_send_gift_log;
    }

    public int getShow_gift_log() {
        return show_gift_log;
    }

    public void setShow_gift_log(int show_gift_log) {
        this.show_gift_log = show_gift_log;
    }

    public int getGet_mass_msg() {
        return get_mass_msg;
    }

    public void setGet_mass_msg(int get_mass_msg) {
        this.get_mass_msg = get_mass_msg;
    }

    public int getShow_inviter() {
        return show_inviter;
    }

    public void setShow_inviter(int show_inviter) {
        this.show_inviter = show_inviter;
    }

    public int getShow_location() {
        return show_location;
    }

    public void setShow_location(int show_location) {
        this.show_location = show_location;
    }

    public int getShow_income() {
        return show_income;
    }

    public void setShow_income(int show_income) {
        this.show_income = show_income;
    }




}
