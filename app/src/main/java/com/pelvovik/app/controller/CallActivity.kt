/*
 * Runs one doorbell call from intent extras to hang-up. onCreate reads device_id, call_id and the
 * trigger, sets the speaker volume, listens for the device's status broadcasts and asks for the
 * stream configuration. The Stream reports back through the StreamListener callbacks and reads its
 * surface, configuration and mic gain through the StreamAdapter methods. Every way out funnels
 * into endCall, whose callEnded flag lets it run at most once. These are the hang-up button, back,
 * leaving the app, a failed stream and a down event. Failures pass through failCall first, which
 * shows one dialog that finishes the screen.
 */
package com.pelvovik.app.controller

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.Surface
import android.view.View

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.adapters.PartnersAdapter
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.controller.partners.NestPartnerFragment
import com.pelvovik.app.controller.partners.PartnersFragment
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.notification.DeviceEventType
import com.pelvovik.app.notification.NotificationHelper
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.util.PermissionType
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger.SplunkBreadcrumbs
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger.SplunkEvents
import com.pelvovik.app.util.analytics.splunk.TransactionType
import com.pelvovik.app.util.extension.defaultPrefs
import com.pelvovik.library.Stream
import com.pelvovik.library.StreamConfiguration

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_call.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The live call with one doorbell: DeviceManager.invite returns the stream configuration, a Stream
 * plays it on the surface, and the mic buttons switch it to talking while held. Hanging up, a
 * failed stream or the device going offline ends the call and closes the screen.
 */
class CallActivity : AppCompatActivity(), Stream.StreamListener, Stream.StreamAdapter {

    /**
     * All six are filled by applicationComponent.inject in onCreate and must not be read before
     * that call.
     */
    @Inject lateinit var splunkEventLogger: SplunkEventLogger
    @Inject lateinit var session: Session
    @Inject lateinit var deviceManager: DeviceManager
    @Inject lateinit var notificationHelper: NotificationHelper
    @Inject lateinit var deviceDao: DeviceDao
    @Inject lateinit var activityLifecycleCallbacksHandler: ActivityLifecycleCallbacksHandler

    /**
     * Created on first use; onDestroy unsubscribes it, which cancels a pending invite.
     */
    private val compositeSubscription by lazy { CompositeSubscription() }
    private val streamConfiguration by lazy { StreamConfiguration() }
    /**
     * Null until startStream succeeds and again after endCall; the safe calls make mic and
     * playback calls without a stream do nothing.
     */
    private var stream: Stream? = null
    private var deviceId: String = ""
    /**
     * Null when the intent has no call_id; it still goes into the invite and hang-up bodies and
     * the snapshot title.
     */
    private var callId: String? = null
    /**
     * Open from onCreate until the first video frame; nulled there so endCall does not cancel a
     * transaction that already stopped.
     */
    private var transactionId: String? = null
    /**
     * Set by endCall, so hang-up, failure, onStop and onDestroy together end the call at most
     * once.
     */
    private var callEnded = false

