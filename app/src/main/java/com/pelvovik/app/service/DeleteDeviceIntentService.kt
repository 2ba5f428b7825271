/*
 * Deletes a device passed as a Parceler-wrapped DeviceRecord in the "device" extra, and picks the
 * server call by the subscription's privilege: owners delete the device, other users only remove
 * sharing access. Both paths delete the local record on emission, and on completion they remove
 * the device's notification channel group and broadcast DELETE_DEVICE locally. Failures send the
 * same action with a request_error extra. Dependencies are injected in onCreate, and all delete
 * chains are held in one CompositeSubscription that onDestroy releases.
 */
package com.pelvovik.app.service

import android.app.IntentService
import android.content.Intent
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.sharing.SharingManager
import com.pelvovik.app.notification.NotificationHelper
import com.pelvovik.app.util.PrivilegeType
import javax.inject.Inject
import org.parceler.Parcels
import rx.subscriptions.CompositeSubscription

class DeleteDeviceIntentService :
    IntentService(DeleteDeviceIntentService::class.java.canonicalName) {

    private val subscriptions: CompositeSubscription by lazy { CompositeSubscription() }

    /**
     * Injection fills the lateinit fields before any intent reaches onHandleIntent.
     */
    override fun onCreate() {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate()
    }

    override fun onDestroy() {
        // Unsubscribing cancels any delete chain still subscribed when the service is destroyed,
        // so none of its callbacks run after that point.
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    /**
     * There are three outcomes: no device sends an error, no subscription sends "Missing
     * subscription", otherwise the delete depends on privilege.
     */
    override fun onHandleIntent(intent: Intent?) {
        // A null intent makes device null through the safe call, which leads to the error branch
        // below.
        val device: DeviceRecord? = intent
            ?.let { Parcels.unwrap<DeviceRecord>(it.getParcelableExtra<Parcelable>("device")) }

        if (device == null) {
            sendError(Exception("EXTRA_DEVICE is required to perform DELETE"))
        } else device.subscription?.let { subscription ->
            if (subscription.hasAccess(PrivilegeType.OWNER)) {
                // retry(3) resubscribes up to three more times after an error, so the server call
                // can run four times in all before onError hands the last failure to reportError.
                subscriptions.add(sharingManager
                    .deleteDeviceAsOwner(device.subscriptionIdentifier)
                    .retry(3)
                    .subscribe(
                        {
                            // The local device record is dropped only after the server call emits.
                            deviceDao.delete(device)
                        },
                        {
                            reportError(this, it)
                        },
                        {
                            // On completion the device's notification channel group, keyed by its
                            // uniqueIdentifier, is removed before the success broadcast.
                            notificationHelper.deleteChannelGroup(device.uniqueIdentifier)
                            broadcastDeleted(this)
                        }
                    ))
            } else {
                // Without OWNER privilege, removeSharingAccess is called with both the unique and
                // the subscription identifier. The local record and channel group are still
                // removed exactly as in the owner branch.
                subscriptions.add(sharingManager
                    .removeSharingAccess(
                        device.uniqueIdentifier,
                        device.subscriptionIdentifier
                    )
                    .retry(3)
                    .subscribe(
                        {
                            deviceDao.delete(device)
                        },
                        {
                            reportError(this, it)
                        },
                        {
                            notificationHelper.deleteChannelGroup(device.uniqueIdentifier)
                            broadcastDeleted(this)
                        }
                    ))
            }
        } ?: sendError(Exception("Missing subscription"))
    }

    @Inject
    lateinit var deviceDao: DeviceDao
    @Inject
    lateinit var sharingManager: SharingManager
    @Inject
    lateinit var notificationHelper: NotificationHelper

    private fun sendError(
        error: Throwable
    ) {
        val manager = LocalBroadcastManager.getInstance(this)
        // Success and error share this action string; only the error carries "request_error", so
        // receivers tell them apart by that extra.
        val intent = Intent("pelvovik.intent.action.DELETE_DEVICE")
        intent.putExtra("request_error", error)
        manager.sendBroadcast(intent)
    }

    companion object {
        private fun broadcastDeleted(deviceIntentService: DeleteDeviceIntentService) {
            LocalBroadcastManager.getInstance(deviceIntentService)
                .sendBroadcast(Intent("pelvovik.intent.action.DELETE_DEVICE"))
        }

        /**
         * This only forwards to the private sendError, so an Rx failure produces the same
         * broadcast shape as a missing device or subscription.
         */
        private fun reportError(
            deviceIntentService: DeleteDeviceIntentService,
            error: Throwable
        ) = deviceIntentService.sendError(error)
    }
}
