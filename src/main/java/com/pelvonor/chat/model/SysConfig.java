/*
 * Holds configuration values in a plain mutable bean: seven Strings and one int, each with a
 * getter and setter that store and return the value unchanged, plus a toString that prints them
 * all.
 */
package com.pelvonor.chat.model;

public class SysConfig {

    private String  first_menu;
    /**
     * Stored as a String even though the name suggests a level, so any numeric comparison must
     * parse it first and handle null, since nothing here sets a default.
     */
    private String  show_live_girl_level;
    private String  show_dating_girl_level;
    private String  show_chat_price;
    private String  show_dating_price;
    private String  show_girl_income;
    /**
     * The only int field, it reads 0 until setNeed_locate_permit is called, whereas every String
     * field reads null.
     */
    private  int need_locate_permit;
    private String  copy_text;
    public String getFirst_menu() {
        return first_menu;
    }

    public void setFirst_menu(String first_menu) {
        this.first_menu = first_menu;
    }

    public String getShow_live_girl_level() {
        return show_live_girl_level;
    }

    public void setShow_live_girl_level(String show_live_girl_level) {
        this.show_live_girl_level = show_live_girl_level;
    }

    public String getShow_dating_girl_level() {
        return show_dating_girl_level;
    }

    public void setShow_dating_girl_level(String show_dating_girl_level) {
        this.show_dating_girl_level = show_dating_girl_level;
    }

    public String getShow_chat_price() {
        return show_chat_price;
    }

    public void setShow_chat_price(String show_chat_price) {
        this.show_chat_price = show_chat_price;
    }

    public String getShow_dating_price() {
        return show_dating_price;
    }

    public void setShow_dating_price(String show_dating_price) {
        this.show_dating_price = show_dating_price;
    }

    public String getShow_girl_income() {
        return show_girl_income;
    }

    public void setShow_girl_income(String show_girl_income) {
        this.show_girl_income = show_girl_income;
    }

    public int getNeed_locate_permit() {
        return need_locate_permit;
    }

    public void setNeed_locate_permit(int need_locate_permit) {
        this.need_locate_permit = need_locate_permit;
    }

    public String getCopy_text() {
        return copy_text;
    }

    public void setCopy_text(String copy_text) {
        this.copy_text = copy_text;
    }

    @Override
    public String toString() {
        // Wraps each String value in single quotes but not need_locate_permit; a null field prints
        // as 'null', which looks the same as the literal text null.
        return "SysConfig{" +
                "first_menu='" + first_menu + '\'' +
                ", show_live_girl_level='" + show_live_girl_level + '\'' +
                ", show_dating_girl_level='" + show_dating_girl_level + '\'' +
                ", show_chat_price='" + show_chat_price + '\'' +
                ", show_dating_price='" + show_dating_price + '\'' +
                ", show_girl_income='" + show_girl_income + '\'' +
                ", need_locate_permit=" + need_locate_permit +
                ", copy_text='" + copy_text + '\'' +
                '}';
    }
}
