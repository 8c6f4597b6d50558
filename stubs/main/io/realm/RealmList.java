// Stand-in for io.realm.RealmList: a to-many link. Unmanaged it is a plain list; managed (held by a stored
// object) every added element is stored too, and writes need a transaction.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final ArrayList<E> items = new ArrayList<>();
    transient RealmStore store;

    public RealmList() {
    }

    private E adopt(E e) {
        if (store == null) return e;
        store.checkWrite();
        store.version++;
        if (e == null) throw new IllegalArgumentException("RealmList does not accept null values.");
        return store.upsert(e, true);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, E element) {
        items.add(index, adopt(element));
        modCount++;
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, adopt(element));
    }

    @Override
    public E remove(int index) {
        if (store != null) {
            store.checkWrite();
            store.version++;
        }
        modCount++;
        return items.remove(index);
    }

    @Override
    public boolean isValid() {
        // This is always true here. A managed RealmList in Realm reports false once its Realm is
        // closed or its owning object is deleted.
        return true;
    }

    public boolean deleteAllFromRealm() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        store.checkWrite();
        List<E> l = new ArrayList<>(items);
        for (E e : l) store.remove(e);
        items.clear();
        store.version++;
        modCount++;
        return !l.isEmpty();
    }

    /** A live, sorted view of this list's elements. */
    public RealmResults<E> sort(String field, Sort order) {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return new RealmResults<>(null, store, () -> {
            List<E> l = new ArrayList<>();
            for (E e : new ArrayList<>(items)) if (!(e instanceof RealmObject) || !((RealmObject) e).removed) l.add(e);
            return RealmStore.sorted(l, field, order);
        });
    }
}
