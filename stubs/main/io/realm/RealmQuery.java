// Stand-in for io.realm.RealmQuery: filters (AND within a group, OR between groups) evaluated over a table
// or a collection; results stay live.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Realm realm;
    private final RealmStore store;
    private final Supplier<List<E>> base;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Supplier<List<E>> base) {
        this.realm = realm;
        this.store = store;
        this.base = base;
        groups.add(new ArrayList<>());
    }

    private RealmQuery<E> add(Predicate<Object> p) {
        groups.get(groups.size() - 1).add(p);
        return this;
    }

    /**
     * Here and in lessThanOrEqualTo, an unknown field name throws only when an object is tested,
     * so never on an empty table, while Realm rejects it as soon as the condition is added.
     */
    public RealmQuery<E> equalTo(String field, String value) {
        return add(o -> Objects.equals(RealmStore.value(o, field), value));
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return add(o -> {
            Object v = RealmStore.value(o, field);
            return v != null && (v instanceof Date ? ((Date) v).getTime() : ((Number) v).longValue()) <= value;
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    private List<E> evaluate() {
        List<E> out = new ArrayList<>();
        for (E o : base.get()) {
            if (o instanceof RealmObject && ((RealmObject) o).removed) continue;
            for (List<Predicate<Object>> g : groups) {
                if (g.stream().allMatch(p -> p.test(o))) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, store, this::evaluate);
    }

    public RealmResults<E> findAllSorted(String field) {
        return new RealmResults<>(realm, store, () -> RealmStore.sorted(evaluate(), field, Sort.ASCENDING));
    }

    public E findFirst() {
        List<E> l = evaluate();
        return l.isEmpty() ? null : l.get(0);
    }
}
