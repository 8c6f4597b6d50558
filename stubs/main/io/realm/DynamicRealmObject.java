// Stand-in for io.realm.DynamicRealmObject: field access by name on a stored object during a migration.
package io.realm;

import java.lang.reflect.Field;
import java.util.HashMap;

public class DynamicRealmObject {
    private final RealmObjectSchema schema;
    private final Object object;

    DynamicRealmObject(RealmObjectSchema schema, Object object) {
        this.schema = schema;
        this.object = object;
    }

    private Object get(String name) {
        Field f = RealmStore.field(object.getClass(), name);
        if (f != null) return RealmStore.get(object, f);
        if (!schema.fields.containsKey(name)) throw new IllegalArgumentException("Illegal Argument: Field not found: " + name);
        return schema.extra.getOrDefault(object, new HashMap<>()).get(name);
    }

    private void set(String name, Object value) {
        Field f = RealmStore.field(object.getClass(), name);
        if (f != null && f.getType() == value.getClass()) RealmStore.set(object, f, value);
        else if (f != null && (f.getType() == boolean.class && value instanceof Boolean)) RealmStore.set(object, f, value);
        else if (schema.fields.containsKey(name)) schema.extra.computeIfAbsent(object, k -> new HashMap<>()).put(name, value);
        else throw new IllegalArgumentException("Illegal Argument: Field not found: " + name);
    }

    public int getInt(String fieldName) {
        Object v = get(fieldName);
        return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : 0;
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }
}
