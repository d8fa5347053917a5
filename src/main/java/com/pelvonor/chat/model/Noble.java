/*
 * Maps a reply with two independent parts, noble_level_data and noble_list_data, each a nested
 * object rather than a list. NobleLevelDataBean gathers display text, an icon, button text and a
 * click value, status strings and a list of IntroListBean cards, each with a title, an icon and
 * content. NobleListDataBean holds a detail name, an intro and a level. Either part stays null
 * when its key is missing, so each getter result needs a null check before its own fields are
 * read.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of Noble, read by fastjson from the API replies.
 */
public class Noble implements Serializable {
    /**
     * Two separate objects; filling one does not fill or check the other.
     */
    private NobleLevelDataBean noble_level_data;
    private NobleListDataBean noble_list_data;

    public NobleLevelDataBean getNoble_level_data() {
        return noble_level_data;
    }

    public void setNoble_level_data(NobleLevelDataBean noble_level_data) {
        this.noble_level_data = noble_level_data;
    }

    public NobleListDataBean getNoble_list_data() {
        return noble_list_data;
    }

    public void setNoble_list_data(NobleListDataBean noble_list_data) {
        this.noble_list_data = noble_list_data;
    }

    public static class NobleLevelDataBean implements Serializable {
        /**
         * button_click and button_text are both plain Strings; nothing here acts on button_click,
         * which is only carried for a caller.
         */
        private String button_click;
        private String button_text;
        private String icon;
        /**
         * The only list in this type; null if intro_list is absent, so guard before iterating.
         */
        private List<IntroListBean> intro_list;
        /**
         * is and is_stealth are Strings, not booleans, so callers compare text; fastjson binds is
         * through setIs because the property name comes from the setter.
         */
        private String is;
        private String is_stealth;
        private String text;
        /**
         * text, text2 and text3 are three separate keys, each null when absent.
         */
        private String text2;
        private String text3;
        private String tips;

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public List<IntroListBean> getIntro_list() {
            return intro_list;
        }

        public void setIntro_list(List<IntroListBean> intro_list) {
            this.intro_list = intro_list;
        }

        public String getIs() {
            return is;
        }

        public void setIs(String is) {
            this.is = is;
        }

        public String getIs_stealth() {
            return is_stealth;
        }

        public void setIs_stealth(String is_stealth) {
            this.is_stealth = is_stealth;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        public String getText3() {
            return text3;
        }

        public void setText3(String text3) {
            this.text3 = text3;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        /**
         * Each card's title, icon and content are bound independently, so a card may arrive partly
         * filled.
         */
        public static class IntroListBean implements Serializable {
            private String content;
            private String icon;
            private String title;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    /**
     * level is a String, so ordering nobles by level needs a parse that can fail.
     */
    public static class NobleListDataBean implements Serializable {
        private String detail_name;
        private String intro;
        private String level;

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }
}
