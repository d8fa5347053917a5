package com.pelvonor.common.db;

import android.content.Context;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

/**
 * Opens the Realm database. init selects the file (one per user: name in dir) and its migration;
 * getRealmInstance hands each thread one open instance of that file until close is called.
 */
public class RealmManager {
    public static final long SCHEMA_VERSION = 1;

    private static RealmConfiguration configuration;
    private static final ThreadLocal<Realm> REALMS = new ThreadLocal<>();

    public static synchronized void init(Context context, String name, String dir, RealmMigration migration) {
        Realm.init(context);
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                .name(name)
                .schemaVersion(SCHEMA_VERSION)
                .migration(migration);
        if (dir != null) {
            builder.directory(new File(dir));
        }
        configuration = builder.build();
        Realm.setDefaultConfiguration(configuration);
    }

    /**
     * Throws IllegalStateException while init has not been called.
     */
    public static Realm getRealmInstance() {
        RealmConfiguration config = configuration;
        if (config == null) {
            throw new IllegalStateException("RealmManager.init has not been called");
        }
        Realm realm = REALMS.get();
        // A new init (another user) or a closed instance gives this thread a fresh instance.
        if (realm == null || realm.isClosed() || realm.getConfiguration() != config) {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
            realm = Realm.getInstance(config);
            REALMS.set(realm);
        }
        return realm;
    }

    public static void close(Realm realm) {
        if (realm == null) {
            return;
        }
        if (REALMS.get() == realm) {
            REALMS.remove();
        }
        if (!realm.isClosed()) {
            realm.close();
        }
    }
}
