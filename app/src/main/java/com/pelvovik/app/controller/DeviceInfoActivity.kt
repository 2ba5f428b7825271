/*
 * Shows the status of one device: it loads fresh device details each time the screen resumes,
 * fills the text views and offers links to support pages. The DeviceRecord comes from the
 * launching intent or, after recreation, from saved state together with the last loaded
 * DeviceInfo. onResume asks DeviceManager for the info on an IO thread, and onNext stores and
 * binds the result on the main thread. A load error shows a dialog that closes the screen. The
 * shared CompositeSubscription is cleared in onPause and unsubscribed in onDestroy, and
 * instanceStateSaved blocks dialogs from onSaveInstanceState until the next onResume.
 */
package com.pelvovik.app.controller

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RelativeLayout

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceInfo
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_device_info.*
import kotlinx.android.synthetic.main.activity_device_info.view.*

import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.chrono.GregorianChronology
import org.joda.time.format.PeriodFormatterBuilder
import org.parceler.Parcels

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceInfoActivity: AppCompatActivity() {
    @Inject lateinit var deviceManager: DeviceManager

    /**
     * True between onSaveInstanceState and the next onResume, when showing a dialog fragment is
     * not allowed.
     */
    private var instanceStateSaved: Boolean = false
    /**
     * Comes from the intent extra or saved state in onCreate; onResume needs it and its
     * subscription to be non-null.
     */
    private var deviceRecord: DeviceRecord? = null
    /**
     * Null until the first onNext, unless it was restored from saved state in onCreate;
     * bindDeviceInfo requires it to be set.
     */
    private var deviceInfo: DeviceInfo? = null

    /**
     * Created on first access, which is normally the first onResume.
     */
    private val compositeSubscriptionLazy:  kotlin.Lazy<CompositeSubscription> = lazy { CompositeSubscription() }
    private val compositeSubscription: CompositeSubscription get() = compositeSubscriptionLazy.value

    /**
     * Must run before bindDeviceInfo, which reads the field rather than taking a parameter.
     */
    private fun setDeviceInfo(newDeviceInfo: DeviceInfo) {
        deviceInfo = newDeviceInfo
    }

    /**
     * Called from both onCompleted and onError, so the spinner hides whether the load succeeds or
     * fails.
     */
    private fun hideActivityIndicator() {
        runOnUiThread {
            activityIndicator.stopAnimation()
            activityIndicatorLayout.visibility = View.GONE
        }
    }

    private fun showErrorAlertDialog(errorMessage: String) {
        // Once state has been saved, no error dialog is shown until onResume resets the flag.
        if (isFinishing || instanceStateSaved) {
            return
        }


        runOnUiThread {
            val alertDialog: AlertDialog = AlertDialog.newDismissDialog(
                    errorMessage,
                    getString(R.string.ok)
            )

            // Pressing OK closes the screen, so a load error never leaves the user on an empty
            // details view.
            alertDialog.setResultListener(object: AlertDialog.OnAlertDialogResultListener {
                override fun onResult(alertDialogResult: AlertDialog.AlertDialogResult) {
                    finish()
                    overridePendingTransition(R.anim.no_animation, R.anim.push_down_out)
                }
            })

            alertDialog.showDialog(getFragmentManager())
        }
    }

    private fun bindDeviceInfo() {
        // Shows only the largest non-zero unit, from years down to seconds. For example, a
        // check-in 2 days and 5 hours ago appends only days with the plural suffix, and the result
        // is passed through the time_ago format string.
        lastCheckInTextView.text = deviceInfo!!.lastCheckIn.let {
            val now = DateTime.now(GregorianChronology.getInstanceUTC())
            // Without weeks in the period type, whole weeks stay in the days field.
            val diff = Period(it, now, PeriodType.yearMonthDayTime())

            val periodBuilder = PeriodFormatterBuilder()

            // Only the first matching branch appends a field. If the difference is under one
            // second, no field is appended.
            when {
                // appendSuffix uses its first text when the value is exactly 1 and the second
                // otherwise, so 1 year gets the singular suffix and 3 years the plural.
                diff.years != 0 -> periodBuilder.appendYears()
                             .appendSuffix(
                                     String.format(" %s", getString(R.string.abbreviatedTimePeriodYear)),
                                     String.format(" %s", getString(R.string.abbreviatedTimePeriodYears))
                             )
                diff.months != 0 -> periodBuilder.appendMonths()
                             .appendSuffix(
                                     String.format(" %s", getString(R.string.abbreviatedTimePeriodMonth)),
                                     String.format(" %s", getString(R.string.abbreviatedTimePeriodMonths))
                             )
                diff.days != 0 -> periodBuilder.appendDays()
                            .appendSuffix(
                                    String.format(" %s", getString(R.string.abbreviatedTimePeriodDay)),
                                    String.format(" %s", getString(R.string.abbreviatedTimePeriodDays))
                            )
                diff.hours != 0 ->  periodBuilder.appendHours()
                        .appendSuffix(
                                String.format(" %s", getString(R.string.abbreviatedTimePeriodHour)),
                                String.format(" %s", getString(R.string.abbreviatedTimePeriodHours))
                        )
                diff.minutes != 0 -> periodBuilder.appendMinutes()
                        .appendSuffix(
                                String.format(" %s", getString(R.string.abbreviatedTimePeriodMinute)),
                                String.format(" %s", getString(R.string.abbreviatedTimePeriodMinutes))
                        )
                diff.seconds != 0 -> periodBuilder.appendSeconds()
                            .appendSuffix(
                                    String.format(" %s", getString(R.string.abbreviatedTimePeriodSecond)),
                                    String.format(" %s", getString(R.string.abbreviatedTimePeriodSeconds))
                            )
            }

            // printZeroNever stops a zero-valued field from being printed.
            periodBuilder.printZeroNever()
                         .toFormatter()
                         .print(diff)
                         .let {
                             String.format(getString(R.string.time_ago), it)
                         }
        }

        firmwareVersionTextView.text = deviceInfo!!.firmwareVersion.toString()
        serialNumberTextView.text = deviceInfo!!.serialNumber
        modelTextView.text = deviceInfo!!.model
        macAddressTextView.text = deviceInfo!!.macAddress
        networkNameTextView.text = deviceInfo!!.networkName
        ipAddressTextView.text = deviceInfo!!.networkAddress
        bitRateTextView.text = deviceInfo!!.wiFiBitRate
        signalLevelTextView.text = deviceInfo!!.wiFiSignalLevel
        appVersionTextView.text = appVersionText

        // The status supplies the icon, the name and the troubleshooting text. The troubleshooting
        // layout is shown only when that text is non-empty.
        deviceInfo!!.status.let {
            linkStrengthImageView.setImageResource(it.drawableId)
            linkStrengthTextView.setText(it.localizedNameId)
            linkStrengthTroubleshootingTextView.setText(it.localizedTroubleshootingTextId)
            linkStrengthTroubleshootingLayout.visibility = if (linkStrengthTroubleshootingTextView.text.length > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.no_animation, R.anim.push_down_out)
    }

    /**
     * The injection has to happen before onResume uses deviceManager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as PelvovikApplication).applicationComponent.inject(this)

        // After recreation, saved state is used instead of the intent, so the last loaded info is
        // restored along with the record.
        if (savedInstanceState != null) {
            deviceRecord = Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable(deviceExtraKey))
            deviceInfo = Parcels.unwrap<DeviceInfo>(savedInstanceState.getParcelable(deviceInfoStateKey))
        } else {
            deviceRecord = Parcels.unwrap<DeviceRecord>(intent.getParcelableExtra(deviceExtraKey))
        }

        // The layout must be set before any synthetic view reference below is read.
        setContentView(R.layout.activity_device_info)

        ButterKnife.bind(this)

        toolbar.contentLayout.logo_image_view.visibility = View.INVISIBLE
        toolbar.contentLayout.title_text_view.let {
            it.setText(R.string.device_info_activityTitle)
            it.setTextColor(Color.WHITE)
            it.visibility = View.VISIBLE
        }

        toolbar.contentLayout.left_toolbar_image_button.let {
            it.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_up_white))
            it.visibility = View.VISIBLE
        }

        // Extend the toolbar under the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (toolbar.layoutParams as RelativeLayout.LayoutParams).let {
                // The toolbar grows by the status bar height and gets the same top padding, so its
                // background runs under the status bar while its content stays below it.
                it.height = it.height + DensityHelper.getStatusBarHeight(this)
                toolbar.layoutParams = it
            }
            toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN lets the window draw behind the status bar, which the toolbar
            // padding above accounts for. LAYOUT_STABLE keeps the layout insets from changing when
            // system bars toggle.
            getWindow().decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    /**
     * Runs on every resume, so the details reload each time the user returns to the screen.
     */
    override fun onResume() {
        super.onResume()
        instanceStateSaved = false

        runOnUiThread {
            activityIndicator.startAnimation()
            activityIndicatorLayout.visibility = View.VISIBLE
        }

        // The request runs on the IO scheduler, and results are delivered on the main thread,
        // where the views are updated.
        compositeSubscription.add(
                deviceManager
                        .getDeviceInfo(deviceRecord!!.subscription!!.uniqueIdentifier)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Any> {
                            // The observer is typed Any, so the value is cast to DeviceInfo. A
                            // null or other type here would throw.
                            override fun onNext(value: Any?) {
                                setDeviceInfo(value!! as DeviceInfo)
                                bindDeviceInfo()
                            }

                            override fun onCompleted() {
                                hideActivityIndicator()
                            }

                            override fun onError(e: Throwable?) {
                                hideActivityIndicator()
                                showErrorAlertDialog(getString(R.string.device_settings_request_error))
                            }
                        })
        )
    }

    override fun onPause() {
        super.onPause()

        // clear unsubscribes the pending request so that no callback touches the views while
        // paused, and it keeps the composite usable for the next onResume.
        compositeSubscription.clear()
    }

    override fun onDestroy() {
        super.onDestroy()

        // unsubscribe is final: anything added to the composite afterwards is unsubscribed at
        // once.
        compositeSubscription.unsubscribe()
    }

    /**
     * The flag is set first, so the error path stops showing dialogs from this point on.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        instanceStateSaved = true
        outState.putParcelable(deviceExtraKey, Parcels.wrap(deviceRecord))
        outState.putParcelable(deviceInfoStateKey, Parcels.wrap(deviceInfo))
        super.onSaveInstanceState(outState)
    }

    /**
     * Formats as "versionName (versionCode)", for example "1.4 (27)". It returns an empty string
     * if the package lookup fails.
     */
    private val appVersionText: String get() {
        try {
            val packageManager = packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            return String.format("%s (%s)", packageInfo.versionName, packageInfo.versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        }
    }

    /**
     * Closes the screen with the same slide-down transition as the back button.
     */
    @OnClick(R.id.leftToolbarImageButton)
    internal fun onLeftToolbarButtonClicked() {
        finish()
        overridePendingTransition(R.anim.no_animation, R.anim.push_down_out)
    }

    @OnClick(R.id.needSupportButton)
    internal fun onNeedSupportButtonClick() {
        // Asks the user to confirm before leaving the app for the support page.
        val alertDialog = AlertDialog.newDecisionDialog(
                getString(R.string.needSupportMessage),
                getString(R.string.cancel),
                getString(R.string.ok)
        )

        alertDialog.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
            override fun onResult(alertDialogResult: AlertDialog.AlertDialogResult) {
                // Only Accept opens the page; Cancel just dismisses the dialog.
                if (alertDialogResult == AlertDialog.AlertDialogResult.Accept) {
                    val supportUrl = Uri.parse(getString(R.string.support_url))
                    val supportIntent = Intent(Intent.ACTION_VIEW, supportUrl)

                    // The check prevents ActivityNotFoundException when no installed app can view
                    // the link.
                    if (supportIntent.resolveActivity(packageManager) != null) {
                        startActivity(supportIntent)
                    }
                }
            }
        })

        alertDialog.showDialog(getFragmentManager())
    }

    @OnClick(R.id.wifiConnectionTroubleshootingButton)
    internal fun onWifiConnectionTroubleshootingButtonClick() {
        val troubleshootingUrl = Uri.parse("https://helpdesk.example/hc/en-us/articles/115003225023")
        val troubleshootingIntent = Intent(Intent.ACTION_VIEW, troubleshootingUrl)

        // As with the support link, the page opens only if some app can handle the view intent.
        if (troubleshootingIntent.resolveActivity(packageManager) != null) {
            startActivity(troubleshootingIntent)
        }
    }

    companion object {
        /**
         * Public so the caller can put the DeviceRecord extra under this key. The canonical class
         * name prefix keeps the key distinct from other entries in the Bundle.
         */
        val deviceExtraKey: String = DeviceInfoActivity::class.java.getCanonicalName() + ".DeviceExtra"

        /**
         * Used only for the saved instance state, so it stays private.
         */
        private val deviceInfoStateKey: String = DeviceInfoActivity::class.java.getCanonicalName() + ".DeviceInfoState"
    }
}
