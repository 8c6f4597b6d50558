/*
 * A Realm transaction that, when run, inserts the held object or updates the stored object that
 * shares its primary key.
 */
package com.tellaza.defa.storage.repository;

import io.realm.Realm;
import io.realm.RealmObject;

public final class CopyToRealmTransaction implements Realm.Transaction {
    private final RealmObject object;

    public final void execute(Realm realm) {
        realm.copyToRealmOrUpdate(object);
    }

    public CopyToRealmTransaction(RealmObject object) {
        this.object = object;
    }
}
