/*
 * Lets the user view and change one device's LED: on or off, the brightness level and the colour.
 * The device record and settings are unwrapped with Parceler, from the launching intent on first
 * start or from the saved bundle after recreation. onSaveInstanceState writes them back under the
 * same keys. A brightness change updates the settings and views at once, then is sent through the
 * device manager on an IO thread; if that fails, the previous brightness is restored and an error
 * alert is shown. Colour is picked in ColorPickerActivity and comes back through onActivityResult,
 * and finish hands the current colour hex and brightness back to the caller as the result.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.SwitchCompat
import android.view.View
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
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.views.ActivityIndicator

import java.io.Serializable
import java.util.HashMap

import javax.inject.Inject

import org.parceler.Parcels

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class LEDSettingsActivity : AppCompatActivity() {

    @Inject
    lateinit var deviceManager: DeviceManager

    @Inject
    @JvmField
    var session: Session? = null

    @Inject
    lateinit var splunkEventLogger: SplunkEventLogger

    /**
     * True from onSaveInstanceState until the next onResume; showErrorAlertDialog checks it and
     * skips showing a dialog while the state is saved.
     */
    private var stateSaved = false
    /**
     * Either value may be null if the extra or bundle entry was absent, so most methods check for
     * null before using them.
     */
    private var deviceRecord: DeviceRecord? = null
    private var deviceSettings: DeviceSettings? = null
    /**
     * Holds the last value passed to setControlsEnabled; onBackPressed ignores back while it is
     * false, that is while an update request or the support dialog is pending.
     */
    private var controlsEnabled = true

    /**
     * Only the ordinal is used, as the request code, so LedColorSetting is sent and matched as 0.
     */
    private enum class RequestCode {
        LedColorSetting
    }

    override fun onBackPressed() {
        if (controlsEnabled) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState, or a recreated screen
            // starts with null settings.
            deviceRecord = Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable<Parcelable>("device"))
            deviceSettings = Parcels.unwrap<DeviceSettings>(savedInstanceState.getParcelable<Parcelable>("device_settings"))
        } else {

            deviceRecord = Parcels.unwrap<DeviceRecord>(intent.getParcelableExtra<Parcelable>("device"))
            deviceSettings = Parcels.unwrap<DeviceSettings>(intent.getParcelableExtra<Parcelable>("device_settings"))
        }

        setContentView(R.layout.activity_devices_led)
        // Binding must follow setContentView so the @OnClick handlers below attach to the inflated
        // views.
        ButterKnife.bind(this)

        val logoImage = findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<View>(R.id.logo_image_view) as ImageView?
        logoImage?.visibility = View.INVISIBLE
        val titleText = findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<View>(R.id.title_text_view) as TextView?
        if (titleText != null) {
            titleText.setText(R.string.title_description_led_settings)
            titleText.setTextColor(Color.WHITE)
            titleText.visibility = View.VISIBLE
        }
        val leftImageButton = findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<View>(R.id.left_toolbar_image_button) as ImageButton?
        if (leftImageButton != null) {
            leftImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_back))
            leftImageButton.visibility = View.VISIBLE
        }

        // The toolbar extends beneath the status bar, so grow it by the status bar height
        val params = findViewById<View>(R.id.toolbar).layoutParams as RelativeLayout.LayoutParams
        // For example, a 56px toolbar and a 24px status bar give an 80px toolbar.
        params.height += DensityHelper.getStatusBarHeight(this)
        findViewById<View>(R.id.toolbar).layoutParams = params
        // The top padding equals the added height, so the toolbar contents sit just below the
        // status bar instead of under it.
        findViewById<View>(R.id.toolbar).setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the layout draw behind the status bar; on older versions none are
            // set, but the toolbar still grows.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun onResume() {
        super.onResume()

        stateSaved = false
        // The views are refreshed here so they show any colour set by onActivityResult, which runs
        // before onResume.
        updateViewsFromSettings()
        // Also re-enables controls left disabled when the support link opened another app and the
        // user came back.
        setControlsEnabled(true)
    }

    override fun onDestroy() {
        // Dropping pending update subscriptions keeps their callbacks from touching views after
        // destruction.
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }

    override fun finish() {
        // With null settings no result is set, so the caller gets the default cancelled result.
        if (deviceSettings != null) {
            setResult(Activity.RESULT_OK,
                    Intent().putExtra("color", deviceSettings!!.getColorHex())
                            .putExtra("led_brightness", deviceSettings!!.getLedBrightness() as Serializable))
        }

        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or missing data leaves the colour unchanged; the new colour is only
        // stored locally and reaches the caller through finish, with no request sent from here.
        if (requestCode == LEDSettingsActivity.RequestCode.LedColorSetting.ordinal && resultCode == Activity.RESULT_OK && data != null) {
            val colorHex = data.getStringExtra(ColorPickerActivity.colorExtraKey)
            deviceSettings?.setColor(colorHex)
            updateViewsFromSettings()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Set before saving, so any error dialog requested from now until onResume is skipped.
        stateSaved = true

        if (deviceRecord != null && outState != null) {
            outState.putParcelable("device", Parcels.wrap(deviceRecord!!))
        }

        if (deviceSettings != null && outState != null) {
            outState.putParcelable("device_settings", Parcels.wrap(deviceSettings!!))
        }

        super.onSaveInstanceState(outState)
    }

    @OnClick(R.id.left_toolbar_image_button)
    fun onLeftToolbarButtonClicked() {
        finish()
    }

    @OnClick(R.id.ledSwitch)
    fun toggleLed() {

        val newLedBrightness: DeviceSettings.LedBrightness

        // If the LED is on, the switch turns it off; if it is off, or settings are null, it turns
        // on at medium brightness.
        if (deviceSettings != null && deviceSettings!!.isLedBrightNessEnabled) {
            newLedBrightness = DeviceSettings.LedBrightness.LedBrightnessOff
        } else {

            newLedBrightness = DeviceSettings.LedBrightness.LedBrightnessMedium
        }
        updateLedBrightness(newLedBrightness)
    }

    @OnClick(R.id.ledButton)
    fun onLedButtonClick() {
        splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationDeviceSettingsEditLedColor)

        // The picker receives the device and the current colour hex, which it can use as its
        // starting value.
        startActivityForResult(Intent(this, ColorPickerActivity::class.java)
                .putExtra(ColorPickerActivity.deviceExtraKey, Parcels.wrap(deviceRecord))
                .putExtra(ColorPickerActivity.colorExtraKey, deviceSettings?.getColorHex()), RequestCode.LedColorSetting.ordinal)
        overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_top)
    }

    @OnClick(R.id.lowBrightnessButton)
    fun onLowBrightnessColorClick() {
        updateLedBrightness(DeviceSettings.LedBrightness.LedBrightnessLow)
    }

    @OnClick(R.id.mediumBrightnessButton)
    fun onMediumBrightnessColorClick() {
        updateLedBrightness(DeviceSettings.LedBrightness.LedBrightnessMedium)
    }

    @OnClick(R.id.highBrightnessButton)
    fun onHighBrightnessColorClick() {
        updateLedBrightness(DeviceSettings.LedBrightness.LedBrightnessHigh)
    }

    @OnClick(R.id.needSupportButton)
    fun onNeedSupportButtonClick() {
        // Controls are re-enabled when the dialog ends with anything other than Accept, or when no
        // app can open the link.
        setControlsEnabled(false)

        // The decision dialog is built from a title and two button labels; the Accept result opens
        // the help page.
        val dialog = AlertDialog.newDecisionDialog(getString(R.string.title_text_device_online), getString(R.string.alert_button_label_decision_offline_not_sure), getString(R.string.alert_button_label_decision_offline_go))
        dialog.setResultListener(AlertDialog.OnAlertDialogResultListener { result ->
            if (AlertDialog.AlertDialogResult.Accept == result) {
                val siteUrl = Uri.parse(dialog.getString(R.string.url_online_help))

                val intent = Intent(Intent.ACTION_VIEW, siteUrl)
                // resolveActivity returns null when no installed app can open the link, so
                // controls are re-enabled instead of staying locked.
                if (intent.resolveActivity(this@LEDSettingsActivity.getPackageManager()) != null) {
                    // Controls stay disabled here; onResume enables them again when the user
                    // returns from the browser.
                    dialog.startActivity(intent)
                } else {
                    setControlsEnabled(true)
                }
            } else {
                setControlsEnabled(true)
            }
        })

        dialog.showDialog(fragmentManager)
    }

    private fun setControlsEnabled(enabled: Boolean) {
        controlsEnabled = enabled

        // One variable is reused to disable the back button, the LED and colour buttons, each
        // brightness button and radio button, and the support button; every cast must match the
        // layout or this throws.
        var elements: View = findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<View>(R.id.left_toolbar_image_button) as ImageButton
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.ledButton) as Button
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.ledColorButton) as Button
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.lowBrightnessButton) as Button
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.lowBrightnessRadioButton) as AppCompatRadioButton
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.mediumBrightnessButton) as Button
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.mediumBrightnessRadioButton) as AppCompatRadioButton
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.highBrightnessButton) as Button
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.highBrightnessRadioButton) as AppCompatRadioButton
        elements.isEnabled = enabled
        elements = findViewById<View>(R.id.needSupportButton) as FloatingActionButton
        elements.isEnabled = enabled
    }

    private fun updateLedBrightness(brightness: DeviceSettings.LedBrightness) {
        // Without settings the call does nothing, not even a view update.
        val settings = deviceSettings ?: return
        // Kept so the error handler can roll back to it.
        val previousBrightness = settings.getLedBrightness()
        settings.setLedBrightness(brightness)
        // The views change before the request is made, so the user sees the new level at once.
        updateViewsFromSettings()

        val body = HashMap<String, Any>()
        // The request body holds the ordinal of the new brightness under led_intensity.
        deviceSettings?.let { body.put("led_intensity", it.getLedBrightness().getOrdinal()) }

        // Without a subscription identifier the change stays local: no request is sent and
        // controls stay enabled.
        val deviceId = deviceRecord?.getSubscription()?.getUniqueIdentifier() ?: return
        setControlsEnabled(false)
        showActivityIndicator()
        // The request runs on an IO thread and its result is delivered on the main thread, so both
        // callbacks may touch views.
        compositeSubscription.add(deviceManager.updateDeviceSettings(deviceId, PelvovikServiceFactory.Utils.getRequestBody(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ r ->
                    hideActivityIndicator()
                    setControlsEnabled(true)
                }, { throwable ->
                    deviceSettings?.setLedBrightness(previousBrightness)
                    hideActivityIndicator()
                    showErrorAlertDialog(getString(R.string.device_settings_update_error))
                    updateViewsFromSettings()
                    setControlsEnabled(true)
                }))
    }

    private fun updateViewsFromSettings() {

        val ledSwitch = findViewById<View>(R.id.ledSwitch) as SwitchCompat
        // Null settings show the switch off and leave every radio button unchecked.
        ledSwitch.setChecked(deviceSettings?.isLedBrightNessEnabled ?: false)

        val lowBrightnessRadioButton = findViewById<View>(R.id.lowBrightnessRadioButton) as AppCompatRadioButton
        lowBrightnessRadioButton.setChecked(DeviceSettings.LedBrightness.LedBrightnessLow == deviceSettings?.getLedBrightness())
        val mediumBrightnessRadioButton = findViewById<View>(R.id.mediumBrightnessRadioButton) as AppCompatRadioButton
        mediumBrightnessRadioButton.setChecked(DeviceSettings.LedBrightness.LedBrightnessMedium == deviceSettings?.getLedBrightness())
        val highBrightnessRadioButton = findViewById<View>(R.id.highBrightnessRadioButton) as AppCompatRadioButton
        highBrightnessRadioButton.setChecked(DeviceSettings.LedBrightness.LedBrightnessHigh == deviceSettings?.getLedBrightness())

        val shape = ContextCompat.getDrawable(this, R.drawable.shape_led_preview) as GradientDrawable
        if (deviceSettings != null) {
            // mutate gives this screen its own drawable state, so setting the colour does not
            // change other views that use the same resource.
            shape.mutate()
            shape.setColor(deviceSettings!!.getColor())
        }
        var ledColorView = findViewById<View>(R.id.ledColorView)
        ledColorView.setBackground(shape)

        val brightnessLayout = findViewById<View>(R.id.brightnessLayout) as LinearLayout
        // INVISIBLE rather than GONE keeps the space of the brightness row when the LED is off.
        brightnessLayout.setVisibility(if (deviceSettings != null && deviceSettings!!.isLedBrightNessEnabled) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Created on first use; onDestroy creates it even when no request was ever made.
     */
    private val compositeSubscription: CompositeSubscription by lazy {
        CompositeSubscription()
    }

    private fun showActivityIndicator() {
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise.
        runOnUiThread(Runnable {
            val activityIndicator = findViewById<View>(R.id.activityIndicator) as ActivityIndicator
            activityIndicator.startAnimation()
            val activityIndicatorLayout = findViewById<View>(R.id.activityIndicatorLayout) as RelativeLayout
            activityIndicatorLayout.visibility = View.VISIBLE
        })
    }

    private fun hideActivityIndicator() {
        runOnUiThread(Runnable {
            val activityIndicator = findViewById<View>(R.id.activityIndicator) as ActivityIndicator
            activityIndicator.stopAnimation()
            val activityIndicatorLayout = findViewById<View>(R.id.activityIndicatorLayout) as RelativeLayout
            activityIndicatorLayout.visibility = View.GONE
        })
    }

    private fun showErrorAlertDialog(error: String, finishOnDismiss: Boolean = false) {
        // The error is dropped silently while the activity is finishing or its state is saved,
        // since a dialog fragment cannot be shown safely then.
        if (!this@LEDSettingsActivity.isFinishing && !stateSaved) {
            runOnUiThread(Runnable {
                val dialog = AlertDialog.newDismissDialog(error, getString(R.string.button_title_ok))
                dialog.setResultListener(AlertDialog.OnAlertDialogResultListener { result ->
                    if (finishOnDismiss) {
                        finish()
                    }
                })
                dialog.showDialog(getFragmentManager())
            })
        }
    }
}
