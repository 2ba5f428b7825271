/*
 * Fetches or deletes the GCM instance ID token for the default sender id, on the IntentService
 * worker thread, so the blocking Play Services calls stay off the main thread. A fetched token is
 * sent through the injected LocalBroadcastManager, which reaches only receivers in this app.
 */
package com.pelvovik.app.notification

import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.android.gms.iid.InstanceID
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.util.SkyLog
import com.pelvovik.library.R
import javax.inject.Inject

class GcmRegistrationService : IntentService("GcmRegistrationService") {

    @Inject lateinit var localBroadcastManager: LocalBroadcastManager

    override fun onCreate() {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate()
    }

    override fun onHandleIntent(intent: Intent?) {
        // A missing intent or missing "register_gcm" extra defaults to registering. Only an
        // explicit false deletes the token.
        val toRegister = intent?.getBooleanExtra("register_gcm", true) ?: true

        if (toRegister) {
            try {
                val token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE)
                localBroadcastManager.sendBroadcast(Intent("pelvovik.intent.ACTION_TOKEN_RECEIVED").putExtra("gcm_token", token))
            } catch (e: Exception) {
                // On failure nothing is broadcast, so listeners waiting for the token receive
                // nothing and the error is only logged.
                SkyLog.logException("Failed to complete token refresh", e)
            }
        } else {
            try {
                // Unregister GCM token from Play Services.
                InstanceID.getInstance(this).deleteToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE)
            } catch(e: Exception) {
                // A failed delete is only logged, and the token stays registered with Play
                // Services.
                SkyLog.logException("Failed to complete token delete", e)
            }
        }
    }
}
