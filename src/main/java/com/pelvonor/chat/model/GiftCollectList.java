/*
 * Maps a reply holding a gift_collect array. Fastjson binds that key through setGift_collect and
 * turns each element into a GiftWallBean holding a name, a picture and a count. Absent keys leave
 * fields null, or 0 for num, so check the list before iterating.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of GiftCollectList, read by fastjson from the API replies.
 */
public class GiftCollectList implements Serializable {
    private List<GiftWallBean> gift_collect;

    public List<GiftWallBean> getGift_collect() {
        return gift_collect;
    }

    public void setGift_collect(List<GiftWallBean> gift_collect) {
        this.gift_collect = gift_collect;
    }

    public static class GiftWallBean implements Serializable {
        private String gift_name;
        private String gift_pic;
        /**
         * An int here, while GiftWallList.GiftWallBean stores num as a String; the two same-named
         * classes are not interchangeable.
         */
        private int num;

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public String getGift_pic() {
            return gift_pic;
        }

        public void setGift_pic(String gift_pic) {
            this.gift_pic = gift_pic;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
