/*
 * Shows the online and Wi-Fi connection status of one stored device, found by the identifier
 * passed in the launching intent. While the screen is resumed, it starts DeviceStatusService for
 * the device's subscription right away and again every TIMEOUT_MILLIS. It also listens on the
 * local broadcast channel for the service's replies. A reply without an error replaces the
 * record's info, and then the status views are redrawn from the record; a reply with an error
 * still redraws them from the values already there. Pausing unregisters the receiver and cancels
 * the timer, so no requests go out and no views update while the screen is off.
 */
package com.pelvovik.app.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceInfo
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.service.DeviceStatusService

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_device_status.*

import org.parceler.Parcels

class DeviceStatusActivity : AppCompatActivity() {
    companion object {
        private val TAG = DeviceStatusActivity::class.java.simpleName
        val DEVICE_IDENTIFIER_EXTRA_KEY = DeviceStatusActivity::class.java.canonicalName + ".DeviceIdExtra"
        /**
         * 2 * 60 * 1000 = 120000 ms. This serves as both the countdown length and the tick
         * interval, and only this class can change it.
         */
        var TIMEOUT_MILLIS: Long = 2 * 60 * 1000
            private set
    }

    @Inject lateinit var deviceDao: DeviceDao

    private var deviceRecord: DeviceRecord? = null

    private var countDownTimer: CountDownTimer? = null

    /**
     * Active only between onResume and onPause. A non-null error extra skips the unwrap, so the
     * record keeps the info it already had.
     */
    private val deviceStatusBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var errorString = intent?.extras?.getSerializable(DeviceStatusService.DEVICE_INFO_REQUEST_ERROR)
            if (errorString == null) {
                var deviceInfoParc = intent?.extras?.getParcelable<Parcelable?>(DeviceStatusService.DEVICE_INFO_EXTRA)
                var deviceInfo = Parcels.unwrap<DeviceInfo>(deviceInfoParc)
                deviceRecord?.info = deviceInfo
            }

            updateStatusViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        setContentView(R.layout.activity_device_status)
        ButterKnife.bind(this)

        // Later methods dereference deviceRecord with !!, so they depend on this lookup returning
        // a record for the identifier extra.
        deviceRecord = deviceDao.get(intent.getStringExtra(DEVICE_IDENTIFIER_EXTRA_KEY))

        val appLogoImageView = mToolbar.findViewById<ImageView>(R.id.logo_image_view)
        appLogoImageView.visibility = View.INVISIBLE

        val titleTextView = mToolbar.findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = deviceRecord?.name

        titleTextView.setTextColor(Color.WHITE)
        titleTextView.visibility = View.VISIBLE

        val leftToolbarButton = mToolbar.findViewById<ImageButton>(R.id.left_toolbar_image_button)
        leftToolbarButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_back))
        leftToolbarButton.visibility = View.VISIBLE

        // The toolbar grows by the status bar height and gets the same top padding, so its
        // contents start below the status bar area while the toolbar background reaches under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val layoutParams = mToolbar.layoutParams
            layoutParams.height += DensityHelper.getStatusBarHeight(this)
            mToolbar.layoutParams = layoutParams
            mToolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the content draw behind the status bar, which the extra toolbar height set
            // above makes room for.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    override fun onResume() {
        super.onResume()

        // The receiver is registered before the timer starts, so the reply to the request sent at
        // once from startCountDownTimer can be received.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStatusBroadcastReceiver, IntentFilter(DeviceStatusService.DEVICE_STATUS_INTENT))

        startCountDownTimer()
    }

    override fun onPause() {
        super.onPause()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusBroadcastReceiver)
        stopCountDownTimer()
    }

    /**
     * Redraws both status sections from the record's status and onlineStatus. The Wi-Fi
     * troubleshooting section is hidden when its text is empty, and the general troubleshooting
     * section shows only when NetworkHelper reports no network.
     */
    private fun updateStatusViews() {
        val status = deviceRecord!!.status
        val onlineStatus = deviceRecord!!.onlineStatus

        mOnlineStatusLayout.visibility = View.VISIBLE
        mWifiConnectionStatusLayout.visibility = View.VISIBLE

        mOnlineStatusTextView.text = getString(onlineStatus.localizedNameId)
        mOnlineStatusImageView.setImageResource(onlineStatus.drawableId)

        mWifiConnectionStatusTextView.text = getString(status.localizedNameId)
        mWifiConnectionStatusImageView.setImageResource(status.drawableId)
        val wifiConnTsText = getString(status.localizedTroubleshootingTextId)
        mWifiConnectionTroubleshootingTextView.text = wifiConnTsText
        mWifiConnectionTroubleshootingLayout.visibility = if (wifiConnTsText.length > 0) View.VISIBLE else View.GONE

        mStatusGeneralTroubleshootingLayout.visibility = if (NetworkHelper.isNetworkAvailable(this)) View.GONE else View.VISIBLE
    }

    // Requests a fresh status from the service and schedules the next request after the timeout
    private fun startCountDownTimer() {
        val deviceStatusIntent = Intent(this, DeviceStatusService::class.java)
        deviceStatusIntent.putExtra(DeviceStatusService.SUBSCRIPTION_UNIQUE_IDENTIFIER_EXTRA, deviceRecord!!.subscriptionIdentifier)
        startService(deviceStatusIntent)

        // Cancels any pending timer so that only one stays alive, since both onResume and onFinish
        // call this method. After this line countDownTimer is null, so a new timer is always
        // built.
        stopCountDownTimer()
        if (countDownTimer == null) {
            // Because the tick interval equals the length, onTick does nothing and only onFinish
            // matters. It calls back into this method, which sends a fresh request and starts a
            // new timer, giving one request about every 120000 ms.
            countDownTimer =  object : CountDownTimer(TIMEOUT_MILLIS, TIMEOUT_MILLIS) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    startCountDownTimer()
                }
            }.start()
        }
    }

    /**
     * Does nothing but clear the field when no timer exists. Clearing it lets startCountDownTimer
     * create a new timer.
     */
    private fun stopCountDownTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolbarButtonClick() {
        finish()
        // Replaces the default closing transition: the screen underneath fades in while this one
        // stays in place.
        overridePendingTransition(R.anim.fade_in, R.anim.stay_in_place)
    }

    @OnClick(R.id.wifi_connection_troubleshooting_button)
    internal fun onWifiConnectionTroubleshootingButtonClick() {
        val zendeskPage = Uri.parse("https://helpdesk.example/hc/en-us/articles/115003225023")
        val intent = Intent(Intent.ACTION_VIEW, zendeskPage)

        // Starts the view intent only when some activity can handle it, since startActivity would
        // otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
}
