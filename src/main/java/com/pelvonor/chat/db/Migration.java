package com.pelvonor.chat.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Schema migration of the chat Realm. The schema has one version so far, so there is nothing to
 * change.
 */
public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
