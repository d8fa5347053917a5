/*
 * Queues one file for upload as a Realm row holding the file name and local path, keyed by a long
 * id.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One file waiting for upload: its name and local path.
 */
public class UploadFile extends RealmObject {
    /**
     * Realm does not assign primary keys, so the caller must pick a unique id; reusing one
     * replaces or conflicts with the earlier row.
     */
    @PrimaryKey
    private long id;
    private String file_name;
    private String file_path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
