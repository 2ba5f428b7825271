/*
 * Shows the account settings screen as one RecyclerView whose rows are placed by position
 * arithmetic over the current device list: account rows, the user's devices, an add-device button,
 * partner integrations and support links. Devices come from deviceDao, and localBroadcastManager
 * delivers device-refresh, invite-token and session-state broadcasts, while Session.NestListener
 * callbacks report Nest link state. Sign-out, adding a device and Nest unlinking share one busy
 * state, setScrollEnabled(false) plus the refresh spinner, during which every row's click handler
 * ignores taps until a broadcast, listener callback or onStop clears it. Sub-screens are started
 * for results tagged with RequestCode, and onActivityResult reacts only to RESULT_OK.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import butterknife.ButterKnife

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.device_setup.DeviceSetupActivity
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.controller.dialogs.ChangeEmailActivity
import com.pelvovik.app.controller.dialogs.ChangePasswordActivity
import com.pelvovik.app.controller.partners.IFTTTActivity
import com.pelvovik.app.controller.partners.KevoMoreInfoActivity
import com.pelvovik.app.controller.partners.NestPartnerAuthorizationActivity
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.service.DeviceIntentService
import com.pelvovik.app.service.InviteTokenIntentService
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.extension.sessionPrefs
import com.pelvovik.app.views.HorizontalItemDecoration
import com.pelvovik.app.views.ItemDecorationAdapter
import com.pelvovik.app.views.OnFragmentPageSelectedListener
import com.pelvovik.app.views.SkyLinearLayoutManager

import org.parceler.Parcels

import java.io.Serializable
import java.lang.ref.WeakReference

import javax.inject.Inject

class AccountFragment: Fragment(), Session.NestListener, OnFragmentPageSelectedListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult maps the incoming Int back
     * to a constant, so each code value must stay unique.
     */
    enum class RequestCode(val code: Int) { EMAIL_CHANGE(0), PASSWORD_CHANGE(1), NEST_TOKEN(2), IFFFT_TOKEN(3), ADD_DEVICE(4), DELETE_DEVICE(5) }
    /**
     * View type codes returned by getItemViewType and decoded in onCreateViewHolder; CELL has no
     * branch there and is served by the else fallback.
     */
    enum class ItemViewType(val viewTypeCode: Int) { HEADER(0), CELL(1), BUTTON(2), INTEGRATION_BUTTON(3) }
    /**
     * Filled by the injection in onCreate, so none of these may be touched before onCreate has
     * run.
     */
    @Inject lateinit var session: Session
    @Inject lateinit var splunkEventLogger: SplunkEventLogger
    @Inject lateinit var deviceDao: DeviceDao
    @Inject lateinit var localBroadcastManager: LocalBroadcastManager
    /**
     * Both are created in onViewCreated; loadDevices and setScrollEnabled dereference them, so
     * they must not run before the view exists.
     */
    private lateinit var settingsAdapter: SettingsAdapter
    private lateinit var recyclerViewLayoutManager: SkyLinearLayoutManager
    /**
     * Snapshot that drives all row positions: the adapter derives every index from its size, so it
     * is replaced only by loadDevices, which then notifies the adapter.
     */
    private var deviceRecords = arrayListOf<DeviceRecord>()
    /**
     * Busy flag read by every row click handler; it is written only through setScrollEnabled so
     * scrolling and tap handling stay in step.
     */
    private var enabled: Boolean = true

    /**
     * Reloads the list whenever a device-refresh broadcast arrives; the intent's contents are
     * ignored.
     */
    private val devicesBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            loadDevices()
        }
    }

    /**
     * Receives the result of the InviteTokenIntentService started by the add-device button and
     * hands it to handleInviteToken.
     */
    private val inviteTokenBroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            handleInviteToken(context, intent)
        }
    }

    /**
     * Registered only after the user confirms sign-out, and unregistered in onStop; any session
     * broadcast clears the busy state, but only an End state carrying an error raises a dialog.
     */
    private val sessionBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Uses the fragment's view, which may already be gone, hence the safe calls.
            this@AccountFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            setScrollEnabled(true)
            intent?.let {
                // The to-state extra must be present, since the cast to Session.State does not
                // accept null; the error extra may be absent.
                val to = intent.getSerializableExtra(Session.SESSION_TO_STATE_EXTRA) as Session.State
                val error = intent.getSerializableExtra(Session.SESSION_STATE_ERROR_EXTRA) as Exception?

                if(to == Session.State.End && error != null) {
                    // An error without a message is dropped silently: nothing is logged and no
                    // dialog is shown.
                    error.message?.let {errorMessage ->
                        splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.SignOutFailed)
                        showErrorAlertDialog(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * Injection runs before super.onCreate so the injected fields are ready for every later
     * callback; the hosting application must be a PelvovikApplication or the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) { (activity?.application as PelvovikApplication).applicationComponent.inject(this); super.onCreate(savedInstanceState) }
    /**
     * ButterKnife binding runs on the freshly inflated root; the layout is not attached to the
     * container here, as RecyclerView-style fragments require.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? { return (inflater?.inflate(R.layout.fragment_account, container, false) as ViewGroup).apply { ButterKnife.bind(this@AccountFragment, this) } }

    /**
     * Builds the adapter and layout manager once per view; onStart follows, so the loadDevices
     * there always finds settingsAdapter initialised.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is an inner class, so it reads deviceRecords and enabled straight from this
        // fragment rather than holding its own copy.
        settingsAdapter = SettingsAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = settingsAdapter
        recyclerViewLayoutManager = SkyLinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = recyclerViewLayoutManager

        // The same adapter is passed to the decoration so it can ask shouldDecorate for each
        // child.
        val drawable = ContextCompat.getDrawable(context!!, R.color.light_gray_color)!!
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(HorizontalItemDecoration(drawable, settingsAdapter))

        // The spinner is tinted for programmatic use: the user cannot pull it down (next line), so
        // it only appears when code sets isRefreshing to mark the busy state.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.skyBlue))
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setEnabled(false)
    }

    /**
     * Receivers live from onStart to onStop, matching the unregister calls there; the fresh load
     * covers changes made while the screen was stopped.
     */
    override fun onStart() {
        super.onStart()
        localBroadcastManager.registerReceiver(devicesBroadcastReceiver, IntentFilter("pelvovik.intent.action.REQUEST_DEVICES"))
        localBroadcastManager.registerReceiver(inviteTokenBroadcastReceiver, IntentFilter(InviteTokenIntentService.ACTION_INVITE_TOKEN_REQUEST))
        loadDevices()
    }

    /**
     * The listener is held weakly by Session; requestUserLinks answers through
     * onNestUserLinkedInfoSuccess, which redraws the Nest row.
     */
    override fun onResume() {
        super.onResume()
        session.setNestListener(WeakReference(this))
        session.requestUserLinks()
    }

    /**
     * Also unregisters the sign-out receiver even when it was never registered, and clears the
     * busy state so a pending operation cannot leave the list locked when the screen returns.
     */
    override fun onStop() {
        localBroadcastManager.unregisterReceiver(devicesBroadcastReceiver)
        localBroadcastManager.unregisterReceiver(inviteTokenBroadcastReceiver)
        localBroadcastManager.unregisterReceiver(sessionBroadcastReceiver)
        setScrollEnabled(true)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        super.onStop()
    }
    /**
     * Cancelled or failed results are ignored outright, and unknown request codes fall out of
     * firstOrNull as null and are skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            RequestCode.values().firstOrNull { it.code == requestCode }?.let { requestCode ->
                when(requestCode) {
                    RequestCode.EMAIL_CHANGE, RequestCode.PASSWORD_CHANGE -> {  }
                    // A full rebind makes the Nest row re-read isNestSessionAuthenticated and swap
                    // its subtitle between connect and unlink.
                    RequestCode.NEST_TOKEN -> { settingsAdapter.notifyDataSetChanged() }
                    RequestCode.IFFFT_TOKEN -> {  }
                    // Starts DeviceIntentService after setup succeeds; this branch does not reload
                    // the list itself, which refreshes through loadDevices calls such as the
                    // device-refresh broadcast.
                    RequestCode.ADD_DEVICE-> { context?.let { it.startService(Intent(it, DeviceIntentService::class.java)) } }
                    RequestCode.DELETE_DEVICE -> loadDevices()
                }
            }
        }
    }

    /**
     * Page hooks from OnFragmentPageSelectedListener: the page always reports itself invalid, and
     * only selection does work, reloading the device list.
     */
    override fun isPageValid(): Boolean = false
    override fun onPageUnselected() { }
    override fun onPageRefresh() { }
    override fun onPageSelected() { loadDevices() }
    /**
     * Full rebind, because a change in device count shifts every position after the device rows.
     */
    private fun loadDevices() {
        // Copies the DAO result into a new list so later changes to what getAll returned cannot
        // shift positions behind the adapter's back.
        deviceRecords = ArrayList(deviceDao.getAll())
        settingsAdapter.notifyDataSetChanged()
    }

    /**
     * Opens a URL in whatever app handles ACTION_VIEW; if none resolves, the tap does nothing.
     */
    private fun openUrl(url: String) {
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Requires an attached activity, because the force unwrap throws when the fragment is
            // detached.
            if (resolveActivity(activity!!.packageManager) != null) { startActivity(this) }
        }
    }

    /**
     * Shows a one-button alert on the UI thread, since callers include broadcast receivers.
     */
    private fun showErrorAlertDialog(message: String) {
        // With no activity the outer test passes but the let below is skipped, so a dialog appears
        // only for an attached, non-finishing activity.
        if (activity == null || !activity!!.isFinishing) {
            activity?.let {activity ->
                activity.runOnUiThread {
                    AlertDialog.newDismissDialog(message , getString(R.string.dialog_btn_ok))
                        .showDialog(activity.fragmentManager)
                }
            }
        }
    }

    /**
     * Single switch for the busy state: it locks the list against scrolling and makes every row's
     * click handler a no-op while false.
     */
    fun setScrollEnabled(enabled: Boolean) {
        this.enabled = enabled
        recyclerViewLayoutManager.setScrollingEnabled(enabled)
    }

    //NestListener

    override fun onNestUserLinkedInfoSuccess(linked: Boolean) {
        // Redraws so the Nest row reflects the link state fetched in onResume.
        settingsAdapter.notifyDataSetChanged()
    }

    //NestListener

    override fun onNestUserDeauthenticated(success: Boolean) {
        // Ends the busy state started by the Nest row whether or not unlinking succeeded, then
        // redraws so the subtitle shows the current link state.
        setScrollEnabled(true)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        settingsAdapter.notifyDataSetChanged()
    }

    /**
     * Turns the invite-token broadcast into either device setup or an error dialog; a missing
     * intent, missing token or any error extra all take the error path.
     */
    private fun handleInviteToken(context: Context, intent: Intent?) {
        val inviteToken: String? = intent?.extras?.getString(InviteTokenIntentService.EXTRA_INVITE_TOKEN, null)
        val error: Serializable? = intent?.extras?.getSerializable(InviteTokenIntentService.EXTRA_REQUEST_ERROR)

        // Both conditions are needed: a token that arrives together with an error still shows the
        // error.
        if(error == null && inviteToken != null) {
            startActivityForResult(Intent(context, DeviceSetupActivity::class.java)
                .putExtra("invite_token", inviteToken), RequestCode.ADD_DEVICE.code)
            activity?.overridePendingTransition(R.anim.top_in, R.anim.bottom_out)
        }
        else {
            showErrorAlertDialog(getString(R.string.device_syncing_process_error))
        }

        // Runs on both paths, ending the busy state that the add-device button started.
        setScrollEnabled(true)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
    }

    /**
     * Rows by position with n devices: 0 header, 1 email, 2 password, 3 log out, 4 header, 5..n+4
     * devices, n+5 add device, n+6 header, n+7..n+9 integrations, n+10 header, n+11..n+14 links
     * and demo. With n = 2 that is positions 0..16, and getItemViewType, onBindViewHolder and
     * shouldDecorate must all change together.
     */
    inner class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemDecorationAdapter {
        /**
         * Each holder looks its views up by id as nullable, so every bind uses safe calls and
         * silently skips a view the layout lacks.
         */
        private inner class SettingsHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) { val textView: TextView? = view.findViewById(R.id.textView) }
        private inner class SettingsItemViewHolder(view: View) : RecyclerView.ViewHolder(view) { val titleButton: Button? = view.findViewById(R.id.titleButton); val subtitleTextView : TextView? = view.findViewById(R.id.subtitleTextView)}
        private inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) { val button : Button? = view.findViewById(R.id.button) }
        private inner class IntegrationButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) { val button: Button? = view.findViewById(R.id.button); val subtitleTextView: TextView? = view.findViewById(R.id.subtitleTextView) }

        /**
         * Fifteen fixed rows plus one per device; with no devices the count is 15 and the
         * add-device button sits at position 5.
         */
        override fun getItemCount(): Int = deviceRecords.size + 15
        /**
         * Headers are tested before the button and integration cases, so an overlap always
         * resolves to HEADER; every row not listed, including device rows, becomes CELL.
         */
        override fun getItemViewType(position: Int): Int {
            return when(position) {
                        // With n = 0 the headers are 0, 4, 6 and 10, the buttons 3 and 5, and the
                        // integration rows 7 to 9.
                        0, 4, (deviceRecords.size + 6), (deviceRecords.size + 10)   -> { ItemViewType.HEADER                }
                        3, (deviceRecords.size + 5)                                 -> { ItemViewType.BUTTON                }
                        in (deviceRecords.size + 7)..(deviceRecords.size + 9)       -> { ItemViewType.INTEGRATION_BUTTON    }
                        else                                                        -> { ItemViewType.CELL                  }
            }.viewTypeCode
        }
        /**
         * Tells HorizontalItemDecoration which rows to decorate: 2..3, n+4..n+5 and n+9, so with
         * two devices that is 2, 3, 6, 7 and 11. A null parent leaves position null, and a view
         * not yet bound yields -1, so neither is decorated.
         */
        override fun shouldDecorate(view: View?, parent: RecyclerView?): Boolean {
            val position: Int? = if (parent != null) parent.getChildAdapterPosition(view) else null
            // With no devices n+4..n+5 becomes 4..5, so the header at 4 is decorated too.
            return position in 2..3 || position in (deviceRecords.size + 4)..(deviceRecords.size + 5) || position == (deviceRecords.size + 9)
        }
        /**
         * Each cast assumes getItemViewType produced the matching holder for that position; if the
         * two disagree the cast throws ClassCastException. Listeners are reassigned on every bind
         * because holders are reused across positions.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(position) {
                // Headers
                0 -> { (holder as SettingsHeaderViewHolder).textView?.text = getString(R.string.settings_account_account)}
                // Kotlin's when takes the first matching branch, and for any device count these
                // fixed and derived positions never coincide.
                4 -> { (holder as SettingsHeaderViewHolder).textView?.text = getString(R.string.settings_account_your_settings)}
                (deviceRecords.size + 6) -> { (holder as SettingsHeaderViewHolder).textView?.text = getString(R.string.settings_account_your_smart_devices)}
                (deviceRecords.size + 10) -> { (holder as SettingsHeaderViewHolder).textView?.text = getString(R.string.support) }

                // Buttons
                3 -> {
                    (holder as ButtonViewHolder).button?.setTextColor(ContextCompat.getColor(context!!, R.color.skyRed))
                    holder.button?.setText(R.string.settings_account_log_out)
                    // The sign-out flow goes only through the confirmation dialog; nothing changes
                    // if the user cancels.
                    holder.button?.setOnClickListener {
                        if(enabled) {
                            if(enabled) {
                                activity?.let { activity ->
                                    activity.fragmentManager?.let {
                                        // Cancel and sign-out labels are passed in that order, and
                                        // only the Accept result proceeds.
                                        val dialog = AlertDialog.newTypedDecisionDialog(getString(R.string.settings_account_are_you_sure), getString(R.string.dialog_btn_cancel), getString(R.string.sign_out), AlertDialog.AlertDialogType.Warning)
                                        dialog.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                                            override fun onResult(dialogResult: AlertDialog.AlertDialogResult) {
                                                if (AlertDialog.AlertDialogResult.Accept == dialogResult) {
                                                    // The receiver is registered before signOut so that
                                                    // a state broadcast sent during sign-out cannot be
                                                    // missed; it stays registered until onStop.
                                                    localBroadcastManager.registerReceiver(sessionBroadcastReceiver, IntentFilter(Session.SESSION_STATE_INTENT))
                                                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
                                                    setScrollEnabled(false)
                                                    // The busy state set just above is cleared by
                                                    // sessionBroadcastReceiver or by onStop.
                                                    session.signOut()
                                                }
                                            }
                                        })
                                        dialog.showDialog(it)
                                    }
                                }
                            }
                        }
                    }
                }

                (deviceRecords.size + 5) -> {
                    (holder as ButtonViewHolder).button?.setTextColor(ContextCompat.getColor(context!!, R.color.skyBlue))
                    holder.button?.setText(R.string.settings_account_add_device)
                    // The service reports back by broadcast to inviteTokenBroadcastReceiver, and
                    // handleInviteToken then opens device setup for the ADD_DEVICE result.
                    holder.button?.setOnClickListener {
                        if(enabled) {
                            context?.let { it.startService(Intent(it, InviteTokenIntentService::class.java)) }
                            // The list stays locked until handleInviteToken runs or the screen stops.
                            setScrollEnabled(false)
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
                        }
                    }
                }

                //Cells
                1 -> {
                    (holder as SettingsItemViewHolder).titleButton?.text = getString(R.string.settings_account_email)
                    // The subtitle shows the stored account email; a missing key gives null, which
                    // leaves the text empty.
                    holder.subtitleTextView?.text = context!!.sessionPrefs.prefs.getString("account_email", null)
                    // The email input type only affects how the TextView treats its text; the row
                    // is not an editor.
                    holder.subtitleTextView?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    holder.titleButton?.setOnClickListener {
                        if(enabled) {
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountUpdateEmail)
                            startActivityForResult(Intent(context, ChangeEmailActivity::class.java),
                                RequestCode.EMAIL_CHANGE.code)
                            activity?.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        }
                    }
                }
                2 -> {
                    (holder as SettingsItemViewHolder).titleButton?.text = getString(R.string.sign_in_password)
                    // The password variation makes the TextView mask its text, so the subtitle
                    // shows dots rather than a stored password.
                    holder.subtitleTextView?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    holder.subtitleTextView?.text = getString(R.string.sign_in_password)
                    holder.titleButton?.setOnClickListener {
                        if(enabled) {
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountUpdatePassword)
                            startActivityForResult(Intent(context, ChangePasswordActivity::class.java),
                                RequestCode.PASSWORD_CHANGE.code)
                            activity?.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        }
                    }
                }

                // Devices and integrations
                in 5..(deviceRecords.size + 4) -> {
                    // Device rows start after the five fixed top rows, so position 6 shows
                    // deviceRecords[1]; with no devices this range is empty and no position
                    // reaches it.
                    val device = deviceRecords[position - 5]
                    (holder as SettingsItemViewHolder).titleButton?.text = device.name
                    holder.subtitleTextView?.setInputType(InputType.TYPE_CLASS_TEXT)
                    holder.subtitleTextView?.text = device.hardwareRevision
                    holder.titleButton?.setOnClickListener {
                        if(enabled) {
                            // The record is wrapped with Parcels so the whole object travels in
                            // the intent under the "device" key.
                            startActivity(Intent(context, DeleteDeviceActivity::class.java)
                                .putExtra("device", Parcels.wrap(device)))
                            activity?.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        }
                    }
                }

                (deviceRecords.size + 7) -> {
                    (holder as IntegrationButtonViewHolder).button?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_nest_icon, 0, 0, 0)
                    holder.button?.text = getString(R.string.settings_account_nest_thermostat)
                    holder.button?.setOnClickListener {
                        if(enabled) {
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountNestConfigure)
                            // The same row both links and unlinks: if a Nest session is
                            // authenticated, tapping starts deauthentication in the busy state;
                            // otherwise it opens authorization for a NEST_TOKEN result.
                            if(session.isNestSessionAuthenticated()) {
                                setScrollEnabled(false)
                                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
                                session.setNestListener(WeakReference<Session.NestListener>(this@AccountFragment))
                                session.requestNestDeauthentication()
                            }
                            else {
                                startActivityForResult(Intent(context, NestPartnerAuthorizationActivity::class.java),
                                    RequestCode.NEST_TOKEN.code)
                                activity?.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                            }
                        }
                    }
                    // Set on each bind, so the notifyDataSetChanged calls from the Nest callbacks
                    // and NEST_TOKEN are what update it.
                    holder.subtitleTextView?.text = if(session.isNestSessionAuthenticated()) getString(R.string.activity_connect_unlink) else getString(R.string.activity_connect_to)
                }

                (deviceRecords.size + 8) -> {
                    (holder as IntegrationButtonViewHolder).button?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_ifttt_icon, 0, 0, 0)
                    holder.button?.text = getString(R.string.configure_ifttt)
                    holder.button?.setOnClickListener {
                        if(enabled) {
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountIftttConfigure)
                            startActivityForResult(Intent(context, IFTTTActivity::class.java),
                                RequestCode.IFFFT_TOKEN.code)
                            activity?.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        }
                    }
                }

                (deviceRecords.size + 9) -> {
                    (holder as IntegrationButtonViewHolder).button?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_kevo, 0, 0, 0)
                    holder.button?.text = getString(R.string.kevo_nokey_button)
                    holder.button?.setOnClickListener {
                        if(enabled) {
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountKevoMoreInfo)
                            startActivity(Intent(context, KevoMoreInfoActivity::class.java))
                            activity?.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        }
                    }
                }

                (deviceRecords.size + 11) -> {
                    (holder as SettingsItemViewHolder).titleButton?.text = getString(R.string.settings_account_faq)
                    // These link rows share CELL holders with the email and device rows, so the
                    // subtitle is cleared explicitly or it would keep another row's text.
                    holder.subtitleTextView?.text = ""
                    holder.titleButton?.setOnClickListener {
                        if(enabled){
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountSupportPageFAQ)
                            openUrl(getString(R.string.faq_url))
                        }
                    }
                    holder.subtitleTextView?.setText(null)
                }

                (deviceRecords.size + 12) -> {
                    (holder as SettingsItemViewHolder).titleButton?.text = getString(R.string.support)
                    holder.subtitleTextView?.text = ""
                    holder.titleButton?.setOnClickListener {
                        if(enabled){
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountSupportPage)
                            openUrl(getString(R.string.support_url))
                        }
                    }
                    holder.subtitleTextView?.setText(null)
                }

                (deviceRecords.size + 13) -> {
                    (holder as SettingsItemViewHolder).titleButton?.text = getString(R.string.settings_legal_page)
                    holder.subtitleTextView?.text = ""
                    holder.titleButton?.setOnClickListener {
                        if(enabled){
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationMyAccountSupportPageLegal)
                            openUrl(getString(R.string.legal_url))
                        }
                    }
                    holder.subtitleTextView?.setText(null)
                }

                (deviceRecords.size + 14) -> {
                    (holder as SettingsItemViewHolder).titleButton?.text = getString(R.string.video_playback_demo)
                    holder.subtitleTextView?.text = ""
                    holder.titleButton?.setOnClickListener {
                        if(enabled){
                            // Passes a raw resource id, not a path, under "media_id"; the player
                            // must resolve it as a resource.
                            startActivity(Intent(context, VideoPlayerActivity::class.java)
                                .putExtra("media_id", R.raw.pelvovik_onboard_final))
                            activity?.overridePendingTransition(R.anim.top_in, R.anim.bottom_out)
                        }
                    }
                    holder.subtitleTextView?.setText(null)
                }
            }
        }
        /**
         * Inflates one layout per view type without attaching it to the parent.
         */
        override fun onCreateViewHolder(viewParent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(context)
            // An unknown code maps to null and, like CELL, falls to the else branch, so any
            // unmatched type gets an item-row holder.
            return (when(ItemViewType.values().firstOrNull { it.viewTypeCode == viewType }) {
                        AccountFragment.ItemViewType.HEADER               -> { SettingsHeaderViewHolder(inflater.inflate(R.layout.settings_header_row_layout, viewParent, false)) }
                        AccountFragment.ItemViewType.BUTTON               -> { ButtonViewHolder(inflater.inflate(R.layout.settings_button_row_layout, viewParent, false)) }
                        AccountFragment.ItemViewType.INTEGRATION_BUTTON   -> { IntegrationButtonViewHolder(inflater.inflate(R.layout.settings_integrations_button_row_layout, viewParent, false)) }
                        else                                              -> { SettingsItemViewHolder(inflater.inflate(R.layout.settings_item_row_layout, viewParent, false)) }
                    })
        }
    }
}
