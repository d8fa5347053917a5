/*
 * Wraps one list of RoomTagBean entries, each a pair of id and name strings. The getter returns
 * the stored list itself rather than a copy.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RoomTagListBean, read by fastjson from the API replies.
 */
public class RoomTagListBean implements Serializable {
    private List<RoomTagBean> room_tag_list;

    public List<RoomTagBean> getRoom_tag_list() {
        return room_tag_list;
    }

    public void setRoom_tag_list(List<RoomTagBean> room_tag_list) {
        this.room_tag_list = room_tag_list;
    }

    /**
     * Static nested and Serializable, so entries can be created without an outer instance and
     * serialized along with the list.
     */
    public static class RoomTagBean implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
