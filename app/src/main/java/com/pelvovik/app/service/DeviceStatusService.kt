/*
 * Fetches one device's info, identified by a subscription ID taken from the intent, and reports it
 * as a local broadcast on DEVICE_STATUS_INTENT carrying either the DeviceInfo or the error
 * alongside that ID. onHandleIntent blocks its worker thread on a latch until the request ends, so
 * intents are handled one request at a time.
 */
package com.pelvovik.app.service

import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.device.DeviceInfo
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.session.Session

import java.util.concurrent.CountDownLatch
import javax.inject.Inject

import org.parceler.Parcels

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceStatusService : IntentService(DeviceStatusService::class.java.canonicalName) {
    companion object {
        /**
         * Keys and the action are prefixed with the class's canonical name, and each is a JvmField
         * so Java callers read them as plain static fields.
         */
        @JvmField val SUBSCRIPTION_UNIQUE_IDENTIFIER_EXTRA = DeviceStatusService::class.java.canonicalName + ".SubscriptionUniqueIdentifierExtra"
        @JvmField val DEVICE_INFO_EXTRA = DeviceStatusService::class.java.canonicalName + ".DeviceInfoExtra"
        @JvmField val DEVICE_INFO_REQUEST_ERROR = DeviceStatusService::class.java.canonicalName + ".DeviceInfoRequestError"
        @JvmField val DEVICE_STATUS_INTENT = DeviceStatusService::class.java.canonicalName + ".DeviceStatusIntent"

        private val TAG = DeviceStatusService::class.java.simpleName
    }

    private val mCompositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }
    @Inject lateinit var session: Session
    @Inject lateinit var deviceManager : DeviceManager

    override fun onCreate() {
        super.onCreate()

        val application = (application as PelvovikApplication)
        // Injection happens after super.onCreate but still before any intent is handled.
        application.applicationComponent.inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        val uniqueIdentifier = intent?.getStringExtra(SUBSCRIPTION_UNIQUE_IDENTIFIER_EXTRA)

        // A null intent or one without the extra does nothing.
        if (uniqueIdentifier != null) {
            // doAfterTerminate counts down after onCompleted or onError has run on the main
            // thread, so the await below returns only once the result or error has been broadcast.
            val done = CountDownLatch(1)
            mCompositeSubscription.add(deviceManager.getDeviceInfo(uniqueIdentifier)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate { done.countDown() }
                    .subscribe(object : Observer<DeviceInfo> {
                        override fun onCompleted() {
                            // Releases the request's subscription once the info has been
                            // delivered. onHandleIntent waits for its request, so it is the only
                            // one held, and the composite stays usable for the next intent.
                            mCompositeSubscription.clear()
                        }

                        override fun onError(e: Throwable) {
                            broadcastDeviceInfoError(uniqueIdentifier, e)
                        }

                        override fun onNext(deviceInfo: DeviceInfo) {
                            // The ID is set on the info before broadcasting so receivers can match
                            // it to its device.
                            deviceInfo.subscriptionUniqueIdentifier = uniqueIdentifier
                            broadcastDeviceInfo(uniqueIdentifier, deviceInfo)
                        }
                    })
            )
            // This holds the worker thread until the callbacks, delivered on the main thread,
            // release the latch, so it must not run on the main thread.
            done.await()
        }
    }

    private fun broadcastDeviceInfo(uniqueIdentifier: String, deviceInfo: DeviceInfo) {
        val intent = Intent(DEVICE_STATUS_INTENT)
                .putExtra(SUBSCRIPTION_UNIQUE_IDENTIFIER_EXTRA, uniqueIdentifier)
                .putExtra(DEVICE_INFO_EXTRA, Parcels.wrap(deviceInfo))

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Shares the action with broadcastDeviceInfo; receivers tell failure from success by which
     * extra is present.
     */
    private fun broadcastDeviceInfoError(uniqueIdentifier: String, error: Throwable) {
        val intent = Intent(DEVICE_STATUS_INTENT)
                .putExtra(SUBSCRIPTION_UNIQUE_IDENTIFIER_EXTRA, uniqueIdentifier)
                .putExtra(DEVICE_INFO_REQUEST_ERROR, error)

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
