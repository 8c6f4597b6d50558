// Stand-in for io.realm.RealmResults: a live query result, re-evaluated whenever the store has changed.
package io.realm;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.realm.rx.CollectionChange;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final Realm realm;
    final RealmStore store;
    private final Supplier<List<E>> source;
    private List<E> data;
    private long seen = -1;

    RealmResults(Realm realm, RealmStore store, Supplier<List<E>> source) {
        this.realm = realm;
        this.store = store;
        this.source = source;
    }

    synchronized List<E> data() {
        long v = store.version;
        // Results re-run as soon as any thread has committed, so another thread's commit is
        // visible at once, while on a Realm looper thread it appears only after that Realm
        // refreshes.
        if (data == null || v != seen) {
            data = source.get();
            seen = v;
        }
        return data;
    }

    List<?> snapshot() {
        return new ArrayList<>(data());
    }

    @Override
    public E get(int index) {
        return data().get(index);
    }

    @Override
    public int size() {
        return data().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(data()).iterator();
    }

    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public boolean deleteAllFromRealm() {
        store.checkWrite();
        List<E> l = new ArrayList<>(data());
        for (E e : l) store.remove(e);
        return !l.isEmpty();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, store, this::snapshotTyped);
    }

    private List<E> snapshotTyped() {
        return new ArrayList<>(data());
    }

    public RealmResults<E> sort(String field, Sort order) {
        return new RealmResults<>(realm, store, () -> RealmStore.sorted(snapshotTyped(), field, order));
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return store.flowable(realm, this::snapshot, this);
    }

    public Observable<CollectionChange<RealmResults<E>>> asChangesetObservable() {
        return store.changesets(realm, this::snapshot, this);
    }
}
