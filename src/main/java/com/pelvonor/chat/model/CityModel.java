/*
 * Models a two-level place list. The list under the key user holds ProvinceBean entries, each with
 * a name and a city list of CityBean names. Walking it takes an outer loop over getUser and an
 * inner loop over getCity. Either list is null when its key is absent, so both need a null check.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of CityModel, read by fastjson from the API replies.
 */
public class CityModel implements Serializable {
    private List<ProvinceBean> user;

    public List<ProvinceBean> getUser() {
        return user;
    }

    public void setUser(List<ProvinceBean> user) {
        this.user = user;
    }

    public static class ProvinceBean implements Serializable {
        private List<CityBean> city;
        private String name;

        public List<CityBean> getCity() {
            return city;
        }

        public void setCity(List<CityBean> city) {
            this.city = city;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public static class CityBean implements Serializable {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
