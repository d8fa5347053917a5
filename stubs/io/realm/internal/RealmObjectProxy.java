// Stand-in for the Realm database (io.realm.internal): the interface of the generated proxy
// classes. The in-memory store generates no proxies, so no object implements it at run time.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
