// Stand-in for io.realm.DynamicRealmObject: field access by name on a stored object during a migration
// (fields the Java class lacks are kept in the schema record).
package io.realm;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final RealmObjectSchema schema;
    private final Object object;

    DynamicRealmObject(RealmObjectSchema schema, Object object) {
        this.schema = schema;
        this.object = object;
    }

    private Map<String, Object> extra() {
        return schema.extra.computeIfAbsent(object, k -> new HashMap<>());
    }

    public int getInt(String fieldName) {
        Field f = RealmStore.field(object.getClass(), fieldName);
        Object v = f != null ? RealmStore.get(object, f) : extra().get(fieldName);
        return v instanceof Number ? ((Number) v).intValue() : Boolean.TRUE.equals(v) ? 1 : 0;
    }

    public void setBoolean(String fieldName, boolean value) {
        Field f = RealmStore.field(object.getClass(), fieldName);
        if (f != null && (f.getType() == boolean.class || f.getType() == Boolean.class)) RealmStore.set(object, f, value);
        else extra().put(fieldName, value);
    }
}
