/*
 * Stands in for Google Play services' com.google.android.gms.gcm.GcmListenerService: the base of
 * the app's service for the c2dm RECEIVE action. Each message is handled on the service's worker
 * thread, one after another: its sender ("from") is taken out of the extras and the rest is handed
 * to onMessageReceived(from, data). Messages of another message_type than "gcm" are not delivered.
 */
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public GcmListenerService() {
        super("GcmListenerService");
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String messageType = intent.getStringExtra("message_type");
        if (messageType != null && !"gcm".equals(messageType)) {
            return;
        }
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
    }
}
