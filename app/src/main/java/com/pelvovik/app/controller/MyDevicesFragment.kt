/*
 * Shows the user's devices in a pull-to-refresh list that is filled by starting
 * DeviceIntentService and receiving its answer as a local broadcast. refreshDevices starts the
 * service and turns the spinner on. deviceListReceiver is registered only between onStart and
 * onStop; it replaces or clears the shared devices list, picks which placeholder layout shows,
 * stops the spinner and tells DevicesAdapter to rebind. The adapter reads devices directly, so
 * every change to that list must be followed by notifyDataSetChanged. Each row can start a live
 * call, open device settings or, when the status is not Good, open a status screen.
 */
package com.pelvovik.app.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.model.device.DeviceInfo
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.extensions.getFormattedDate
import com.pelvovik.app.service.DeviceIntentService
import com.pelvovik.app.util.PrivilegeType
import com.pelvovik.app.views.OnFragmentPageSelectedListener
import com.pelvovik.app.views.SkyLinearLayoutManager
import com.pelvovik.library.StreamConfiguration
import com.squareup.picasso.Picasso
import org.parceler.Parcels
import java.util.UUID

class MyDevicesFragment : Fragment(), OnFragmentPageSelectedListener {

    /**
     * deviceListReceiver writes this list and DevicesAdapter reads it. A successful result
     * replaces the reference and an error clears it, and each is followed by notifyDataSetChanged
     * so the adapter never binds stale positions.
     */
    private var devices = ArrayList<DeviceRecord>()
    /**
     * Makes onResume() refresh only on its first call. Later refreshes come from pull-to-refresh or
     * onPageSelected.
     */
    private var initialLoad = true

    /**
     * Set in onViewCreated. The receiver uses it, and the receiver is registered only in onStart,
     * which runs after the view exists.
     */
    private lateinit var devicesAdapter: DevicesAdapter
    private lateinit var recyclerViewLayoutManager: SkyLinearLayoutManager

    //region FragmentPageSelectedListener Members

    override fun isPageValid(): Boolean {
        // Returns false unconditionally, and onPageRefresh does nothing; page-driven reloading
        // happens in onPageSelected instead.
        return false
    }

    override fun onPageRefresh() {}

