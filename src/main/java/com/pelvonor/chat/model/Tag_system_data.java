/*
 * Holds two lists, tag_list of Tag entries and tag_system_data of name and list string pairs, each
 * stored and returned by reference.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Server data of Tag_system_data, read by fastjson from the API replies.
 */
public class Tag_system_data implements Serializable {
    /**
     * Declared as ArrayList, not List, so the setter rejects other List kinds at compile time and
     * callers can rely on ArrayList methods.
     */
    private ArrayList<Tag> tag_list;
    private List<TagSystemDataBean> tag_system_data;

    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }

    public List<TagSystemDataBean> getTag_system_data() {
        return tag_system_data;
    }

    public void setTag_system_data(List<TagSystemDataBean> tag_system_data) {
        this.tag_system_data = tag_system_data;
    }

    public static class TagSystemDataBean implements Serializable {
        /**
         * A single string despite its name; any splitting into items is left to the caller.
         */
        private String list;
        private String name;

        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
