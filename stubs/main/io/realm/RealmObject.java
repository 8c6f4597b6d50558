// Stand-in for io.realm.RealmObject: base class of stored models; a managed object is the instance kept in
// the in-memory store.
package io.realm;

import io.reactivex.Flowable;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    transient RealmStore store;
    transient boolean removed;

    public final boolean isManaged() {
        return store != null;
    }

    public final boolean isValid() {
        return !removed;
    }

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (removed) throw new IllegalStateException("Object is no longer valid to operate on.");
        store.checkWrite();
        store.remove(this);
    }

    /** Emits this object now and again after every commit that changes it (or deletes it). */
    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> Flowable<E> asFlowable() {
        if (store == null) throw new IllegalArgumentException("Cannot create Observables from unmanaged RealmObjects");
        return store.flowable(null, () -> Collections.singletonList(this), (E) this);
    }
}
