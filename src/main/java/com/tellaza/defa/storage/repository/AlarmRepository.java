/*
 * Realm repository for Alarm objects, using only the generic operations of BaseRepository.
 */
package com.tellaza.defa.storage.repository;

import com.tellaza.defa.api.bluetooth.model.Alarm;
import com.google.gson.Gson;

import io.realm.Realm;

public class AlarmRepository extends BaseRepository<Alarm> {

    public AlarmRepository(Realm realm, Gson gson) {
        super(realm, Alarm.class, gson);
    }
}
