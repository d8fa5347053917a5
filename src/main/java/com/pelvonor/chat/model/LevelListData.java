/*
 * Maps a reply with two titled sections: intro_title with intro text, and list_title with a list
 * of ListBean rows, each pairing a code with a number text.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of LevelListData, read by fastjson from the API replies.
 */
public class LevelListData implements Serializable {
    /**
     * intro and intro_title are independent keys; a reply may fill one and omit the other, leaving
     * it null.
     */
    private String intro;
    private String intro_title;
    /**
     * Null when the reply omits list, not empty; callers iterating it must check first.
     */
    private List<ListBean> list;
    private String list_title;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro_title() {
        return intro_title;
    }

    public void setIntro_title(String intro_title) {
        this.intro_title = intro_title;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getList_title() {
        return list_title;
    }

    public void setList_title(String list_title) {
        this.list_title = list_title;
    }

    /**
     * Holds only text: code and number_text are Strings, so any numeric use needs parsing.
     */
    public static class ListBean implements Serializable {
        private String code;
        private String number_text;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getNumber_text() {
            return number_text;
        }

        public void setNumber_text(String number_text) {
            this.number_text = number_text;
        }
    }
}
