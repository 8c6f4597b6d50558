// Stand-in for io.realm.Realm: a per-thread, reference-counted handle on an in-memory RealmStore.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    static File directory;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });

    final RealmConfiguration configuration;
    final RealmStore store;
    private volatile int references;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.of(configuration);
    }

    public static synchronized void init(Context context) {
        File dir = context.getFilesDir();
        directory = dir != null ? dir : new File(".");
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c;
        synchronized (Realm.class) {
            c = defaultConfiguration;
        }
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(c);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> open = OPEN.get();
        // The cached instance is returned even when the configuration passed in differs from the
        // one it was opened with, for example in schema version or migration. Realm throws
        // IllegalArgumentException in that case. A null configuration fails here with
        // NullPointerException, where Realm throws IllegalArgumentException.
        Realm r = open.get(configuration.key);
        if (r == null) open.put(configuration.key, r = new Realm(configuration));
        r.references++;
        return r;
    }

    public boolean isClosed() {
        return references <= 0;
    }

    @Override
    public void close() {
        // This stub has no thread check. Realm throws IllegalStateException when an instance is
        // closed from a thread other than the one that opened it.
        if (references <= 0) return;
        if (--references == 0) {
            OPEN.get().remove(configuration.key);
            if (store.lock.isHeldByCurrentThread()) store.cancel();
        }
    }

    private void checkOpen() {
        if (isClosed()) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public boolean isInTransaction() {
        return store.lock.isHeldByCurrentThread();
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    public void cancelTransaction() {
        // This stub does not check for a closed instance here, unlike Realm.
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /** Runs on a background thread; the callbacks come back on the caller's Looper when it has one. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        // When the calling thread has no Looper, the callbacks still run, on the background
        // thread. Realm instead throws IllegalStateException when callbacks are given on a thread
        // that cannot deliver them.
        Looper looper = Looper.myLooper();
        RealmConfiguration config = configuration;
        ASYNC.execute(() -> {
            Throwable failure = null;
            Realm bg = getInstance(config);
            try {
                bg.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                bg.close();
            }
            Throwable f = failure;
            Runnable callback;
            if (f == null) callback = onSuccess == null ? null : onSuccess::onSuccess;
            else if (onError != null) callback = () -> onError.onError(f);
            else if (looper != null) callback = () -> {
                throw new IllegalStateException("Async transaction failed", f);
            };
            else {
                Log.e("Realm", "Async transaction failed", f);
                callback = null;
            }
            if (callback != null) {
                if (looper != null) new Handler(looper).post(callback);
                else callback.run();
            }
        });
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, store, () -> store.all(clazz));
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        store.checkWrite();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return store.upsert(object, true);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        if (!store.managed(object) || !((RealmObject) object).isValid())
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return RealmStore.detach(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E e : objects) list.add(copyFromRealm(e));
        return list;
    }
}
