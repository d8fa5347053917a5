/*
 * Maps a select array into SelcetEntry groups, each with an index, a name and a data list of
 * EntryOBject items that carry a single key string.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of NearConfig, read by fastjson from the API replies.
 */
public class NearConfig implements Serializable {
    /**
     * Bound from the select key through setSelect; null if the reply omits it.
     */
    private List<SelcetEntry> select;

    public List<SelcetEntry> getSelect() {
        return select;
    }

    public void setSelect(List<SelcetEntry> select) {
        this.select = select;
    }

    public static class SelcetEntry implements Serializable {
        private List<EntryOBject> data;
        /**
         * index is a String, so ordering by it needs parsing.
         */
        private String index;
        private String name;

        public List<EntryOBject> getData() {
            return data;
        }

        public void setData(List<EntryOBject> data) {
            this.data = data;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Holds only key; a null key means the item lacked it.
         */
        public static class EntryOBject implements Serializable {
            private String key;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }
        }
    }
}
