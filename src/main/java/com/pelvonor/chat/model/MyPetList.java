/*
 * Maps a my_pet_list array into MyPetListBean entries. Each entry holds a name, a picture, an
 * expiry text, an is_default value and its own list of ActionsBean buttons. Fastjson binds both
 * list levels, and either stays null when its key is missing.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of MyPetList, read by fastjson from the API replies.
 */
public class MyPetList implements Serializable {
    private List<MyPetListBean> my_pet_list;

    public List<MyPetListBean> getMy_pet_list() {
        return my_pet_list;
    }

    public void setMy_pet_list(List<MyPetListBean> my_pet_list) {
        this.my_pet_list = my_pet_list;
    }

    public static class MyPetListBean implements Serializable {
        /**
         * A per-entry list, so two entries may offer different actions; null when that entry's
         * reply omits actions.
         */
        private List<ActionsBean> actions;
        private String expires_in_text;
        /**
         * A String, not a boolean: whatever the reply sends is kept as text, and a caller must
         * compare it as a string.
         */
        private String is_default;
        private String name;
        private String pic;

        public List<ActionsBean> getActions() {
            return actions;
        }

        public void setActions(List<ActionsBean> actions) {
            this.actions = actions;
        }

        public String getExpires_in_text() {
            return expires_in_text;
        }

        public void setExpires_in_text(String expires_in_text) {
            this.expires_in_text = expires_in_text;
        }

        public String getIs_default() {
            return is_default;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * One button for an entry: button_text to show, with action and params as raw Strings that
         * nothing here interprets.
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
