/*
 * Deletes one device activity, both remotely and locally, and reports the result through local
 * broadcasts on DELETE_DEVICE_ACTIVITY_INTENT. onHandleIntent reads the activity identifier from
 * the intent, loads the activity record and then its device record, and calls DeviceManager with
 * the device's subscription identifier. On success the local record is removed and a plain
 * broadcast is sent. A missing extra or a stream error sends a broadcast carrying
 * REQUEST_ERROR_EXTRA instead.
 */
package com.pelvovik.app.service

import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.device.DeviceActivityDao
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceManager
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.CountDownLatch

class DeleteDeviceActivityIntentService :
    IntentService(DeleteDeviceActivityIntentService::class.java.canonicalName) {

    private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }

    /**
     * Injection here fills the lateinit DAO and manager fields before any onHandleIntent call;
     * reading them uninjected would throw.
     */
    override fun onCreate() {
        super.onCreate()
        (application as PelvovikApplication).applicationComponent.inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent and an intent without the extra both end up on the error path below.
        val deviceActivityUuid = intent?.getStringExtra(DEVICE_ACTIVITY_UNIQUE_IDENTIFIER_EXTRA)
        if (deviceActivityUuid == null) {
            sendError(Exception("DEVICE_ACTIVITY_UNIQUE_IDENTIFIER_EXTRA is required to perform DELETE"))
            return
        }

        val deviceActivityRecord = deviceActivityDao.get(deviceActivityUuid)
        val deviceRecord = deviceDao.get(deviceActivityRecord.deviceIdentifier)

        // onHandleIntent runs on the service's worker thread, and the service may stop once it
        // returns, so the worker waits here. doAfterTerminate releases the latch after either
        // onCompleted or onError, while the callbacks themselves run on the main thread.
        val done = CountDownLatch(1)
        compositeSubscription.add(deviceManager
            .deleteDeviceActivities(
                deviceRecord.subscriptionIdentifier,
                deviceActivityRecord.uniqueIdentifier
            )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { done.countDown() }
            .subscribe(
                {
                    // Runs for each item the delete stream emits, so the local row goes only after
                    // the remote call yields a result.
                    deviceActivityDao.delete(deviceActivityRecord)
                },
                {
                    reportError(this, it)
                },
                {
                    // The success broadcast carries no extra; receivers tell success from failure
                    // by whether REQUEST_ERROR_EXTRA is present.
                    broadcastDeleted(this)
                }
            ))
        done.await()
    }

    @Inject
    lateinit var deviceActivityDao: DeviceActivityDao
    @Inject
    lateinit var deviceManager: DeviceManager
    @Inject
    lateinit var deviceDao: DeviceDao

    private fun sendError(
        error: Throwable
    ) {
        val intent = Intent(DELETE_DEVICE_ACTIVITY_INTENT)
            .apply {
                putExtra(REQUEST_ERROR_EXTRA, error)
            }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    companion object {

        private val TAG = DeleteDeviceActivityIntentService::class.java.simpleName

        private val SIMPLE_NAME = DeleteDeviceActivityIntentService::class.java.simpleName

        /**
         * Keys are prefixed with the class's simple name, e.g.
         * "DeleteDeviceActivityIntentService.RequestErrorExtra".
         */
        val REQUEST_ERROR_EXTRA = "$SIMPLE_NAME.RequestErrorExtra"

        fun broadcastDeleted(deviceActivityIntentService: DeleteDeviceActivityIntentService) {
            val intent = Intent(DELETE_DEVICE_ACTIVITY_INTENT)
            LocalBroadcastManager.getInstance(deviceActivityIntentService).sendBroadcast(intent)
        }

        fun reportError(
            deviceActivityIntentService: DeleteDeviceActivityIntentService,
            error: Throwable
        ) {
            deviceActivityIntentService.sendError(error)
        }

        val DEVICE_ACTIVITY_UNIQUE_IDENTIFIER_EXTRA = "$SIMPLE_NAME.DeviceActivityUniqueIdentifierExtra"

        val DELETE_DEVICE_ACTIVITY_INTENT = "$SIMPLE_NAME.DeleteDeviceActivityIntent"
    }
}
