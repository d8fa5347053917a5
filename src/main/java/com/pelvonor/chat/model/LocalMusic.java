/*
 * Stores one music track in a Realm database, keyed by id, with album, artist, title, duration,
 * size, url and an isMusic flag. Every public getter and setter goes through the realmGet$ and
 * realmSet$ accessors instead of touching the fields directly. When Realm's generated proxy
 * subclass overrides those accessors, a managed object reads and writes the database, while an
 * unmanaged object just uses the plain fields. Equality and hashing depend on id alone.
 */
package com.pelvonor.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_pelvonor_chat_model_LocalMusicRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class LocalMusic extends RealmObject implements Serializable,
        com_pelvonor_chat_model_LocalMusicRealmProxyInterface {
    private String album;
    private long duration;
    /**
     * Primary key, so objects with the same id stand for the same row. The default 0 on a new
     * object counts as a real id.
     */
    @PrimaryKey
    private long id;
    private int isMusic;
    private long album_id;
    private String title;
    private String artist;
    private long size;
    private String url;

    public LocalMusic() {
        // Realm's generated proxy subclass needs its context injected on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Keep the accessor calls rather than using the fields directly: on a managed proxy, a direct
     * field read would not see the stored value.
     */
    public String getAlbum() {
        return realmGet$album();
    }

    public void setAlbum(String album) {
        this.realmSet$album(album);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        this.realmSet$duration(duration);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        this.realmSet$id(id);
    }

    public int getIsMusic() {
        return realmGet$isMusic();
    }

    public void setIsMusic(int isMusic) {
        this.realmSet$isMusic(isMusic);
    }

    public long getAlbum_id() {
        return realmGet$album_id();
    }

    public void setAlbum_id(long album_id) {
        this.realmSet$album_id(album_id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public String getArtist() {
        return realmGet$artist();
    }

    public void setArtist(String artist) {
        this.realmSet$artist(artist);
    }

    public long getSize() {
        return realmGet$size();
    }

    public void setSize(long size) {
        this.realmSet$size(size);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        this.realmSet$url(url);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only. Two tracks with different titles but the same id are equal, and so
        // are two new objects both left at id 0. A null or non-LocalMusic argument gives false.
        if (obj instanceof LocalMusic && this.realmGet$id() == ((LocalMusic) obj).getId())
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its two halves, which stays consistent with
        // equals. For id 4294967301 (high half 1, low half 5), the hash is 5 ^ 1 = 4.
        long id = this.realmGet$id();
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Plain field accessors used while the object is unmanaged; they implement the generated proxy
     * interface that the public getters and setters call through.
     */
    @Override
    public String realmGet$album() {
        return this.album;
    }

    @Override
    public long realmGet$album_id() {
        return this.album_id;
    }

    @Override
    public String realmGet$artist() {
        return this.artist;
    }

    @Override
    public long realmGet$duration() {
        return this.duration;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$isMusic() {
        return this.isMusic;
    }

    @Override
    public long realmGet$size() {
        return this.size;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    @Override
    public void realmSet$album(String album) {
        this.album = album;
    }

    @Override
    public void realmSet$album_id(long album_id) {
        this.album_id = album_id;
    }

    @Override
    public void realmSet$artist(String artist) {
        this.artist = artist;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isMusic(int isMusic) {
        this.isMusic = isMusic;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