    //endregion

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        (activity.application as PelvovikApplication)
                .applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_my_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(ContextCompat.getColor(activity, R.color.white))
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refreshDevices() }

        // Rows come from devices, which stays empty until the first broadcast arrives, so the list
        // starts blank.
        devicesAdapter = DevicesAdapter()

        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = devicesAdapter
        recyclerViewLayoutManager = SkyLinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = recyclerViewLayoutManager

        // The divider takes the layout manager's orientation, so the separators run between rows
        // in the direction the list scrolls.
        val dividerItemDecoration = DividerItemDecoration(view.findViewById<RecyclerView>(R.id.recyclerView).context,
                recyclerViewLayoutManager.orientation)
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
    }

    override fun onStart() {
        super.onStart()

        // This registration is paired with the unregister in onStop(). LocalBroadcastManager keeps a
        // reference to every registered receiver, and this receiver reaches into the fragment's
        // view.
        val filter = IntentFilter("pelvovik.intent.action.REQUEST_DEVICES")
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceListReceiver, filter)

        // A refresh still showing its spinner here lost its result while stopped, so it is
        // requested again.
        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
            refreshDevices()
        }
    }

    override fun onStop() {
        super.onStop()

        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceListReceiver)
    }

    override fun onResume() {
        super.onResume()

        if (initialLoad) {
            refreshDevices()
            initialLoad = false
        }
    }

    override fun onPageSelected() {
        // refreshDevices needs the context and the fragment's view, so a page selection arriving
        // while the fragment is not added is ignored.
        if (isAdded) {
            refreshDevices()
        }
    }

    override fun onPageUnselected() {}

    // Starts the device request service and shows the refresh indicator
    private fun refreshDevices() {
        val intent = Intent(context, DeviceIntentService::class.java)
        context.startService(intent)

        // Uses view!!, so this must only be called while the fragment has a view. It is called
        // from onResume, onStart, the refresh listener and onPageSelected.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    private val deviceListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Both placeholders are hidden first, so after this call at most one of them is
            // visible, whichever branch runs.
            view!!.findViewById<LinearLayout>(R.id.noSkyBellsYetLayout).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.noInternetConnectionLayout).visibility = View.GONE
            // Any value stored under "request_error" marks the request as failed. Its content is
            // not read.
            val requestError = intent?.extras?.getSerializable("request_error")
            if (requestError != null) {
                devices.clear()
                view!!.findViewById<LinearLayout>(R.id.noInternetConnectionLayout).visibility = View.VISIBLE
            } else {
                // The adapter reads the devices field at bind time, so the new list only appears
                // after notifyDataSetChanged below.
                devices = Parcels.unwrap<ArrayList<DeviceRecord>>(intent?.extras?.getParcelable("devices"))
                view!!.findViewById<LinearLayout>(R.id.noSkyBellsYetLayout).visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
            }

            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            devicesAdapter.notifyDataSetChanged()
        }
    }

    private fun startLiveView(deviceRecord: DeviceRecord) {
        // With no network, no call is started and an info dialog is shown instead.
        if (NetworkHelper.isNetworkAvailable(activity)) {
            val bundle = Bundle()
            bundle.putString("device_id", deviceRecord.uniqueIdentifier)
            // Each start gets a fresh random call id, so two live views of the same device carry
            // different ids.
            bundle.putString("call_id", UUID.randomUUID().toString())
            bundle.putInt("call_trigger", StreamConfiguration.CallTrigger.MobileInitiated.code)
            // True only when the device has a subscription that grants OWNER access; a null
            // subscription gives false.
            bundle.putBoolean("show_partners", deviceRecord.subscription?.hasAccess(PrivilegeType.OWNER)
                    ?: false)

            startActivity(Intent(activity, CallActivity::class.java).putExtras(bundle))

        } else {
            val title = getString(R.string.no_internet_connection_error)
            val messageType = AlertDialog.AlertDialogType.Info
            // The dialog is skipped once the activity is finishing, since showing a dialog on a
            // finishing activity would fail.
            if (!activity.isFinishing) {
                activity.runOnUiThread {
                    val dialog = AlertDialog.newTypedDismissDialog(
                            title,
                            getString(R.string.no_internet_error_message),
                            messageType
                    )
                    dialog.showDialog(activity.fragmentManager)
                }
            }
        }
    }

    private fun openDeviceSettings(deviceRecord: DeviceRecord) {
        startActivity(Intent(activity, DeviceSettingsActivity::class.java).putExtra("device", Parcels.wrap(deviceRecord)))
        // Must run right after startActivity so the fade applies to that transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    inner class DevicesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.view_device, viewGroup, false)
            return DeviceViewHolder(view, viewGroup)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // The holder is taken as nullable, and every use below is null-guarded.
            val deviceViewHolder = viewHolder as DeviceViewHolder?
            val device = devices[i]

            deviceViewHolder?.nameText?.text = device.name
            // With info present, the last check-in is formatted for display; otherwise the generic
            // not-available text is used. Either result is joined to the label by the "%s: %s"
            // format.
            val latestActivityDate = if (device.info != null) {
                device.info?.lastCheckIn?.toDate().getFormattedDate(activity)
            } else {
                getString(R.string.generic_not_available)
            }
            deviceViewHolder?.statusText?.text = String.format("%s: %s", getString(R.string.generic_last_checkin_text), latestActivityDate)

            // An empty URL cancels any Picasso load still pending for this recycled ImageView, so
            // an avatar from an earlier row cannot arrive late, and then shows the default
            // background. A null URL takes the else branch.
            if (device.avatarUrl?.isEmpty() == true) {
                deviceViewHolder?.avatarImage?.let { Picasso.with(context).cancelRequest(it) }
                deviceViewHolder?.avatarImage?.setImageDrawable(ContextCompat.getDrawable(context, R.color.default_device_background_image))
            } else if (deviceViewHolder != null)
                // The image is sized to the row's computed width and height and center-cropped.
                // onlyScaleDown leaves smaller images unenlarged.
                Picasso.with(context).load(device.avatarUrl).noFade()
                        .resize(deviceViewHolder.itemWidth, deviceViewHolder.itemHeight).centerCrop().onlyScaleDown()
                        .into(deviceViewHolder.avatarImage, null)

            if (deviceViewHolder != null) {
                deviceViewHolder.statusIcon?.setImageDrawable(ContextCompat.getDrawable(context, device.status.drawableId))
                deviceViewHolder.connectionStatusText?.text = getString(device.status.localizedNameId)
                // INVISIBLE rather than GONE keeps the status area's space, so rows line up
                // whatever their status.
                deviceViewHolder.connectionStatusLayout?.visibility = if (device.status == DeviceInfo.Status.Good) View.INVISIBLE else View.VISIBLE

                // Listeners are set again on every bind and capture this row's device, so a
                // recycled holder acts on the device it currently shows.
                deviceViewHolder.watchLiveButton?.setOnClickListener { startLiveView(device) }
                deviceViewHolder.settingsButton?.setOnClickListener { openDeviceSettings(device) }
                deviceViewHolder.connectionStatusLayout?.setOnClickListener {
                    startActivity(Intent(activity, DeviceStatusActivity::class.java)
                            .putExtra(DeviceStatusActivity.DEVICE_IDENTIFIER_EXTRA_KEY, device.uniqueIdentifier))
                }
            }
        }

        override fun getItemCount(): Int {
            return devices.size
        }

        inner class DeviceViewHolder(itemView: View, parent: ViewGroup?) : RecyclerView.ViewHolder(itemView) {

            val nameText: TextView? = itemView.findViewById(R.id.deviceNameTextView)
            val statusText: TextView? = itemView.findViewById(R.id.deviceStatusTextView)
            val statusIcon: ImageView? = itemView.findViewById(R.id.deviceStatusImageView)
            val avatarImage: ImageView? = itemView.findViewById(R.id.avatarImageView)
            val watchLiveButton: Button? = itemView.findViewById(R.id.watchLiveButton)
            val connectionStatusLayout: RelativeLayout? = itemView.findViewById(R.id.connectionStatusLayout)
            val connectionStatusText: TextView? = itemView.findViewById(R.id.connectionStatusTextView)
            val settingsButton: ImageButton? = itemView.findViewById(R.id.settingsButton)
            var itemWidth = 0
            var itemHeight = 0

            init {
                // A parent that has not been measured yet yields 0 here.
                val parentHeight = parent?.measuredHeight ?: 0
                val parentWidth = parent?.measuredWidth ?: 0

                // Rows take half the parent height when more than one device is listed, and the
                // full height otherwise. For example, a 1200 px parent with 3 devices gives 600,
                // and with 1 device gives 1200. The count is read when the holder is created, and
                // a recycled holder keeps that height.
                itemHeight = if (this@DevicesAdapter.itemCount > 1) parentHeight / 2 else parentHeight
                itemWidth = parentWidth
                // A row is never shorter than its content, so on a short list every view of it shows
                // and the list scrolls.
                itemView.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
                // For example, if the half height is 600 but the content measures 700, the row
                // becomes 700.
                itemHeight = maxOf(itemHeight, itemView.measuredHeight)

                val layoutParams = itemView.layoutParams
                layoutParams.height = itemHeight
                layoutParams.width = itemWidth
                itemView.layoutParams = layoutParams

                val background = ContextCompat.getDrawable(context, R.drawable.circle_pelvovik_blue) as GradientDrawable
                // mutate() gives this drawable its own state, so setting the red colour does not
                // change other users of the same resource.
                background.mutate()
                background.setColor(ContextCompat.getColor(context, R.color.troubleshoot_red))
                connectionStatusLayout?.background = background
            }

        }
    }
}
