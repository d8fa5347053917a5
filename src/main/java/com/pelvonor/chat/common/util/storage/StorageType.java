package com.pelvonor.chat.common.util.storage;

/**
 * Kinds of files the app stores, each with its folder and the free space it needs before writing.
 */
public enum StorageType {
    TYPE_LOG("log/", 0),
    TYPE_TEMP("temp/", 0),
    TYPE_IMAGE("image/", 10 * 1024 * 1024L),
    TYPE_VIDEO("video/", 30 * 1024 * 1024L);

    private final String storageDirectoryName;
    private final long storageMinSize;

    StorageType(String storageDirectoryName, long storageMinSize) {
        this.storageDirectoryName = storageDirectoryName;
        this.storageMinSize = storageMinSize;
    }

    public String getStoragePath() {
        return storageDirectoryName;
    }

    public long getStorageMinSize() {
        return storageMinSize;
    }
}
