/*
 * Wraps one SoftVersionBean that holds three strings and two ints, each passed through plain
 * accessors. The outer getter returns null until set, so callers must check it before reading any
 * version field.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of SoftVersion, read by fastjson from the API replies.
 */
public class SoftVersion implements Serializable {
    private SoftVersionBean soft_version;

    public SoftVersionBean getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(SoftVersionBean soft_version) {
        this.soft_version = soft_version;
    }

    /**
     * Static nested and Serializable, so it can be created without a SoftVersion instance and
     * serialized with it.
     */
    public static class SoftVersionBean implements Serializable {
        private String filename;
        private String intro;
        private String name;
        /**
         * Primitive ints default to 0 when unset, so 0 in number or support_number means either an
         * explicit zero or a missing value, and comparisons treat both the same.
         */
        private int number;
        private int support_number;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getSupport_number() {
            return support_number;
        }

        public void setSupport_number(int support_number) {
            this.support_number = support_number;
        }
    }
}
