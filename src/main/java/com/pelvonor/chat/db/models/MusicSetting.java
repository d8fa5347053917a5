/*
 * Keeps the room music player settings in a single Realm row that callers read and write under id
 * 1, holding the last played track id, the order type and the volume.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Single row (id 1) with the room music player settings.
 */
public class MusicSetting extends RealmObject {
    /**
     * Callers share one row by always using id 1; saving with another id would create a second
     * settings row.
     */
    @PrimaryKey
    private int id;
    private long lastMusicId;
    private String orderType;
    /**
     * volume is stored as given, with no range check here.
     */
    private int volume;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastMusicId() {
        return lastMusicId;
    }

    public void setLastMusicId(long lastMusicId) {
        this.lastMusicId = lastMusicId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
