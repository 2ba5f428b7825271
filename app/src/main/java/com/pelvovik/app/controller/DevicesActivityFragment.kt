/*
 * Shows device activity records as a list grouped under date headers, loading them through intent
 * services and updating the list from the broadcasts those services send back. Filters chosen on
 * FiltersActivity are passed to the load service. The loaded list is split into groups, and their
 * start positions and sizes let the adapter put one header row before each group's activities.
 * Swiping a row left stores its position as the adapter's selectedPosition and lays a popup over
 * it with share, download and delete actions, each of which starts a service and is finished in a
 * broadcast handler. The pending swipe, the popup and refreshEnabled are shared state that these
 * paths set and clear in turn.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.VideoDownloader
import com.pelvovik.app.model.device.ActivityFilter
import com.pelvovik.app.model.device.DeviceActivityDao
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceRecordActivity
import com.pelvovik.app.model.device.SubscriptionDao
import com.pelvovik.app.model.extensions.getFormattedDate
import com.pelvovik.app.model.extensions.getGroupFormattedDate
import com.pelvovik.app.service.DeleteDeviceActivityIntentService
import com.pelvovik.app.service.DeviceActivityIntentService
import com.pelvovik.app.service.DeviceActivityVideoUrlIntentService
import com.pelvovik.app.util.SkyLog
import com.pelvovik.app.util.extension.dpToPx
import com.pelvovik.app.util.extension.getColorCompat
import com.pelvovik.app.util.extension.getDrawableCompat
import com.pelvovik.app.views.ActivityIndicator
import com.pelvovik.app.views.OnFragmentPageSelectedListener
import com.pelvovik.app.views.SkyLinearLayoutManager
import com.pelvovik.app.views.listeners.OnTouchEventListener
import com.squareup.picasso.Picasso
import org.parceler.Parcels
import java.util.Date
import javax.inject.Inject

class DevicesActivityFragment : Fragment(), OnFragmentPageSelectedListener {
    /**
     * The popup currently laid over a swiped row, either the options menu or the delete
     * confirmation; its dismiss listener clears selectedViewHolder and optionsView.
     */
    private var popupWindow: PopupWindow? = null
    private var optionsView: View? = null
    /**
     * Row the popup is anchored to; captured again before a popup is dismissed, because dismissing
     * one nulls this field.
     */
    private var selectedViewHolder: RecyclerView.ViewHolder? = null
    /**
     * True between onPageSelected and onPageUnselected; swipe and delete popups are only shown
     * while it is set, otherwise the pending swipe is cleared instead.
     */
    private var resumed: Boolean = false

    @Inject
    lateinit var deviceDao: DeviceDao
    @Inject
    lateinit var subscriptionDao: SubscriptionDao
    @Inject
    lateinit var deviceActivityDao: DeviceActivityDao
    @Inject
    lateinit var videoDownloader: VideoDownloader
    @Inject
    lateinit var localBroadcastManager: LocalBroadcastManager

    private lateinit var activitiesAdapter: ActivitiesAdapter
    private lateinit var recyclerViewLayoutManager: SkyLinearLayoutManager
    /**
     * Flat list of activities in adapter order minus headers; the adapter's index math treats each
     * group's activities as consecutive entries here.
     */
    private var activities: ArrayList<DeviceRecordActivity> = ArrayList()
    /**
     * Distinct non-null group ids in first-seen order of activities; index i here matches index i
     * in groupStartPositions and groupItemCounts.
     */
    private var groupIds: ArrayList<Long> = ArrayList()
    /**
     * Adapter position of each group's header row, rebuilt by updateGroups.
     */
    private var groupStartPositions: ArrayList<Int> = ArrayList()
    /**
     * Number of activity rows under each header, parallel to groupStartPositions.
     */
    private var groupItemCounts: ArrayList<Int> = ArrayList()
    private var filters: ArrayList<ActivityFilter> = ArrayList()
    /**
     * One-shot flag so onResume loads the list only the first time it runs.
     */
    private var initialLoadPending: Boolean = true
    /**
     * False while a delete request is in flight; item clicks are ignored and scrolling and
     * pull-to-refresh are off until it is set back.
     */
    private var refreshEnabled: Boolean = true

    //region broadcast receivers

    private val activitiesBroadcastReceiver = object : BroadcastReceiver() {
        // Receives the result of DeviceActivityIntentService, either a new activity list or a
        // request error.
        override fun onReceive(context: Context?, intent: Intent?) {
            handleActivitiesUpdate(intent)
        }
    }

    private val activityVideoUrlsBroadcastReceiver = object : BroadcastReceiver() {
        // Registered for both the VIDEO_URL and SHARE_VIDEO actions; the handler tells them apart
        // by intent action.
        override fun onReceive(context: Context?, intent: Intent?) {
            handleVideoUrlsReceived(intent)
        }
    }

    private val deleteActivitiesBroadcastReceiver = object : BroadcastReceiver() {
        // Receives the outcome of a DeleteDeviceActivityIntentService request started by
        // deleteActivity.
        override fun onReceive(context: Context?, intent: Intent?) {
            onDeleteActivitiesReceive(intent)
        }
    }

    private val videoDownloadedBroadcastReceiver = object : BroadcastReceiver() {
        // Registered on the context, not the local broadcast manager, so it is registered and
        // unregistered separately in onStart and onStop.
        override fun onReceive(context: Context?, intent: Intent?) {
            handleVideoDownloaded(intent)
        }
    }

    //endregion

    private val onTouchEventListener: OnTouchEventListener by lazy {
        // Each time the listener asks isScrollEnabled, any pending swipe is cancelled and false is
        // returned, so touching the list closes an open row menu.
        object : OnTouchEventListener(context) {
            override fun isScrollEnabled(): Boolean {
                activitiesAdapter.clearPendingSwipe()
                return false
            }
        }
    }

    //region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity.application as PelvovikApplication).applicationComponent.inject(this)
        // Dependencies are injected first, so the lateinit DAOs, downloader and broadcast manager
        // are set before onStart and onResume use them.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.activity_devices_activity, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh reloads with the current filters; the spinner it starts is stopped in
        // handleActivitiesUpdate.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setColorSchemeColors(ContextCompat.getColor(activity, R.color.primary))
            setOnRefreshListener { loadActivities() }
        }
        activitiesAdapter = ActivitiesAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = activitiesAdapter
        }
        // Scrolling is switched through this manager in setRefreshEnabled, so it is kept as a
        // field.
        recyclerViewLayoutManager = SkyLinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = recyclerViewLayoutManager
        }

        // Attaching the helper lets SimpleItemTouchHelperCallback drive left swipes and draw the
        // swipe background.
        val itemTouchHelperCallback = SimpleItemTouchHelperCallback()
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(view.findViewById(R.id.recyclerView))

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setOnTouchListener(onTouchEventListener)
        }
    }

    /**
     * Receivers are registered here and removed in onStop, so broadcasts are handled only while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        localBroadcastManager.apply {
            registerReceiver(activitiesBroadcastReceiver, IntentFilter(DeviceActivityIntentService.deviceActivityIntent))
            registerReceiver(activityVideoUrlsBroadcastReceiver, IntentFilter("pelvovik.intent.action.VIDEO_URL").apply {
                addAction("pelvovik.intent.action.SHARE_VIDEO")
            })
            registerReceiver(deleteActivitiesBroadcastReceiver, IntentFilter(DeleteDeviceActivityIntentService.DELETE_DEVICE_ACTIVITY_INTENT))
        }
        context.registerReceiver(videoDownloadedBroadcastReceiver, IntentFilter("pelvovik.intent.action.DOWNLOAD_VIDEO"))
    }

    override fun onResume() {
        super.onResume()

        // The first resume triggers a load; later loads come from page selection, pull-to-refresh
        // or a filters result.
        if (initialLoadPending) {
            loadActivities()
            initialLoadPending = false
        }
    }

    override fun onStop() {
        super.onStop()
        // All four unregistrations share one try block, so an IllegalArgumentException from one
        // skips the receivers after it.
        try {
            localBroadcastManager.apply {
                unregisterReceiver(activitiesBroadcastReceiver)
                unregisterReceiver(activityVideoUrlsBroadcastReceiver)
                unregisterReceiver(deleteActivitiesBroadcastReceiver)
            }
            context.unregisterReceiver(videoDownloadedBroadcastReceiver)
        } catch (e: IllegalArgumentException) { // sometimes result in 'Receiver not registered'
            SkyLog.logException("Exception while trying to unregister broadcast receivers", e)
        }
    }

    /**
     * Request code 1 is the one used by onPageRefresh when it opens FiltersActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // filters screen result
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The returned filters replace the current ones and are sent with the reload
                    // and with any later loads.
                    filters = Parcels.unwrap(data.getParcelableExtra(FiltersActivity.filtersListExtra))
                    loadActivities()
                }
            }
        }
    }

    /**
     * Reloads only when the fragment is visible to the user; resumed is set either way so swipe
     * popups are allowed.
     */
    override fun onPageSelected() {
        if (userVisibleHint) {
            loadActivities()
        }
        resumed = true
    }

    /**
     * Leaving the page cancels any pending swipe and closes its popup, and resumed is cleared so
     * further swipes open nothing.
     */
    override fun onPageUnselected() {
        activitiesAdapter.clearPendingSwipe()
        popupWindow?.dismiss()

        resumed = false
    }

    /**
     * Returns true only when a pending swipe existed, clearing it first; with no pending swipe it
     * returns false and changes nothing.
     */
    override fun isPageValid(): Boolean {
        return if (activitiesAdapter.hasPendingSwipe()) {
            activitiesAdapter.clearPendingSwipe()
            true
        } else {
            false
        }
    }

    /**
     * Opens the filters screen with the current filters; its result arrives in onActivityResult
     * under request code 1.
     */
    override fun onPageRefresh() {
        val intent = Intent(context, FiltersActivity::class.java)
        intent.putExtra(FiltersActivity.filtersListExtra, Parcels.wrap<ArrayList<ActivityFilter>>(filters))
        startActivityForResult(intent, 1)
        activity.overridePendingTransition(R.anim.slide_up, R.anim.none)
    }

    //endregion

    //region delete activity

    private fun showDeleteDeviceActivityListItemOptionsPopup(activity: DeviceRecordActivity) {
        // Read before dismiss, because the options popup's dismiss listener sets
        // selectedViewHolder to null; the saved holder is stored back and used as the anchor of
        // the new popup.
        val viewHolder = selectedViewHolder
        popupWindow?.dismiss()

        // When the page is not active or no row is held, no confirmation is shown and the pending
        // swipe is cancelled.
        if (resumed) {
            viewHolder?.let {
                selectedViewHolder = viewHolder
                val view = layoutInflater.inflate(R.layout.layout_device_delete_activity_item, null)

                view.findViewById<ActivityIndicator>(R.id.deleteActivityIndicator).apply{
                    this.setForegroundColor(Color.WHITE)
                }
                view.findViewById<Button>(R.id.undoActivityItemButton).apply{
                    this.setOnClickListener {
                        // Undo closes the confirmation and rebinds the swiped row through
                        // clearPendingSwipe, leaving the activity in place.
                        dismissDeletePopup()
                    }
                }
                view.findViewById<Button>(R.id.deleteActivityItemButton).apply{
                    this.setOnClickListener {
                        deleteActivity(activity)
                    }
                }

                popupWindow = showPopupWindow(view, viewHolder)
                optionsView = view
            }
        } else {
            activitiesAdapter.clearPendingSwipe()
        }
    }

    /**
     * Replaces the undo and delete buttons with a running spinner, locks the list, then starts the
     * delete service; the popup and swipe are finished in onDeleteActivitiesReceive.
     */
    private fun deleteActivity(activity: DeviceRecordActivity) {
        optionsView?.apply {
            this.findViewById<ActivityIndicator>(R.id.deleteActivityIndicator)?.visibility = View.VISIBLE
            this.findViewById<Button>(R.id.undoActivityItemButton)?.visibility = View.GONE
            this.findViewById<Button>(R.id.deleteActivityItemButton)?.visibility = View.GONE
            this.findViewById<ActivityIndicator>(R.id.deleteActivityIndicator)?.startAnimation()
        }
        // Locked so the list cannot scroll, refresh or take clicks while the pending position
        // still names the row being deleted.
        setRefreshEnabled(false)

        val activityUniqueIdentifier = activity.uniqueIdentifier

        // make the request
        context.startService(Intent(context, DeleteDeviceActivityIntentService::class.java).apply {
            putExtra(DeleteDeviceActivityIntentService.DEVICE_ACTIVITY_UNIQUE_IDENTIFIER_EXTRA, activityUniqueIdentifier)
        })
    }

    /**
     * Closes the popup and cancels the pending swipe; used by undo and after a failed delete.
     */
    private fun dismissDeletePopup() {
        popupWindow?.dismiss()
        activitiesAdapter.clearPendingSwipe()
    }

    /**
     * On error the list is unlocked and the popup closed only once the user dismisses the alert.
     * On success the row at selectedPosition is removed locally instead of reloading, and groups
     * are rebuilt.
     */
    private fun onDeleteActivitiesReceive(intent: Intent?) {
        val requestErrorResponse = intent?.extras?.
                getSerializable(DeleteDeviceActivityIntentService.REQUEST_ERROR_EXTRA)

        if (requestErrorResponse != null) {
            showAlertDialog(getString(R.string.activity_record_deletion_error), AlertDialog.AlertDialogType.Danger) {
                setRefreshEnabled(true)
                dismissDeletePopup()
            }
        } else {
            setRefreshEnabled(true)
            popupWindow?.dismiss()
            activitiesAdapter.apply {
                if (hasPendingSwipe()) {
                    // selectedPosition is the adapter position, counting header rows, of the
                    // swiped row.
                    val position = selectedPosition

                    // find which group the described activity is in
                    var groupItemsCount = 0
                    for (i in 0 until groupStartPositions.size) {
                        val groupIndex = groupStartPositions[i]
                        groupItemsCount = groupItemCounts[i]
                        // Stops at the group whose range covers the position; groupItemsCount
                        // keeps that group's size, or the last group's size if no range matches.
                        if (position >= groupIndex && position <= groupIndex + groupItemsCount) {
                            break
                        }
                    }

                    // Converted to an index into activities before any group data changes, since
                    // the conversion reads groupStartPositions.
                    val activityPosition = getActivityPosition(position)

                    // A group of one means its header sits directly before the row, so both go:
                    // with the row at position 4 and its header at 3, notifyItemRangeRemoved(3, 2)
                    // removes two rows.
                    if (1 == groupItemsCount) {
                        // we're deleting the last item in the group, group header dies along with it
                        var groupCount = 0
                        for (i in 0 until groupStartPositions.size) {
                            val groupStart = groupStartPositions[i]
                            val groupSize = groupItemCounts[i]
                            groupCount = i
                            if (position >= i && position <= groupStart + groupSize) {
                                break
                            }
                        }

                        groupStartPositions.remove(groupCount)
                        groupItemCounts.remove(groupCount)

                        activities.removeAt(activityPosition)
                        // The header and the row are announced as one range removal starting at
                        // the header.
                        notifyItemRangeRemoved(position - 1, 2)
                    } else {
                        activities.removeAt(activityPosition)
                        // Only the row goes; its header and the other rows of the group stay.
                        notifyItemRemoved(position)
                    }

                    // update views visibility
                    view!!.findViewById<LinearLayout>(R.id.noActivityYetLayout).apply {
                        visibility = if (activities.isEmpty()) View.VISIBLE else View.GONE
                    }

                    // re-group the list
                    updateGroups()
                }
                // Set directly, not through clearPendingSwipe, because the row it pointed to was
                // just removed and must not be rebound.
                selectedPosition = -1
            }
        }
    }

    //endregion

    //region video share / download

    private fun shareVideo(activity: DeviceRecordActivity) {
        // Nothing happens when the device has no subscription or it has no unique identifier;
        // otherwise a share URL is requested and handled as SHARE_VIDEO.
        subscriptionDao.findSubscriptionForDevice(activity.deviceIdentifier)?.uniqueIdentifier?.let { subscriptionId ->
            requestVideoUrl(subscriptionId, activity.uniqueIdentifier, true)
        }
    }

    /**
     * The id goes into pendingKeys before the service starts, so the row shows a spinner while the
     * download is queued.
     */
    private fun downloadVideo(activity: DeviceRecordActivity) {
        subscriptionDao.findSubscriptionForDevice(activity.deviceIdentifier)?.uniqueIdentifier?.let { subscriptionId ->
            videoDownloader.apply {
                pendingKeys.add(activity.uniqueIdentifier)
                context.startService(Intent(context, DeviceActivityVideoUrlIntentService::class.java).apply {
                    action = "pelvovik.intent.action.DOWNLOAD_VIDEO"
                    putExtra("subscription_id", subscriptionId)
                    putExtra("device_activity_id", activity.uniqueIdentifier)
                })
            }

            // Clearing the pending swipe rebinds the swiped row, which now finds its id in
            // pendingKeys and starts its spinner.
            activitiesAdapter.clearPendingSwipe()
        }
    }

    /**
     * An error extra is checked before the action, so a failure on either action only shows the
     * alert.
     */
    private fun handleVideoUrlsReceived(intent: Intent?) {
        val requestError = intent?.extras?.getSerializable("device_activity_video_error")

        if (requestError != null) {
            showAlertDialog(getString(R.string.video_download_requested_failed), AlertDialog.AlertDialogType.Error, null)
        } else if (intent?.action == "pelvovik.intent.action.SHARE_VIDEO") {
            val videoUrl = intent?.extras?.getString("device_activity_video_url")
            if (videoUrl != null) {
                // The URL is sent as plain text with ACTION_SEND, and the system picks the
                // receiving app.
                startActivity(Intent()
                        .setAction(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, videoUrl))
            }
        } else if (intent?.action == "pelvovik.intent.action.VIDEO_URL") {
            // The activity arrives wrapped with Parceler; playback starts only when it has a video
            // URL, passing its creation timestamp as the recorded date.
            val deviceActivity = Parcels.unwrap<DeviceRecordActivity>(intent?.extras?.getParcelable<Parcelable>("device_activity"))
            deviceActivity?.videoUrl?.let { videoUrl ->
                startActivity(Intent(context, VideoPlayerActivity::class.java)
                        .putExtra("media_url", videoUrl)
                        .putExtra("recorded_date", Date(deviceActivity.createdAtTimestamp)))
                activity?.overridePendingTransition(R.anim.slide_up, R.anim.none)
            }
        }
    }

    /**
     * Finds the adapter row of the downloaded activity so its spinner state is redrawn from the
     * downloader's current keys, then reports success or failure.
     */
    private fun handleVideoDownloaded(intent: Intent?) {
        val activityUniqueIdentifier = intent?.extras?.getString("video_download")
        var adapterPosition = -1

        if (activityUniqueIdentifier != null) {
            val activity = deviceActivityDao.get(activityUniqueIdentifier)
            if (activity != null) {
                // Both lookups must succeed; an activity outside the current list or without a
                // known group leaves adapterPosition at -1.
                val indexInAll = activities.indexOfFirst { activity.uniqueIdentifier == it.uniqueIdentifier }
                val indexOfGroup = groupIds.indexOf(activity.groupId)

                if (indexInAll >= 0 && indexOfGroup >= 0) {
                    // With groups [A, B] and the activity at index 3 of activities in group B, the
                    // position is 1 + 3 + 1 = 5: one earlier header plus its own.
                    adapterPosition = indexOfGroup + indexInAll + 1 // +1 b/c header
                }
            }
        }

        if (adapterPosition >= 0) {
            activitiesAdapter.notifyItemChanged(adapterPosition)
        }
        // The dialog is shown even when the activity is not in the current list and no row is
        // refreshed.
        if (intent?.extras?.getSerializable("video_download_error") != null) {
            showAlertDialog(getString(R.string.video_download_requested_failed), AlertDialog.AlertDialogType.Error, null)
        } else {
            showAlertDialog(getString(R.string.video_download_success), AlertDialog.AlertDialogType.Info, null)
        }
    }

    //endregion

    //region load activities

    private fun setRefreshEnabled(enabled: Boolean) {
        // Also read by item clicks, which are ignored while this is false.
        refreshEnabled = enabled
        recyclerViewLayoutManager.setScrollingEnabled(enabled)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = enabled
    }

    /**
     * Starts the load service with the current filters and shows the refresh spinner; the result
     * comes back through activitiesBroadcastReceiver.
     */
    private fun loadActivities() {
        context.startService(Intent(context, DeviceActivityIntentService::class.java).apply {
            putExtra(DeviceActivityIntentService.filtersListExtra, Parcels.wrap<java.util.ArrayList<ActivityFilter>>(filters))
        })
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    /**
     * Rebuilds the three group lists from activities. For group ids [A, A, B, B, B, B] it gives
     * groupIds [A, B], start positions [0, 3] and counts [2, 4], since each group takes its rows
     * plus one header.
     */
    private fun updateGroups() {
        // Activities with a null groupId get no group, header or start position.
        groupIds = ArrayList(activities.map { it.groupId }.filterNotNull().distinct())
        groupStartPositions = ArrayList()
        groupItemCounts = ArrayList()

        var position = 0
        groupIds.forEach { groupId ->
            val groupActivities = activities.filter { it.groupId == groupId }

            groupStartPositions.add(position)
            groupItemCounts.add(groupActivities.size)

            // The extra 1 reserves the header row of the next group.
            position += groupActivities.size + 1
        }
    }

    /**
     * Replaces the whole list: on error it is emptied and the no-connection layout shown,
     * otherwise the unwrapped list is used and the empty layout shown when it has no entries.
     */
    private fun handleActivitiesUpdate(intent: Intent?) {
        // Both status layouts are hidden first so only the one matching this result is shown.
        view!!.findViewById<LinearLayout>(R.id.noActivityYetLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.noInternetConnectionLayout).visibility = View.GONE

        val activityError = intent?.extras?.getSerializable(DeviceActivityIntentService.requestErrorExtra)
        if (activityError != null) {
            activities.clear()
            view!!.findViewById<LinearLayout>(R.id.noInternetConnectionLayout).visibility = View.VISIBLE
        } else {
            activities = (Parcels.unwrap<ArrayList<DeviceRecordActivity>>(intent?.extras?.getParcelable(DeviceActivityIntentService.deviceActivityExtra)))
            view!!.findViewById<LinearLayout>(R.id.noActivityYetLayout).apply {
                visibility = if (activities.isEmpty()) View.VISIBLE else View.GONE
            }
        }

        // Groups are rebuilt before the full rebind, because item count and view types are read
        // from them.
        updateGroups()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        activitiesAdapter.notifyDataSetChanged()
    }

    //endregion

    private fun requestVideoUrl(subscriptionId: String, deviceActivityId: String?, share: Boolean = false) {
        // Without share no action is set on the intent; with share it is SHARE_VIDEO, which
        // handleVideoUrlsReceived turns into a send intent.
        val context = this.context

        context.startService(Intent(context, DeviceActivityVideoUrlIntentService::class.java).apply {
            if (share) {
                action = "pelvovik.intent.action.SHARE_VIDEO"
            }
            putExtra("subscription_id", subscriptionId)
            putExtra("device_activity_id", deviceActivityId)
        })
    }

    /**
     * Nothing is shown once the activity is finishing or detached; otherwise the dialog is created
     * on the UI thread and onDismissed runs when it is dismissed.
     */
    private fun showAlertDialog(message: String, type: AlertDialog.AlertDialogType, onDismissed: (() -> Unit)?) {
        if (activity?.isFinishing != true) {
            activity?.let { fragmentActivity ->
                fragmentActivity.runOnUiThread {
                    val dialog = AlertDialog.newTypedDismissDialog(message, getString(R.string.ok), type)
                    dialog.setDismissListener(object : AlertDialog.OnAlertDialogDismissListener {
                        override fun onDismiss() {
                            onDismissed?.invoke()
                        }
                    })
                    dialog.showDialog(fragmentActivity.fragmentManager)
                }
            }
        }
    }

    // shows the given view as a popup laid over the list item
    private fun showPopupWindow(view: View, viewHolder: RecyclerView.ViewHolder): PopupWindow {
        // The popup takes the row's current size; focusable is passed as true to the constructor
        // and then set to false.
        val window = PopupWindow(view, viewHolder.itemView.width, viewHolder.itemView.height, true)
        window.isOutsideTouchable = false
        window.isFocusable = false
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A drop-down sits below its anchor, so a vertical offset of minus the row height moves it
        // up over the row itself.
        window.showAsDropDown(viewHolder.itemView, 0, -viewHolder.itemView.height)
        // Dismissal by any path, including a new popup replacing this one, forgets the anchored
        // row and the options view.
        window.setOnDismissListener {
            selectedViewHolder = null
            optionsView = null
        }
        return window
    }

    //region adapter

    private inner class ActivitiesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val headerViewType = 0
        private val activityViewType = 1
        /**
         * Adapter position of the row with an open swipe menu, or -1 when none; any value of 0 or
         * more counts as a pending swipe.
         */
        var selectedPosition = -1

        private inner class GroupHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleTextView: TextView? = itemView.findViewById(R.id.titleTextView)
        }

        private inner class ActivityViewHolder(itemView: View, parent: ViewGroup?) : RecyclerView.ViewHolder(itemView) {
            val contentView: CardView? = itemView.findViewById(R.id.contentView)
            val avatarImageView: ImageView? = itemView.findViewById(R.id.avatarImageView)
            val eventTextView: TextView? = itemView.findViewById(R.id.eventTextView)
            val dateTextView: TextView? = itemView.findViewById(R.id.dateTextView)
            val deviceNameTextView: TextView? = itemView.findViewById(R.id.deviceNameTextView)
            val activityIndicator: ActivityIndicator? = itemView.findViewById(R.id.activityIndicator)

            /**
             * Rows are fixed at 190dp high and as wide as the RecyclerView measured, and the same
             * sizes are the target for the avatar image resize.
             */
            val itemHeight: Int = itemView.context.dpToPx(190).toInt()
            val itemWidth: Int = parent?.measuredWidth ?: 0

            init {
                val layoutParams = itemView.layoutParams
                layoutParams.height = itemHeight
                layoutParams.width = itemWidth
                itemView.layoutParams = layoutParams
                itemView.requestLayout()
            }
        }

        /**
         * View types come from getItemViewType, so header positions get the group item layout and
         * all other positions the activity layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == headerViewType) {
                val itemView = LayoutInflater.from(activity).inflate(R.layout.layout_activity_group_item, parent, false)
                return GroupHeaderViewHolder(itemView)
            }

            val itemView = LayoutInflater.from(activity).inflate(R.layout.layout_audit_trail_item, parent, false)
            return ActivityViewHolder(itemView, parent)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            if (getItemViewType(position) == headerViewType) {
                val groupHeaderViewHolder = viewHolder as GroupHeaderViewHolder
                // The header's position is looked up in groupStartPositions, and its index selects
                // the group id, passed to Date as a millisecond timestamp.
                val indexOfGroup = groupStartPositions.indexOf(position)

                val date = Date(groupIds[indexOfGroup])
                groupHeaderViewHolder.titleTextView?.text = date.getGroupFormattedDate(context)
            } else if (getItemViewType(position) == activityViewType) {
                val activityViewHolder = (viewHolder as ActivityViewHolder)
                // Headers are skipped in the conversion, so the row maps to its entry in
                // activities.
                val activityPosition = getActivityPosition(position)
                val deviceActivity = activities[activityPosition]

                activityViewHolder.eventTextView?.text = getString(deviceActivity.eventDescriptionStringId)
                activityViewHolder.dateTextView?.text = deviceActivity.createdAt.getFormattedDate(context)
                val device = deviceDao.get(deviceActivity.deviceIdentifier)
                activityViewHolder.deviceNameTextView?.text = device.name

                // activity indicator color and download state
                activityViewHolder.activityIndicator?.apply {
                    // The spinner uses the green status color whether or not it is shown.
                    setForegroundColor(ContextCompat.getColor(this@DevicesActivityFragment.context, R.color.status_green))
                    // The spinner runs while the activity is queued in pendingKeys or listed among
                    // the downloads, its id compared by value. Otherwise it is hidden and stopped.
                    val downloads = videoDownloader.downloadKeysById
                    if (videoDownloader.pendingKeys.contains(deviceActivity.uniqueIdentifier) ||
                            (0 until downloads.size()).any { downloads.valueAt(it) == deviceActivity.uniqueIdentifier }) {
                        visibility = View.VISIBLE
                        startAnimation()
                    } else {
                        visibility = View.GONE
                        stopAnimation()
                    }
                }

                // avatar image
                val url = deviceActivity.imageUrl
                // A missing or empty image URL shows the avatar background color instead of
                // loading an image.
                if (url == null || url.isEmpty()) {
                    activityViewHolder.avatarImageView?.setImageDrawable(activity.getDrawableCompat(R.color.avatar_background))
                } else {
                    // Scales down to the row size with a center crop; onlyScaleDown leaves images
                    // smaller than the row unscaled.
                    Picasso.with(context).load(deviceActivity.imageUrl)
                            .noFade()
                            .resize(activityViewHolder.itemWidth, activityViewHolder.itemHeight)
                            .centerCrop()
                            .onlyScaleDown()
                            .into(activityViewHolder.avatarImageView, null)
                }

                // click listener
                activityViewHolder.contentView?.setOnClickListener {
                    // Clicks are ignored during a delete; with a swipe menu open, a click only
                    // closes it; otherwise it requests the video URL for playback, answered as
                    // VIDEO_URL.
                    if (refreshEnabled) {
                        if (hasPendingSwipe()) {
                            clearPendingSwipe()
                        } else {
                            subscriptionDao.findSubscriptionForDevice(deviceActivity.deviceIdentifier)?.uniqueIdentifier?.let { subscriptionId ->
                                requestVideoUrl(subscriptionId, deviceActivity.uniqueIdentifier)
                            }
                        }
                    }
                }
            }
        }

        /**
         * One row per header plus one per activity: two groups of 2 and 4 give 8 rows.
         */
        override fun getItemCount(): Int = groupStartPositions.size + activities.size

        /**
         * A position is a header only if it is one of the stored start positions.
         */
        fun isGroupHeader(position: Int): Boolean {
            return groupStartPositions.contains(position)
        }

        override fun getItemViewType(position: Int): Int {
            return if (isGroupHeader(position)) headerViewType else activityViewType
        }

        /**
         * Returns -1 for headers; otherwise subtracts the number of headers up to and including
         * the row's own group. With starts [0, 3] and counts [2, 4], position 4 passes both groups
         * and gives index 2.
         */
        fun getActivityPosition(position: Int): Int {
            if (isGroupHeader(position)) return -1

            var groupsCount = 0
            for (i in 0 until groupStartPositions.size) {
                val start = groupStartPositions[i]
                val count = groupItemCounts[i]
                groupsCount++

                if (position > start && position <= start + count) {
                    break
                }
            }

            return position - groupsCount
        }

        fun hasPendingSwipe(): Boolean {
            return selectedPosition >= 0
        }

        /**
         * Rebinding the swiped row lets the item touch helper redraw it in place, then the swipe
         * is marked as no longer pending.
         */
        fun clearPendingSwipe() {
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition)
            }

            selectedPosition = -1 // dismiss pending delete
        }

    }

    //endregion

    //region simple item touch helper

    private inner class SimpleItemTouchHelperCallback : ItemTouchHelper.Callback() {
        /**
         * Stays 0, so drag is never enabled, and it also doubles as the no-swipe flag in
         * getMovementFlags.
         */
        private var dragFlags = 0
        private val background: Drawable
        private val deleteIcon: Drawable?

        init {
            // Background color and delete icon are resolved once and reused on every draw.
            val intBackground = activity.getColorCompat(R.color.status_green)
            background = ColorDrawable(intBackground)
            deleteIcon = activity.getDrawableCompat(R.drawable.ic_delete)
            deleteIcon?.alpha = 255
        }

        /**
         * Long-press drag is off, so onMove never moves rows.
         */
        override fun isLongPressDragEnabled(): Boolean = false

        /**
         * Only one swipe can be pending at a time, and none starts while the list is refreshing.
         */
        override fun isItemViewSwipeEnabled(): Boolean {
            return !activitiesAdapter.hasPendingSwipe() &&
                    !view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
        }

        /**
         * Headers and rows outside the visible range get no movement flags; visible activity rows
         * may be swiped left only. A null holder is treated as position 0.
         */
        override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
            val swipeFlags = dragFlags

            val position = viewHolder?.adapterPosition ?: 0
            val first = recyclerViewLayoutManager.findFirstVisibleItemPosition()
            val last = recyclerViewLayoutManager.findLastVisibleItemPosition()

            return if (activitiesAdapter.isGroupHeader(position) || first > position || last < position) {
                makeMovementFlags(dragFlags, swipeFlags)
            } else {
                makeMovementFlags(dragFlags, ItemTouchHelper.LEFT)
            }
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = true

        /**
         * The swiped row is not removed from the adapter; its position is kept as pending and,
         * while the page is active, the options popup is laid over it.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.adapterPosition
            activitiesAdapter.selectedPosition = position
            // The icon is hidden so it is not drawn behind the popup once the row has been swiped.
            deleteIcon?.alpha = 0

            if (resumed) {
                val activityPosition = activitiesAdapter.getActivityPosition(position)
                val selectedActivity =
                        if (activityPosition < 0 || activities.size < activityPosition)
                            null
                        else
                            activities[activityPosition]
                if (selectedActivity != null) {
                    val currentDrawable = activity.getDrawableCompat(R.drawable.shape_top_right_corner)
                    selectedViewHolder = viewHolder
                    val view = layoutInflater.inflate(R.layout.layout_device_options_menu_item, null)

                    view.findViewById<RelativeLayout>(R.id.optionsLayout).background = currentDrawable

                    view.findViewById<FloatingActionButton>(R.id.shareButton).setOnClickListener {
                        shareVideo(selectedActivity)
                    }
                    view.findViewById<FloatingActionButton>(R.id.downloadButton).setOnClickListener {
                        downloadVideo(selectedActivity)
                    }
                    view.findViewById<FloatingActionButton>(R.id.deleteButton).setOnClickListener {
                        // Delete opens the confirmation popup, which replaces this options popup
                        // on the same row.
                        showDeleteDeviceActivityListItemOptionsPopup(selectedActivity)
                    }
                    popupWindow = showPopupWindow(view, viewHolder)
                    optionsView = view
                }
            } else {
                // A swipe on an inactive page is cancelled at once and the row is rebound in
                // place.
                activitiesAdapter.clearPendingSwipe()
            }
        }

        /**
         * Paints a colored strip under the part of the row swiped away, with the delete icon
         * inside it, before the default drawing moves the row.
         */
        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            val itemView = viewHolder.itemView

            // draw background
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            // dX is negative for a left swipe, so with right at 1080 and dX -300 the strip spans x
            // 780 to 1080.
            background.draw(c)

            // draw delete icon
            val itemHeight = itemView.bottom - itemView.top
            // The icon sits 36dp in from the right edge and is centered vertically: a 500px row
            // with a 48px icon puts its top 226px below the row top.
            val iconMargin = recyclerView.context.dpToPx(36).toInt()
            val intrinsicHeight = deleteIcon?.intrinsicHeight ?: 0
            val intrinsicWidth = deleteIcon?.intrinsicWidth ?: 0

            val deleteIconLeft = itemView.right - iconMargin - intrinsicWidth
            val deleteIconRight = itemView.right - iconMargin
            val deleteIconTop = itemView.top + (itemHeight - intrinsicHeight) / 2
            val deleteIconBottom = deleteIconTop + intrinsicHeight

            // The icon is shown only while the finger is down, so it fades out as the row settles
            // or returns.
            deleteIcon?.alpha = if (isCurrentlyActive) 255 else 0
            deleteIcon?.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
            deleteIcon?.draw(c)

            // Once no swipe is pending, such as after clearPendingSwipe rebinds the row, any popup
            // still open over it is closed.
            if (!activitiesAdapter.hasPendingSwipe()) {
                popupWindow?.dismiss()
            }

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

        /**
         * Restores the icon's full alpha after onSwiped or onChildDraw hid it, so the next swipe
         * shows it again.
         */
        override fun clearView(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
            deleteIcon?.alpha = 255
            super.clearView(recyclerView, viewHolder)
        }

    }

    //endregion

}
