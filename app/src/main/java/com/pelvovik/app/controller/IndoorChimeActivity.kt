/*
 * Shows and edits two chime settings of one device: an indoor chime switch, and a digital doorbell
 * switch that is visible only while the indoor chime is on. The device record and its settings
 * come from Parceler-wrapped intent extras, or from saved state after recreation, and are kept in
 * fields that the click handlers change in place. Each toggle flips the local setting, redraws the
 * switches, then sends a settings request through DeviceManager on an io thread. Controls stay
 * disabled until the request answers, and a failure undoes the toggle and shows an error dialog.
 * On leaving, the indoor chime state is returned as the activity result.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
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
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.service.PelvovikServiceFactory

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_indoor_chime.*
import kotlinx.android.synthetic.main.activity_indoor_chime.view.*

import org.parceler.Parcels

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The activity is also its own global layout listener, which copies the measured heights of the
 * two chime rows onto their buttons.
 */
class IndoorChimeActivity : AppCompatActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    @Inject
    lateinit var deviceManager: DeviceManager

    @Inject
    lateinit var session: Session

    private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }
    /**
     * Set in onSaveInstanceState and cleared in onResume. While true, error dialogs are skipped, so
     * no dialog is shown after the instance state has been saved.
     */
    private var stateSaved: Boolean = false
    /**
     * Measured in onGlobalLayout from indoorChimeLayout and digitalChimeLayout. onStart registers
     * the layout listener while either of these is null.
     */
    private var indoorChimeHeight: Int? = null
    private var digitalChimeHeight: Int? = null
    /**
     * Read in onCreate from saved state or from the intent. Its subscription's uniqueIdentifier
     * addresses the settings request, and saveChimeSettings force-unwraps both the record and the
     * subscription.
     */
    private var deviceRecord: DeviceRecord? = null
    /**
     * Local settings copy, changed in place by the toggles and by the revert on failure. Most
     * methods use !! on it, so it must be non-null before views update. Only finishWithResult
     * checks it for null.
     */
    private var deviceSettings: DeviceSettings? = null
    /**
     * Mirrors the last setControlsEnabled call. While it is false, a back press is ignored, so the
     * user cannot leave during a pending save or while the support dialog is open.
     */
    private var controlsEnabled = true

    /**
     * The keys are prefixed with the class's canonical name, for example
     * "com.pelvovik.app.controller.IndoorChimeActivity.DeviceExtra". The device and settings keys
     * are also used as saved-state keys.
     */
    companion object {
        private val activityName: String = IndoorChimeActivity::class.java.canonicalName
        val deviceExtraKey: String = "$activityName.DeviceExtra"
        val indoorChimeEnabledExtraKey: String = "$activityName.IndoorChimeEnabledExtra"
        val deviceSettingsExtraKey: String = "$activityName.DeviceSettingsExtra"

        /**
         * These helpers take the activity as a parameter and are called from the subscription
         * callbacks. The ones that touch views post their work to the UI thread.
         */
        private fun hideActivityIndicator(activity: IndoorChimeActivity) {
            activity.runOnUiThread {
                activity.activityIndicator.stopAnimation()
                activity.activityIndicatorLayout.visibility = View.GONE
            }
        }

        private fun showErrorAlertDialog(activity: IndoorChimeActivity, message: String, finishOnDismiss: Boolean = false) {
            // Skipped while finishing or after onSaveInstanceState, when showing a dialog fragment
            // may fail. The only call here uses the default finishOnDismiss of false.
            if(activity.isFinishing || activity.stateSaved) return

            activity.runOnUiThread {
                val dialog = AlertDialog.newDismissDialog(message, activity.getString(R.string.OK))
                dialog.setResultListener({ _ ->
                    if (finishOnDismiss) {
                        finishActivity(activity)
                    }
                })
                dialog.showDialog(activity.fragmentManager)
            }
        }

        private fun enableControls(activity: IndoorChimeActivity) {
            activity.setControlsEnabled(true)
        }

        private fun getDeviceSettings(activity: IndoorChimeActivity): DeviceSettings? {
            return activity.deviceSettings
        }

        private fun refreshChimeViews(activity: IndoorChimeActivity) {
            activity.updateChimeViews()
        }

        private fun finishActivity(activity: IndoorChimeActivity) {
            activity.finishWithResult()
        }
    }

    override fun onBackPressed() {
        // When controls are disabled, the press is swallowed entirely, and super is not called
        // either.
        if(controlsEnabled) {
            finishWithResult()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super<AppCompatActivity>.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        // Saved state wins over the launch intent, so toggles made before recreation survive
        // instead of being replaced by the original extras.
        if (savedInstanceState != null) {
            this.deviceRecord = Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable<Parcelable>(deviceExtraKey))
            this.deviceSettings = Parcels.unwrap<DeviceSettings>(savedInstanceState.getParcelable<Parcelable>(deviceSettingsExtraKey))
        } else {
            this.deviceRecord = Parcels.unwrap<DeviceRecord>(getIntent().getParcelableExtra<Parcelable>(deviceExtraKey))
            this.deviceSettings = Parcels.unwrap<DeviceSettings>(getIntent().getParcelableExtra<Parcelable>(deviceSettingsExtraKey))
        }

        // The layout must be set before ButterKnife.bind, because binding looks up the @OnClick
        // views in it.
        setContentView(R.layout.activity_indoor_chime)

        ButterKnife.bind(this)

        val logo = toolbar.contentLayout.logo_image_view
        logo.visibility = View.INVISIBLE

        val title = toolbar.contentLayout.title_text_view
        title.setText(R.string.indoor_chime_title)
        title.setTextColor(Color.WHITE)
        title.visibility = View.VISIBLE

        val backButton = toolbar.contentLayout.left_toolbar_image_button
        backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_back_arrow_tan_icon))
        backButton.visibility = View.VISIBLE

        // The toolbar grows by the status bar height and gets the same top padding, so its content
        // sits below the status bar. For example, a 56px toolbar with a 24px status bar becomes
        // 80px with 24px of padding. The Lollipop flags below let the layout draw behind the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val toolbarLayoutParams = toolbar.layoutParams as RelativeLayout.LayoutParams
            toolbarLayoutParams.height += DensityHelper.getStatusBarHeight(this)
            toolbar.layoutParams = toolbarLayoutParams
            toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = getWindow()
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    public override fun onStart() {
        super<AppCompatActivity>.onStart()

        // Once onGlobalLayout has recorded both heights, later starts do not register the listener
        // again.
        if (indoorChimeHeight == null || digitalChimeHeight == null) {
            toolbar.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    public override fun onResume() {
        super.onResume()

        // Cleared here so error dialogs can show again after the state has been saved.
        stateSaved = false

        // Shows the current deviceSettings, which may have been restored from saved state.
        updateChimeViews()
        setControlsEnabled(true)
    }

    public override fun onDestroy() {
        // Cancels any pending settings request so its callbacks do not run against destroyed
        // views.
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }

    /**
     * Runs after every layout pass until both rows report a nonzero height. A row that is GONE
     * before its first layout reads 0, so the listener stays registered until that row is laid
     * out.
     */
    override fun onGlobalLayout() {
        indoorChimeHeight = indoorChimeLayout.height
        digitalChimeHeight = digitalChimeLayout.height

        if (indoorChimeHeight == null ||
                indoorChimeHeight == 0 ||
                digitalChimeHeight == null ||
                digitalChimeHeight == 0) {
            return
        }

        indoorChimeHeight = indoorChimeLayout.height
        digitalChimeHeight = digitalChimeLayout.height

        // The listener is removed before the buttons' params change, because setting layoutParams
        // requests another layout that would call this again.
        toolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Each button takes its row's measured height; for example, a 72px indoor row gives a 72px
        // indoor button.
        var params = indoorChimeButton
                .layoutParams as RelativeLayout.LayoutParams
        params.height = indoorChimeHeight!!
        indoorChimeButton.layoutParams = params

        params = digitalChimeButton
                .layoutParams as RelativeLayout.LayoutParams
        params.height = digitalChimeHeight!!
        digitalChimeButton.layoutParams = params
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // Both objects are wrapped under the same keys that onCreate reads when savedInstanceState
        // is non-null.
        stateSaved = true
        outState.putParcelable(deviceExtraKey, Parcels.wrap(deviceRecord))
        outState.putParcelable(deviceSettingsExtraKey, Parcels.wrap(this.deviceSettings))

        super<AppCompatActivity>.onSaveInstanceState(outState)
    }

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolbarButtonClicked() {
        finishWithResult()
    }

    @OnClick(R.id.indoorChimeButton)
    internal fun toggleIndoorChime() {
        // The flags passed to saveChimeSettings tell its error handler which toggle to undo if the
        // server rejects the change.
        deviceSettings!!.toggleIndoorChimeEnabled()
        updateChimeViews()
        saveChimeSettings(true, false)
    }

    @OnClick(R.id.digitalChimeButton)
    internal fun toggleDigitalChime() {
        deviceSettings!!.toggleDigitalDoorbellEnabled()
        updateChimeViews()
        saveChimeSettings(false, true)
    }

    /**
     * Every view here derives from deviceSettings. Each label reads the switch state just
     * assigned, and the digital row is hidden while the indoor chime is off.
     */
    private fun updateChimeViews() {
        val indoorChimeSwitch = indoorChimeSwitch
        indoorChimeSwitch.isChecked = deviceSettings!!.isIndoorChimeEnabled()

        val digitalChimeSwitch = digitalChimeSwitch
        digitalChimeSwitch.isChecked = deviceSettings!!.isDigitalDoorbellEnabled()

        val indoorChimeTextView = indoorChimeTextView
        indoorChimeTextView.setText(if (indoorChimeSwitch.isChecked)
            R.string.indoor_chime_bell_is_on
        else
            R.string.indoor_chime_bell_is_off)

        val digitalChimeLayout = digitalChimeLayout
        digitalChimeLayout.visibility = if (indoorChimeSwitch.isChecked) View.VISIBLE else View.GONE

        val digitalChimeTextView = digitalChimeTextView
        digitalChimeTextView.setText(if (digitalChimeSwitch.isChecked)
            R.string.doorbell_is_on
        else
            R.string.doorbell_is_off)
    }

    private fun saveChimeSettings(indoorChimeToggled: Boolean, digitalChimeToggled: Boolean) {
        // The request body holds the current do_not_disturb and digital_doorbell values, read
        // after the local toggle.
        val settings = HashMap<String, Any>()
        settings.put("do_not_disturb", deviceSettings!!.doNotDisturbEnabled())
        settings.put("digital_doorbell", deviceSettings!!.isDigitalDoorbellEnabled())

        // Controls are disabled and the spinner shown before the request. Both the success and the
        // error callback enable them again.
        setControlsEnabled(false)

        runOnUiThread {
            activityIndicator.startAnimation()
            activityIndicatorLayout.visibility = View.VISIBLE
        }

        val uniqueIdentifier = deviceRecord!!.subscription!!.uniqueIdentifier

        val request = deviceManager.updateDeviceSettings(uniqueIdentifier, PelvovikServiceFactory.Utils.getRequestBody(settings))
        // Subscribing and unsubscribing happen on the io scheduler, while results arrive on the
        // main thread, so the callbacks can touch views.
        val operation = request.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Kept in compositeSubscription so onDestroy can cancel it. On error, the order is: undo
        // the toggle, hide the spinner, show the dialog, redraw the switches from the reverted
        // settings, then enable controls.
        compositeSubscription.add(operation
                .subscribe(Action1<Any> { hideActivityIndicator(this@IndoorChimeActivity); enableControls(this@IndoorChimeActivity) },
                       Action1<Throwable> {
                           // Revert the local toggle, since the server did not accept it
                           if (indoorChimeToggled) {
                               getDeviceSettings(this@IndoorChimeActivity)!!.toggleIndoorChimeEnabled()
                           }

                           if (digitalChimeToggled) {
                               getDeviceSettings(this@IndoorChimeActivity)!!.toggleDigitalDoorbellEnabled()
                           }

                           hideActivityIndicator(this@IndoorChimeActivity)
                           showErrorAlertDialog(this@IndoorChimeActivity, getString(R.string.device_settings_update_error))
                           // Redraws after the revert. For example, indoor chime true becomes
                           // false on the toggle, then true again here, and the switch is set back
                           // to on.
                           refreshChimeViews(this@IndoorChimeActivity)
                           enableControls(this@IndoorChimeActivity)
                       }))
    }

    private fun finishWithResult() {
        // Without settings, no result is set, and the caller receives Android's default
        // RESULT_CANCELED.
        if (deviceSettings != null) {
            val resultIntent = Intent()
            resultIntent.putExtra(indoorChimeEnabledExtraKey,
                    deviceSettings!!.isIndoorChimeEnabled())
            setResult(Activity.RESULT_OK, resultIntent)
        }

        finish()
        // Applies the closing animation to the finish just requested.
        overridePendingTransition(R.anim.close_left, R.anim.close_right)
    }

    @OnClick(R.id.needSupportButton)
    internal fun onNeedSupportButtonClick() {
        // Controls stay disabled while the decision dialog is open. Cancel, or a URL that no app
        // can open, enables them again. If the support page opens, they stay disabled until
        // onResume enables them.
        setControlsEnabled(false)

        val dialog = AlertDialog.newDecisionDialog(
                getString(R.string.indoor_chime_need_help_with_chime),
                getString(R.string.cancel),
                getString(R.string.indoor_chime_go_to_support))

        dialog.setResultListener({ result ->
            if (AlertDialog.AlertDialogResult.Accept == result) {
                val uri = Uri.parse(getString(R.string.webview_support_url))
                val i = Intent(Intent.ACTION_VIEW, uri)

                // If no app can open the URL, the controls are enabled again.
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(i)
                } else {
                    enableControls(this@IndoorChimeActivity)
                }
            } else {
                enableControls(this@IndoorChimeActivity)
            }
        })

        dialog.showDialog(fragmentManager)
    }

    private fun setControlsEnabled(enabled: Boolean) {
        this.controlsEnabled = enabled

        toolbar.contentLayout.left_toolbar_image_button.isEnabled = enabled
        indoorChimeButton.isEnabled = enabled
        digitalChimeButton.isEnabled = enabled
        needSupportButton.isEnabled = enabled

        // Disabled rows are dimmed to 26% opacity, and the toolbar back button and support button
        // are disabled along with the chime buttons.
        val alpha = if (enabled) 1f else 0.26f
        indoorChimeLayout.alpha = alpha
        digitalChimeLayout.alpha = alpha
    }
}
