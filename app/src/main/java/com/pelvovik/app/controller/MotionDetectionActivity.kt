package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.device.DeviceSettings
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.notification.DeviceEventType
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.views.ActivityIndicator

import javax.inject.Inject

import org.parceler.Parcels

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class MotionDetectionActivity : AppCompatActivity(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Whether the instance state has been saved; error dialogs are not shown while it is.
     */
    private var stateSaved: Boolean = false

    /**
     * The measured height of the motion detection layout.
     */
    private var layoutHeight: Int? = null

    /**
     * The device record containing configuration view data.
     */
    private var deviceRecord: DeviceRecord? = null

    /**
     * The device settings containing configuration view data.
     */
    private var deviceSettings: DeviceSettings? = null

    /**
     *
     * The [Session] from the application dependency graph.
     *
     */
    @Inject
    lateinit var session: Session

    /**
     *
     * The [DeviceManager] from the application dependency graph.
     *
     */
    @Inject
    lateinit var deviceManager: DeviceManager

    /**
     * Is this Activity able to accept user input controls.
     */
    private var controlsEnabled = true

    /**
     * Created lazily on first use and shared by every settings update made by this Activity.
     */
    private val compositeSubscription by lazy {
        CompositeSubscription()
    }

    /**
     * Shows the activity indicator to block user input.

     * @param activity The activity where the activity indicator is displayed
     */
    private inline fun showActivityIndicator(activity: Activity) {
        // Runs on the UI thread, so it may be called from a background callback.
        activity.runOnUiThread {
            val activityIndicator = activity.findViewById<View>(R.id.activityIndicator) as ActivityIndicator
            activityIndicator.startAnimation()

            val activityIndicatorLayout = activity.findViewById<View>(R.id.activityIndicatorLayout) as RelativeLayout
            activityIndicatorLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the activity indicator from blocking user input.

     * @param activity The activity where the activity indicator is hidden
     */
    private inline fun hideActivityIndicator(activity: Activity) {
        // Runs on the UI thread, so it may be called from a background callback.
        activity.runOnUiThread {
            val activityIndicator = activity.findViewById<View>(R.id.activityIndicator) as ActivityIndicator
            activityIndicator.stopAnimation()

            val activityIndicatorLayout = activity.findViewById<View>(R.id.activityIndicatorLayout) as RelativeLayout
            activityIndicatorLayout.visibility = View.GONE
        }
    }

    /**
     * Shows an error dialog with the given message.

     * @param activity The activity showing the error dialog
     * *
     * @param message  The message to display
     */
    private inline fun showErrorAlertDialog(activity: MotionDetectionActivity, message: String): Unit {
        // No dialog is shown while finishing or after onSaveInstanceState, because the fragment
        // manager does not accept new fragments once state has been saved.
        if (!isFinishing && !stateSaved) {
            activity.runOnUiThread {
                val alertDialog = AlertDialog.newDismissDialog(message, activity.getString(R.string.buttonTitleOk))
                alertDialog.resultListener = object : AlertDialog.OnAlertDialogResultListener {
                    override fun onResult(result: AlertDialog.AlertDialogResult) {
                        if (false) {
                            activity.finishWithResult()
                        }
                    }
                }
                alertDialog.showDialog(activity.fragmentManager)
            }
        }
    }

    /**
     * Enables the controls on this Activity.

     * @param activity The activity showing the controls
     */
    private inline fun enableControls(activity: MotionDetectionActivity) {
        activity.setControlsEnabled(true)
    }

    private inline fun getDeviceSettings(activity: MotionDetectionActivity) = activity.deviceSettings

    private inline fun refreshViews(activity: MotionDetectionActivity) {
        activity.refreshSensitivityViews()
    }

    /**
     * Sets whether controls on this Activity are enabled.

     * @param enabled If controls should be enabled in this Activity
     */
    private inline fun setControlsEnabled(enabled: Boolean) {
        this.controlsEnabled = enabled
        (this.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<View>(R.id.left_toolbar_image_button) as ImageButton).isEnabled = enabled
        (this.findViewById<View>(R.id.motionDetectionButton) as Button).isEnabled = enabled
        (this.findViewById<View>(R.id.motionDetectionSwitch) as SwitchCompat).isEnabled = enabled
        (this.findViewById<View>(R.id.lowSensitivityButton) as Button).isEnabled = enabled
        (this.findViewById<View>(R.id.lowSensitivityRadioButton) as AppCompatRadioButton).isEnabled = enabled
        (this.findViewById<View>(R.id.mediumSensitivityButton) as Button).isEnabled = enabled
        (this.findViewById<View>(R.id.mediumSensitivityRadioButton) as AppCompatRadioButton).isEnabled = enabled
        (this.findViewById<View>(R.id.highSensitivityButton) as Button).isEnabled = enabled
        (this.findViewById<View>(R.id.highSensitivityRadioButton) as AppCompatRadioButton).isEnabled = enabled
        (this.findViewById<View>(R.id.needSupportButton) as FloatingActionButton).isEnabled = enabled

        // Dim the interface while it is disabled
        (this.findViewById<View>(R.id.motionDetectionLayout) as LinearLayout).alpha = if (enabled) 1.0f else 0.26f
    }

    /**
     * Invoked when no more user interaction can be handled. This is the final method before the control is returned
     * to the previous Activity.
     */
    private inline fun finishWithResult() {
        // The result is set only when settings exist. Otherwise the caller receives the default
        // RESULT_CANCELED with no extra.
        if (null != deviceSettings) {
            val resultIntent = Intent()
            resultIntent.putExtra(MotionDetectionEnabledExtraKey, deviceSettings!!.isMotionPolicyEnabled)
            setResult(Activity.RESULT_OK, resultIntent)
        }

        finish()
        // Must follow finish() so the modal exit animation replaces the default one.
        overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
    }

    /**
     * Invoked when the user presses the hardware back button. This is the same as the close button in the toolbar.
     */
    override fun onBackPressed() {
        // Back presses are ignored while a request is in flight, because controls are disabled
        // until it finishes.
        if (this.controlsEnabled) {
            finishWithResult()
        }
    }

    /**
     * Invoked when this Activity is created.

     * @param savedInstanceState A [Bundle] if one exists, otherwise null
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as PelvovikApplication).applicationComponent.inject(this)

        // if we have a savedInstanceState, we are recreating the Activity lifecycle - restore information accordingly
        if (null != savedInstanceState) {
            this.deviceRecord = Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable(DeviceExtraKey))
            this.deviceSettings = Parcels.unwrap<DeviceSettings>(savedInstanceState.getParcelable(DeviceSettingsExtraKey))
        } else {
            this.deviceRecord = Parcels.unwrap<DeviceRecord>(intent.getParcelableExtra(DeviceExtraKey))
            this.deviceSettings = Parcels.unwrap<DeviceSettings>(intent.getParcelableExtra(DeviceSettingsExtraKey))
        }

        setContentView(R.layout.activity_motion_detection)

        // Perform ButterKnife's view injection
        ButterKnife.bind(this)

        // Override content view styling
        (this.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<View>(R.id.logo_image_view) as ImageView).visibility = View.INVISIBLE

        // Override text view styling
        val titleTextView = (this.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout)
                .findViewById<View>(R.id.title_text_view) as TextView)
        titleTextView.setText(R.string.titleMotionDetection)
        titleTextView.setTextColor(Color.WHITE)
        titleTextView.visibility = View.VISIBLE

        // Add the X back button to top
        val leftToolbarButton = this.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout)
                .findViewById<View>(R.id.left_toolbar_image_button) as ImageButton
        leftToolbarButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_clear_24dp))
        leftToolbarButton.visibility = View.VISIBLE

        // Fix height of content to view for KitKat or later devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If we can support translucent status bars, then add the status bar height to the toolbar and adjust margins
            val toolbarLayoutParams = this.findViewById<View>(R.id.toolbar).layoutParams as RelativeLayout.LayoutParams
            // With a translucent status bar the toolbar is drawn beneath it. It gains the status
            // bar height, and the top padding keeps its content below the bar.
            toolbarLayoutParams.height += DensityHelper.getStatusBarHeight(this)

            this.findViewById<View>(R.id.toolbar).layoutParams = toolbarLayoutParams
            this.findViewById<View>(R.id.toolbar).setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        // Fix status bar for Lollipop or later devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw behind the status bar. This depends on the extra toolbar height
            // added above.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    override fun onStart() {
        super.onStart()

        // Measure the motion detection layout once it has been laid out
        if (null == layoutHeight) {
            // Registered only while the height is unknown. After onStop and onStart on the same
            // instance, layoutHeight is kept and no listener is added again.
            this.findViewById<View>(R.id.toolbar).viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        stateSaved = false
        // deviceSettings must be non-null here, either from the intent or from saved state.
        refreshSensitivityViews()
        // Also restores controls left disabled when the support page was opened and the user
        // returns.
        setControlsEnabled(true)
    }

    override fun onDestroy() {
        // Unsubscribing before destruction stops request callbacks from touching views of a
        // destroyed Activity.
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }

    /**
     * Invoked when the layout parameters of the views have been created.
     */
    override fun onGlobalLayout(): Unit {
        layoutHeight = (this.findViewById<View>(R.id.motionDetectionLayout) as LinearLayout).height

        // Global layout callbacks fire repeatedly, and the first ones can report a height of zero.
        // The listener is removed only once a non-zero height has been measured.
        if (null != layoutHeight && layoutHeight != 0) {
            layoutHeight = (this.findViewById<View>(R.id.motionDetectionLayout) as LinearLayout).height

            this.findViewById<View>(R.id.toolbar).viewTreeObserver.removeOnGlobalLayoutListener(this)

            val layoutParams = this.findViewById<View>(R.id.motionDetectionButton).layoutParams as RelativeLayout.LayoutParams
            // The motion detection button is stretched to the full measured height of the layout,
            // so a tap anywhere on it toggles the policy.
            layoutParams.height = layoutHeight!!
            this.findViewById<View>(R.id.motionDetectionButton).layoutParams = layoutParams
        }
    }

    /**
     * Invoked to save the instance state of the Activity.

     * @param outState The bundle to save
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        // Set before the bundle is written so that later error callbacks skip their dialog.
        stateSaved = true
        // The current record and settings are saved, including unsent or rolled-back changes, so a
        // recreated Activity starts from what the screen showed.
        outState!!.putParcelable(DeviceExtraKey, Parcels.wrap(deviceRecord))
        outState.putParcelable(DeviceSettingsExtraKey, Parcels.wrap(deviceSettings))

        super.onSaveInstanceState(outState)
    }

    /**
     * Refreshes the sensitivity views on screen based on the current device settings and whether motion detection is enabled.
     */
    private fun refreshSensitivityViews() {
        (this.findViewById<View>(R.id.motionDetectionSwitch) as SwitchCompat).isChecked = deviceSettings!!.isMotionPolicyEnabled

        (this.findViewById<View>(R.id.motionDetectionTextView) as TextView).text = if ((this.findViewById<View>(R.id.motionDetectionSwitch) as SwitchCompat).isChecked) getString(R.string.motionDetectionEnabled) else getString(R.string.motionDetectionDisabled)
        (this.findViewById<View>(R.id.sensitivityLayout) as LinearLayout).visibility = if ((this.findViewById<View>(R.id.motionDetectionSwitch) as SwitchCompat).isChecked) View.VISIBLE else View.GONE

        (this.findViewById<View>(R.id.lowSensitivityRadioButton) as AppCompatRadioButton).isChecked = DeviceSettings.MotionSensitivity.Low == deviceSettings!!.motionSensitivity
        (this.findViewById<View>(R.id.mediumSensitivityRadioButton) as AppCompatRadioButton).isChecked = DeviceSettings.MotionSensitivity.Medium == deviceSettings!!.motionSensitivity
        (this.findViewById<View>(R.id.highSensitivityRadioButton) as AppCompatRadioButton).isChecked = DeviceSettings.MotionSensitivity.High == deviceSettings!!.motionSensitivity

        // When the sensitivity is none of the three values, the text view keeps its previous text.
        if (DeviceSettings.MotionSensitivity.Low == deviceSettings!!.motionSensitivity) {
            (this.findViewById<View>(R.id.sensitivityTextView) as TextView).setText(R.string.sensitivityTextViewLow)
        } else if (DeviceSettings.MotionSensitivity.Medium == deviceSettings!!.motionSensitivity) {
            (this.findViewById<View>(R.id.sensitivityTextView) as TextView).setText(R.string.sensitivityTextViewMedium)
        } else if (DeviceSettings.MotionSensitivity.High == deviceSettings!!.motionSensitivity) {
            (this.findViewById<View>(R.id.sensitivityTextView) as TextView).setText(R.string.sensitivityTextViewHigh)
        }
    }

    /**
     * Updates the motion settings for the device.

     * @param motionPolicyChanged      If reverting should handle motion policy value
     * *
     * @param fallbackMotionSensitivity If reverting should fallback to this motion sensitivity value
     */
    private fun updateMotionSettings(motionPolicyChanged: Boolean, fallbackMotionSensitivity: DeviceSettings.MotionSensitivity): Unit {
        // Disable interaction
        setControlsEnabled(false)

        // motion_threshold sends the sensitivity's ordinal. motion_policy is "call" when enabled
        // and "disabled" otherwise.
        val body = hashMapOf<String, Any>(
                "motion_threshold" to deviceSettings!!.motionSensitivity.getOrdinal(),
                "motion_policy" to if (deviceSettings!!.isMotionPolicyEnabled) "call" else "disabled")

        showActivityIndicator(this)

        // Both requests are built into one observable and its subscription is added to
        // compositeSubscription, so onDestroy cancels work still in flight. The success path
        // re-enables controls. The error path rolls the local settings back to the values from
        // before the tap.
        compositeSubscription.add(Observable.merge(deviceManager.updateNotificationSetting(session.userId!!, deviceRecord!!.subscription!!.uniqueIdentifier, DeviceEventType.SENSOR_MOTION, if (deviceSettings!!.isMotionPolicyEnabled) "enabled" else "disabled"),
                deviceManager.updateDeviceSettings(deviceRecord!!.subscription!!.uniqueIdentifier, PelvovikServiceFactory.Utils.getRequestBody(body)))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideActivityIndicator(this)
                    enableControls(this)
                }, {
                    // Only policy toggles set motionPolicyChanged, so sensitivity taps never flip
                    // the policy back on failure.
                    if (motionPolicyChanged) {
                        getDeviceSettings(this)!!.toggleMotionPolicy()
                    }
                    getDeviceSettings(this)!!.motionSensitivity = fallbackMotionSensitivity

                    hideActivityIndicator(this)
                    showErrorAlertDialog(this, getString(R.string.device_settings_update_error))

                    // The views are redrawn from the rolled-back settings, so the switch and radio
                    // buttons match what the device still has.
                    refreshViews(this)
                    enableControls(this)
                }))
    }

    /**
     * Invoked when the top left back button in the toolbar is clicked.
     */
    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolbarButtonClicked(): Unit {
        finishWithResult()
    }

    /**
     * Invoked when the motion detection button is clicked.
     */
    @OnClick(R.id.motionDetectionButton)
    internal fun toggleMotionDetection(): Unit {
        // The settings are changed and the views redrawn before the request is sent, so the screen
        // updates immediately and is rolled back on failure.
        deviceSettings!!.toggleMotionPolicy()
        refreshSensitivityViews()

        // Trigger an action via observable service
        val oldMotionSensitivity = deviceSettings!!.motionSensitivity
        updateMotionSettings(true, oldMotionSensitivity)
    }

    /**
     * Invoked when the low sensitivity button is clicked.
     */
    @OnClick(R.id.lowSensitivityButton)
    internal fun toggleLowSensitivity(): Unit {
        // Captured before the change so that a failed update can restore it.
        val oldMotionSensitivity = deviceSettings!!.motionSensitivity
        deviceSettings!!.motionSensitivity = DeviceSettings.MotionSensitivity.Low
        refreshSensitivityViews()

        // Trigger an action via observable service
        updateMotionSettings(false, oldMotionSensitivity)
    }

    /**
     * Invoked when the medium sensitivity button is clicked.
     */
    @OnClick(R.id.mediumSensitivityButton)
    internal fun toggleMediumSensitivity(): Unit {
        val oldMotionSensitivity = deviceSettings!!.motionSensitivity
        deviceSettings!!.motionSensitivity = DeviceSettings.MotionSensitivity.Medium
        refreshSensitivityViews()

        // Trigger an action via observable service
        updateMotionSettings(false, oldMotionSensitivity)
    }

    /**
     * Invoked when the high sensitivity button is clicked.
     */
    @OnClick(R.id.highSensitivityButton)
    internal fun toggleHighSensitivity(): Unit {
        val oldMotionSensitivity = deviceSettings!!.motionSensitivity
        deviceSettings!!.motionSensitivity = DeviceSettings.MotionSensitivity.High
        refreshSensitivityViews()

        // Trigger an action via observable service
        updateMotionSettings(false, oldMotionSensitivity)
    }

    /**
     * Invoked when the need support button is clicked; offers to open the support page.
     */
    @OnClick(R.id.needSupportButton)
    internal fun onNeedSupportButtonClick(): Unit {
        // Controls stay disabled while the dialog is open. Declining, or accepting with no app to
        // open the page, re-enables them; otherwise onResume does so after returning.
        setControlsEnabled(false)

        val alertDialog = AlertDialog.newDecisionDialog(getString(R.string.motionSensitivitySupportMessage),
                getString(R.string.yesTitle),
                getString(R.string.noTitle))
        alertDialog.resultListener = object : AlertDialog.OnAlertDialogResultListener {
            override fun onResult(result: AlertDialog.AlertDialogResult) {
                if (AlertDialog.AlertDialogResult.Accept ==result) {
                    val timezoneUrl = getString(R.string.faqUrl)
                    val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse(timezoneUrl))
                    // Checked first so that a device with no browser does not throw when the page
                    // is started.
                    if (rateIntent.resolveActivity(packageManager) != null) {
                        startActivity(rateIntent)
                    } else {
                        enableControls(this@MotionDetectionActivity)
                    }
                } else {
                    enableControls(this@MotionDetectionActivity)
                }
            }
        }

        alertDialog.showDialog(fragmentManager)
    }

    /**
     * Extra keys are prefixed with the class's canonical name, so they do not collide with keys
     * used by other Activities.
     */
    companion object {

        /**
         * The class name of this Activity for use in unique extra identifiers.
         */
        val className: String = MotionDetectionActivity::class.java.canonicalName

        /**
         * The key for the device record extra.
         */
        val DeviceExtraKey = className + ".DeviceExtra"

        /**
         * The key for the extra field identifying whether motion detection was enabled or disabled.
         */
        val MotionDetectionEnabledExtraKey = className + ".MotionDetectionEnabledExtra"

        /**
         * The key for the device settings extra.
         */
        val DeviceSettingsExtraKey = className + ".DeviceSettingsExtra"
    }
}
