/*
 * Decides which screen a call notification opens. A fresh notification opens the call screen. If
 * the session is valid and the notification is older than five minutes, the code instead looks up
 * the recording whose call id matches and opens a player for its video. The choice runs as a
 * deferred RxJava chain on the IO scheduler and delivers on the main thread, where the chosen
 * intent is launched through a TaskStackBuilder. The injected fields are filled at the top of
 * onReceive, before the chain uses them.
 */
package com.pelvovik.app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.TaskStackBuilder
import android.support.v4.util.Pair
import com.google.gson.GsonBuilder
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.CallActivity
import com.pelvovik.app.controller.MainActivity
import com.pelvovik.app.controller.VideoPlayerActivity
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecordActivity
import com.pelvovik.app.model.device.DeviceRecordActivityDeserializer
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.util.SkyLog
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.analytics.splunk.TransactionType
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NotificationReceiver : BroadcastReceiver() {
    /**
     * These three are lateinit and assigned only by the inject call in onReceive, so reading any
     * of them before that call throws.
     */
    lateinit var deviceManager: DeviceManager
    lateinit var session: Session
    lateinit var eventLogger: SplunkEventLogger

    override fun onReceive(context: Context,
                           intent: Intent) {
        (context.applicationContext as PelvovikApplication).applicationComponent.inject(this)

        // Deferring moves the session check and the lookups into subscription time, so they run on
        // the IO scheduler rather than on the broadcast thread.
        Observable.defer {
            // An invalid session short-circuits to false, so it always opens the call screen
            // whatever the age. A missing delivery_time reads as 0, which counts as expired when
            // the session is valid.
            Observable.just(session.isValid() && isExpired(intent.getLongExtra("delivery_time", 0.toLong())))
                .flatMap { isExpired ->
                    if (!isExpired) {
                        // The call screen receives every extra of the broadcast unchanged.
                        val callIntent = Intent(context, CallActivity::class.java)
                        callIntent.putExtras(intent.extras)
                        return@flatMap Observable.just(callIntent)
                    } else {
                        // The call is too old to answer: look up its recording and play it instead
                        return@flatMap Observable.just<String>(intent.getStringExtra("subscription_id"))
                            .flatMap { subscriptionId ->
                                deviceManager.getDeviceActivity(session.userId!!)
                                    .flatMap { activity ->
                                        Observable.from(
                                            GsonBuilder()
                                                .registerTypeAdapter(DeviceRecordActivity::class.java,
                                                    DeviceRecordActivityDeserializer()).create()
                                                .fromJson(activity.get("data").asJsonArray,
                                                    Array<DeviceRecordActivity>::class.java).toList()
                                        )
                                    }
                                    .filter { deviceRecordActivity ->
                                        deviceRecordActivity.callIdentifier == intent.getStringExtra("call_id")
                                    }
                                    .flatMap { deviceRecordActivity ->
                                        Observable.just(Pair.create(subscriptionId, deviceRecordActivity))
                                    }
                            }
                            .flatMap { pair ->
                                deviceManager.getDeviceActivityVideoUrl(pair.first, pair.second.uniqueIdentifier)
                                    .map { video -> Pair.create(video, pair.second.createdAt) }
                            }
                            .map { pair ->
                                val transactionId =
                                    eventLogger.startTransaction(TransactionType.DEVICE_DETAIL_PLAY_VIDEO)
                                // The second element of the pair is the record's createdAt,
                                // carried along from the video lookup step.
                                val url = pair.first.get("url").asString
                                val videoIntent = Intent(context, VideoPlayerActivity::class.java)
                                videoIntent.putExtra("media_url", url)
                                // The transaction is started while this intent is built, so its id
                                // travels with the intent to the player.
                                videoIntent.putExtra("transaction_id", transactionId)
                                // The recording's creation time rides along with the video URL.
                                videoIntent.putExtra("recorded_date",
                                    pair.second)
                                videoIntent
                            }
                    }
                }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e ->
                SkyLog.logException(NotificationReceiver::class.java.name, e)
                // Any failure, such as a failed lookup or a response without "url", opens the main
                // screen instead, as does a call_id that no recording matches.
                Intent(context, MainActivity::class.java) }
            .defaultIfEmpty(Intent(context, MainActivity::class.java))
            .subscribe(
                { intent ->
                    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    // The lambda's intent here is the chosen destination, not the broadcast intent
                    // it shadows. It has just had its flags replaced with
                    // FLAG_ACTIVITY_NO_ANIMATION, and it becomes the only entry on the new stack.
                    val builder = TaskStackBuilder.create(context)
                    builder.addNextIntent(intent)
                    builder.startActivities()},
                    { e -> SkyLog.logException(NotificationReceiver::class.java.name, e)}
            )
    }

    // True when the notification was delivered more than five minutes ago
    private fun isExpired(deliveryTime:Long) : Boolean = (System.currentTimeMillis() - deliveryTime) > 300000
}
