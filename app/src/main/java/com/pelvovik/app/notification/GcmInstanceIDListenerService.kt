/*
 * Receives instance ID token refreshes. Its GcmTokenProvider is injected in onCreate, before any
 * callback runs, and each refresh asks that provider to request registration again.
 */
package com.pelvovik.app.notification

import com.google.android.gms.iid.InstanceIDListenerService
import com.pelvovik.app.application.PelvovikApplication
import javax.inject.Inject

class GcmInstanceIDListenerService : InstanceIDListenerService() {

    @Inject lateinit var tokenProvider: GcmTokenProvider

    override fun onCreate() {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate()
    }

    override fun onTokenRefresh() {
        tokenProvider.requestRegistration(true)
    }
}
