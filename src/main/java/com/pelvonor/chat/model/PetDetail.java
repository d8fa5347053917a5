/*
 * Describes one pet as the server returns it: its names and picture strings, a list of ActionsBean
 * entries that pair an action value with its button text, and a list of OptionBean entries that
 * each carry a name, params and price_text. fastjson builds the nested beans from the reply's
 * arrays through the setters. The getters hand back the same list objects, so a caller that
 * changes a returned list changes this object.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of PetDetail, read by fastjson from the API replies.
 */
public class PetDetail implements Serializable {
    private List<ActionsBean> actions;
    private String avatar_pic;
    private String effect_pic;
    /**
     * Text supplied by the server; this class derives no time or number from it.
     */
    private String expires_in_text;
    private String name;
    private List<OptionBean> option;
    private String pic;

    public List<ActionsBean> getActions() {
        return actions;
    }

    public void setActions(List<ActionsBean> actions) {
        this.actions = actions;
    }

    public String getAvatar_pic() {
        return avatar_pic;
    }

    public void setAvatar_pic(String avatar_pic) {
        this.avatar_pic = avatar_pic;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getExpires_in_text() {
        return expires_in_text;
    }

    public void setExpires_in_text(String expires_in_text) {
        this.expires_in_text = expires_in_text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<OptionBean> getOption() {
        return option;
    }

    public void setOption(List<OptionBean> option) {
        this.option = option;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Separate from PetList.PetListBean.ActionsBean, which has an extra params field, so the two
     * types are not interchangeable.
     */
    public static class ActionsBean implements Serializable {
        private String action;
        private String button_text;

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
    }

    /**
     * Every field is a String, so price_text carries no numeric price and any arithmetic needs
     * parsing by the caller.
     */
    public static class OptionBean implements Serializable {
        private String name;
        private String params;
        private String price_text;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public String getPrice_text() {
            return price_text;
        }

        public void setPrice_text(String price_text) {
            this.price_text = price_text;
        }
    }
}
