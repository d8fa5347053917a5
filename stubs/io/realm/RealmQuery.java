// Stand-in for the Realm database (io.realm): a query over one table of the in-memory store.
// Conditions are ANDed; field values are read by reflection (numbers compare by value).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    /**
     * This stub only ANDs its conditions, whereas Realm's RealmQuery also offers or(), not(),
     * beginGroup() and endGroup().
     */
    private final List<Condition> conditions = new ArrayList<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, int kind, Object value) {
        conditions.add(new Condition(RealmStore.field(clazz, fieldName), kind, value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, Condition.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, Condition.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, Condition.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, Condition.EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, Condition.NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, Condition.NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return add(fieldName, Condition.NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, Condition.NOT_EQUAL, value);
    }

    /**
     * This stub takes only long bounds, whereas Realm's lessThan and greaterThan also have int,
     * float, double and Date overloads.
     */
    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, Condition.LESS, value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, Condition.GREATER, value);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        List<E> list = new ArrayList<>();
        for (RealmObject object : realm.store().snapshot(clazz)) {
            boolean ok = true;
            for (Condition c : conditions) {
                if (!c.test(object)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                list.add((E) object);
            }
        }
        return list;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm, clazz, matches());
        if (!sortFields.isEmpty()) {
            results = results.sort(sortFields.toArray(new String[0]), sortOrders.toArray(new Sort[0]));
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return matches().size();
    }

    public Number max(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Object max = null;
        for (E object : matches()) {
            Object value = RealmStore.read(object, field);
            if (value != null && (max == null || RealmStore.compare(value, max) > 0)) {
                max = value;
            }
        }
        return (Number) max;
    }

    private static final class Condition {
        static final int EQUAL = 0;
        static final int NOT_EQUAL = 1;
        static final int LESS = 2;
        static final int GREATER = 3;

        final Field field;
        final int kind;
        final Object value;

        Condition(Field field, int kind, Object value) {
            this.field = field;
            this.kind = kind;
            this.value = value;
        }

        boolean test(Object object) {
            Object actual = RealmStore.read(object, field);
            switch (kind) {
                case EQUAL:
                    return RealmStore.same(actual, value);
                case NOT_EQUAL:
                    return !RealmStore.same(actual, value);
                case LESS:
                    return actual != null && RealmStore.compare(actual, value) < 0;
                default:
                    return actual != null && RealmStore.compare(actual, value) > 0;
            }
        }
    }
}
