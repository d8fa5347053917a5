/*
 * Wraps the prop_list array of a reply: each PropListBean holds one prop's name, intro, picture,
 * price and no-sale texts, an extra_value string and its own list of ActionsBean entries, each
 * with an action, button text and params. fastjson builds all three levels through the setters.
 * The getters return the stored objects, so changes made through them are seen by every holder of
 * this PropList.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of PropList, read by fastjson from the API replies.
 */
public class PropList implements Serializable {
    /**
     * Null when the key is missing from the reply, so callers should check it before iterating.
     */
    private List<PropListBean> prop_list;

    public List<PropListBean> getProp_list() {
        return prop_list;
    }

    public void setProp_list(List<PropListBean> prop_list) {
        this.prop_list = prop_list;
    }

    public static class PropListBean implements Serializable {
        private List<ActionsBean> actions;
        /**
         * Kept as an opaque string; this class does not parse or interpret it.
         */
        private String extra_value;
        private String intro;
        private String name;
        private String no_sale_text;
        private String pic;
        private String price_text;

        public List<ActionsBean> getActions() {
            return actions;
        }

        public void setActions(List<ActionsBean> actions) {
            this.actions = actions;
        }

        public String getExtra_value() {
            return extra_value;
        }

        public void setExtra_value(String extra_value) {
            this.extra_value = extra_value;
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

        public String getNo_sale_text() {
            return no_sale_text;
        }

        public void setNo_sale_text(String no_sale_text) {
            this.no_sale_text = no_sale_text;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPrice_text() {
            return price_text;
        }

        public void setPrice_text(String price_text) {
            this.price_text = price_text;
        }

        /**
         * Has the same three fields as PetList.PetListBean.ActionsBean but is a distinct type, so
         * a value of one cannot be assigned to the other without copying.
         */
        public static class ActionsBean implements Serializable {
            private String action;
            private String button_text;
            private String params;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getButton_text() {
                return button_text;
            }

            public void setButton_text(String button_text) {
                this.button_text = button_text;
            }

            public String getParams() {
                return params;
            }

            public void setParams(String params) {
                this.params = params;
            }
        }
    }
}
