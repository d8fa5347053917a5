/*
 * Holds one room task's id, code, texts, button fields, progress and custom payload as plain
 * fields whose accessors only read or assign them, with no checks.
 */
package com.pelvonor.chat.model;

/**
 * Unlike RoomStateInfo it does not implement Serializable, so it cannot be written with standard
 * Java serialization or put into a Parcel without extra code.
 */
public class RoomTask {
    private String id;
    private String code;
    private String title;
    private String intro;
    /**
     * Declared as Object, so it can hold any type. Readers must test it with instanceof before
     * casting, or a ClassCastException follows.
     */
    private Object custom;
    private String prize_intro;
    private String button_text;
    private String button_click;
    /**
     * No range is enforced, so values below 0 or above 100 are kept as set, and an unset task
     * reports 0.
     */
    private int percent;
    private String button_lock;
    private String action;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Object getCustom() {
        return custom;
    }

    public void setCustom(Object custom) {
        this.custom = custom;
    }

    public String getPrize_intro() {
        return prize_intro;
    }

    public void setPrize_intro(String prize_intro) {
        this.prize_intro = prize_intro;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getButton_lock() {
        return button_lock;
    }

    public void setButton_lock(String button_lock) {
        this.button_lock = button_lock;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
