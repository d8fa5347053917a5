/*
 * Describes one level entry with a level, name and price, all Strings, plus a DayBean of numeric
 * amounts. DayBean is a static nested class, so it can be built on its own with new
 * Vip_level_data.DayBean() and holds no reference to an outer object. Every accessor simply stores
 * or returns its field.
 */
package com.pelvonor.chat.model;

public class Vip_level_data {

    private String level;
    private String name;
    /**
     * Price is text, so arithmetic or sorting by price needs parsing first; compared as Strings,
     * "10" sorts before "9".
     */
    private String price;
    /**
     * Null until setDay is called, so callers should check it before reading amounts.
     */
    private DayBean day;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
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

    public DayBean getDay() {
        return day;
    }

    public void setDay(DayBean day) {
        this.day = day;
    }

    public static class DayBean {

        /**
         * The coin and diamond amounts and their _rmb partners are long, while the photo, bullet
         * and speaker amounts are int; copying a long value into an int field needs a cast and can
         * lose the high bits.
         */
        private long coins;
        private int free_photo;
        /**
         * Each X_rmb field sits beside X, but nothing here links the two values, so each must be
         * set separately.
         */
        private long coins_rmb;
        private long diamond;
        private long diamond_rmb;
        private int room_bullet;
        private int room_bullet_rmb;
        private int broadcast_bullet;
        private int broadcast_bullet_rmb;
        private int speaker;
        private int speaker_rmb;


        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public int getFree_photo() {
            return free_photo;
        }

        public void setFree_photo(int free_photo) {
            this.free_photo = free_photo;
        }

        public long getCoins_rmb() {
            return coins_rmb;
        }

        public void setCoins_rmb(long coins_rmb) {
            this.coins_rmb = coins_rmb;
        }

        public long getDiamond() {
            return diamond;
        }

        public void setDiamond(long diamond) {
            this.diamond = diamond;
        }

        public long getDiamond_rmb() {
            return diamond_rmb;
        }

        public void setDiamond_rmb(long diamond_rmb) {
            this.diamond_rmb = diamond_rmb;
        }

        public int getRoom_bullet() {
            return room_bullet;
        }

        public void setRoom_bullet(int room_bullet) {
            this.room_bullet = room_bullet;
        }

        public int getRoom_bullet_rmb() {
            return room_bullet_rmb;
        }

        public void setRoom_bullet_rmb(int room_bullet_rmb) {
            this.room_bullet_rmb = room_bullet_rmb;
        }

        public int getBroadcast_bullet() {
            return broadcast_bullet;
        }

        public void setBroadcast_bullet(int broadcast_bullet) {
            this.broadcast_bullet = broadcast_bullet;
        }

        public int getBroadcast_bullet_rmb() {
            return broadcast_bullet_rmb;
        }

        public void setBroadcast_bullet_rmb(int broadcast_bullet_rmb) {
            this.broadcast_bullet_rmb = broadcast_bullet_rmb;
        }

        public int getSpeaker() {
            return speaker;
        }

        public void setSpeaker(int speaker) {
            this.speaker = speaker;
        }

        public int getSpeaker_rmb() {
            return speaker_rmb;
        }

        public void setSpeaker_rmb(int speaker_rmb) {
            this.speaker_rmb = speaker_rmb;
        }
    }
}
