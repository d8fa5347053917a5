// Stand-in for the Realm database (io.realm): base class of the models. An object is managed
// once it has been copied into or created in a Realm; it then is the stored row itself.
package io.realm;

public abstract class RealmObject {
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public boolean isManaged() {
        return realm$store != null;
    }

    public boolean isValid() {
        return !realm$deleted;
    }

    public void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!realm$store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        realm$store.remove(this);
    }
}
