/*
 * Lets the user pick one of four video profiles for a device and sends each pick to the server as
 * soon as it is made. The DeviceRecord and DeviceSettings arrive as Parcels-wrapped extras, or
 * from saved state after recreation, and the current profile is shown as four radio buttons plus a
 * label. A tap changes deviceSettings at once, disables the controls, and calls
 * deviceManager.updateDeviceSettings with retries, restoring the old profile if the call fails.
 * Leaving by back or the toolbar button returns the profile's ordinal as the activity result. The
 * controlsEnabled flag keeps the user from leaving while a request or the support dialog is
 * pending.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import android.widget.ImageButton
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
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.views.ActivityIndicator
import org.parceler.Parcels
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

class ImageQualityActivity : AppCompatActivity() {

    companion object {
        /**
         * Keys are prefixed with the class's canonical name so they do not clash with other
         * extras. The device and settings keys serve both the launching intent and the
         * saved-instance bundle.
         */
        val deviceExtraKey = "${ImageQualityActivity::class.java.canonicalName}.DeviceExtra"
        /**
         * Only written here, into the result intent, where it carries the VideoProfile ordinal.
         */
        val imageQualityExtraKey = "${ImageQualityActivity::class.java.canonicalName}.ImageQualityExtra"
        val deviceSettingsExtraKey = "${ImageQualityActivity::class.java.canonicalName}.DeviceSettingsExtra"

        /**
         * Passed to retry(), so a failing update is resubscribed up to 4 more times, at most 5
         * attempts, before the error callback runs.
         */
        private const val retryLimit = 4
        private const val delayMillis = 250
    }

    /**
     * Set by applicationComponent.inject in onCreate, so it must not be touched before that call.
     */
    @Inject lateinit var deviceManager: DeviceManager

    /**
     * True from onSaveInstanceState until the next onResume. showErrorAlertDialog shows nothing
     * while it is set.
     */
    private var stateSaved = false

    /**
     * Created on first use. Every update request is added to it so onDestroy can unsubscribe any
     * that are still pending.
     */
    private val compositeSubscription by lazy { CompositeSubscription() }

    /**
     * Both values are dereferenced with !! elsewhere, so the launching intent must carry both
     * extras. onResume would throw on null settings.
     */
    private var deviceRecord: DeviceRecord? = null
    private var deviceSettings: DeviceSettings? = null
    /**
     * Holds the last value passed to setControlsEnabled, which onBackPressed reads.
     */
    private var controlsEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as PelvovikApplication).applicationComponent.inject(this)

        // Saved state wins over the intent, so a profile changed before recreation is kept rather
        // than reverting to the launch value.
        if (savedInstanceState != null) {
            deviceRecord = Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable(deviceExtraKey))
            deviceSettings = Parcels.unwrap<DeviceSettings>(savedInstanceState.getParcelable(deviceSettingsExtraKey))
        } else {
            deviceRecord = Parcels.unwrap<DeviceRecord>(intent.getParcelableExtra(deviceExtraKey))
            deviceSettings = Parcels.unwrap<DeviceSettings>(intent.getParcelableExtra(deviceSettingsExtraKey))
        }

        setContentView(R.layout.image_quality_activity)
        // Binding runs after setContentView, so the @OnClick handlers attach to the inflated
        // views.
        ButterKnife.bind(this)

        // The nested apply blocks make each findViewById search inside the toolbar, then inside
        // its contentLayout.
        findViewById<View>(R.id.toolbar).apply {
            findViewById<View>(R.id.contentLayout).apply {
                findViewById<View>(R.id.logo_image_view).apply {
                    visibility = View.INVISIBLE
                }

                findViewById<View>(R.id.title_text_view).apply {
                    (this as TextView).setText(R.string.image_quality)
                    setTextColor(Color.WHITE)
                    visibility = View.VISIBLE
                }

                findViewById<View>(R.id.left_toolbar_image_button).apply {
                    (this as ImageButton).setImageDrawable(ContextCompat.getDrawable(this@ImageQualityActivity, R.drawable.ic_arrow_back_black_24px))
                    visibility = View.VISIBLE
                }
            }

            // Extend the toolbar under the status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                (layoutParams as RelativeLayout.LayoutParams).apply {
                    // Height and top padding both grow by the status bar height. The background
                    // then reaches under the status bar while the toolbar's content stays below
                    // it. Reassigning layoutParams applies the new height.
                    height += DensityHelper.getStatusBarHeight(this@ImageQualityActivity)
                    layoutParams = this
                }

                setPadding(0, DensityHelper.getStatusBarHeight(this@ImageQualityActivity), 0, 0)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.apply {
                // These flags let the layout draw behind the status bar, which the extended
                // toolbar above fills.
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Dialogs may be shown again from here on. Enabling the controls here is also what
        // restores them after the support link was opened.
        stateSaved = false
        refreshVideoProfileSelection()
        setControlsEnabled(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.unsubscribe()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Set before the bundle is written so any error arriving from now on skips its dialog.
        stateSaved = true
        outState.putParcelable(deviceExtraKey, Parcels.wrap(deviceRecord))
        outState.putParcelable(deviceSettingsExtraKey, Parcels.wrap(deviceSettings))
        super.onSaveInstanceState(outState)
    }

    /**
     * Each radio button is checked only if its profile equals the current one, and the label gets
     * the matching string. With 720pGood, only the third button is checked and the label reads
     * video_profile_720p_good. A profile outside these four leaves every button unchecked and the
     * label unchanged.
     */
    private fun refreshVideoProfileSelection() {
        findViewById<View>(R.id.videoProfile1080pRadioButton).apply {
            (this as AppCompatRadioButton).isChecked = DeviceSettings.VideoProfile.VideoProfile1080p == deviceSettings!!.videoProfile
        }

        findViewById<View>(R.id.videoProfile720pBetterRadioButton).apply {
            (this as AppCompatRadioButton).isChecked = DeviceSettings.VideoProfile.VideoProfile720pBetter == deviceSettings!!.videoProfile
        }

        findViewById<View>(R.id.videoProfile720pGoodRadioButton).apply {
            (this as AppCompatRadioButton).isChecked = DeviceSettings.VideoProfile.VideoProfile720pGood == deviceSettings!!.videoProfile
        }

        findViewById<View>(R.id.videoProfile480pRadioButton).apply {
            (this as AppCompatRadioButton).isChecked = DeviceSettings.VideoProfile.VideoProfile480p == deviceSettings!!.videoProfile
        }

        (findViewById(R.id.videoProfileTextView) as TextView).apply {
            if (DeviceSettings.VideoProfile.VideoProfile1080p == deviceSettings!!.videoProfile)
                setText(R.string.video_profile_1080p)
            else if (DeviceSettings.VideoProfile.VideoProfile720pBetter == deviceSettings!!.videoProfile)
                setText(R.string.video_profile_720p_better)
            else if (DeviceSettings.VideoProfile.VideoProfile720pGood == deviceSettings!!.videoProfile)
                setText(R.string.video_profile_720p_good)
            else if (DeviceSettings.VideoProfile.VideoProfile480p == deviceSettings!!.videoProfile)
                setText(R.string.video_profile_480p)
        }
    }

    /**
     * The result is set only when deviceSettings is non-null; otherwise the caller gets the
     * default result. The caller must map the ordinal back through the enum's declaration order.
     */
    private fun finishWithResult() {

        if (deviceSettings != null) {
            val resultIntent = Intent()
            resultIntent.putExtra(imageQualityExtraKey, deviceSettings!!.videoProfile.ordinal)
            setResult(Activity.RESULT_OK, resultIntent)
        }

        finish()
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down)
    }

    /**
     * Toggles the toolbar back button, the four radio buttons, their four row buttons and the
     * support button together, looking each view up by id on every call.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        controlsEnabled = enabled

        findViewById<View>(R.id.toolbar).apply {
            findViewById<View>(R.id.contentLayout).apply {
                findViewById<View>(R.id.left_toolbar_image_button).apply {
                    isEnabled = enabled
                }
            }
        }

        findViewById<View>(R.id.videoProfile1080pRadioButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.videoProfile720pBetterRadioButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.videoProfile720pGoodRadioButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.videoProfile480pRadioButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.videoProfile1080pButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.videoProfile720pBetterButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.videoProfile720pGoodButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.videoProfile480pButton).apply {
            isEnabled = enabled
        }

        findViewById<View>(R.id.needSupportButton).apply {
            isEnabled = enabled
        }
    }

    /**
     * While controls are disabled, back does nothing, so the user cannot leave before an update
     * finishes or rolls back.
     */
    override fun onBackPressed() {
        if (controlsEnabled) {
            finishWithResult()
        }
    }

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolbarButtonClicked() {
        finishWithResult()
    }

    @OnClick(R.id.videoProfile1080pButton)
    internal fun toggleVideoProfile1080p() {
        updateVideoProfile(DeviceSettings.VideoProfile.VideoProfile1080p)
    }

    @OnClick(R.id.videoProfile720pBetterButton)
    internal fun toggleVideoProfile720pBetter() {
        updateVideoProfile(DeviceSettings.VideoProfile.VideoProfile720pBetter)
    }

    @OnClick(R.id.videoProfile720pGoodButton)
    internal fun toggleVideoProfile720pGood() {
        updateVideoProfile(DeviceSettings.VideoProfile.VideoProfile720pGood)
    }

    @OnClick(R.id.videoProfile480pButton)
    internal fun toggleVideoProfile480p() {
        updateVideoProfile(DeviceSettings.VideoProfile.VideoProfile480p)
    }

    /**
     * Example: the current profile is 1080p and the user taps 480p. The settings and the UI switch
     * to 480p at once, and the request sends the 480p ordinal. If every attempt fails, the
     * settings revert to 1080p.
     */
    private fun updateVideoProfile(videoProfile: DeviceSettings.VideoProfile) {
        val originalVideoProfile = deviceSettings!!.videoProfile
        deviceSettings!!.videoProfile = videoProfile
        refreshVideoProfileSelection()

        // Only the profile ordinal is sent, under the key video_profile, turned into a request
        // body by PelvovikServiceFactory.Utils.getRequestBody.
        val attributes = HashMap<String, Any>().apply {
            put("video_profile", deviceSettings!!.videoProfile.ordinal)
        }

        // Disabling the controls first blocks a second tap from starting an overlapping request.
        // Both callbacks enable them again.
        setControlsEnabled(false)
        // Called from a click handler on the UI thread, runOnUiThread runs this block right away,
        // so the spinner shows before the request starts.
        runOnUiThread {
            findViewById<View>(R.id.activityIndicator).apply {
                (this as ActivityIndicator).startAnimation()
            }

            (findViewById(R.id.activityIndicatorLayout) as RelativeLayout).apply {
                visibility = View.VISIBLE
            }
        }

        // On failure the original profile is restored and an error is shown
        compositeSubscription.add(deviceManager.updateDeviceSettings(deviceRecord!!.subscription!!.uniqueIdentifier,
                PelvovikServiceFactory.Utils.getRequestBody(attributes))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .retry(retryLimit.toLong())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { deviceSettings ->
                            hideActivityIndicator()
                            // The lambda's deviceSettings parameter shadows the field and is not
                            // used, so the profile set locally before the request stays in place.
                            enableControls()
                        },
                        { throwable ->
                            deviceSettings!!.videoProfile = originalVideoProfile
                            hideActivityIndicator()
                            showErrorAlertDialog(getString(R.string.device_settings_update_error))
                            // Runs after the rollback so the radio buttons and label show the
                            // restored profile.
                            refreshVideoProfileSelection()
                            enableControls()
                        }
                ))
    }

    /**
     * Gives both subscribe callbacks one call that re-enables every control.
     */
    private fun enableControls() {
        setControlsEnabled(true)
    }

    @OnClick(R.id.needSupportButton)
    internal fun onNeedSupportButtonClick() {
        // Controls stay disabled while the dialog is open. They come back on cancel, when no app
        // can open the link, or in onResume after the link was opened.
        setControlsEnabled(false)

        val alertDialog = AlertDialog.newDecisionDialog(getString(R.string.controller_settings_activity_need_support_dialog_title), getString(R.string.cancel), getString(R.string.controller_settings_activity_need_support_dialog_call)).apply {
            setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                override fun onResult(alertDialogResult: AlertDialog.AlertDialogResult) {
                    if (AlertDialog.AlertDialogResult.Accept == alertDialogResult) {
                        val uri = Uri.parse(this@ImageQualityActivity.getString(R.string.pelvovik_help_url))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // Starting the view intent only when an activity resolves it keeps
                        // startActivity from failing when no app handles the link.
                        if (intent.resolveActivity(packageManager) != null) {
                            this@ImageQualityActivity.startActivity(intent)
                        } else {
                            enableControls()
                        }
                    } else {
                        // On accept with an app for the link, the controls stay disabled;
                        // onResume re-enables them once the activity is resumed again.
                        enableControls()
                    }
                }
            })
        }

        alertDialog.showDialog(getFragmentManager())
    }

    /**
     * Undoes the spinner shown in updateVideoProfile, stopping its animation and removing the
     * overlay from layout with GONE.
     */
    private fun hideActivityIndicator() {
        runOnUiThread {
            findViewById<View>(R.id.activityIndicator).apply {
                (this as ActivityIndicator).stopAnimation()
            }

            (findViewById(R.id.activityIndicatorLayout) as RelativeLayout).apply {
                visibility = View.GONE
            }
        }
    }

    private fun showErrorAlertDialog(errorMessage: String) {
        // When the activity is finishing or its state is saved, the error is dropped without a
        // dialog. The profile rollback in the caller still happens.
        if (!isFinishing && !stateSaved) {
            runOnUiThread {
                // With finishOnResult false, the listener never finishes the activity, so
                // dismissing only closes the dialog.
                val finishOnResult = false
                val alertDialog = AlertDialog.newDismissDialog(errorMessage, getString(R.string.ok))

                alertDialog.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                    override fun onResult(alertDialogResult: AlertDialog.AlertDialogResult) {
                        if (finishOnResult) {
                            finishWithResult()
                        }
                    }
                })

                alertDialog.showDialog(fragmentManager)
            }
        }
    }
}
