/*
 * Plain Realm model: private fields with a getter and setter each, which Realm persists. The
 * primary key on uid means an insert-or-update with an existing uid overwrites that row instead of
 * adding a second one.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One conversation of the chat list, stored in Realm (one row per uid).
 */
public class LKChatMessage extends RealmObject {
    /**
     * Realm does not allow changing the primary key of a managed object, so setUid is only usable
     * before the object is stored.
     */
    @PrimaryKey
    private long uid;
    private String nickname;
    private String avatar;
    private String last_msg;
    /**
     * Kept on the row separately from last_msg.
     */
    private String draft;
    private long last_time;
    private long updated_at;
    /**
     * Stored as a plain counter; nothing here changes it apart from the setter.
     */
    private int unreads;
    private int sort;
    private boolean can_sort;
    /**
     * Free-form string; no values are enforced here.
     */
    private String chat_type;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getUnreads() {
        return unreads;
    }

    public void setUnreads(int unreads) {
        this.unreads = unreads;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCan_sort() {
        return can_sort;
    }

    public void setCan_sort(boolean can_sort) {
        this.can_sort = can_sort;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }
}
