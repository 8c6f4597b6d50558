// Stand-in for Realm's storage engine: one in-memory object store per configuration (directory + name).
// Objects are kept per class under their @PrimaryKey value; managed objects are the stored instances.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.rx.CollectionChange;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
    final ReentrantLock lock = new ReentrantLock();
    final List<Watch> watches = new CopyOnWriteArrayList<>();
    volatile long version;
    long schemaVersion;
    private long nextKey;
    private Map<Class<?>, LinkedHashMap<Object, Object>> undoTables;
    private Map<Object, Object[]> undoFields;

    static synchronized RealmStore of(RealmConfiguration config) {
        RealmStore s = STORES.get(config.key);
        if (s == null) {
            s = new RealmStore();
            s.schemaVersion = config.schemaVersion;
            STORES.put(config.key, s);
        } else if (config.schemaVersion < s.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                    + " is less than last set version " + s.schemaVersion);
        } else if (config.schemaVersion > s.schemaVersion) {
            // Realm throws RealmMigrationNeededException when a migration is needed but none is
            // set; this stub throws a plain IllegalStateException.
            if (config.migration == null) throw new IllegalStateException("Migration is required");
            s.begin();
            config.migration.migrate(new DynamicRealm(s), s.schemaVersion, config.schemaVersion);
            s.schemaVersion = config.schemaVersion;
            s.commit();
        }
        return s;
    }

    // ---- reflection ----
    static List<Field> fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            List<Field> l = new ArrayList<>();
            for (Class<?> t = k; t != null && t != RealmObject.class && t != Object.class; t = t.getSuperclass()) {
                for (Field f : t.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    l.add(f);
                }
            }
            return l;
        });
    }

    static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) if (f.getName().equals(name)) return f;
        return null;
    }

    static Object value(Object o, String name) {
        Field f = field(o.getClass(), name);
        if (f == null) throw new IllegalArgumentException("Field '" + name + "' does not exist in " + o.getClass().getSimpleName());
        return get(o, f);
    }

    static Object get(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, Field f, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object key(Object o) {
        for (Field f : fields(o.getClass())) if (f.isAnnotationPresent(PrimaryKey.class)) return get(o, f);
        return o;
    }

    static <E> E newInstance(Class<E> c) {
        try {
            java.lang.reflect.Constructor<E> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
    }

    /** Unmanaged deep copy of o. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E o) {
        E c = (E) newInstance(o.getClass());
        for (Field f : fields(o.getClass())) {
            Object v = get(o, f);
            if (v instanceof RealmList) {
                RealmList<Object> l = new RealmList<>();
                for (Object e : (RealmList<?>) v) l.items.add(detach(e));
                v = l;
            } else if (v instanceof RealmModel) v = detach(v);
            else if (v instanceof Date) v = new Date(((Date) v).getTime());
            set(c, f, v);
        }
        return c;
    }

    static <E> List<E> sorted(List<E> list, String field, Sort order) {
        Comparator<E> c = Comparator.comparing(o -> (Comparable) value(o, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        list.sort(order == Sort.DESCENDING ? c.reversed() : c);
        return list;
    }

    // ---- data ----
    boolean managed(Object o) {
        return o instanceof RealmObject && ((RealmObject) o).store == this;
    }

    void checkWrite() {
        if (!lock.isHeldByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> c) {
        LinkedHashMap<Object, Object> t = tables.get(c);
        return t == null ? new ArrayList<>() : new ArrayList<>((java.util.Collection<E>) t.values());
    }

    /** Inserts o, or copies its fields onto the stored object with the same primary key; returns the stored object. */
    @SuppressWarnings("unchecked")
    <E> E upsert(E o, boolean update) {
        if (o == null || managed(o)) return o;
        if (o instanceof RealmObject && ((RealmObject) o).removed)
            throw new IllegalArgumentException("Object is no longer valid");
        Object k = key(o);
        E m;
        synchronized (this) {
            LinkedHashMap<Object, Object> t = tables.computeIfAbsent(o.getClass(), c -> new LinkedHashMap<>());
            if (k == o) k = nextKey++;
            m = (E) t.get(k);
            if (m != null && !update) throw new IllegalArgumentException("Primary key value already exists: " + k);
            if (m == null) {
                m = (E) newInstance(o.getClass());
                if (m instanceof RealmObject) ((RealmObject) m).store = this;
                t.put(k, m);
            }
            version++;
        }
        for (Field f : fields(o.getClass())) {
            Object v = get(o, f);
            if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList<Object> l = managedList(m, f);
                l.items.clear();
                if (v != null) for (Object e : new ArrayList<>((RealmList<?>) v)) l.items.add(upsert(e, true));
            } else {
                if (v instanceof RealmModel) v = upsert(v, true);
                else if (v instanceof Date) v = new Date(((Date) v).getTime());
                set(m, f, v);
            }
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private RealmList<Object> managedList(Object owner, Field f) {
        RealmList<Object> l = (RealmList<Object>) get(owner, f);
        if (l == null || l.store != this) {
            RealmList<Object> n = new RealmList<>();
            n.store = this;
            if (l != null) n.items.addAll(l.items);
            set(owner, f, l = n);
        }
        return l;
    }

    synchronized void remove(Object o) {
        LinkedHashMap<Object, Object> t = tables.get(o.getClass());
        Object k = null;
        if (t != null) for (Map.Entry<Object, Object> e : t.entrySet()) if (e.getValue() == o) k = e.getKey();
        if (k != null) t.remove(k);
        if (o instanceof RealmObject) ((RealmObject) o).removed = true;
        version++;
    }

    /** Links set by plain field writes: unmanaged targets are stored, deleted ones dropped. */
    private void relink() {
        List<Object> objs;
        synchronized (this) {
            objs = new ArrayList<>();
            for (LinkedHashMap<Object, Object> t : tables.values()) objs.addAll(t.values());
        }
        for (Object o : objs) {
            for (Field f : fields(o.getClass())) {
                Object v = get(o, f);
                if (RealmList.class.isAssignableFrom(f.getType())) {
                    RealmList<Object> l = managedList(o, f);
                    for (int i = l.items.size() - 1; i >= 0; i--) {
                        Object e = l.items.get(i);
                        if (e == null || e instanceof RealmObject && ((RealmObject) e).removed) l.items.remove(i);
                        else l.items.set(i, upsert(e, true));
                    }
                } else if (v instanceof RealmObject) {
                    set(o, f, ((RealmObject) v).removed ? null : upsert(v, true));
                }
            }
        }
    }

    // ---- transactions ----
    void begin() {
        if (lock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction");
        lock.lock();
        synchronized (this) {
            undoTables = new HashMap<>();
            undoFields = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, Object>> e : tables.entrySet()) {
                undoTables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
                for (Object o : e.getValue().values()) {
                    List<Field> fs = fields(o.getClass());
                    Object[] vals = new Object[fs.size()];
                    for (int i = 0; i < vals.length; i++) {
                        Object v = get(o, fs.get(i));
                        vals[i] = v instanceof RealmList ? new ArrayList<>(((RealmList<?>) v).items) : v;
                    }
                    undoFields.put(o, vals);
                }
            }
        }
    }

    void commit() {
        checkWrite();
        try {
            // Unmanaged objects set on managed fields are stored, and links to deleted objects are
            // cleared, only here at commit. Realm copies an unmanaged link target during the set
            // call and drops links to a deleted object at once, so reads inside the transaction
            // differ.
            relink();
            undoTables = null;
            undoFields = null;
            version++;
        } finally {
            lock.unlock();
        }
        for (Watch w : watches) w.post();
    }

    @SuppressWarnings("unchecked")
    void cancel() {
        checkWrite();
        synchronized (this) {
            for (LinkedHashMap<Object, Object> t : tables.values())
                for (Object o : t.values()) if (!undoFields.containsKey(o) && o instanceof RealmObject) ((RealmObject) o).removed = true;
            tables.clear();
            tables.putAll(undoTables);
            for (Map.Entry<Object, Object[]> e : undoFields.entrySet()) {
                Object o = e.getKey();
                List<Field> fs = fields(o.getClass());
                for (int i = 0; i < fs.size(); i++) {
                    Object v = e.getValue()[i];
                    if (v instanceof ArrayList && get(o, fs.get(i)) instanceof RealmList) {
                        RealmList<Object> l = (RealmList<Object>) get(o, fs.get(i));
                        l.items.clear();
                        l.items.addAll((List<Object>) v);
                    } else set(o, fs.get(i), v);
                }
                if (o instanceof RealmObject) ((RealmObject) o).removed = false;
            }
            undoTables = null;
            undoFields = null;
            version++;
        }
        lock.unlock();
    }

    // ---- change notification ----
    static Object print(Object o, int depth) {
        if (o instanceof RealmObject && ((RealmObject) o).removed) return "<deleted>";
        List<Object> p = new ArrayList<>();
        for (Field f : fields(o.getClass())) {
            Object v = get(o, f);
            if (v instanceof RealmList) {
                List<Object> l = new ArrayList<>();
                for (Object e : new ArrayList<>((RealmList<?>) v)) l.add(depth < 2 && e != null ? print(e, depth + 1) : key(e));
                v = l;
            } else if (v instanceof RealmModel) v = depth < 2 ? print(v, depth + 1) : key(v);
            else if (v instanceof Date) v = ((Date) v).getTime();
            p.add(v);
        }
        return p;
    }

    /** Re-reads a collection after each commit and reports what changed, by primary key. */
    final class Watch {
        final Realm realm;
        final Handler handler;
        final Supplier<List<?>> source;
        final Consumer<OrderedCollectionChangeSet> sink;
        List<Object> keys = new ArrayList<>(), prints = new ArrayList<>();

        Watch(Realm realm, Supplier<List<?>> source, Consumer<OrderedCollectionChangeSet> sink) {
            Looper l = Looper.myLooper();
            this.realm = realm;
            this.handler = l == null ? null : new Handler(l);
            this.source = source;
            this.sink = sink;
            diff();
            watches.add(this);
        }

        void post() {
            // Without a Looper, the check runs at once on the committing thread. Realm instead
            // refuses to add change listeners on a thread that has no Looper.
            if (handler == null) check();
            else handler.post(this::check);
        }

        void stop() {
            watches.remove(this);
        }

        void check() {
            if (!watches.contains(this) || realm != null && realm.isClosed()) return;
            OrderedCollectionChangeSet cs = diff();
            if (cs.getDeletions().length + cs.getInsertions().length + cs.getChanges().length > 0) sink.accept(cs);
        }

        private OrderedCollectionChangeSet diff() {
            List<Object> nk = new ArrayList<>(), np = new ArrayList<>();
            for (Object o : source.get()) {
                nk.add(o instanceof RealmObject && ((RealmObject) o).removed ? o : key(o));
                np.add(print(o, 0));
            }
            Map<Object, Integer> oldIndex = new HashMap<>(), newIndex = new HashMap<>();
            for (int i = 0; i < keys.size(); i++) oldIndex.put(keys.get(i), i);
            for (int i = 0; i < nk.size(); i++) newIndex.put(nk.get(i), i);
            List<Integer> del = new ArrayList<>(), ins = new ArrayList<>(), chg = new ArrayList<>();
            for (int i = 0; i < keys.size(); i++) if (!newIndex.containsKey(keys.get(i))) del.add(i);
            // A row that keeps its key but changes position is not reported as a move. It gives
            // nothing, or a change at its new index if its fields differ, while Realm reports a
            // move as a deletion plus an insertion.
            for (int i = 0; i < nk.size(); i++) {
                Integer o = oldIndex.get(nk.get(i));
                if (o == null) ins.add(i);
                else if (!Objects.equals(prints.get(o), np.get(i))) chg.add(i);
            }
            keys = nk;
            prints = np;
            return new OrderedCollectionChangeSet(ints(del), ints(ins), ints(chg));
        }
    }

    private static int[] ints(List<Integer> l) {
        return l.stream().mapToInt(Integer::intValue).toArray();
    }

    <T> Flowable<T> flowable(Realm realm, Supplier<List<?>> source, T value) {
        return Flowable.create(em -> {
            Watch w = new Watch(realm, source, cs -> em.onNext(value));
            em.setCancellable(w::stop);
            em.onNext(value);
        }, BackpressureStrategy.LATEST);
    }

    <C extends OrderedRealmCollection<?>> Observable<CollectionChange<C>> changesets(Realm realm, Supplier<List<?>> source, C value) {
        return Observable.create(em -> {
            Watch w = new Watch(realm, source, cs -> em.onNext(new CollectionChange<>(value, cs)));
            em.setCancellable(w::stop);
            em.onNext(new CollectionChange<>(value, null));
        });
    }
}
