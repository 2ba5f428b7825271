/*
 * Stand-in for Realm's io.realm.RealmMigration (io.realm:realm-android-library), which cannot load under
 * Robolectric.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
