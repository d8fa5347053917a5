/*
 * Wraps the pet_list array of a reply: each PetListBean holds one pet's name, picture, price and
 * no-sale text together with its own ActionsBean list, and each action carries an action value,
 * button text and params. fastjson walks the three levels through the setters. The class holds no
 * logic, so all three levels stay exactly as the server sent them.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of PetList, read by fastjson from the API replies.
 */
public class PetList implements Serializable {
    /**
     * Null when the reply omits pet_list, and the getter returns this same list rather than a
     * copy.
     */
    private List<PetListBean> pet_list;

    public List<PetListBean> getPet_list() {
        return pet_list;
    }

    public void setPet_list(List<PetListBean> pet_list) {
        this.pet_list = pet_list;
    }

    public static class PetListBean implements Serializable {
        private List<ActionsBean> actions;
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
         * Nested two levels deep and static, so it can be created without a PetListBean instance;
         * it adds params to the fields of the ActionsBean in PetDetail.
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
