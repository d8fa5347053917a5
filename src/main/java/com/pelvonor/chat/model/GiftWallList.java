/*
 * Maps a reply whose gift_wall array fastjson turns into GiftWallBean entries, each holding a
 * name, a picture and a count; a missing key leaves the list null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of GiftWallList, read by fastjson from the API replies.
 */
public class GiftWallList implements Serializable {
    private List<GiftWallBean> gift_wall;

    public List<GiftWallBean> getGift_wall() {
        return gift_wall;
    }

    public void setGift_wall(List<GiftWallBean> gift_wall) {
        this.gift_wall = gift_wall;
    }

    public static class GiftWallBean implements Serializable {
        private String gift_name;
        private String gift_pic;
        /**
         * A String here, unlike the int num in GiftCollectList.GiftWallBean, so counting or
         * sorting needs a parse that can fail.
         */
        private String num;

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

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
