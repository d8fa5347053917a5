/*
 * Maps a reply holding a list of address records, each with id, address, city, province, name,
 * phone and a default flag, all kept as strings. Both classes are Serializable so a parsed list or
 * record can be passed between screens.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of AddressData, read by fastjson from the API replies.
 */
public class AddressData implements Serializable {
    /**
     * data is null when the reply has no data key and an empty list when the array is empty.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One address record; static so fastjson can build it without an outer instance.
     */
    public static class Data implements Serializable {
        private String addr_id;
        private String address;
        private String city;
        /**
         * is_default is a string, so checks must compare it as text rather than as a boolean.
         */
        private String is_default;
        private String name;
        private String phone;
        private String province;

        public String getAddr_id() {
            return addr_id;
        }

        public void setAddr_id(String addr_id) {
            this.addr_id = addr_id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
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

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }
    }
}
