/*
 * Stand-in for Realm's io.realm.RealmResults: a small working replacement, not the library. A
 * read-only list of the stored objects a query found, taken when the query ran.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** The last row; like Realm, an empty result throws. */
    public E last() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    /** A new result sorted by the field's value (nulls first when ascending); this one is unchanged. */
    public RealmResults<E> sort(String fieldName, final Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.get(field, a);
                Comparable<Object> y = (Comparable<Object>) Realm.get(field, b);
                int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.ASCENDING ? c : -c;
            }
        });
        return new RealmResults<>(clazz, sorted);
    }
}
