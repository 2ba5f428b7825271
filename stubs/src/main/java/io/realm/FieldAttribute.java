/*
 * Stand-in for Realm's io.realm.FieldAttribute (io.realm:realm-android-library), which cannot load under
 * Robolectric. Only the constant the app names.
 */
package io.realm;

public enum FieldAttribute {
    INDEXED
}
