/*
 * Describes one user as seen inside a room: profile fields, levels, the can_ permission booleans,
 * admin and mute states, club membership and a list of skills. Accessors only read or assign,
 * nothing checks or converts values, and unset flags read false, numbers 0 and references null.
 * Club details come as a nested ClubDataBean. Skills reuse SkillList.SkillListBean, the Parcelable
 * type, so those elements can travel through Android Parcels even though this class itself
 * implements neither Parcelable nor Serializable.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class Room_User_Info {
    private int age;
    private String avatar;
    /**
     * Each can_ flag is a primitive boolean, so a user object built without a value for one
     * reports false, which reads as not permitted to any caller that gates on the flag.
     */
    private boolean can_kick;
    private boolean can_shut_up;
    private boolean can_invite_talk;
    private boolean can_close_seat;
    private boolean can_mute_seat;
    /**
     * gender is an int here but a String in RoomStateInfo, so comparing the two needs a
     * conversion.
     */
    private int gender;
    private boolean is_fav;
    /**
     * is_admin is an int rather than a boolean, and the class does not define which values mean
     * admin, so callers compare against their own constants.
     */
    private int is_admin;

    public int getRoom_in_talk() {
        return room_in_talk;
    }

    public void setRoom_in_talk(int room_in_talk) {
        this.room_in_talk = room_in_talk;
    }

    private String nickname;
    private String card_intro_text;
    private String sign;
    private int wealth_level;
    private int live_level;
    private int room_in_talk;

    public String getCard_intro_text() {
        return card_intro_text;
    }

    public void setCard_intro_text(String card_intro_text) {
        this.card_intro_text = card_intro_text;
    }

    /**
     * shut_up_state is an int with no enumerated meaning here, and 0 is also what an unset object
     * reports.
     */
    private int shut_up_state;
    private boolean can_lock;
    private boolean can_stop_live;

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    private String remark_name;
    private String in_room;
    /**
     * state, like shut_up_state, is a bare int whose values the class does not interpret.
     * ClubDataBean has its own String state, which is a separate field.
     */
    private int state;

    private String noble_level;

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ClubDataBean getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubDataBean club_data) {
        this.club_data = club_data;
    }

    private ClubDataBean club_data;

    /**
     * Static nested, so instances need no enclosing Room_User_Info. Every field is a String,
     * including number, so numeric use requires parsing.
     */
    public static class ClubDataBean {

        private String number;
        private String state;
        private String name;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * in_club_level and in_club_name sit beside club_data without being derived from it. Setting
     * one does not update the other, so the two can disagree.
     */
    private String in_club_level;
    private String in_club_name;
    private String room_show_check_in;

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

    public String getRoom_show_check_in() {
        return room_show_check_in;
    }

    public void setRoom_show_check_in(String room_show_check_in) {
        this.room_show_check_in = room_show_check_in;
    }

    public String getIs_join_club() {
        return is_join_club;
    }

    public void setIs_join_club(String is_join_club) {
        this.is_join_club = is_join_club;
    }

    private String is_join_club;
    private String report_js;

    public String getReport_js() {
        return report_js;
    }

    public void setReport_js(String report_js) {
        this.report_js = report_js;
    }

    public String getRoom_show_club() {
        return room_show_club;
    }

    public void setRoom_show_club(String room_show_club) {
        this.room_show_club = room_show_club;
    }

    private String room_show_club;

    private String gov12318;

    public String getGov12318() {
        return gov12318;
    }

    public void setGov12318(String gov12318) {
        this.gov12318 = gov12318;
    }

    /**
     * Elements are SkillList.SkillListBean objects, which write and read their nine string fields
     * through a Parcel. The getter returns this same list, so changes to it affect this object.
     */
    private List<SkillList.SkillListBean> skill_list;

    public List<SkillList.SkillListBean> getSkill_list() {
        return skill_list;
    }

    public void setSkill_list(List<SkillList.SkillListBean> skill_list) {
        this.skill_list = skill_list;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public boolean isCan_stop_live() {
        return can_stop_live;
    }

    public void setCan_stop_live(boolean can_stop_live) {
        this.can_stop_live = can_stop_live;
    }

    public boolean isCan_lock() {
        return can_lock;
    }

    public void setCan_lock(boolean can_lock) {
        this.can_lock = can_lock;
    }

    public int getShut_up_state() {
        return shut_up_state;
    }

    public void setShut_up_state(int shut_up_state) {
        this.shut_up_state = shut_up_state;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Plain boolean, false until setIs_fav is called, so false does not prove the value was ever
     * set.
     */
    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }


    /**
     * age is an int with no bounds check, and 0 is both the default and a value a caller could
     * set.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isCan_kick() {
        return can_kick;
    }

    public void setCan_kick(boolean can_kick) {
        this.can_kick = can_kick;
    }

    public boolean isCan_shut_up() {
        return can_shut_up;
    }

    public void setCan_shut_up(boolean can_shut_up) {
        this.can_shut_up = can_shut_up;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isCan_invite_talk() {
        return can_invite_talk;
    }

    public void setCan_invite_talk(boolean can_invite_talk) {
        this.can_invite_talk = can_invite_talk;
    }

    public boolean isCan_mute_seat() {
        return can_mute_seat;
    }

    public void setCan_mute_seat(boolean can_mute_seat) {
        this.can_mute_seat = can_mute_seat;
    }

    public boolean isCan_close_seat() {
        return can_close_seat;
    }

    public void setCan_close_seat(boolean can_close_seat) {
        this.can_close_seat = can_close_seat;
    }


}
