/*
 * Stand-in for Realm's io.realm.Realm (io.realm:realm-android-library): the served versions carry only
 * Android native libraries and cannot start under Robolectric. Only the members the app calls: init keeps
 * the application context, setDefaultConfiguration the configuration later instances would open.
 */
package io.realm;

import android.content.Context;

public final class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        defaultConfiguration = configuration;
    }
}
