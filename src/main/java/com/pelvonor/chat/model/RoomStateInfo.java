/*
 * Carries the state of one room as plain fields: identity fields such as avatar and nickname, VIP,
 * ward and vehicle data, stream URLs, chat server settings, PK state and club data. Every accessor
 * only reads or assigns its field, with no checks, parsing or copying, so whatever a caller stores
 * is what later readers get, nulls included. Unset object fields stay null, numbers stay 0 and the
 * boolean stays false, so readers cannot tell an unset value from a real zero. The class and its
 * nested PkInfoBean implement Serializable, so a whole instance can be written out with standard
 * Java serialization.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Default Java serialization writes every non-static, non-transient field, so writing an instance
 * throws NotSerializableException if any non-null field holds an object whose class is not
 * serializable. That rule covers ClubData, Vip_data, Ward_data, RoomAnnounce, RoomMsgHistory,
 * RoomIcon, RoomDriveCar, RoomStateInfoUser, Zone_info, Voice_zone_info and PKInfo, as well as the
 * elements of each list.
 */
public class RoomStateInfo implements Serializable {
    /**
     * Stored as text rather than a boolean, and nothing here decides which strings mean joined, so
     * each reader applies its own test and must allow for null when the value was never set.
     */
    private String is_join_club;

    public String getIs_join_club() {
        return is_join_club;
    }

    public void setIs_join_club(String is_join_club) {
        this.is_join_club = is_join_club;
    }

