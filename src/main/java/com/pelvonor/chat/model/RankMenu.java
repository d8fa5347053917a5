/*
 * Holds a ranking menu: a first string and a list of MenuBean entries, each a label with a type,
 * filled by fastjson through the setters.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RankMenu, read by fastjson from the API replies.
 */
public class RankMenu implements Serializable {
    private String first;
    private List<MenuBean> menu;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public List<MenuBean> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuBean> menu) {
        this.menu = menu;
    }

    /**
     * Static and Serializable, so entries can be built without a RankMenu instance and serialized
     * along with it.
     */
    public static class MenuBean implements Serializable {
        private String label;
        private String type;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
