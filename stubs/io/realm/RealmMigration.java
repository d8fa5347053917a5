// Stand-in for the Realm database (io.realm): schema migration hook of a RealmConfiguration. The
// in-memory store starts empty in every process, so there is never an older file to migrate.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
