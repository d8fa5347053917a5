/*
 * One mutable record serves every message type. Each wrapper fills only the fields its type uses
 * and leaves the rest at null or 0. There is no validation and only the default constructor, so
 * msg_type alone tells a reader which content fields are meaningful.
 */
package com.pelvonor.chat.common.im.model;

import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;

/**
 * One private chat message as shown and stored: ids, sides, time, send state, msg_type (see
 * LKMessageType) and the content of that type.
 */
public class LKMessage {

    private String server_msg_id;
    private String chat_text_id;
    /**
     * Notice packets fill this from data.uid only when it would otherwise be 0, so 0 means not
     * set.
     */
    private long msg_uid;
    private long from_uid;
    private long to_uid;
    private long timestamp;
    /**
     * Send state; null until something sets it, since the field has no initial value.
     */
    private LKMessageStatus state;
    /**
     * Holds an LKMessageType constant. It decides which wrapper applies and which content fields
     * below are meaningful.
     */
    private int msg_type;
    private int av_chat_type;
    /**
     * Text for text and tip messages; also the summary for both.
     */
    private String msg_content;
    /**
     * Raw JSON text: the whole packet for notices, but only the data object for system messages.
     */
    private String custom_content;
    private String nickname;
    private String avatar;
    /**
     * Gift name, picture file and number for gift messages. Send success replaces it from the
     * reply.
     */
    private GiftList.GiftItem gift_log;
    /**
     * Picture for the picture message type; its filename is the value returned by
     * getUrlAfterHostName.
     */
    private Photo photo;
    private Video video;
    /**
     * File reference for audio messages, turned into a playable address by getFileUrl at tap time.
     */
    private String voice_path;
    /**
     * Length shown in the voice bubble; for example, 5 shows as the label 5 followed by a quote
     * mark.
     */
    private long voice_duration;
    /**
     * Picture name for animated faces. When null, showMessage loads nothing.
     */
    private String gif_file_name;
    private Coin_log coin_log;

    public String getServer_msg_id() {
        return server_msg_id;
    }

    public void setServer_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    public String getChat_text_id() {
        return chat_text_id;
    }

    public void setChat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    public long getMsg_uid() {
        return msg_uid;
    }

    public void setMsg_uid(long msg_uid) {
        this.msg_uid = msg_uid;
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

    public LKMessageStatus getState() {
        return state;
    }

    public void setState(LKMessageStatus state) {
        this.state = state;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getAv_chat_type() {
        return av_chat_type;
    }

    public void setAv_chat_type(int av_chat_type) {
        this.av_chat_type = av_chat_type;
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

    public GiftList.GiftItem getGift_log() {
        return gift_log;
    }

    public void setGift_log(GiftList.GiftItem gift_log) {
        this.gift_log = gift_log;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public long getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(long voice_duration) {
        this.voice_duration = voice_duration;
    }

    public String getGif_file_name() {
        return gif_file_name;
    }

    public void setGif_file_name(String gif_file_name) {
        this.gif_file_name = gif_file_name;
    }

    public Coin_log getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(Coin_log coin_log) {
        this.coin_log = coin_log;
    }
}
