// Stand-in for io.realm.RealmObjectSchema: records one class's field edits during a migration; transform
// visits the stored objects whose class has this simple name.
package io.realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final RealmSchema schema;
    final String className;
    final Map<String, Class<?>> fields = new LinkedHashMap<>();
    final Set<String> required = new HashSet<>();
    String primaryKey;
    /** Values of fields the Java class does not have, per object. */
    final Map<Object, Map<String, Object>> extra = new IdentityHashMap<>();

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(RealmSchema schema, String className) {
        this.schema = schema;
        this.className = className;
    }

    /**
     * Adding a field that is already recorded only replaces its type here, while Realm throws
     * IllegalArgumentException for a field that already exists.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        fields.put(fieldName, fieldType);
        return this;
    }

    /**
     * The linked class schema is ignored and only a RealmList-typed field is recorded, while Realm
     * links the list field to that class.
     */
    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmList.class);
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean isRequired) {
        if (isRequired) required.add(fieldName);
        else required.remove(fieldName);
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema removeField(String fieldName) {
        fields.remove(fieldName);
        for (Map<String, Object> m : extra.values()) m.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (fields.containsKey(currentFieldName)) fields.put(newFieldName, fields.remove(currentFieldName));
        for (Map<String, Object> m : extra.values()) if (m.containsKey(currentFieldName)) m.put(newFieldName, m.remove(currentFieldName));
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        List<Object> objects = new ArrayList<>();
        synchronized (schema.store) {
            schema.store.tables.forEach((c, t) -> {
                if (c.getSimpleName().equals(className)) objects.addAll(t.values());
            });
        }
        for (Object o : objects) function.apply(new DynamicRealmObject(this, o));
        return this;
    }
}
