/*
 * Stands in for Google Play services' com.google.android.gms.gcm.GcmReceiver: it receives the
 * c2dm RECEIVE broadcast of a GCM message and hands its extras on to the app's own service for that
 * action (a GcmListenerService), which the app's manifest declares.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent message = new Intent(GcmListenerService.ACTION_RECEIVE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(message, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        message.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        message.putExtras(intent);
        context.startService(message);
    }
}
