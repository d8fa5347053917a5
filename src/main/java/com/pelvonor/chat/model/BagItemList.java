/*
 * Maps the bag reply into a list of owned items. Each BagItem carries an id, count, price, type
 * and type id as strings plus an Item describing it; an Item has name, file name, combo and effect
 * strings, a list of contained GiftBagItem entries and a list of allowed send counts. Every level
 * is Serializable and static, so fastjson can build each one and parsed items can be passed
 * between screens.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of BagItemList, read by fastjson from the API replies.
 */
public class BagItemList implements Serializable {
    /**
     * Constant naming this data; it matches the JSON key of the list field below.
     */
    public static final String REQUEST_CODE = "bag_item_list";
    /**
     * The field name matches the reply key, so fastjson fills it; it stays null when the key is
     * missing.
     */
    private List<BagItem> bag_item_list;

    public List<BagItem> getBag_item_list() {
        return bag_item_list;
    }

    public void setBag_item_list(List<BagItem> bag_item_list) {
        this.bag_item_list = bag_item_list;
    }

    /**
     * One owned bag entry; its item field holds the details of what is owned.
     */
    public static class BagItem implements Serializable {
        private String id;
        private Item item;
        /**
         * number and price are strings, so arithmetic on them needs parsing and a non-numeric
         * value would fail there.
         */
        private String number;
        private String price;
        private String type;
        private String type_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        /**
         * Describes the owned item; combo and effect are plain strings whose meanings are not
         * fixed here.
         */
        public static class Item implements Serializable {
            private String combo;
            private String effect;
            private String filename;
            /**
             * item lists the contents of this entry and is null when the server sends none.
             */
            private List<GiftBagItem> item;
            private String name;
            /**
             * send_number is the only numeric list in this data; fastjson converts each array
             * element to an Integer.
             */
            private List<Integer> send_number;

            public String getCombo() {
                return combo;
            }

            public void setCombo(String combo) {
                this.combo = combo;
            }

            public String getEffect() {
                return effect;
            }

            public void setEffect(String effect) {
                this.effect = effect;
            }

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public List<GiftBagItem> getItem() {
                return item;
            }

            public void setItem(List<GiftBagItem> item) {
                this.item = item;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<Integer> getSend_number() {
                return send_number;
            }

            public void setSend_number(List<Integer> send_number) {
                this.send_number = send_number;
            }

            /**
             * One content of a bag item with its name, count as a string and picture string.
             */
            public static class GiftBagItem implements Serializable {
                private String name;
                private String number;
                private String pic;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getPic() {
                    return pic;
                }

                public void setPic(String pic) {
                    this.pic = pic;
                }
            }
        }
    }
}
