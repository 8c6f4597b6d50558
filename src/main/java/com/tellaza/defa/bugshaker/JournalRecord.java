/*
 * Realm model for one journal entry, keyed by its millisecond timestamp.
 */
package com.tellaza.defa.bugshaker;

import androidx.annotation.Keep;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
@Keep
public class JournalRecord extends RealmObject {
    /**
     * As the primary key, two records stamped in the same millisecond collide, and
     * copyToRealmOrUpdate keeps only the later message.
     */
    @PrimaryKey
    public long timestamp;
    public String message;

    public JournalRecord() {
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
