// Stand-in for the Realm database (io.realm): the in-memory store behind one RealmConfiguration
// (one per file path, for the life of the process). Each model class is a table: a list of the
// managed objects themselves, whose fields are read and written by reflection. Write
// transactions are serialised by a lock; a cancelled one restores the table lists.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Realm keeps its data in a file and hands out managed copies from copyToRealm. Here each table
 * holds the caller's own model objects in memory, so nothing outlives the process, and a change to
 * a stored object is a change to the caller's instance.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private Map<Class<?>, List<RealmObject>> backup;

    static synchronized RealmStore of(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new RealmStore();
            STORES.put(configuration.getPath(), store);
        }
        return store;
    }

    static synchronized void drop(RealmConfiguration configuration) {
        STORES.remove(configuration.getPath());
    }

    // ---- tables ----

    synchronized List<RealmObject> snapshot(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    /**
     * No primary key is checked here, so two objects with the same key can sit in one table,
     * whereas Realm rejects a duplicate primary key.
     */
    synchronized void add(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        table.add(object);
        object.realm$store = this;
        object.realm$deleted = false;
    }

    synchronized void remove(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
        }
        object.realm$store = null;
        object.realm$deleted = true;
    }

    synchronized void clear(Class<?> clazz) {
        List<RealmObject> table = tables.remove(clazz);
        if (table != null) {
            for (RealmObject object : table) {
                object.realm$store = null;
                object.realm$deleted = true;
            }
        }
    }

    synchronized void clearAll() {
        for (Class<?> clazz : new ArrayList<>(tables.keySet())) {
            clear(clazz);
        }
    }

    synchronized RealmObject findByKey(Class<?> clazz, Object key) {
        Field pk = primaryKey(clazz);
        List<RealmObject> table = tables.get(clazz);
        if (pk == null || table == null) {
            return null;
        }
        for (RealmObject object : table) {
            if (same(read(object, pk), key)) {
                return object;
            }
        }
        return null;
    }

    // ---- transactions ----

    synchronized void begin() {
        // Only the table lists are copied, not field values.
        backup = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            backup.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    synchronized void commit() {
        backup = null;
    }

    /**
     * Unlike Realm's cancelTransaction, which also undoes field writes, this only puts back which
     * objects were in each table; fields set during the transaction keep their new values.
     */
    synchronized void rollback() {
        if (backup == null) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.realm$store = null;
            }
        }
        tables.clear();
        tables.putAll(backup);
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.realm$store = this;
                object.realm$deleted = false;
            }
        }
        backup = null;
    }

    // ---- reflection ----

    /** Stored fields: those declared below RealmObject, not static, transient or @Ignore. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> list = FIELDS.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            FIELDS.put(clazz, list);
        }
        return list;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object object, Field field, Object value) {
        Class<?> t = field.getType();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (t == long.class || t == Long.class) {
                value = n.longValue();
            } else if (t == int.class || t == Integer.class) {
                value = n.intValue();
            } else if (t == short.class || t == Short.class) {
                value = n.shortValue();
            } else if (t == byte.class || t == Byte.class) {
                value = n.byteValue();
            } else if (t == double.class || t == Double.class) {
                value = n.doubleValue();
            } else if (t == float.class || t == Float.class) {
                value = n.floatValue();
            }
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- comparisons (numbers by value, whatever their boxed type) ----

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
