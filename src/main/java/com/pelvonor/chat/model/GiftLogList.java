/*
 * Holds two lists of gift log entries, one under gift_log_list and one under send_gift_log_list.
 * Each entry is a GiftLogListBean with sender, receiver, gift, price and combo fields plus an
 * optional Vip_data. Both lists start as empty ArrayLists, so the getters return a non-null list
 * unless a setter was given null. Only the nested bean is Serializable; the outer holder is not,
 * so entries can be serialized one by one but the holder cannot.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftLogList {
    /**
     * Because of the eager initialisation, a fresh holder reads as two empty lists. A setter
     * replaces the list reference rather than copying items into the existing list.
     */
    private List<GiftLogListBean> gift_log_list = new ArrayList<>();
    private List<GiftLogListBean> send_gift_log_list = new ArrayList<>();

    public List<GiftLogListBean> getGift_log_list() {
        return gift_log_list;
    }

    public void setGift_log_list(List<GiftLogListBean> gift_log_list) {
        this.gift_log_list = gift_log_list;
    }

    public List<GiftLogListBean> getSend_gift_log_list() {
        return send_gift_log_list;
    }

    public void setSend_gift_log_list(List<GiftLogListBean> send_gift_log_list) {
        this.send_gift_log_list = send_gift_log_list;
    }

    /**
     * Serializable with no serialVersionUID, so the stream id comes from the class shape, and any
     * change to its fields or methods breaks reading of older serialized beans.
     */
    public static class GiftLogListBean implements Serializable {
        private String id;
        private String gift_id;
        /**
         * uid is an int while to_uid is a string, so comparing sender and receiver needs a
         * conversion. An unset uid reads as 0.
         */
        private int uid;
        private String user_nickname;
        private String to_uid;
        private String roomid;
        /**
         * number, price, combo, rate and luck are all strings, so sums or comparisons need parsing
         * first.
         */
        private String number;
        private String name;
        private String type;
        private String price;
        private String combo;
        private String rate;
        private String luck;
        private String created_at;
        private String user_avatar;
        private String user_wealth_level;
        /**
         * combo_number is an int and combo_change_number is a string. They are stored separately,
         * and nothing here keeps them or combo in step.
         */
        private int combo_number;
        private String filename;
        private String to_nickname;
        private String to_user_avatar;
        private String combo_change_number;
        /**
         * Serializing a bean also writes vip_data when it is non-null, so Vip_data must then be
         * serializable, or writing throws NotSerializableException.
         */
        private Vip_data vip_data;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGift_id() {
            return gift_id;
        }

        public void setGift_id(String gift_id) {
            this.gift_id = gift_id;
        }

        public String getTo_uid() {
            return to_uid;
        }

        public void setTo_uid(String to_uid) {
            this.to_uid = to_uid;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCombo() {
            return combo;
        }

        public void setCombo(String combo) {
            this.combo = combo;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getLuck() {
            return luck;
        }

        public void setLuck(String luck) {
            this.luck = luck;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getCombo_number() {
            return combo_number;
        }

        public void setCombo_number(int combo_number) {
            this.combo_number = combo_number;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getUser_wealth_level() {
            return user_wealth_level;
        }

        public void setUser_wealth_level(String user_wealth_level) {
            this.user_wealth_level = user_wealth_level;
        }

        public String getTo_nickname() {
            return to_nickname;
        }

        public void setTo_nickname(String to_nickname) {
            this.to_nickname = to_nickname;
        }

        public String getTo_user_avatar() {
            return to_user_avatar;
        }

        public void setTo_user_avatar(String to_user_avatar) {
            this.to_user_avatar = to_user_avatar;
        }

        public String getCombo_change_number() {
            return combo_change_number;
        }

        public void setCombo_change_number(String combo_change_number) {
            this.combo_change_number = combo_change_number;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }
    }
}
