// Stand-in for the Realm database (io.realm): the rows a RealmQuery found, in order. The list
// holds the stored objects themselves; sort() returns a new sorted RealmResults.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike Realm, where results update themselves as the data changes, these results hold a fixed
 * list of rows.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * This stub always returns true, unlike Realm, where results of an async query report false
     * until the query has run.
     */
    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmResults<E> sort(String[] fieldNames, final Sort[] sortOrders) {
        final Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fields[i] = RealmStore.field(clazz, fieldNames[i]);
        }
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                for (int i = 0; i < fields.length; i++) {
                    int c = RealmStore.compare(RealmStore.read(a, fields[i]), RealmStore.read(b, fields[i]));
                    if (c != 0) {
                        return sortOrders[i] == Sort.DESCENDING ? -c : c;
                    }
                }
                return 0;
            }
        });
        return new RealmResults<>(realm, clazz, sorted);
    }

    /**
     * This stub does not check for a write transaction, unlike Realm, which throws
     * IllegalStateException when this is called outside one.
     */
    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) {
            return false;
        }
        for (E row : new ArrayList<>(rows)) {
            if (row.isManaged()) {
                row.deleteFromRealm();
            }
        }
        rows.clear();
        return true;
    }
}
