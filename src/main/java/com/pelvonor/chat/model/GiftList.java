/*
 * Maps a gift catalogue reply into four independent lists: airdrop_list, box_list, egg_list and
 * gift_list, each bound by fastjson through its snake_case setter. The first three element types
 * carry the same seven fields with a String price, while GiftItem adds number, pack, end_at_text
 * and tips fields and keeps price as an int. Any list whose key is missing from the reply stays
 * null rather than empty, so callers must null-check each one separately. Nothing here links the
 * lists to one another; they are only grouped in one object.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of GiftList, read by fastjson from the API replies.
 */
public class GiftList implements Serializable {
    /**
     * A static constant, so neither fastjson nor Java serialization writes it with the object; its
     * text equals the gift_list field's name.
     */
    public static final String REQUEST_CODE = "gift_list";
    private List<AirdropBean> airdrop_list;
    private List<BoxListBean> box_list;
    private List<EggBean> egg_list;
    /**
     * Elements here use GiftItem, whose price is an int, unlike the String price of the other
     * three element types.
     */
    private List<GiftItem> gift_list;

    public List<AirdropBean> getAirdrop_list() {
        return airdrop_list;
    }

    public void setAirdrop_list(List<AirdropBean> airdrop_list) {
        this.airdrop_list = airdrop_list;
    }

    public List<BoxListBean> getBox_list() {
        return box_list;
    }

    public void setBox_list(List<BoxListBean> box_list) {
        this.box_list = box_list;
    }

    public List<EggBean> getEgg_list() {
        return egg_list;
    }

    public void setEgg_list(List<EggBean> egg_list) {
        this.egg_list = egg_list;
    }

    public List<GiftItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<GiftItem> gift_list) {
        this.gift_list = gift_list;
    }

    /**
     * Each nested element type implements Serializable because serializing the outer object also
     * writes every list element; a non-serializable element would raise NotSerializableException.
     */
    public static class AirdropBean implements Serializable {
        /**
         * A primitive boolean, so an absent combo key reads as false rather than null.
         */
        private boolean combo;
        private String filename;
        private String id;
        private String intro;
        private String name;
        /**
         * Kept as text, so any arithmetic needs a parse that can fail on non-numeric input.
         */
        private String price;
        /**
         * Holds boxed Integer values; unboxing a null element would throw NullPointerException.
         */
        private List<Integer> send_number;

        public boolean isCombo() {
            return combo;
        }

        public void setCombo(boolean combo) {
            this.combo = combo;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public List<Integer> getSend_number() {
            return send_number;
        }

        public void setSend_number(List<Integer> send_number) {
            this.send_number = send_number;
        }
    }

    /**
     * Declares exactly the same seven fields as AirdropBean but is a separate class, so a value of
     * one cannot be assigned to the other; a field added to one must be added to each to keep the
     * replies parsed alike.
     */
    public static class BoxListBean implements Serializable {
        private boolean combo;
        private String filename;
        private String id;
        private String intro;
        private String name;
        private String price;
        private List<Integer> send_number;

        public boolean isCombo() {
            return combo;
        }

        public void setCombo(boolean combo) {
            this.combo = combo;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public List<Integer> getSend_number() {
            return send_number;
        }

        public void setSend_number(List<Integer> send_number) {
            this.send_number = send_number;
        }
    }

    /**
     * Another copy of the AirdropBean field set, bound from egg_list elements; its String price
     * and Integer list follow the same null and parsing rules.
     */
    public static class EggBean implements Serializable {
        private boolean combo;
        private String filename;
        private String id;
        private String intro;
        private String name;
        private String price;
        private List<Integer> send_number;

        public boolean isCombo() {
            return combo;
        }

        public void setCombo(boolean combo) {
            this.combo = combo;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public List<Integer> getSend_number() {
            return send_number;
        }

        public void setSend_number(List<Integer> send_number) {
            this.send_number = send_number;
        }
    }

    /**
     * The richest element type: besides the shared fields it holds number, pack, end_at_text and a
     * tips list, none of which exist on the other three types.
     */
    public static class GiftItem implements Serializable {
        private boolean combo;
        private String end_at_text;
        private String filename;
        private String id;
        private String intro;
        private String name;
        /**
         * A primitive int, so a missing number key reads as 0 and cannot be told apart from an
         * explicit zero.
         */
        private int number;
        private String pack;
        /**
         * An int, unlike the String price elsewhere; fastjson must find a value it can read as a
         * number under this key, and a missing one becomes 0.
         */
        private int price;
        private List<Integer> send_number;
        /**
         * A list of strings that stays null when the reply omits tips, so check it before looping.
         */
        private List<String> tips;

        public boolean isCombo() {
            return combo;
        }

        public void setCombo(boolean combo) {
            this.combo = combo;
        }

        public String getEnd_at_text() {
            return end_at_text;
        }

        public void setEnd_at_text(String end_at_text) {
            this.end_at_text = end_at_text;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public List<Integer> getSend_number() {
            return send_number;
        }

        public void setSend_number(List<Integer> send_number) {
            this.send_number = send_number;
        }

        public List<String> getTips() {
            return tips;
        }

        public void setTips(List<String> tips) {
            this.tips = tips;
        }
    }
}
