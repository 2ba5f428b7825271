/*
 * Fetches devices from DeviceManager, parses the same JSON array twice into device records and
 * subscriptions, stores both in the local database, and on Android O and later creates one channel
 * group with two channels per device. When the fetch completes, requestDevicesInfo adds each
 * record's info and avatar URL, then sendDevices posts the list as a local broadcast on the
 * REQUEST_DEVICES action. A failed fetch posts the error on that action instead. The deviceRecords
 * field carries the list from parsing to the final broadcast.
 */
package com.pelvovik.app.service

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.content.LocalBroadcastManager

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.AppDatabase
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceInfo
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.device.DeviceRecordDeserializer
import com.pelvovik.app.model.device.Subscription
import com.pelvovik.app.model.device.SubscriptionDao
import com.pelvovik.app.model.device.SubscriptionDeserializer
import com.pelvovik.app.networking.observers.OnCompletedObserver
import com.pelvovik.app.notification.NotificationHelper

import java.util.Arrays

import javax.inject.Inject

import org.parceler.Parcels

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceIntentService : IntentService(DeviceIntentService::class.java.canonicalName) {
    private val compositeSubscription: CompositeSubscription by lazy {
        CompositeSubscription()
    }
    @Inject lateinit var deviceManager: DeviceManager
    @Inject lateinit var notificationHelper: NotificationHelper
    @Inject lateinit var appDatabase: AppDatabase
    @Inject lateinit var deviceDao: DeviceDao
    @Inject lateinit var subscriptionDao: SubscriptionDao
    @Inject lateinit var localBroadcastManager: LocalBroadcastManager

    /**
     * Replaced by each parsed getDevices emission; requestDevicesInfo mutates these same record
     * objects and sendDevices broadcasts this field, so info and avatars appear in the broadcast
     * without being copied back.
     */
    private var deviceRecords = ArrayList<DeviceRecord>()
    private var subscriptions = ArrayList<Subscription>()

    override fun onCreate() {
        (application as PelvovikApplication).applicationComponent.inject(this)
        // Injection runs before super.onCreate, so every lateinit field is set before the first
        // intent reaches onHandleIntent; reading one earlier would throw
        // UninitializedPropertyAccessException.
        super.onCreate()
    }

    override fun onHandleIntent(intent: Intent?) {
        // The fetch runs on the io scheduler and its callbacks on the main thread; onHandleIntent
        // only subscribes and returns without waiting for the result.
        compositeSubscription.add(deviceManager.getDevices().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<JsonArray> {
                override fun call(json : JsonArray?) {
                    // Two Gson instances read the same JSON array: one maps each element to a
                    // DeviceRecord, the other to a Subscription, each through its own
                    // deserializer.
                    val deviceRecordGson = GsonBuilder()
                            .registerTypeAdapter(DeviceRecord::class.java, DeviceRecordDeserializer())
                            .create()

                    val subscriptionGson = GsonBuilder()
                            .registerTypeAdapter(Subscription::class.java, SubscriptionDeserializer())
                            .create()

                    deviceRecords = ArrayList<DeviceRecord>(Arrays.asList(*deviceRecordGson.fromJson<Array<DeviceRecord>>(
                            json, Array<DeviceRecord>::class.java)))
                    subscriptions = ArrayList<Subscription>(Arrays.asList(
                            *subscriptionGson.fromJson<Array<Subscription>>(json, Array<Subscription>::class.java)))

                    // Store data in our database in one transaction
                    appDatabase.runInTransaction(object : Runnable {
                        override fun run() {
                            // Both inserts share one transaction, so if either throws, neither
                            // batch is kept; subscriptions are written before device records.
                            subscriptionDao.insertAll(*subscriptions.toTypedArray())
                            deviceDao.insertAll(*deviceRecords.toTypedArray())
                        }
                    })

                    for (deviceRecord in deviceRecords) {
                        val deviceId = deviceRecord.uniqueIdentifier
                        val deviceName = deviceRecord.name

                        // Notification channels exist from Android O on; each device gets its own group
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val notificationManager = notificationHelper.context
                                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // Each device's group uses its uniqueIdentifier as ID and its name as
                            // the visible label.
                            notificationManager.createNotificationChannelGroup(NotificationChannelGroup(deviceId, deviceName))

                            // NotificationHelper derives the channel ID from the device ID; both
                            // channels use high importance with lights and vibration and join the
                            // device's group.
                            val primaryChannel = NotificationChannel(notificationHelper.buttonChannelId(deviceId),
                                    notificationHelper.context.getString(R.string.button_press), NotificationManager.IMPORTANCE_HIGH)
                            primaryChannel.enableLights(true)
                            primaryChannel.enableVibration(true)
                            primaryChannel.group = deviceId
                            notificationManager.createNotificationChannel(primaryChannel)

                            val secondaryChannel = NotificationChannel(notificationHelper.motionChannelId(deviceId),
                                    notificationHelper.context.getString(R.string.motion_activated), NotificationManager.IMPORTANCE_HIGH)
                            secondaryChannel.enableLights(true)
                            secondaryChannel.enableVibration(true)
                            secondaryChannel.group = deviceId
                            notificationManager.createNotificationChannel(secondaryChannel)
                        }
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(error : Throwable) {
                    // A failed fetch skips storage, channels and the info requests; only the error
                    // reaches receivers.
                    sendRequestError(error)
                }
            }, object : Action0 {
                override fun call() {
                    // Runs after onNext, so it sees the freshly parsed list; if getDevices
                    // completes without emitting, the field is still the earlier or empty list,
                    // and with zero records Observable.from completes at once and an empty list is
                    // broadcast.
                    requestDevicesInfo(*deviceRecords.toTypedArray())
                }
            }))
    }

    private fun sendRequestError(throwable: Throwable) {
        // The Throwable travels as a Serializable extra under request_error on the same action as
        // the device list, so receivers tell the outcomes apart by which extra is present.
        val broadcast = Intent("pelvovik.intent.action.REQUEST_DEVICES").putExtra("request_error", throwable)

        localBroadcastManager.sendBroadcast(broadcast)
    }

    private fun sendDevices() {
        val broadcast = Intent("pelvovik.intent.action.REQUEST_DEVICES").putExtra("devices", Parcels.wrap(deviceRecords))

        localBroadcastManager.sendBroadcast(broadcast)
    }

    /**
     * Each record fans out to two lookups keyed by its subscription's uniqueIdentifier; the vararg
     * parameter shadows the field, but it holds the same record objects.
     */
    private fun requestDevicesInfo(vararg deviceRecords: DeviceRecord) {
        compositeSubscription.add(Observable.from(deviceRecords)
                .flatMap(object : Func1<DeviceRecord, Observable<DeviceRecord>> {
                    override fun call(deviceRecord : DeviceRecord) : Observable<DeviceRecord>  {
                        // zip pairs the first result of each lookup, and onErrorReturn turns a
                        // failed lookup into null so one failure does not end the stream; a record
                        // without a subscription makes the !! throw, the stream errors, and
                        // onError still broadcasts.
                        return Observable.zip(
                                deviceManager.getDeviceInfo(deviceRecord.subscription!!.uniqueIdentifier)
                                        .onErrorReturn(object : Func1<Throwable, DeviceInfo?> {
                                            override fun call(e : Throwable?) : DeviceInfo? {
                                                return null
                                            }
                                        }),
                                deviceManager.getDeviceAvatar(deviceRecord.subscription!!.uniqueIdentifier)
                                        .onErrorReturn(object : Func1<Throwable, JsonObject?> {
                                            override fun call(e : Throwable?) : JsonObject? {
                                                return null
                                            }
                                        }),
                                object : Func2<Any, Any, DeviceRecord> {
                                    override fun call(o1 : Any?, o2 : Any?) : DeviceRecord {
                                        // Example: info succeeds and the avatar call fails, so
                                        // info gets the subscription ID and is stored while
                                        // avatarUrl becomes an empty string; if info fails,
                                        // record.info is set to null.
                                        val info = o1 as DeviceInfo?
                                        val jsonObject = o2 as JsonObject?
                                        if (info != null) {
                                            info.subscriptionUniqueIdentifier = deviceRecord.subscription!!.uniqueIdentifier
                                        }
                                        deviceRecord.info = info
                                        deviceRecord.avatarUrl = jsonObject?.get("url")?.asString ?: ""
                                        return deviceRecord
                                    }
                                })
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : OnCompletedObserver<Any>() {
                    // Broadcasting on both completion and error means receivers get the list
                    // either way, with whatever info and avatars were set before the stream ended.
                    override fun onCompleted() {
                        sendDevices()
                    }

                    override fun onError(e : Throwable) {
                        sendDevices()
                    }
                }))
    }
}
