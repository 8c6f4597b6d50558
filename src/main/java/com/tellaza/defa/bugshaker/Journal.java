/*
 * Appends timestamped messages to the Realm journal off the calling thread and prunes old entries.
 * log builds a JournalRecord and writes it in a transaction on a single-thread executor. On every
 * tenth write it also deletes records at least ten days old, and the message is then logged at
 * debug level on the io scheduler. The static counter is shared across calls, and within log it is
 * touched only on that executor's thread.
 */
package com.tellaza.defa.bugshaker;

import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Journal {
    public static int counter = 0;
    public static final ExecutorService journalExecutor = Executors.newSingleThreadExecutor();

    public static void log(@NonNull final String message){
        Observable.defer(() -> {
            final long timestamp = System.currentTimeMillis();
            final JournalRecord journalRecord = new JournalRecord();
            journalRecord.setTimestamp(timestamp);
            journalRecord.setMessage(message);
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransaction(r -> {
                    counter++;
                    r.copyToRealmOrUpdate(journalRecord);
                });
                // every 10th record, drop records older than 10 days
                if (counter % 10 == 0) {
                    // E.g. a call on day 20 at noon sets the cutoff to day 10 at noon, and records
                    // stamped at or before it are deleted.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, -10);
                    RealmResults<JournalRecord> journalRecords = realm.where(JournalRecord.class)
                            .lessThanOrEqualTo("timestamp", cal.getTimeInMillis())
                            .findAllSorted("timestamp");
                    realm.executeTransaction(realm1 -> journalRecords.deleteAllFromRealm());
                }
            }
            finally {
                realm.close();
            }
            return Observable.just(message);
        })
                .subscribeOn(Schedulers.from(journalExecutor))
                .observeOn(Schedulers.io())
                .subscribe(s -> Log.d("com.tellaza.defa.bugshaker.Journal", s),
                        e -> {});
    }
}
