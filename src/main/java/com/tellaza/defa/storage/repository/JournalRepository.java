/*
 * Realm repository for JournalRecord objects, adding nothing beyond the generic operations of
 * BaseRepository.
 */
package com.tellaza.defa.storage.repository;

import com.tellaza.defa.bugshaker.JournalRecord;
import com.google.gson.Gson;

import io.realm.Realm;

public class JournalRepository extends BaseRepository<JournalRecord> {

    public JournalRepository(Realm realm, Gson gson) {
        super(realm, JournalRecord.class, gson);
    }
}
