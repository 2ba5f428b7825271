/*
 * Edits one device's push notification settings for the signed-in user. onCreate reads the device
 * record and the motion-policy flag from the intent, styles the toolbar and loads the settings.
 * Each switch tap flips the loaded NotificationSettings at once, redraws, and sends only that
 * rule; the flip is undone if the request fails. All requests share one CompositeSubscription that
 * onDestroy cancels, and each shows the shared activity indicator while it runs.
 */
package com.pelvovik.app.controller

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.device.NotificationSettings
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.notification.DeviceEventType

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_notifications.*
import kotlinx.android.synthetic.main.toolbar.view.*

import org.parceler.Parcels

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Per-device push settings: one switch for button presses and one for motion. Each tap changes
 * the local settings at once, is sent to the server, and is reverted if the request fails. The
 * motion row is disabled while the device's motion policy is off.
 */
class NotificationsActivity : AppCompatActivity() {

    /**
     * Both are injected by applicationComponent.inject in onCreate, before any request is made.
     */
    @Inject
    lateinit var deviceManager: DeviceManager

    @Inject
    lateinit var session: Session

    private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }
    /**
     * Unwrapped from the start intent; the requests below assert that it and its subscription are
     * non-null.
     */
    private var deviceRecord: DeviceRecord? = null
    /**
     * Null until the settings have loaded; the rows ignore taps until then.
     */
    private var notificationSettings: NotificationSettings? = null

    companion object {
        private val activityName: String = NotificationsActivity::class.java.canonicalName
        /**
         * Keys are prefixed with the class's canonical name, e.g.
         * "com.pelvovik.app.controller.NotificationsActivity.DeviceExtra".
         */
        val deviceExtraKey: String = "$activityName.DeviceExtra"
        val motionPolicyEnabledExtraKey: String = "$activityName.MotionPolicyEnabledExtra"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        // Parceler unwraps the record the caller wrapped under deviceExtraKey.
        deviceRecord = Parcels.unwrap<DeviceRecord>(intent.getParcelableExtra<Parcelable>(deviceExtraKey))

        setContentView(R.layout.activity_notifications)
        ButterKnife.bind(this)

        // The toolbar shows the device name in place of the logo, with a back arrow on the left.
        toolbar.contentLayout.logo_image_view.visibility = View.INVISIBLE
        toolbar.contentLayout.title_text_view.text = deviceRecord?.name
        toolbar.contentLayout.title_text_view.setTextColor(Color.WHITE)
        toolbar.contentLayout.title_text_view.visibility = View.VISIBLE
        toolbar.contentLayout.left_toolbar_image_button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_back_arrow_tan_icon))
        toolbar.contentLayout.left_toolbar_image_button.visibility = View.VISIBLE

        // As on the other screens, the toolbar grows by the status bar height and is padded by the
        // same amount, so its content sits below the status bar the layout draws under.
        toolbar.layoutParams = toolbar.layoutParams.also { it.height += DensityHelper.getStatusBarHeight(this) }
        toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar, which the toolbar padding above makes
            // room for.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Without the extra (device settings not loaded) the motion row stays usable.
        motion_detection_button.isEnabled = intent.getBooleanExtra(motionPolicyEnabledExtraKey, true)
        // A disabled row is dimmed to 26% opacity. A disabled view also gets no clicks, so the
        // motion handler only runs while the policy is on.
        motion_detection_button.alpha = if (motion_detection_button.isEnabled) 1f else 0.26f

        loadNotificationSettings()
    }

    override fun onDestroy() {
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }

    override fun onBackPressed() {
        finish()
        // Replaces the default exit animation with the push-down one; it has to come right after
        // finish.
        overridePendingTransition(R.anim.no_animation, R.anim.push_down_out)
    }

    @OnClick(R.id.button_toolbar_left)
    internal fun onLeftToolbarButtonClicked() {
        // The toolbar arrow leaves the same way as the back key.
        onBackPressed()
    }

    @OnClick(R.id.button_pressed_button)
    internal fun onButtonPressedButtonClick() {
        val settings = notificationSettings ?: return
        // Optimistic update: e.g. off becomes on, the switch redraws, and "enabled" goes to the
        // server; if the request fails the lambda toggles it back to off.
        settings.toggleButtonPressedNotificationsEnabled()
        updateViews()
        saveSetting(DeviceEventType.SENSOR_BUTTON, settings.isButtonPressedNotificationsEnabled) {
            settings.toggleButtonPressedNotificationsEnabled()
        }
    }

    @OnClick(R.id.motion_detection_button)
    internal fun onMotionDetectedButtonClick() {
        val settings = notificationSettings ?: return
        // Same sequence as the button row, for the motion rule.
        settings.toggleMotionDetectedNotificationsEnabled()
        updateViews()
        saveSetting(DeviceEventType.SENSOR_MOTION, settings.isMotionDetectedNotificationsEnabled) {
            settings.toggleMotionDetectedNotificationsEnabled()
        }
    }

    @OnClick(R.id.need_support_button)
    internal fun onNeedSupportButtonClick() {
        val dialog = AlertDialog.newDecisionDialog(
                getString(R.string.needSupportMessage),
                getString(R.string.cancel),
                getString(R.string.ok))
        dialog.setResultListener { result ->
            if (AlertDialog.AlertDialogResult.Accept == result) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url)))
                // Opens the support page only if some app can handle the link; otherwise accepting
                // does nothing.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }
        dialog.showDialog(fragmentManager)
    }

    private fun loadNotificationSettings() {
        showActivityIndicator()
        // Throws at once if there is no signed-in user id or the record has no subscription. On
        // failure notificationSettings stays null, so the switches stay off and taps are ignored.
        compositeSubscription.add(deviceManager.getDeviceNotificationSettings(session.userId!!, deviceRecord!!.subscription!!.uniqueIdentifier)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ settings ->
                    notificationSettings = settings
                    hideActivityIndicator()
                    updateViews()
                }, {
                    hideActivityIndicator()
                    showErrorAlertDialog(getString(R.string.device_settings_request_error))
                }))
    }

    /**
     * Sends one rule; on failure revert() undoes the local toggle and the switches are redrawn.
     */
    private fun saveSetting(type: DeviceEventType, enabled: Boolean, revert: () -> Unit) {
        // Every save shows the indicator and hides it on either outcome; the switches are already
        // drawn, so success needs no redraw.
        showActivityIndicator()
        compositeSubscription.add(deviceManager.updateNotificationSetting(session.userId!!, deviceRecord!!.subscription!!.uniqueIdentifier,
                type, if (enabled) "enabled" else "disabled")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideActivityIndicator()
                }, {
                    // Revert runs before updateViews so the redraw shows the restored value.
                    revert()
                    hideActivityIndicator()
                    updateViews()
                    showErrorAlertDialog(getString(R.string.device_settings_update_error))
                }))
    }

    private fun updateViews() {
        // With no settings loaded both switches show off.
        buttonPressedSwitch.isChecked = notificationSettings?.isButtonPressedNotificationsEnabled ?: false
        motionDetectionSwitch.isChecked = notificationSettings?.isMotionDetectedNotificationsEnabled ?: false
    }

    private fun showActivityIndicator() {
        activityIndicatorLayout.visibility = View.VISIBLE
        activityIndicator.startAnimation()
    }

    private fun hideActivityIndicator() {
        activityIndicator.stopAnimation()
        activityIndicatorLayout.visibility = View.GONE
    }

    private fun showErrorAlertDialog(message: String) {
        // No dialog once the screen is finishing, since it would appear over a screen that is
        // leaving.
        if (isFinishing) return
        AlertDialog.newDismissDialog(message, getString(R.string.ok)).showDialog(fragmentManager)
    }
}
