package com.pelvovik.app.controller

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.model.extensions.getFormattedDate
import com.pelvovik.app.notification.NotificationHelper
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.extension.getResourceUri
import com.pelvovik.app.views.SkyMediaController

import java.util.Date

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_video_player.*

/**
 * Plays one video: a recording from its "media_url" (with its "recorded_date" as title), or a raw
 * resource of the app from "media_id". A "transaction_id" from the caller is stopped when playback
 * starts and cancelled when it fails.
 */
class VideoPlayerActivity : AppCompatActivity() {

    @Inject lateinit var notificationHelper: NotificationHelper
    @Inject lateinit var splunkEventLogger: SplunkEventLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        setContentView(R.layout.activity_video_player)

        val transactionId = intent.getStringExtra("transaction_id")
        // Only a tapped notification passes a transaction; the recording it announced is now seen.
        if (transactionId != null) {
            notificationHelper.cancelAll()
        }
        (intent.getSerializableExtra("recorded_date") as Date?)?.let { title = it.getFormattedDate(this) }

        videoView.setMediaController(SkyMediaController(this, null))
        videoView.setOnPreparedListener {
            activityIndicator.stopAnimation()
            activityIndicator.visibility = View.GONE
            transactionId?.let { splunkEventLogger.stopTransaction(it) }
            videoView.start()
        }
        videoView.setOnErrorListener { _, _, _ ->
            activityIndicator.stopAnimation()
            transactionId?.let { splunkEventLogger.cancelTransaction(it, "Playback failed") }
            val dialog = AlertDialog.newDismissDialog(getString(R.string.pelvovik_something_went_wrong), getString(R.string.ok))
            dialog.setResultListener { finish() }
            dialog.showDialog(fragmentManager)
            true
        }

        val mediaId = intent.getIntExtra("media_id", 0)
        videoView.setVideoURI(if (mediaId != 0) getResourceUri(mediaId) else Uri.parse(intent.getStringExtra("media_url")))
        activityIndicator.startAnimation()
    }
}
