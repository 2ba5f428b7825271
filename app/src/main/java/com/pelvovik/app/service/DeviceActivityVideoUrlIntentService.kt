/*
 * An IntentService that looks up a device activity's video URL through DeviceManager and reports
 * the result by local broadcast. Each intent's subscription and activity ids are copied into
 * fields, one request runs on the io scheduler, and its callbacks run on the main thread and read
 * those fields. The worker thread waits on a latch that is released only after the callbacks
 * finish, so intents are handled one at a time. VIDEO_URL and DOWNLOAD_VIDEO requests save the URL
 * on the stored activity before broadcasting. SHARE_VIDEO requests broadcast the public URL
 * without touching the database.
 */
package com.pelvovik.app.service

import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.AppDatabase
import com.pelvovik.app.model.device.DeviceActivityDao
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.session.Session
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import javax.inject.Inject
import org.parceler.Parcels
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceActivityVideoUrlIntentService : IntentService(DeviceActivityVideoUrlIntentService::class.java.canonicalName) {
    @Inject
    lateinit var deviceManager: DeviceManager

    @Inject
    lateinit var appDatabase: AppDatabase

    @Inject
    lateinit var deviceActivityDao: DeviceActivityDao

    @Inject
    lateinit var session: Session

    @Inject
    lateinit var localBroadcastManager: LocalBroadcastManager

    private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }

    private var subscriptionId: String? = null
    private var deviceActivityId: String? = null

    private var deviceActivityVideoUrl: String? = null
        set(value) {
            field = value
        }

    /**
     * Counted down when the request of the intent in hand ends. onHandleIntent waits for it, so the
     * next intent cannot change the ids before the callbacks have read them.
     */
    private var requestDone = CountDownLatch(0)

    override fun onCreate() {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate()
    }

    /**
     * The ids are kept in fields, and the callbacks read them when they run, before the next
     * intent is handled.
     */
    override fun onHandleIntent(intent: Intent?) {
        // A null intent leaves both ids null, so no request starts and await returns at once.
        val action = intent?.action
        subscriptionId = intent?.getStringExtra("subscription_id")
        deviceActivityId = intent?.getStringExtra("device_activity_id")
        // Any action other than DOWNLOAD_VIDEO and SHARE_VIDEO, including null, is handled as
        // VIDEO_URL.
        when (action) {
            "pelvovik.intent.action.DOWNLOAD_VIDEO" -> requestVideoUrl(DOWNLOAD_VIDEO)
            "pelvovik.intent.action.SHARE_VIDEO" -> subscriptionId?.let { subscriptionId ->
                deviceActivityId?.let { activityId ->
                    requestDone = CountDownLatch(1)
                    compositeSubscription.add(
                        deviceManager.getDeviceActivityPublicVideoUrl(subscriptionId, activityId)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doAfterTerminate { requestDone.countDown() }
                            .subscribe(
                                { res ->
                                    deviceActivityVideoUrl = res["publicVideoUrl"].asString ?: null
                                },
                                {
                                    sendVideoUrlErrorBroadcast(it)
                                },
                                {
                                    sendShareVideoBroadcast()
                                }
                            )
                    )
                }
            }

            else -> requestVideoUrl(VIDEO_URL)
        }
        // Waiting is safe because the callbacks run on the main thread, not on this worker thread.
        // If no request started, the latch still has a count of zero, so this returns at once.
        requestDone.await()
    }

    private fun requestVideoUrl(action: String) {
        // If either id is missing, nothing is sent and no broadcast goes out.
        if (subscriptionId != null && deviceActivityId != null) {
            requestDone = CountDownLatch(1)
            compositeSubscription.add(
                deviceManager.getDeviceActivityVideoUrl(subscriptionId!!, deviceActivityId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate { requestDone.countDown() }
                    .subscribe(
                        { res ->
                            deviceActivityVideoUrl = res["url"].asString ?: null
                        },
                        {
                            // The named action is passed here, so DOWNLOAD_VIDEO failures go out
                            // under DOWNLOAD_VIDEO.
                            sendVideoUrlErrorBroadcast(it, action)
                        },
                        {
                            updateActivityAndBroadcast(action)
                        }
                    )
            )
        }
    }

    private fun updateActivityAndBroadcast(action: String) {
        // Runs on the main thread after completion. The record is null if the id is null or the
        // DAO finds nothing; the broadcast is still sent then, with a null URL and a wrapped null.
        var deviceActivity = deviceActivityId?.let { deviceActivityDao.get(it) }
        deviceActivity?.let {
            it.videoUrl = deviceActivityVideoUrl
            deviceActivityDao.update(it)
        }
        localBroadcastManager.sendBroadcast(
            Intent(action)
                .putExtra("device_activity_id", deviceActivityId)
                .putExtra("device_activity_video_url", deviceActivity?.videoUrl)
                .putExtra("device_activity", Parcels.wrap(deviceActivity))
        )
    }

    /**
     * Failures of VIDEO_URL and SHARE_VIDEO are sent under VIDEO_URL, those of DOWNLOAD_VIDEO
     * under DOWNLOAD_VIDEO, where VideoDownloader reports them.
     */
    private fun sendVideoUrlErrorBroadcast(throwable: Throwable, action: String = VIDEO_URL) {
        localBroadcastManager.sendBroadcast(
            Intent(action)
                .putExtra("device_activity_id", deviceActivityId)
                .putExtra("device_activity_video_error", throwable as Serializable)
        )
    }

    private fun sendShareVideoBroadcast() {
        // No database write here: receivers get the URL only from this broadcast.
        localBroadcastManager.sendBroadcast(
            Intent(SHARE_VIDEO)
                .putExtra("device_activity_id", deviceActivityId)
                .putExtra("device_activity_video_url", deviceActivityVideoUrl)
        )
    }

    companion object {
        /**
         * The result broadcasts use the same action strings as the request intents matched in
         * onHandleIntent.
         */
        private val VIDEO_URL = "pelvovik.intent.action.VIDEO_URL"
        private val DOWNLOAD_VIDEO = "pelvovik.intent.action.DOWNLOAD_VIDEO"
        private val SHARE_VIDEO = "pelvovik.intent.action.SHARE_VIDEO"
    }
}
