/*
 * Builds per-device notification channel ids and cancels or removes notifications through a
 * NotificationManager that is injected when the helper is built. The context's application context
 * must be PelvovikApplication for that injection to succeed.
 */
package com.pelvovik.app.notification

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.pelvovik.app.application.PelvovikApplication
import javax.inject.Inject

class NotificationHelper(val context: Context) {

    @Inject lateinit var notificationManager: NotificationManager

    init {
        (context.applicationContext as PelvovikApplication).applicationComponent.inject(this)
    }

    fun cancelAll() {
        notificationManager.cancelAll()
    }

    /**
     * For device "abc" this gives "abc_button", and motionChannelId gives "abc_motion".
     */
    fun buttonChannelId(deviceId: String) = "${deviceId}_button"

    fun motionChannelId(deviceId: String) = "${deviceId}_motion"

    @TargetApi(Build.VERSION_CODES.O)
    fun deleteChannelGroup(groupId: String) {
        // @TargetApi only silences lint. This runtime check is what skips the call below O, where
        // channel groups do not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.deleteNotificationChannelGroup(groupId)
        }
    }
}
