/*
 * Maps a mall_data array into MallDataBean entries, each holding a label, an action and params
 * text, plus an optional nested ButtonBean with the same three fields. The outer entry and its
 * button are bound separately, so a reply may fill one and omit the other.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of MallData, read by fastjson from the API replies.
 */
public class MallData implements Serializable {
    private List<MallDataBean> mall_data;

    public List<MallDataBean> getMall_data() {
        return mall_data;
    }

    public void setMall_data(List<MallDataBean> mall_data) {
        this.mall_data = mall_data;
    }

    public static class MallDataBean implements Serializable {
        private String action;
        /**
         * Null when the entry has no button key; read it only after a null check.
         */
        private ButtonBean button;
        private String label;
        /**
         * params is a plain String; nothing here parses it, so its format is up to whatever reads
         * it.
         */
        private String params;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public ButtonBean getButton() {
            return button;
        }

        public void setButton(ButtonBean button) {
            this.button = button;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        /**
         * A nested object, not a list, so each entry has at most one button, bound from the button
         * key.
         */
        public static class ButtonBean implements Serializable {
            private String action;
            private String label;
            private String params;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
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
