// Stand-in for the Realm database (io.realm): the accessor interface Realm's annotation
// processor generates for the model com.pelvonor.chat.model.LocalMusic.
package io.realm;

public interface com_pelvonor_chat_model_LocalMusicRealmProxyInterface {
    String realmGet$album();

    void realmSet$album(String value);

    long realmGet$album_id();

    void realmSet$album_id(long value);

    String realmGet$artist();

    void realmSet$artist(String value);

    long realmGet$duration();

    void realmSet$duration(long value);

    long realmGet$id();

    void realmSet$id(long value);

    int realmGet$isMusic();

    void realmSet$isMusic(int value);

    long realmGet$size();

    void realmSet$size(long value);

    String realmGet$title();

    void realmSet$title(String value);

    String realmGet$url();

    void realmSet$url(String value);
}
