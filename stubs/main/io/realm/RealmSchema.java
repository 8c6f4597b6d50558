// Stand-in for io.realm.RealmSchema: records the classes of an in-memory store by simple name. The store
// needs no table changes, so schema edits are only recorded.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    final RealmStore store;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(RealmStore store) {
        this.store = store;
        synchronized (store) {
            for (Class<?> c : store.tables.keySet()) {
                RealmObjectSchema s = new RealmObjectSchema(this, c.getSimpleName());
                for (java.lang.reflect.Field f : RealmStore.fields(c)) s.fields.put(f.getName(), f.getType());
                classes.put(c.getSimpleName(), s);
            }
        }
    }

    /** Null when no such class exists. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        RealmObjectSchema s = new RealmObjectSchema(this, className);
        classes.put(className, s);
        return s;
    }
}
