/*
 * Gathers display settings from one reply: an IndexBean with an activity icon, a first value and a
 * menu list; a RankMenu; a RoomBean with an enter cover; and four int values for mass sending and
 * the recommend list. The icon is nested deepest, with ActIcon holding a CustomBean with an
 * action, a title and a Params link. A caller walking from getIndex down to getLink must therefore
 * check for null at each of the four steps.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of DisplayConfig, read by fastjson from the API replies.
 */
public class DisplayConfig implements Serializable {
    private IndexBean index;
    /**
     * These four ints cannot be null. A reply without one of the keys leaves 0, which reading code
     * cannot tell apart from an explicit 0.
     */
    private int nearby_mass_send;
    private int new_mass_send;
    /**
     * RankMenu is its own type, so fastjson fills it through that type's setters. Serializing a
     * DisplayConfig also writes it, which requires RankMenu to be serializable.
     */
    private RankMenu rank;
    private int recommend_list;
    private int recommend_mass_send;
    private RoomBean room;

    public IndexBean getIndex() {
        return index;
    }

    public void setIndex(IndexBean index) {
        this.index = index;
    }

    public int getNearby_mass_send() {
        return nearby_mass_send;
    }

    public void setNearby_mass_send(int nearby_mass_send) {
        this.nearby_mass_send = nearby_mass_send;
    }

    public int getNew_mass_send() {
        return new_mass_send;
    }

    public void setNew_mass_send(int new_mass_send) {
        this.new_mass_send = new_mass_send;
    }

    public RankMenu getRank() {
        return rank;
    }

    public void setRank(RankMenu rank) {
        this.rank = rank;
    }

    public int getRecommend_list() {
        return recommend_list;
    }

    public void setRecommend_list(int recommend_list) {
        this.recommend_list = recommend_list;
    }

    public int getRecommend_mass_send() {
        return recommend_mass_send;
    }

    public void setRecommend_mass_send(int recommend_mass_send) {
        this.recommend_mass_send = recommend_mass_send;
    }

    public RoomBean getRoom() {
        return room;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }

    public static class IndexBean implements Serializable {
        private ActIcon act_icon;
        private int first;
        private List<MenuBean> menu;

        public ActIcon getAct_icon() {
            return act_icon;
        }

        public void setAct_icon(ActIcon act_icon) {
            this.act_icon = act_icon;
        }

        public int getFirst() {
            return first;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public List<MenuBean> getMenu() {
            return menu;
        }

        public void setMenu(List<MenuBean> menu) {
            this.menu = menu;
        }

        public static class ActIcon implements Serializable {
            private CustomBean custom;
            /**
             * enable is held as a string, not a boolean, so any check on it compares text. This
             * class does not define which values mean on.
             */
            private String enable;
            private String pic;

            public CustomBean getCustom() {
                return custom;
            }

            public void setCustom(CustomBean custom) {
                this.custom = custom;
            }

            public String getEnable() {
                return enable;
            }

            public void setEnable(String enable) {
                this.enable = enable;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public static class CustomBean implements Serializable {
                private String action;
                /**
                 * This is ActIcon.CustomBean.Params, a different class from Coin_log_list.Params
                 * even though both share the simple name Params.
                 */
                private Params params;
                private String title;

                public String getAction() {
                    return action;
                }

                public void setAction(String action) {
                    this.action = action;
                }

                public Params getParams() {
                    return params;
                }

                public void setParams(Params params) {
                    this.params = params;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public static class Params implements Serializable {
                    private String link;

                    public String getLink() {
                        return link;
                    }

                    public void setLink(String link) {
                        this.link = link;
                    }
                }
            }
        }

        /**
         * MenuBean keeps params as a plain string, unlike the icon's CustomBean, where params is
         * an object with a link. Any structure inside this string must be parsed by the caller.
         */
        public static class MenuBean implements Serializable {
            private String category;
            /**
             * color is kept as text. Turning it into a display color is left to the caller, which
             * must handle null and bad formats.
             */
            private String color;
            private String label;
            private String params;

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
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

    /**
     * Null when the reply has no room key, so getRoom().getEnter_cover() needs a check first.
     */
    public static class RoomBean implements Serializable {
        private String enter_cover;

        public String getEnter_cover() {
            return enter_cover;
        }

        public void setEnter_cover(String enter_cover) {
            this.enter_cover = enter_cover;
        }
    }
}