    /**
     * Null until setClub_data is called, so readers must check before dereferencing.
     */
    private ClubData club_data;

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }

    /**
     * Like show_room_exp and show_room_rank below, this flag is a String that the class never
     * compares or converts, so any test such as equals against a fixed string belongs to the
     * caller.
     */
    private String room_show_club;

    public String getRoom_show_club() {
        return room_show_club;
    }

    public void setRoom_show_club(String room_show_club) {
        this.room_show_club = room_show_club;
    }

    private String show_room_exp;

    public String getShow_room_exp() {
        return show_room_exp;
    }

    public void setShow_room_exp(String show_room_exp) {
        this.show_room_exp = show_room_exp;
    }

    private String show_room_rank;

    public String getShow_room_rank() {
        return show_room_rank;
    }

    public void setShow_room_rank(String show_room_rank) {
        this.show_room_rank = show_room_rank;
    }

    private String room_rank;

    public String getRoom_rank() {
        return room_rank;
    }

    public void setRoom_rank(String room_rank) {
        this.room_rank = room_rank;
    }

    private String room_exp_text;

    public String getRoom_exp_text() {
        return room_exp_text;
    }

    public void setRoom_exp_text(String room_exp_text) {
        this.room_exp_text = room_exp_text;
    }

    /**
     * A primitive long, so an instance that never had setId called reports 0, which a caller
     * cannot tell apart from a real id of 0.
     */
    private long id;

    private int live_level;

    private long in_room;

    /**
     * Read through two getters, isIs_fav and is_fav, which return this same field, so setIs_fav
     * changes what both report.
     */
    private boolean is_fav;

    private long income;

    private String avatar;

    private String nickname;

    private String gender;

    private Vip_data vip_data;//VIP数据

    private Ward_data ward_data;//守护数据

    private String room_cover;

    private String room_enter_cover;

    private String room_background;

    private RoomAnnounce room_ann;

    /**
     * Typed as ArrayList rather than List, so setRoom_msg_history only accepts an ArrayList and a
     * List of another kind must be copied into one first. The same holds for room_icon_list.
     */
    private ArrayList<RoomMsgHistory> room_msg_history;

    private ArrayList<RoomIcon> room_icon_list;

    private RoomDriveCar limo;//座驾数据

    private String room_road;

    /**
     * room_show_in, room_talk_state, show_income, queue, show_pk and pk_level are ints that
     * default to 0, while flags such as room_lock and talk_video are Strings that default to null,
     * so readers need a different unset test for each group.
     */
    private int room_show_in;

    private String room_speaker;

    private String room_speaker_end_in;

    private String room_server;

    private int room_talk_state;

    private String room_chat_type;

    private String room_chat_server;

    private int show_income;

    private String room_type;

    private String room_title;

    private List<String> room_chat_topic;

    private String room_notice;

    /**
     * The three stream URLs are stored exactly as set, with no format check, so an empty or
     * malformed address only fails later where it is used.
     */
    private String live_flv_url;

    private String live_play_url;

    private String live_push_url;

    private String stream_id;

    private String room_stream_id;

    private int queue;

    private String room_lock;

    /**
     * Counts held as text, so any arithmetic or sorting needs the caller to parse them and handle
     * null or non-numeric values. Sorting the raw strings would put "10" before "9".
     */
    private String like_count;

    private String view_count;

    private String talk_video;

    private String room_show_check_in;

    /**
     * tag and room_chat_topic are handed back by their getters as the very list stored, so adding
     * to or clearing the returned list changes this object's state.
     */
    private List<String> tag;

    private String show_tag;

    private RoomStateInfoUser user;

    private String live_next_level_progress;

    private String noble_level;

    /**
     * show_pk and pk_level are plain ints with no range enforced, so any value a caller sets,
     * negative included, is returned unchanged.
     */
    private int show_pk;
    private int pk_level;

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    /**
     * A field declared after its accessors behaves the same as one declared first, because Java
     * resolves fields by name, not by position.
     */
    private String distance_text;

    /**
     * Both ball fields are strings, and ball_percent is neither parsed nor bounded here, so its
     * text is returned exactly as it was set.
     */
    private String ball_percent;
    private String ball_pic;

    public PkInfoBean getPk_info() {
        return pk_info;
    }

    public void setPk_info(PkInfoBean pk_info) {
        this.pk_info = pk_info;
    }

    /**
     * Null until setPk_info is called. getPk_info returns the same PkInfoBean instance, so edits
     * made through it reach this object.
     */
    private PkInfoBean pk_info;


    public int getShow_pk() {
        return show_pk;
    }

    public void setShow_pk(int show_pk) {
        this.show_pk = show_pk;
    }

    public int getPk_level() {
        return pk_level;
    }

    public void setPk_level(int pk_level) {
        this.pk_level = pk_level;
    }

    public String getBall_percent() {
        return ball_percent;
    }

    public void setBall_percent(String ball_percent) {
        this.ball_percent = ball_percent;
    }

    public String getBall_pic() {
        return ball_pic;
    }

    public void setBall_pic(String ball_pic) {
        this.ball_pic = ball_pic;
    }

    public Zone_info getZone_info() {
        return zone_info;
    }

    public void setZone_info(Zone_info zone_info) {
        this.zone_info = zone_info;
    }

    private Zone_info zone_info;

    public Voice_zone_info getVoice_zone_info() {
        return voice_zone_info;
    }

    public void setVoice_zone_info(Voice_zone_info voice_zone_info) {
        this.voice_zone_info = voice_zone_info;
    }

    private Voice_zone_info voice_zone_info;

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getLive_next_level_progress() {
        return live_next_level_progress;
    }

    public void setLive_next_level_progress(String live_next_level_progress) {
        this.live_next_level_progress = live_next_level_progress;
    }

    public RoomStateInfoUser getUser() {
        return user;
    }

    public void setUser(RoomStateInfoUser user) {
        this.user = user;
    }

    public String getShow_tag() {
        return show_tag;
    }

    public void setShow_tag(String show_tag) {
        this.show_tag = show_tag;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public String getRoom_show_check_in() {
        return room_show_check_in;
    }

    public void setRoom_show_check_in(String room_show_check_in) {
        this.room_show_check_in = room_show_check_in;
    }

    public RoomDriveCar getLimo() {
        return limo;
    }

    public void setLimo(RoomDriveCar limo) {
        this.limo = limo;
    }

    public String getTalk_video() {
        return talk_video;
    }

    public void setTalk_video(String talk_video) {
        this.talk_video = talk_video;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    /**
     * One of two getters for is_fav. is_fav() further down returns the same field, so either can
     * be used.
     */
    public boolean isIs_fav() {
        return is_fav;
    }

    public String getRoom_lock() {
        return room_lock;
    }

    public void setRoom_lock(String room_lock) {
        this.room_lock = room_lock;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getRoom_stream_id() {
        return room_stream_id;
    }

    public void setRoom_stream_id(String room_stream_id) {
        this.room_stream_id = room_stream_id;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getLive_play_url() {
        return live_play_url;
    }

    public void setLive_play_url(String live_play_url) {
        this.live_play_url = live_play_url;
    }

    public String getLive_flv_url() {
        return live_flv_url;
    }

    public void setLive_flv_url(String live_flv_url) {
        this.live_flv_url = live_flv_url;
    }

    public String getLive_push_url() {
        return live_push_url;
    }

    public void setLive_push_url(String live_push_url) {
        this.live_push_url = live_push_url;
    }

    public String getRoom_notice() {
        return room_notice;
    }

    public void setRoom_notice(String room_notice) {
        this.room_notice = room_notice;
    }

    public List<String> getRoom_chat_topic() {
        return room_chat_topic;
    }

    public void setRoom_chat_topic(List<String> room_chat_topic) {
        this.room_chat_topic = room_chat_topic;
    }

    public String getRoom_title() {
        return room_title;
    }

    public void setRoom_title(String room_title) {
        this.room_title = room_title;
    }

    public String getRoom_type() {
        return room_type;
    }

    public void setRoom_type(String room_type) {
        this.room_type = room_type;
    }

    public int getShow_income() {
        return show_income;
    }

    public void setShow_income(int show_income) {
        this.show_income = show_income;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    public String getRoom_chat_type() {
        return room_chat_type;
    }

    public void setRoom_chat_type(String room_chat_type) {
        this.room_chat_type = room_chat_type;
    }

    public int getRoom_talk_state() {
        return room_talk_state;
    }

    public void setRoom_talk_state(int room_talk_state) {
        this.room_talk_state = room_talk_state;
    }

    public String getRoom_server() {
        return room_server;
    }

    public void setRoom_server(String room_server) {
        this.room_server = room_server;
    }

    public String getRoom_speaker() {
        return room_speaker;
    }

    public void setRoom_speaker(String room_speaker) {
        this.room_speaker = room_speaker;
    }

    public String getRoom_speaker_end_in() {
        return room_speaker_end_in;
    }

    public void setRoom_speaker_end_in(String room_speaker_end_in) {
        this.room_speaker_end_in = room_speaker_end_in;
    }

    public int getRoom_show_in() {
        return room_show_in;
    }

    public void setRoom_show_in(int room_show_in) {
        this.room_show_in = room_show_in;
    }

    public String getRoom_road() {
        return room_road;
    }

    public void setRoom_road(String room_road) {
        this.room_road = room_road;
    }

    /**
     * Returns the stored ArrayList itself, not a copy, so a caller that removes icons from it
     * changes what every later call sees.
     */
    public ArrayList<RoomIcon> getRoom_icon_list() {
        return room_icon_list;
    }

    public void setRoom_icon_list(ArrayList<RoomIcon> room_icon_list) {
        this.room_icon_list = room_icon_list;
    }

    /**
     * Returns the stored list itself, so appending to it adds history to this object without
     * calling the setter.
     */
    public ArrayList<RoomMsgHistory> getRoom_msg_history() {
        return room_msg_history;
    }

    public void setRoom_msg_history(ArrayList<RoomMsgHistory> room_msg_history) {
        this.room_msg_history = room_msg_history;
    }

    public RoomAnnounce getRoom_ann() {
        return room_ann;
    }

    public void setRoom_ann(RoomAnnounce room_ann) {
        this.room_ann = room_ann;
    }

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getIncome() {
        return income;
    }

    public void setIncome(long income) {
        this.income = income;
    }

    /**
     * Second getter for the same field as isIs_fav, so both always return the same value.
     */
    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    /**
     * in_room is a long here, while Room_User_Info keeps its in_room as a String, so values moved
     * between the two need converting.
     */
    public long getIn_room() {
        return in_room;
    }

    public void setIn_room(long in_room) {
        this.in_room = in_room;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    /**
     * A static nested class, so it holds no hidden reference to an enclosing RoomStateInfo and can
     * be created and serialized on its own. It pairs a type string with a PKInfo payload.
     */
    public static class PkInfoBean implements Serializable {

        private String type;
        /**
         * Must refer to a serializable PKInfo, or be null, for serialization of this bean, and of
         * any RoomStateInfo holding it, to succeed.
         */
        private PKInfo data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public PKInfo getData() {
            return data;
        }

        public void setData(PKInfo data) {
            this.data = data;
        }


    }
}
