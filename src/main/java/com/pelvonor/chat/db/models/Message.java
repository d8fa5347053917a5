/*
 * Defines the Realm table for private chat messages: every field is a stored column reached only
 * through its getter and setter, and server_msg_id is the primary key, so at most one row exists
 * per value of it. Text, gift, photo, video, voice, gif and coin/money columns sit side by side in
 * every row; columns a message does not use keep the Java defaults of null, 0 or false. On a
 * managed instance each setter must run inside a Realm write transaction, and the object may only
 * be read on the thread whose Realm loaded it.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One private chat message, stored in Realm under its server message id.
 */
public class Message extends RealmObject {
    /**
     * Primary key: an update-style insert with an existing server_msg_id overwrites that stored
     * row, while a plain create with an existing value throws.
     */
    @PrimaryKey
    private String server_msg_id;
    /**
     * msg_uid is a separate long column, not the key, so nothing in this class stops two rows from
     * sharing it.
     */
    private long msg_uid;
    private String chat_text_id;
    private String avatar;
    private String nickname;
    /**
     * Sender and receiver ids are stored as longs here, whereas AliVoice keeps its uid as an int,
     * so moving a value between the two needs a cast.
     */
    private long from_uid;
    private long to_uid;
    /**
     * The unit of timestamp is not fixed by this class; it holds whatever the writer stores, and 0
     * means it was never set.
     */
    private long timestamp;
    /**
     * state and msg_type are plain ints with no allowed values defined here, so any int is stored
     * and readers decide what each number means.
     */
    private int state;
    private int msg_type;
    private String msg_content;
    /**
     * custom_content is stored as given; any structure inside the string is parsed by callers.
     */
    private String custom_content;
    private String gift_file_name;
    private String gift_name;
    /**
     * gift_number has no range check, so 0 or negative counts are stored unchanged.
     */
    private int gift_number;
    private String photo_file_name;
    private String photo_cover;
    private int photo_id;
    private int video_id;
    private int video_length;
    private String video_cover_filename;
    private String video_cover;
    private String video_filename;
    private String voice_path;
    /**
     * voice_Duration keeps its capital D in the column name, and getVoice_Duration and
     * setVoice_Duration follow it, so renaming the field changes the stored schema as well as the
     * accessors.
     */
    private long voice_Duration;
    private int av_chat_type;
    private String gif_file_name;
    /**
     * coin and money are independent long columns; nothing here keeps one in step with the other.
     */
    private long coin;
    private long money;
    /**
     * is_delete is only a stored flag: setting it true leaves the row in Realm, so queries have to
     * filter on it to hide such messages.
     */
    private boolean is_delete;

    public String getServer_msg_id() {
        return server_msg_id;
    }

    public void setServer_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    public long getMsg_uid() {
        return msg_uid;
    }

    public void setMsg_uid(long msg_uid) {
        this.msg_uid = msg_uid;
    }

    public String getChat_text_id() {
        return chat_text_id;
    }

    public void setChat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(String custom_content) {
        this.custom_content = custom_content;
    }

    public String getGift_file_name() {
        return gift_file_name;
    }

    public void setGift_file_name(String gift_file_name) {
        this.gift_file_name = gift_file_name;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public int getGift_number() {
        return gift_number;
    }

    public void setGift_number(int gift_number) {
        this.gift_number = gift_number;
    }

    public String getPhoto_file_name() {
        return photo_file_name;
    }

    public void setPhoto_file_name(String photo_file_name) {
        this.photo_file_name = photo_file_name;
    }

    public String getPhoto_cover() {
        return photo_cover;
    }

    public void setPhoto_cover(String photo_cover) {
        this.photo_cover = photo_cover;
    }

    public int getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(int photo_id) {
        this.photo_id = photo_id;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getVideo_length() {
        return video_length;
    }

    public void setVideo_length(int video_length) {
        this.video_length = video_length;
    }

    public String getVideo_cover_filename() {
        return video_cover_filename;
    }

    public void setVideo_cover_filename(String video_cover_filename) {
        this.video_cover_filename = video_cover_filename;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public String getVideo_filename() {
        return video_filename;
    }

    public void setVideo_filename(String video_filename) {
        this.video_filename = video_filename;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public long getVoice_Duration() {
        return voice_Duration;
    }

    public void setVoice_Duration(long voice_Duration) {
        this.voice_Duration = voice_Duration;
    }

    public int getAv_chat_type() {
        return av_chat_type;
    }

    public void setAv_chat_type(int av_chat_type) {
        this.av_chat_type = av_chat_type;
    }

    public String getGif_file_name() {
        return gif_file_name;
    }

    public void setGif_file_name(String gif_file_name) {
        this.gif_file_name = gif_file_name;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    /**
     * The boolean getter is named isIs_delete because the "is" prefix is put in front of the full
     * field name is_delete.
     */
    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }
}
