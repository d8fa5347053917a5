/*
 * Wraps a list of SkillListBean entries, each a set of nine string fields that can be flattened
 * into an Android Parcel and rebuilt from one. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor reads them back in that same order. CREATOR is the entry point
 * Android uses to rebuild single beans or arrays of them.
 */
package com.pelvonor.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SkillList {

    /**
     * The outer SkillList is not Parcelable, only its list elements are, so passing the wrapper
     * through a Parcel means passing its list instead.
     */
    private List<SkillListBean> skill_list;

    public List<SkillListBean> getSkill_list() {
        return skill_list;
    }

    public void setSkill_list(List<SkillListBean> skill_list) {
        this.skill_list = skill_list;
    }

    public static class SkillListBean implements Parcelable {
        /**
         * Android finds this through a public static field that must be named CREATOR, so renaming
         * or removing it makes unparceling fail.
         */
        public static final Creator<SkillListBean> CREATOR = new Creator<SkillListBean>() {
            @Override
            public SkillListBean createFromParcel(Parcel in) {
                return new SkillListBean(in);
            }

            @Override
            public SkillListBean[] newArray(int size) {
                // Returns an array of nulls of the requested size, which the Parcel code then
                // fills.
                return new SkillListBean[size];
            }
        };

        private String content;
        private String gift_id;
        private String gift_num;
        private String checked_at;
        private String skill_id;
        private String gift_filename;
        private String gift_price;
        private String gift_name;
        private String count;

        /**
         * No-argument constructor for building a bean in code, leaving every field null.
         */
        public SkillListBean() {
        }

        /**
         * Must read the strings in exactly the order writeToParcel writes them. Parcel data
         * carries no field names, so swapping two reads, for example gift_id and gift_num, would
         * silently put each value in the other field.
         */
        protected SkillListBean(Parcel in) {
            content = in.readString();
            gift_id = in.readString();
            gift_num = in.readString();
            checked_at = in.readString();
            skill_id = in.readString();
            gift_filename = in.readString();
            gift_price = in.readString();
            gift_name = in.readString();
            count = in.readString();
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getGift_id() {
            return gift_id;
        }

        public void setGift_id(String gift_id) {
            this.gift_id = gift_id;
        }

        public String getGift_num() {
            return gift_num;
        }

        public void setGift_num(String gift_num) {
            this.gift_num = gift_num;
        }

        public String getChecked_at() {
            return checked_at;
        }

        public void setChecked_at(String checked_at) {
            this.checked_at = checked_at;
        }

        public String getSkill_id() {
            return skill_id;
        }

        public void setSkill_id(String skill_id) {
            this.skill_id = skill_id;
        }

        public String getGift_filename() {
            return gift_filename;
        }

        public void setGift_filename(String gift_filename) {
            this.gift_filename = gift_filename;
        }

        public String getGift_price() {
            return gift_price;
        }

        public void setGift_price(String gift_price) {
            this.gift_price = gift_price;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the bean holds no file descriptors, only strings.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Adding a field means adding a write here and a read at the same position in the
            // Parcel constructor. writeString also accepts null, which readString returns as null.
            dest.writeString(content);
            dest.writeString(gift_id);
            dest.writeString(gift_num);
            dest.writeString(checked_at);
            dest.writeString(skill_id);
            dest.writeString(gift_filename);
            dest.writeString(gift_price);
            dest.writeString(gift_name);
            dest.writeString(count);
        }
    }
}
