// Stand-in for io.realm.RealmSchema: the store is in memory and always shaped like the current model
// classes, so a migration's schema edits are only recorded, per class name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    final RealmStore store;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return classes.computeIfAbsent(className, n -> new RealmObjectSchema(this, n));
    }

    public RealmObjectSchema create(String className) {
        return get(className);
    }
}
