// Stand-in for the Realm database (io.realm), which needs native code and an annotation
// processor. A Realm is a handle on the in-memory RealmStore of its configuration: objects copied
// or created in a write transaction are stored and found by RealmQuery; async transactions run
// one at a time on a worker thread and report back on the calling thread's Looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Realm {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RealmAsyncTransaction");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.of(configuration);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore.drop(configuration);
        // Always true here, even when nothing was stored; real Realm returns whether the file was
        // deleted and throws IllegalStateException while instances are still open.
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- queries ----

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    RealmStore store() {
        return store;
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.writeLock.lock();
        store.begin();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.commit();
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.rollback();
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        executeTransactionAsync(transaction, null, onError);
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        // Without a Looper, the callbacks run on the worker thread here; real Realm throws
        // IllegalStateException when callbacks are given on a thread without a Looper.
        final Handler handler = looper != null ? new Handler(looper) : null;
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                Realm bgRealm = new Realm(configuration);
                Throwable error = null;
                try {
                    bgRealm.executeTransaction(transaction);
                } catch (Throwable t) {
                    error = t;
                } finally {
                    bgRealm.close();
                }
                final Throwable failure = error;
                Runnable report = new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(failure);
                        }
                    }
                };
                if (handler != null) {
                    handler.post(report);
                } else {
                    report.run();
                }
            }
        });
    }

    // ---- writes ----

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        if (RealmStore.primaryKey(clazz) != null) {
            throw new IllegalStateException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = newInstance(clazz);
        store.add(object);
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field pk = RealmStore.primaryKey(clazz);
        if (pk == null) {
            throw new IllegalStateException("'" + clazz.getSimpleName() + "' has no primary key defined.");
        }
        E object = newInstance(clazz);
        RealmStore.write(object, pk, primaryKeyValue);
        if (store.findByKey(clazz, RealmStore.read(object, pk)) != null) {
            // Real Realm throws RealmPrimaryKeyConstraintException with this message, not
            // IllegalArgumentException; the same holds in copy.
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
        }
        store.add(object);
        return object;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return copy(object, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> list = new ArrayList<>();
        for (E object : objects) {
            list.add(copy(object, false));
        }
        return list;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkHasPrimaryKey(object.getClass());
        return copy(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> list = new ArrayList<>();
        for (E object : objects) {
            checkHasPrimaryKey(object.getClass());
            list.add(copy(object, true));
        }
        return list;
    }

    public void insertOrUpdate(RealmObject object) {
        // An object without a primary key throws here, through checkHasPrimaryKey; the real
        // insertOrUpdate simply inserts such objects.
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(java.util.Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            copyToRealmOrUpdate(object);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.clear(clazz);
    }

    public void deleteAll() {
        checkInTransaction();
        store.clearAll();
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    // ---- helpers ----

    /** Copies an unmanaged object into the store; with update, a stored row of the same key takes its values. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realm$store == store) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field pk = RealmStore.primaryKey(clazz);
        E target = null;
        if (pk != null) {
            target = (E) store.findByKey(clazz, RealmStore.read(object, pk));
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + RealmStore.read(object, pk) + " .");
            }
        }
        boolean fresh = target == null;
        if (fresh) {
            target = newInstance(clazz);
        }
        for (Field f : RealmStore.fields(clazz)) {
            RealmStore.write(target, f, copyValue(RealmStore.read(object, f)));
        }
        if (fresh) {
            store.add(target);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private Object copyValue(Object value) {
        if (value instanceof RealmObject) {
            RealmObject child = (RealmObject) value;
            return copy(child, RealmStore.primaryKey(child.getClass()) != null);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<Object>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        return value;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (RealmStore.primaryKey(clazz) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
