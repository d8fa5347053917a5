/*
 * Records one Realm row per searched text together with the time it was searched and the user id.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One searched text, stored in Realm with the time it was searched.
 */
public class SearchHistory extends RealmObject {
    /**
     * The text itself is the primary key, so searching the same text twice keeps one row whose
     * time can be refreshed with an update-style insert.
     */
    @PrimaryKey
    private String name;
    /**
     * time is a long with no unit fixed here; sorting on it orders the history.
     */
    private long time;
    private String userID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
