/*
 * Stand-in for Realm's io.realm.Sort: a small working replacement, not the library. The order that
 * RealmResults.sort applies.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