    /**
     * GcmListenerService broadcasts the device's up/down events under its id; down ends the call.
     */
    private val deviceStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter matches every broadcast whose action is this device's id; events other
            // than STATUS_DOWN are ignored.
            if (intent.getSerializableExtra("event_type") == DeviceEventType.STATUS_DOWN) {
                failCall(SplunkEvents.CallOnDemandFailedDuringStream)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        setContentView(R.layout.activity_call)
        ButterKnife.bind(this)

        // deviceId is non-null, so a start intent without device_id fails here.
        deviceId = intent.getStringExtra("device_id")
        callId = intent.getStringExtra("call_id")
        val trigger = StreamConfiguration.CallTrigger.fromCode(intent.getIntExtra("call_trigger", 0))

        // The call answers the notification that announced it.
        notificationHelper.cancelAll()

        partnersButton.visibility = if (intent.getBooleanExtra("show_partners", false)) View.VISIBLE else View.GONE
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        portControlsLayout.visibility = if (landscape) View.GONE else View.VISIBLE
        landControlsLayout.visibility = if (landscape) View.VISIBLE else View.GONE
        activityIndicator.startAnimation()

        // Speaker level from SpeakerVolumeActivity: low, mid, high as thirds of the music stream.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Multiplying before dividing keeps the integer steps right: with a maximum of 15, levels
        // 0, 1 and 2 give 5, 10 and 15; with 14 they give 4, 9 and 14.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * (defaultPrefs.speakerVolume + 1) / 3, 0)

        // Registered for the whole life of the screen and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(deviceStatusReceiver, IntentFilter(deviceId))

        splunkEventLogger.logEvent(SplunkEvents.CallOnDemandInit)
        // Any trigger other than a call started in the app counts as started from a notification.
        if (trigger != StreamConfiguration.CallTrigger.MobileInitiated) {
            splunkEventLogger.logEvent(SplunkEvents.CallOnDemandVideoStartedFromNotification)
        }
        // onVideoPlaying stops this timer; endCall cancels it if video never arrived.
        transactionId = splunkEventLogger.startTransaction(TransactionType.CALL)

        streamConfiguration.setTrigger(trigger)
        // The request runs on an IO thread and answers on the main thread; any error ends the call
        // as an init failure.
        compositeSubscription.add(deviceManager.invite(deviceId, callBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ configuration ->
                    streamConfiguration.loadFromJson(configuration)
                    startStream()
                }, {
                    failCall(SplunkEvents.CallOnDemandFailedToInit)
                }))
    }

    override fun onResume() {
        super.onResume()
        splunkEventLogger.leaveBreadcrumb(SplunkBreadcrumbs.CallActivityOnResume)
        updatePermissionWarning()
    }

    override fun onStop() {
        // super.onStop runs the registered lifecycle callbacks first, so the handler's state
        // already counts this stop. If no other activity of the app is started it reads Background
        // and the call ends; if another of the app's screens covers this one, the call goes on.
        super.onStop()
        // A call does not go on in the background.
        if (activityLifecycleCallbacksHandler.state != ActivityLifecycleCallbacksHandler.ApplicationState.Foreground) {
            endCall()
            finish()
        }
    }

    override fun onDestroy() {
        // A no-op when the call already ended; the receiver and subscriptions are released after
        // it.
        endCall()
        unregisterReceiver(deviceStatusReceiver)
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }

    override fun onBackPressed() {
        hangUpCall()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        updatePermissionWarning()
    }

    @OnClick(R.id.landHangUpButton, R.id.portHangUpButton)
    internal fun hangUpCall() {
        splunkEventLogger.leaveBreadcrumb(SplunkBreadcrumbs.CallActivityHangUpButtonPressed)
        // Ending before finishing makes the endCall in onDestroy a no-op.
        endCall()
        finish()
    }

    @OnClick(R.id.landMicButton, R.id.portMicButton)
    internal fun requestMicPermission() {
        // When the mic is already granted the tap does nothing. The answer to a request arrives in
        // onRequestPermissionsResult, which updates the warning.
        if (!isMicGranted()) {
            ActivityCompat.requestPermissions(this, arrayOf(PermissionType.RECORD.permission), PermissionType.RECORD.requestCode)
        }
    }

    /**
     * Talk while the button is held, listen when it is let go. Without the mic permission the
     * touch is left to the click, which asks for it.
     */
    fun pushToTalk(event: MotionEvent): Boolean {
        if (!isMicGranted()) return false
        // ACTION_CANCEL also returns to playback, so a press the system takes away does not leave
        // the doorbell in talk mode. With no stream yet, both branches do nothing but the touch is
        // still consumed.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                splunkEventLogger.leaveBreadcrumb(SplunkBreadcrumbs.CallActivityPushToTalkPressed)
                stream?.record()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stream?.playBack()
        }
        return true
    }

    /**
     * Copies the current video frame into the gallery.
     */
    @OnClick(R.id.landSnapshotButton, R.id.portSnapshotButton)
    internal fun takeSnapshot() {
        splunkEventLogger.leaveBreadcrumb(SplunkBreadcrumbs.CallActivityTakeSnapshotButtonPressed)
        // PixelCopy, the only way to read a SurfaceView, exists from Android N on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || videoSurfaceView.width == 0 || videoSurfaceView.height == 0) return
        // The bitmap matches the view's current size; the zero-size check above keeps createBitmap
        // from being asked for an empty bitmap.
        val bitmap = Bitmap.createBitmap(videoSurfaceView.width, videoSurfaceView.height, Bitmap.Config.ARGB_8888)
        // Handler() is created on the main thread here, so the callback runs there. A failed copy
        // saves nothing and shows nothing. The title is "pelvovik-" plus callId, e.g.
        // "pelvovik-abc", or "pelvovik-null" without a call id.
        PixelCopy.request(videoSurfaceView, bitmap, { result ->
            if (result == PixelCopy.SUCCESS) {
                MediaStore.Images.Media.insertImage(contentResolver, bitmap, "pelvovik-$callId", null)
            }
        }, Handler())
    }

    @OnClick(R.id.permissionWarningView)
    internal fun onPermissionWarningViewClick() {
        requestMicPermission()
    }

    /**
     * Shows or hides the partner list over the video; picking Nest shows the Nest cameras, Kevo
     * opens its app.
     */
    @OnClick(R.id.partnersButton)
    internal fun onPartnersButtonClick() {
        splunkEventLogger.leaveBreadcrumb(SplunkBreadcrumbs.CallActivityPartnersButtonPressed)
        // A second tap hides the panel; each opening builds a new PartnersFragment.
        if (partnersLayout.visibility == View.VISIBLE) {
            partnersLayout.visibility = View.GONE
            return
        }
        val partnersFragment = PartnersFragment()
        partnersFragment.setListener { partner ->
            when (partner) {
                // Nest swaps the partner list for the camera list in the same container, leaving
                // the panel open.
                PartnersAdapter.Partner.Nest -> supportFragmentManager.beginTransaction()
                        .replace(R.id.partnersLayout, NestPartnerFragment()).commit()
                // getLaunchIntentForPackage returns null when that app is not installed, and then
                // nothing happens.
                PartnersAdapter.Partner.Kevo -> packageManager.getLaunchIntentForPackage("com.unikey.kevo")?.let { startActivity(it) }
                else -> {}
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.partnersLayout, partnersFragment).commit()
        partnersLayout.visibility = View.VISIBLE
    }

    //region Stream.StreamAdapter
    override fun getSurface(): Surface? = videoSurfaceView.holder.surface

    override fun getConfiguration(): StreamConfiguration = streamConfiguration

    /**
     * The gain set in developer settings, else the one the doorbell model needs.
     */
    override fun getMicrophoneVolume(): Float =
            defaultPrefs.preferences.getInt("volume_gain", deviceDao.get(deviceId)?.volumeGain ?: 1).toFloat()
    //endregion

    //region Stream.StreamListener
    override fun onPipelineInit(success: Boolean) {
        // failCall touches views and shows a dialog, so each listener path that can fail posts to
        // the UI thread; onStopped only logs.
        if (!success) runOnUiThread { failCall(SplunkEvents.CallOnDemandFailedToInit) }
    }

    override fun onPlayStarted(success: Boolean) {
        runOnUiThread {
            if (success) splunkEventLogger.logEvent(SplunkEvents.CallOnDemandStarted)
            else failCall(SplunkEvents.CallOnDemandFailedToStart)
        }
    }

    override fun onStopped() {
        splunkEventLogger.logEvent(SplunkEvents.CallOnDemandStopped)
    }

    override fun onVideoPlaying() {
        runOnUiThread {
            activityIndicator.stopAnimation()
            activityIndicator.visibility = View.GONE
            // Stopping and clearing together keeps the later cancel in endCall away from a
            // finished transaction.
            transactionId?.let { splunkEventLogger.stopTransaction(it) }
            transactionId = null
        }
    }

    override fun onPlaybackTimeout() {
        runOnUiThread { failCall(SplunkEvents.CallOnDemandFailedDuringStream) }
    }

    override fun onVideoPacketsStopped(secondsSinceLastPacket: Int) {}

    override fun onAudioPacketsStopped(secondsSinceLastPacket: Int) {}
    //endregion

    private fun startStream() {
        try {
            // The listener and adapter are attached before start. playBack puts the call in listen
            // mode, the state a released mic button returns to.
            stream = Stream(this).apply {
                setStreamListener(this@CallActivity)
                setStreamAdapter(this@CallActivity)
                start()
                playBack()
            }
        } catch (e: Exception) {
            // Any exception from building or starting the stream ends the call as an init failure;
            // stream is assigned only after the whole block has run.
            failCall(SplunkEvents.CallOnDemandFailedToInit)
        }
    }

    /**
     * invite and hangUp send the same body, a map from "callId" to the intent's call id.
     */
    private fun callBody() = PelvovikServiceFactory.Utils.getRequestBody(mapOf("callId" to callId))

    /**
     * Ends the call once: stops the stream and tells the cloud, which does not answer back.
     */
    private fun endCall() {
        if (callEnded) return
        callEnded = true
        stream?.stop()
        stream?.destroy()
        stream = null
        transactionId?.let { splunkEventLogger.cancelTransaction(it, "Call ended") }
        // Kept out of compositeSubscription so the unsubscribe that follows in onDestroy does not
        // cancel it; success and failure are both ignored.
        deviceManager.hangUp(deviceId, callBody())
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
    }

    private fun failCall(event: SplunkEvents) {
        // Only the first failure acts. A STATUS_DOWN broadcast followed by a playback timeout logs
        // one event and shows one dialog.
        if (callEnded || isFinishing) return
        splunkEventLogger.logEvent(event)
        endCall()
        val dialog = AlertDialog.newDismissDialog(getString(R.string.pelvovik_something_went_wrong), getString(R.string.ok))
        // Dismissing the dialog is what closes the screen after a failure.
        dialog.setResultListener { finish() }
        dialog.showDialog(fragmentManager)
    }

    private fun isMicGranted() =
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    private fun updatePermissionWarning() {
        permissionWarningView.visibility = if (isMicGranted()) View.GONE else View.VISIBLE
    }
}
