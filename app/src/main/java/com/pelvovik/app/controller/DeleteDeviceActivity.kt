/*
 * Shows one device received as a parcel, loads its subscription on an IO thread, and lets the user
 * delete or remove the device through a background service. The subscription picks the
 * confirmation wording, and the delete button stays disabled until the load completes. Confirming
 * starts DeleteDeviceIntentService. Its outcome arrives as a local DELETE_DEVICE broadcast, which
 * handleDeleteResult turns into either an OK result or an error dialog. Every exit goes through
 * finishWithResult, so only a successful deletion reports RESULT_OK.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.device.SubscriptionDao
import com.pelvovik.app.service.DeleteDeviceIntentService
import com.pelvovik.app.util.PrivilegeType

import org.parceler.Parcels

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeleteDeviceActivity : AppCompatActivity() {
    /**
     * Set by the injection at the start of onCreate and read inside the fromCallable, so it must
     * be set before the load runs.
     */
    lateinit var subscriptionDao: SubscriptionDao

    private val subscriptions: CompositeSubscription by lazy { CompositeSubscription() }
    /**
     * Null when the intent has no "device" extra. Every use is null-safe, so such a screen loads
     * nothing and ignores delete clicks.
     */
    private var device: DeviceRecord? = null

    private val deleteDeviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Stops the spinner started on confirmation before the result decides how to leave.
            val layoutRefresh: SwipeRefreshLayout? = findViewById<View>(R.id.layout_refresh) as? SwipeRefreshLayout
            layoutRefresh?.isRefreshing = false
            handleDeleteResult(this@DeleteDeviceActivity, intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_device)
        ButterKnife.bind(this)

        device = Parcels.unwrap(intent.getParcelableExtra<Parcelable>("device"))

        findViewById<View>(R.id.toolbar)?.let { toolbar ->
            toolbar.findViewById<View>(R.id.contentLayout)?.let {
                it.findViewById<View>(R.id.logo_image_view)?.visibility = View.INVISIBLE
                (it.findViewById<View>(R.id.title_text_view) as? TextView)?.text = device?.name
                (it.findViewById<View>(R.id.title_text_view) as? TextView)?.setTextColor(Color.WHITE)
                (it.findViewById<View>(R.id.title_text_view) as? TextView)?.visibility = View.VISIBLE
                (it.findViewById<View>(R.id.left_toolbar_image_button) as? ImageButton)?.setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_toolbar_back))
                (it.findViewById<View>(R.id.left_toolbar_image_button) as? ImageButton)?.visibility = View.VISIBLE
            }
        }

        // Extend the toolbar below the status bar
        (findViewById<View>(R.id.toolbar))?.let { toolbar ->
            (toolbar.layoutParams as LinearLayout.LayoutParams).let {
                // The toolbar grows by the status bar height and pads its content down by the same
                // amount. With the fullscreen flags below, its background fills the area behind
                // the status bar while its buttons stay below it.
                it.height += DensityHelper.getStatusBarHeight(this)
                toolbar.layoutParams = it
                toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        (findViewById<View>(R.id.layout_refresh) as? SwipeRefreshLayout)?.let {
            it.setColorSchemeColors(ContextCompat.getColor(this, R.color.swipe_refresh_color))
            // Swipe is off; the layout only shows progress that the code sets.
            it.isEnabled = false
        }

        // Without a unique identifier the chain yields null, no load starts and the subscription
        // stays unset.
        device?.uniqueIdentifier?.let {
            Observable.fromCallable {
                subscriptionDao.findSubscriptionForDevice(it)
            }
        }?.let { observable ->
            (findViewById<View>(R.id.button_delete_device) as? Button)?.isEnabled = false
            (findViewById<View>(R.id.layout_refresh) as? SwipeRefreshLayout)?.isRefreshing = true
            // fromCallable emits one value then completes, so onNext stores the subscription and
            // completion re-enables the button. On error only the error callback runs, and
            // dismissing its dialog closes the screen.
            subscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                device?.subscription = it
            }, {
                showErrorDialog(it.message ?: it.toString())
            }, {
                (findViewById<View>(R.id.button_delete_device) as? Button)?.isEnabled = true
                (findViewById<View>(R.id.layout_refresh) as? SwipeRefreshLayout)?.isRefreshing = false
            }))
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so results reach this screen while it is
        // visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteDeviceReceiver,
                IntentFilter("pelvovik.intent.action.DELETE_DEVICE"))
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteDeviceReceiver)
        super.onStop()
    }

    public override fun onDestroy() {
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    /**
     * Routes plain finish calls, from the toolbar button or the error dialog, to a RESULT_CANCELED
     * exit.
     */
    override fun finish() {
        finishWithResult(Activity.RESULT_CANCELED)
    }

    /**
     * Calls super.finish directly so it does not recurse into the overridden finish.
     */
    private fun finishWithResult(resultCode: Int) {
        setResult(resultCode)
        super.finish()
        overridePendingTransition(2130771982, 2130771984)
    }

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolBarButtonClick() {
        finish()
    }

    @OnClick(R.id.button_delete_device)
    internal fun onDeleteDeviceButtonClick() {
        // Does nothing until the subscription has loaded. An owner sees the delete strings and any
        // other user the remove strings, for both the message and the confirm button.
        device?.subscription?.hasAccess(PrivilegeType.OWNER)?.let { isOwner ->
            AlertDialog.newTypedDecisionDialog(
                    getString(if (isOwner) R.string.delete_device_confirmation else R.string.remove_device_confirmation,
                            device?.name),
                    getString(R.string.cancel),
                    getString(if (isOwner) R.string.delete_device
                    else R.string.remove_device),
                    AlertDialog.AlertDialogType.Danger).also {
                it.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                    override fun onResult(pResult: AlertDialog.AlertDialogResult) {
                        // Only Accept starts the service, which gets the device re-wrapped under
                        // the "device" key. The spinner runs until the receiver stops it.
                        if (pResult == AlertDialog.AlertDialogResult.Accept) {
                            (findViewById<View>(R.id.layout_refresh) as? SwipeRefreshLayout)?.isRefreshing = true
                            startService(Intent(this@DeleteDeviceActivity, DeleteDeviceIntentService::class.java).apply {
                                putExtra("device", Parcels.wrap(device))
                            })
                        }
                    }
                })
            }.showDialog(fragmentManager)
        }
    }

    private fun showErrorDialog(message: String) {
        // Skipped while finishing, so no dialog opens on a closing activity. runOnUiThread lets
        // any thread call this.
        if (!isFinishing) {
            runOnUiThread {
                AlertDialog.newDismissDialog(message,
                        getString(R.string.ok)).also {
                    it.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                        override fun onResult(result: AlertDialog.AlertDialogResult) {
                            finish()
                        }
                    })
                }.showDialog(fragmentManager)
            }
        }
    }

    companion object {

        /**
         * A null intent, or one without "request_error", counts as success and closes with
         * RESULT_OK. On error the message follows ownership: for example, a non-owner gets
         * remove_device_error. With no subscription, no dialog appears and the screen stays open.
         */
        fun handleDeleteResult(activity: DeleteDeviceActivity, intent: Intent?) {
            if (intent == null || !intent.hasExtra("request_error")) {
                activity.finishWithResult(Activity.RESULT_OK)
            } else {
                activity.device?.subscription?.let {
                    activity.showErrorDialog(activity.getString(
                            if (it.hasAccess(PrivilegeType.OWNER))
                                R.string.delete_device_error
                            else R.string.remove_device_error))
                }
            }
        }
    }
}
