/*
 * Holds one reply shape as three nested mutable holders: the outer object carries a DataBean,
 * which carries a FavBean, which carries a single state string. Reading the state means walking
 * getData().getFav().getState(), and either step returns null when that object is absent.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of UserUpdate, read by fastjson from the API replies.
 */
public class UserUpdate implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an outer instance, as a binder that creates
     * objects by reflection needs.
     */
    public static class DataBean implements Serializable {
        private FavBean fav;

        public FavBean getFav() {
            return fav;
        }

        public void setFav(FavBean fav) {
            this.fav = fav;
        }

        public static class FavBean implements Serializable {
            private String state;

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }
        }
    }
}
