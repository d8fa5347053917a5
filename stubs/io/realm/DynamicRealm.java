// Stand-in for the Realm database (io.realm): the untyped Realm handed to a RealmMigration. It
// carries the schema version and a RealmSchema that records the changes a migration makes.
package io.realm;

public class DynamicRealm {
    private final long version;
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public void close() {
    }
}
