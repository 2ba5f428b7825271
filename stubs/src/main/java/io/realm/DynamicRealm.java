/*
 * Stand-in for Realm's io.realm.DynamicRealm (io.realm:realm-android-library), which cannot load under
 * Robolectric. Only getSchema(), which the app's migration calls.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
