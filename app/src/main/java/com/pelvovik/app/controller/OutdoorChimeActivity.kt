/*
 * Lets the user turn a device's outdoor chime on or off and pick its low, medium or high volume,
 * then pushes each change to the server. The device record and settings come in through intent
 * extras, or from the saved state bundle after recreation. Each tap changes the local settings
 * first and redraws the views through updateViews. It then calls saveSettings, which disables
 * every control until the request finishes and, on failure, restores the earlier values. When the
 * screen closes, finish hands back the resulting enabled flag.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.device.DeviceSettings
import com.pelvovik.app.model.device.DeviceSettings.OutdoorChimeLevel
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.util.extension.getDrawableCompat

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_outdoor_chime.*
import kotlinx.android.synthetic.main.toolbar.view.*

import org.parceler.Parcels

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Also registers itself as a global layout listener so it can size the chime button once the row
 * has been measured.
 */
class OutdoorChimeActivity : AppCompatActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        /**
         * The same keys serve for the incoming intent extras and for the saved instance state
         * bundle.
         */
        private const val DEVICE_EXTRA = "device"
        /**
         * Settings stored under this key are read back as DeviceSettings through Parcels.
         */
        private const val DEVICE_SETTINGS_EXTRA = "device_settings"
        /**
         * Result extra holding the final enabled flag, set in finish.
         */
        private const val OUTDOOR_CHIME_ENABLED = "outdoor_chime_enabled"
    }

    @Inject lateinit var deviceManager: DeviceManager
    @Inject lateinit var session: Session

    /**
     * Lazy, so it is created on first use; onDestroy unsubscribes it, which drops any update still
     * in flight.
     */
    private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }

    private var deviceRecord: DeviceRecord? = null
    private var deviceSettings: DeviceSettings? = null
    /**
     * Mirrors the enabled state last passed to setControlsEnabled; onBackPressed reads it to
     * ignore back presses while a request or dialog is pending.
     */
    private var controlsEnabled: Boolean = true

    /**
     * Stays null until onGlobalLayout has run, and onStart registers the layout listener only
     * while it is null.
     */
    private var layoutHeight: Int? = null
    /**
     * Set in onSaveInstanceState and cleared in onResume, so no error dialog is shown between
     * those two points.
     */
    private var stateSaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outdoor_chime)
        ButterKnife.bind(this)

        // A saved bundle wins over the intent, so edits made before recreation are kept rather
        // than reloaded from the original extras.
        savedInstanceState?.let {
            deviceRecord   = Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable(DEVICE_EXTRA))
            deviceSettings = Parcels.unwrap<DeviceSettings>(savedInstanceState.getParcelable(DEVICE_SETTINGS_EXTRA))
        } ?: apply {
            deviceRecord   = Parcels.unwrap<DeviceRecord>(intent.getParcelableExtra(DEVICE_EXTRA))
            deviceSettings = Parcels.unwrap<DeviceSettings>(intent.getParcelableExtra(DEVICE_SETTINGS_EXTRA))
        }

        toolbar.contentLayout.logo_image_view?.visibility = View.INVISIBLE

        toolbar.contentLayout.title_text_view?.let {
            it.setText(R.string.outdoor_chime_title)
            it.setTextColor(0xffffffff.toInt())
            it.visibility = View.VISIBLE
        }

        toolbar.contentLayout.left_toolbar_image_button?.let {
            it.setImageDrawable(getDrawableCompat(R.drawable.app_back_white))
            it.visibility = View.VISIBLE
        }

        // The layout is drawn below the status bar, so the toolbar grows by its height
        toolbar.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.height += DensityHelper.getStatusBarHeight(this)
            it.layoutParams = params
        }

        // The top padding equals the height added above, so the toolbar content sits just below
        // the status bar.
        toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the content extend under the status bar, which is why the toolbar is
            // grown and padded above.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    override fun onStart() {
        super.onStart()
        if (layoutHeight == null) {
            toolbar.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared here because the state saved earlier no longer applies once the activity is back
        // in the foreground.
        stateSaved = false
        updateViews()
        // Also restores the controls that onNeedSupportButtonClick left disabled after opening the
        // browser.
        setControlsEnabled(true)
    }

    override fun onDestroy() {
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is swallowed entirely while controls are disabled, so the screen cannot close
        // mid-update.
        if (controlsEnabled) { finish() }
    }

    // Once the chime row has been measured, the button is stretched to its full height
    override fun onGlobalLayout() {
        outdoorChimeLayout.let {
            layoutHeight = outdoorChimeLayout.height
        }

        // Elvis binds tighter than !=, so a null or zero height keeps the listener attached for
        // the next layout pass.
        if (layoutHeight ?: 0 != 0) {
            outdoorChimeLayout.let {
                layoutHeight = outdoorChimeLayout.height

                // The listener is removed only after a non-zero height is read; for example, a 180
                // px row sets the button to 180 px and stops further callbacks.
                toolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val params = outdoorChimeButton.layoutParams as RelativeLayout.LayoutParams
                params.height = layoutHeight ?: 0
                outdoorChimeButton.layoutParams = params
            }
        }
    }

    override fun finish() {
        // No result is set when deviceSettings is null, so the caller then gets the default
        // canceled result.
        deviceSettings?.let {
            setResult(Activity.RESULT_OK, Intent().putExtra(OUTDOOR_CHIME_ENABLED, it.isOutdoorChimeEnabled))
        }
        super.finish()
        // Called after super.finish so the retreat animation replaces the default close
        // transition.
        overridePendingTransition(R.anim.activity_retreat_in, R.anim.activity_retreat_out)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is set before saving, which makes showErrorAlertDialog skip its dialog from
        // here on.
        stateSaved = true
        outState.putParcelable(DEVICE_EXTRA, Parcels.wrap(deviceRecord))
        outState.putParcelable(DEVICE_SETTINGS_EXTRA, Parcels.wrap(deviceSettings))
        super.onSaveInstanceState(outState)
    }

    @OnClick(R.id.left_toolbar_image_button)
    fun onLeftToolbarButtonClicked() {
        finish()
    }

    @Suppress("UNUSED")
    @OnClick(R.id.outdoorChimeButton)
    fun toggleOutdoorChime() {
        // The switch flips locally first and the views show the new state before the server
        // answers.
        deviceSettings?.let {
            it.toggleOutdoorChimeEnabled()
        }

        updateViews()

        deviceSettings?.let {
            // shouldToggle is true so a failure flips the flag back; the current level and sound
            // are passed only so the rollback rewrites them unchanged.
            saveSettings(true, it.outdoorChimeLevel, it.outdoorChimeSound)
        }
    }

    @Suppress("UNUSED")
    @OnClick(R.id.lowVolumeButton)
    fun toggleLowVolume() {
        setVolumeLevel(OutdoorChimeLevel.OutdoorChimeLow)
    }

    @Suppress("UNUSED")
    @OnClick(R.id.mediumVolumeButton)
    fun toggleMediumVolume() {
        setVolumeLevel(OutdoorChimeLevel.OutdoorChimeMedium)
    }

    @Suppress("UNUSED")
    @OnClick(R.id.highVolumeButton)
    fun toggleHighVolume() {
        setVolumeLevel(OutdoorChimeLevel.OutdoorChimeHigh)
    }

    @Suppress("UNUSED")
    @OnClick(R.id.needSupportButton)
    fun onNeedSupportButtonClick() {
        // Controls stay off while the dialog is up. They come back here on a non-accept answer or
        // when no app can open the link, or in onResume after returning from the browser.
        setControlsEnabled(false)

        val dialog = AlertDialog.newDecisionDialog(getString(R.string.doorbell_settings_support_are_you_sure),
                getString(R.string.doorbell_settings_support_are_you_sure_message),
                getString(R.string.doorbell_settings_url))

        dialog.setResultListener(object: AlertDialog.OnAlertDialogResultListener {
            override fun onResult(result: AlertDialog.AlertDialogResult) {
                if (AlertDialog.AlertDialogResult.Accept == result) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(dialog.getString(R.string.request_url))).apply {
                        if (resolveActivity(packageManager) != null) {
                            dialog.startActivity(this)
                        } else {
                            setControlsEnabled(true)
                        }
                    }
                } else {
                    setControlsEnabled(true)
                }
            }
        })

        dialog.showDialog(fragmentManager)
    }

    private fun setVolumeLevel(level: OutdoorChimeLevel) {
        deviceSettings?.let {
            // The old level is captured before being overwritten so a failed save can restore it;
            // for example, Medium then High then an error ends back at Medium.
            val lastOutdoorChimeLevel = it.outdoorChimeLevel
            it.outdoorChimeLevel = level
            updateViews()
            saveSettings(false, lastOutdoorChimeLevel, it.outdoorChimeSound)
        }
    }

    private fun updateViews() {
        outdoorChimeSwitch.isChecked = deviceSettings?.isOutdoorChimeEnabled ?: false

        // The "on" text needs both an enabled switch and one of the three known levels; any other
        // case shows the do-not-ring text.
        outdoorChimeTextView.text = when (outdoorChimeSwitch.isChecked) {
            true -> deviceSettings?.outdoorChimeLevel?.let {
                when (it) {
                    OutdoorChimeLevel.OutdoorChimeLow -> String.format(getString(R.string.outdoor_chime_on), getString(R.string.low))
                    OutdoorChimeLevel.OutdoorChimeMedium -> String.format(getString(R.string.outdoor_chime_on), getString(R.string.medium))
                    OutdoorChimeLevel.OutdoorChimeHigh -> String.format(getString(R.string.outdoor_chime_on), getString(R.string.high))
                    else -> getString(R.string.settings_mute_do_not_ring)
                }
            } ?: getString(R.string.settings_mute_do_not_ring)
            else -> getString(R.string.settings_mute_do_not_ring)
        }

        // The volume choices are hidden while the chime is off.
        volumeLayout.visibility = when (outdoorChimeSwitch.isChecked) {
            false -> View.GONE
            else -> View.VISIBLE
        }

        // With no settings every radio button ends up unchecked, because null never equals a
        // level.
        lowVolumeRadioButton.isChecked = (OutdoorChimeLevel.OutdoorChimeLow == deviceSettings?.outdoorChimeLevel)
        mediumVolumeRadioButton.isChecked = (OutdoorChimeLevel.OutdoorChimeMedium == deviceSettings?.outdoorChimeLevel)
        highVolumeRadioButton.isChecked = (OutdoorChimeLevel.OutdoorChimeHigh == deviceSettings?.outdoorChimeLevel)
    }

    private fun saveSettings(shouldToggle: Boolean, level: OutdoorChimeLevel, sound: Int) {
        // The request body is built from the already changed settings, so it carries the new
        // level; with null settings the map stays empty.
        val options = hashMapOf<String, Any?>()
        deviceSettings?.let {
            options.put("chime_level", it.outdoorChimeLevel.getOrdinal())
            options.put("do_not_ring", it.doNotRingEnabled())
        }

        // Disabled before the request starts so no second change can be made while this one is
        // pending.
        setControlsEnabled(false)

        runOnUiThread {
            activityIndicator.startAnimation()
            activityIndicatorLayout.visibility = View.VISIBLE
        }

        // With no device identifier no request is made, and the indicator and controls are reset
        // right away in the run block below.
        deviceRecord?.subscription?.uniqueIdentifier?.let { deviceId ->
            compositeSubscription.add(deviceManager
                    .updateDeviceSettings(deviceId, PelvovikServiceFactory.Utils.getRequestBody(options))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        hideActivityIndicator()
                        setControlsEnabled(true)

                    }, {

                        // Roll the local settings back to what they were before the failed update
                        if (shouldToggle) {
                            deviceSettings?.toggleOutdoorChimeEnabled()
                        }
                        deviceSettings?.let {
                            it.outdoorChimeLevel = level
                            it.outdoorChimeSound = sound
                        }

                        hideActivityIndicator()

                        showErrorAlertDialog(getString(R.string.device_settings_update_error))

                        updateViews()
                        setControlsEnabled(true)
                    }))
        } ?: run {
            // Reset here so the screen does not stay locked when there is no device to update.
            hideActivityIndicator()
            setControlsEnabled(true)
        }
    }

    private fun hideActivityIndicator() {
        runOnUiThread {
            activityIndicator.stopAnimation()
            activityIndicatorLayout.visibility = View.GONE
        }
    }

    private fun showErrorAlertDialog(message: String) {
        // A dialog is only shown while the activity is neither finishing nor past
        // onSaveInstanceState, because showing a fragment after state is saved can throw.
        if (!isFinishing && !stateSaved) {
            runOnUiThread {
                val shouldFinish = false
                val dialog = AlertDialog.newDismissDialog(message, getString(R.string.common_ok))
                dialog.setResultListener(object: AlertDialog.OnAlertDialogResultListener {
                    override fun onResult(result: AlertDialog.AlertDialogResult) {
                        if (shouldFinish) {
                            finish()
                        }
                    }
                })
                dialog.showDialog(fragmentManager)
            }
        }
    }

    private fun setControlsEnabled(enabled: Boolean) {
        controlsEnabled = enabled
        toolbar.contentLayout.left_toolbar_image_button.isEnabled = enabled
        outdoorChimeButton.isEnabled = enabled
        outdoorChimeSwitch.isEnabled = enabled
        lowVolumeButton.isEnabled = enabled
        lowVolumeRadioButton.isEnabled = enabled
        mediumVolumeButton.isEnabled = enabled
        mediumVolumeRadioButton.isEnabled = enabled
        highVolumeButton.isEnabled = enabled
        highVolumeRadioButton.isEnabled = enabled
        needSupportButton.isEnabled = enabled
        // The row is dimmed to 26% opacity while disabled, as a visible cue that input is blocked.
        outdoorChimeLayout.alpha = if (enabled) { 1.0f } else { 0.26f }
    }
}
