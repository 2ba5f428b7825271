/*
 * Stand-in for Realm's io.realm.RealmSchema (io.realm:realm-android-library), the type DynamicRealm.getSchema()
 * returns. The app calls no member of it.
 */
package io.realm;

public class RealmSchema {
}
