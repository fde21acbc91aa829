/*
 * Stand-in for Realm's io.realm.RealmObject: a small working replacement, not the library. Model
 * classes extend it so that Realm (this folder) stores them; their declared fields are the columns.
 */
package io.realm;

public abstract class RealmObject {
}
