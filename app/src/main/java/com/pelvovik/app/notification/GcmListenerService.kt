/*
 * Receives GCM messages and acts on their "event" field. Button and motion sensor events become a
 * system notification with its own sound, a per-device channel and a tap intent to
 * NotificationReceiver. Status up and down events are rebroadcast with the device id as the intent
 * action. The four injected fields are set in onCreate before super.onCreate, so they are ready
 * when messages arrive.
 */
package com.pelvovik.app.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import com.google.gson.Gson
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.SubscriptionDao
import com.pelvovik.app.model.notification.NotificationData
import com.pelvovik.app.util.PrivilegeType
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.extension.getColorCompat
import com.pelvovik.app.util.extension.getResourceUri
import com.pelvovik.library.R
import com.pelvovik.library.StreamConfiguration
import org.json.JSONException
import javax.inject.Inject

class GcmListenerService : com.google.android.gms.gcm.GcmListenerService() {

    @Inject lateinit var notificationHelper: NotificationHelper
    @Inject lateinit var deviceDao: DeviceDao
    @Inject lateinit var subscriptionDao: SubscriptionDao
    @Inject lateinit var eventLogger: SplunkEventLogger

    override fun onCreate() {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate()
    }

    // Handles an incoming GCM message
    override fun onMessageReceived(from: String?, bundle: Bundle?) {
        // A message without an "event" key is dropped. Keys that match no event become UNKNOWN and
        // fall to the empty else branch.
        if (bundle == null || !bundle.containsKey("event"))
            return

        val eventType = fromValue(bundle.getString("event"))
        when (eventType) {
            DeviceEventType.SENSOR_BUTTON, DeviceEventType.SENSOR_MOTION -> try {
                val notificationData = Gson().fromJson(bundle.getString("aps"), NotificationData::class.java)
                // Button presses use the light press sound and motion uses the heavy one.
                val soundId = if (eventType == DeviceEventType.SENSOR_BUTTON) R.raw.press_light else R.raw.press_heavy

                eventLogger.leaveBreadcrumb(SplunkEventLogger.SplunkBreadcrumbs.DeviceNotificationCall)
                val body = notificationData?.alert?.body
                val notificationSound = getResourceUri(soundId)
                val deviceId = bundle.getString("deviceId")
                val callId = bundle.getString("callId")
                // The subscription may be null, in which case the "show_partners" and
                // "subscription_id" extras are null.
                val subscription = subscriptionDao.findSubscriptionForDevice(deviceId)
                // For device "d1", a button event uses channel "d1_button" and a motion event
                // "d1_motion".
                val channelId = when (eventType) {
                    DeviceEventType.SENSOR_BUTTON -> notificationHelper.buttonChannelId(deviceId)
                    DeviceEventType.SENSOR_MOTION -> notificationHelper.motionChannelId(deviceId)
                    else -> ""
                }
                val builder = NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.pelvovik_logo_white)
                        .setContentTitle(getString(R.string.app_name))
                        .setSound(notificationSound)
                        .setAutoCancel(true)
                        .setColor(getColorCompat(R.color.pelvovik_cyan_color))

                if (body != null) {
                    builder.setContentText(body)
                }

                // From Lollipop on, the notification gets high priority and the social category,
                // and from M on, lights that are 1000 ms on and 1000 ms off. Older versions get an
                // expanded big-text style instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(Notification.CATEGORY_SOCIAL)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        builder.setLights(getColorCompat(R.color.pelvovik_cyan_color), 1000, 1000)
                    }
                } else {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
                }

                val notificationIntent = Intent(this, NotificationReceiver::class.java)
                notificationIntent.putExtra("device_id", deviceId)
                notificationIntent.putExtra("call_id", callId)
                notificationIntent.putExtra("call_trigger", StreamConfiguration.CallTrigger.fromUri(bundle.getString("event")).code)
                // "google.sent_time" is read as a long and gives the tap handler the time the
                // message was sent.
                notificationIntent.putExtra("delivery_time", bundle.getLong("google.sent_time"))
                notificationIntent.putExtra("show_partners", subscription?.hasAccess(PrivilegeType.OWNER))
                notificationIntent.putExtra("subscription_id", subscription?.uniqueIdentifier)
                // The request code is the event type's index, as is the notification id below, so
                // each shown notification keeps its own PendingIntent and extras.
                val contentIntent = PendingIntent.getBroadcast(this, eventType.index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                builder.setContentIntent(contentIntent)
                val notification = builder.build()

                // Two messages of the same event type share both this id and the request code. The
                // second replaces the first notification, and FLAG_UPDATE_CURRENT overwrites the
                // earlier intent's extras. Different event types do not collide.
                notificationHelper.notificationManager.notify(eventType.index, notification)
            } catch (e: JSONException) {
                // A JSONException is logged and no notification is shown for that message.
                eventLogger.logException(e.message, e)
            }
            DeviceEventType.STATUS_UP, DeviceEventType.STATUS_DOWN -> {
                val deviceId = bundle.getString("deviceId")

                // The device id becomes the broadcast action, so only receivers registered for
                // that device's id get the event type.
                val intent = Intent(deviceId)
                intent.putExtra("event_type", eventType)

                sendBroadcast(intent)
            }
            else -> {}
        }
    }
}
