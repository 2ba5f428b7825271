/*
 * Turns video-URL replies for device activities into DownloadManager downloads saved in the public
 * Movies directory, then reports each outcome. A reply arrives on the local broadcast manager,
 * enqueueDownload starts the download and records its id against the activity id, and the
 * completion receiver looks that id up and checks the download status. Success and failure go out
 * as app-package broadcasts under the same action name. Those broadcasts are not local, so the
 * local receiver does not get them back. Both receivers are registered in init, which needs
 * injection to have run first.
 */
package com.pelvovik.app.helpers

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.support.v4.content.LocalBroadcastManager
import android.util.LongSparseArray
import com.pelvovik.app.application.PelvovikApplication
import java.io.File
import javax.inject.Inject

class VideoDownloader(val context: Context) {

    @Inject lateinit var localBroadcastManager: LocalBroadcastManager
    @Inject lateinit var downloadManager: DownloadManager

    /**
     * Entries are removed when a reply for that activity id arrives, whether it succeeded or not.
     */
    val pendingKeys = ArrayList<String>()
    /**
     * Maps DownloadManager ids to activity ids from enqueue until the completion broadcast.
     */
    val downloadKeysById = LongSparseArray<String>()

    private fun broadcastDownloadRequest(downloadKey: String) {
        val downloadIntent = Intent("pelvovik.intent.action.DOWNLOAD_VIDEO")
                .setPackage(context.packageName)
                .putExtra("video_download", downloadKey)

        context.sendBroadcast(downloadIntent)
    }

    private fun enqueueDownload(videoUrl: String, activityId: String) {
        val videoUri = Uri.parse(videoUrl)
        // An activityId of "42" gives pelvovik-42.mp4.
        val fileName = "pelvovik-$activityId.mp4"
        val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        // The file must resolve directly inside the Movies directory; an activityId holding a
        // separator or "..", such as "../x", lands elsewhere and is reported as an error without
        // enqueueing.
        if (File(moviesDir, fileName).canonicalFile.parentFile != moviesDir.canonicalFile) {
            broadcastDownloadError(Exception(), activityId)
            return
        }
        val downloadRequest = DownloadManager.Request(videoUri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        val videoDownload = downloadManager.enqueue(downloadRequest)
        downloadKeysById.append(videoDownload, activityId)
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                // The id is dropped from the map before the status query, so each completion is
                // handled once.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val activityId = downloadKeysById.get(downloadId)
                downloadKeysById.remove(downloadId)
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val cursor = downloadManager.query(query)
                // An empty cursor means no broadcast is sent for this download.
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val status = cursor.getInt(index)
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        broadcastDownloadRequest(activityId)
                    } else {
                        broadcastDownloadError(Exception(), activityId)
                    }
                }
                cursor.close()
            }
        }
    }

    private fun broadcastDownloadError(downloadError: Throwable, activityId: String?) {
        val getVideoIntent = Intent("pelvovik.intent.action.DOWNLOAD_VIDEO")
                .setPackage(context.packageName)
                .putExtra("video_download", activityId)
                .putExtra("video_download_error", downloadError)

        context.sendBroadcast(getVideoIntent)
    }

    private val activityVideoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val activityId = intent?.extras?.getString("device_activity_id")
            val videoUrl = intent?.extras?.getString("device_activity_video_url")
            val getVideoError = intent?.extras?.getSerializable("device_activity_video_error")

            // An error extra or a null or empty URL is reported as an error; a URL with a null
            // activity id is neither enqueued nor reported.
            if (getVideoError != null || videoUrl.isNullOrEmpty()) {
                broadcastDownloadError(Exception(), activityId)
            } else {
                if (videoUrl != null && activityId != null) {
                    enqueueDownload(videoUrl, activityId)
                }
            }

            pendingKeys.remove(activityId)
        }
    }

    // Runs after the receivers above are created so they can be registered
    init {
        (context.applicationContext as PelvovikApplication).applicationComponent.inject(this)
        // Injection must run first because localBroadcastManager is lateinit.
        localBroadcastManager.registerReceiver(activityVideoReceiver,
                IntentFilter("pelvovik.intent.action.DOWNLOAD_VIDEO"))
        // DownloadManager signals completion with a system broadcast, so this receiver is
        // registered on the context rather than on the local manager.
        context.registerReceiver(downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
