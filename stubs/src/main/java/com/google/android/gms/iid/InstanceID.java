/*
 * Stands in for Google Play services' com.google.android.gms.iid.InstanceID: one id per app install,
 * and one token per sender and scope for it, kept in the app's private preferences until the token
 * is deleted or the app's data goes. As in Play services, getToken and deleteToken block and must
 * not be called on the main thread.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
    private static final String ID = "id";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        synchronized (InstanceID.class) {
            String id = preferences.getString(ID, null);
            if (id == null) {
                id = random(8);
                preferences.edit().putString(ID, id).commit();
            }
            return id;
        }
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        checkNotMainThread();
        synchronized (InstanceID.class) {
            String key = tokenKey(authorizedEntity, scope);
            String token = preferences.getString(key, null);
            if (token == null) {
                token = getId() + ":" + random(105);
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        checkNotMainThread();
        synchronized (InstanceID.class) {
            preferences.edit().remove(tokenKey(authorizedEntity, scope)).commit();
        }
    }

    private static String tokenKey(String authorizedEntity, String scope) {
        return "token|" + authorizedEntity + "|" + scope;
    }

    private static void checkNotMainThread() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
