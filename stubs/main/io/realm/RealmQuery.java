/*
 * Stand-in for Realm's io.realm.RealmQuery: a small working replacement, not the library. It
 * collects equality conditions and matches them against the stored rows of one class.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** All matching rows in insertion order; the elements are the stored objects themselves. */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject row : Realm.rows(clazz)) {
            if (matches(row)) {
                found.add(clazz.cast(row));
            }
        }
        return new RealmResults<>(clazz, found);
    }

    /** The first matching row, or null when none matches. */
    public E findFirst() {
        for (RealmObject row : Realm.rows(clazz)) {
            if (matches(row)) {
                return clazz.cast(row);
            }
        }
        return null;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < fields.size(); i++) {
            Object v = Realm.get(fields.get(i), row);
            if (v == null ? values.get(i) != null : !v.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
