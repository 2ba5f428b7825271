/*
 * Lets the user choose the Wi‑Fi network a device should join during setup, either by picking a
 * name from a list scanned through CoAPManager or by typing a hidden network name. When the page
 * is selected, a scan fills ssidList, which NetworksAdapter shows, and a connectivity receiver
 * keeps checking that the phone is still on the network DeviceSetupActivity expects; a mismatch
 * disables Next and opens a dialog that exits setup once dismissed. Two clickable text links
 * switch between list mode and hidden-name mode. The Next button is enabled by the mode on screen
 * and whether selectedSsid or hiddenSsid is non-empty, and advanceToNextStep writes the chosen
 * name and hidden flag back to the activity.
 */
package com.pelvovik.app.controller.device_setup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnItemClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.coap.CoAPManager
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.util.SkyLog
import com.pelvovik.app.util.extension.defaultTextSizePx
import com.pelvovik.app.views.KeyboardListenerEditText
import com.pelvovik.app.views.OnFragmentPageSelectedListener

import org.json.JSONArray
import org.json.JSONObject

import javax.inject.Inject

class DeviceSetupProvisionPelvoVikFragment : Fragment(), KeyboardListenerEditText.OnKeyboardBackPressedListener, OnFragmentPageSelectedListener {
    /**
     * Runs verifyConnectedNetwork on every connectivity broadcast while registered;
     * listenForConnectivity registers it, and onPause, onPageUnselected or a failed check
     * unregisters it.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            verifyConnectedNetwork()
        }
    }

    private var networksAdapter: NetworksAdapter? = null
    /**
     * Counts failed scans: failures one and two each schedule a retry, and the third shows the
     * scan-failed dialog.
     */
    private var retryCount = 0
    /**
     * Backing data for NetworksAdapter and for onNetworkSelected's index lookup; each successful
     * scan clears and refills it.
     */
    private var ssidList = mutableListOf<String>()
    /**
     * Set only by tapping a list row; while it is empty in list mode, Next stays disabled.
     */
    private var selectedSsid: String = ""
    /**
     * Set only through applyHiddenSsid, from Done, Enter or keyboard back in the hidden-name
     * field.
     */
    private var hiddenSsid = ""
    /**
     * Filled by the injection in onCreate and used to show or hide the soft keyboard around the
     * hidden-name field.
     */
    @Inject
    lateinit var inputMethodManager: InputMethodManager

    override fun isPageValid(): Boolean {
        return false
    }

    override fun onPageRefresh() {
    }

    /**
     * The fragment assumes DeviceSetupActivity is its host; a null result counts as a mismatch
     * against any connected SSID that is not null.
     */
    private fun getExpectedSsid(): String? {
        return (activity as DeviceSetupActivity).pelvovikEssid
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val application = requireActivity().application as PelvovikApplication
        // Injection runs before any view exists, so inputMethodManager is ready by the time the
        // keyboard listeners fire.
        application.applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater?.inflate(R.layout.fragment_device_setup_pelvovik_provision, container, false) as ViewGroup
        // Binding connects the @OnClick and @OnItemClick methods below to views in this layout.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup link to switch to entering a hidden network.
        val tappableText = getString(R.string.network_not_listed) + " " + getString(R.string.use_hidden_network)
        val spannableString = SpannableString(tappableText)
        val startIndex = tappableText.indexOf(getString(R.string.use_hidden_network))
        val endIndex = startIndex + getString(R.string.use_hidden_network).length
        val clickableSpannableString = SpannableString(spannableString)
        clickableSpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                toggleNetworksListVisibility()
            }

            // Drops the underline and draws the link bold, at the default text size and in the
            // link colour.
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.isUnderlineText = false
                ds?.isFakeBoldText = true
                ds?.textSize = requireContext().defaultTextSizePx
                ds?.color = ContextCompat.getColor(requireActivity(), R.color.link_text_color)
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val ssidInstructionsTextView = view.findViewById<TextView>(R.id.ssidInstructionsTextView)
        ssidInstructionsTextView.text = clickableSpannableString
        // LinkMovementMethod passes taps to the ClickableSpan, and the transparent highlight hides
        // the tap highlight.
        ssidInstructionsTextView.movementMethod = LinkMovementMethod.getInstance()
        ssidInstructionsTextView.highlightColor = Color.TRANSPARENT
        ssidInstructionsTextView.isEnabled = true

        // Setup link to go back to the networks list.
        val tappableText2 = getString(R.string.wrong_network) + " " + getString(R.string.go_back_to_networks_list)
        val spannableString2 = SpannableString(tappableText2)
        val startIndex2 = tappableText2.indexOf(getString(R.string.go_back_to_networks_list))
        val endIndex2 = startIndex2 + getString(R.string.go_back_to_networks_list).length
        val clickableSpannableString2 = SpannableString(spannableString2)
        clickableSpannableString2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                toggleNetworksListVisibility()
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.isUnderlineText = false
                ds?.isFakeBoldText = true
                ds?.textSize = requireContext().defaultTextSizePx
                ds?.color = ContextCompat.getColor(requireActivity(), R.color.link_text_color)
            }
        }, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val hiddenNetworkTextView = view.findViewById<TextView>(R.id.hiddenNetworkTextView)
        hiddenNetworkTextView.text = clickableSpannableString2
        hiddenNetworkTextView.movementMethod = LinkMovementMethod.getInstance()
        hiddenNetworkTextView.highlightColor = Color.TRANSPARENT
        hiddenNetworkTextView.isEnabled = true

        // The adapter reads ssidList directly, so notifyDataSetChanged after a scan is enough to
        // refresh the rows.
        networksAdapter = NetworksAdapter()
        val networksListView = view.findViewById<ListView>(R.id.networksListView)
        networksListView.adapter = networksAdapter

        val hiddenSsidEditText = view.findViewById<KeyboardListenerEditText>(R.id.hiddenSsidEditText)
        // Keyboard back is routed to onBackPressed, which commits whatever has been typed so far.
        hiddenSsidEditText.setOnKeyboardBackPressedListener(this)
        // Both the Done action and a hardware Enter key commit the text; returning true consumes
        // them, and any other action is left to the default handling.
        hiddenSsidEditText.setOnEditorActionListener { textView: TextView, i: Int, keyEvent: KeyEvent? ->
            return@setOnEditorActionListener when {
                i == EditorInfo.IME_ACTION_DONE -> {
                    applyHiddenSsid(textView.text.toString())
                    true
                }

                keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER -> {
                    applyHiddenSsid(textView.text.toString())
                    true
                }

                else -> false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back in the app, the current page listens again and re-checks the network.
        if ((activity as DeviceSetupActivity).currentPageListener == this) listenForConnectivity()
    }

    override fun onPause() {
        // Unregisters before super.onPause; the receiver may already be gone, which
        // unregisterConnectivityReceiver tolerates.
        unregisterConnectivityReceiver()
        super.onPause()
    }

    /**
     * Registering for CONNECTIVITY_ACTION, a sticky broadcast, can fire onReceive right away, so
     * the network check may run twice on page selection. Each selection scans again and replaces
     * ssidList.
     */
    override fun onPageSelected() {
        fetchAvailableNetworks()
        listenForConnectivity()
    }

    private fun listenForConnectivity() {
        // Registers first and then checks once, because a mismatch inside verifyConnectedNetwork
        // unregisters the receiver again.
        requireActivity().registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        verifyConnectedNetwork()
    }

    override fun onPageUnselected() {
        unregisterConnectivityReceiver()
    }

    override fun onBackPressed() {
        // Commits the typed text as hiddenSsid, so Next reflects it even if Done was never
        // pressed.
        val hiddenSsidEditText = view!!.findViewById<KeyboardListenerEditText>(R.id.hiddenSsidEditText)
        applyHiddenSsid(hiddenSsidEditText.text.toString())
    }

    @OnClick(R.id.nextStepButton)
    fun advanceToNextStep() {
        val activity = (activity as DeviceSetupActivity)

        val hiddenSsidLayout = view!!.findViewById<RelativeLayout>(R.id.hiddenSsidLayout)
        // isShown also requires every ancestor to be visible; hidden-name mode sends hiddenSsid
        // with the hidden flag true, and list mode sends selectedSsid with the flag false.
        if (hiddenSsidLayout.isShown) {
            activity.lanEssid = hiddenSsid
            activity.hiddenNetwork = true
        } else {
            activity.lanEssid = selectedSsid
            activity.hiddenNetwork = false
        }

        activity.animatePagerTransition()
    }

    @OnItemClick(R.id.networksListView)
    fun onNetworkSelected(index: Int) {
        // The clicked position indexes straight into ssidList, the same list the adapter draws
        // from.
        selectedSsid = ssidList[index]
        updateNextButtonState()
    }

    private fun unregisterConnectivityReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example onPause after onPageUnselected; it is logged and ignored.
            requireActivity().unregisterReceiver(connectivityReceiver)
        } catch (exception: IllegalArgumentException) {
            SkyLog.logException("Exception while trying to unregister broadcast receiver", exception)
        }
    }

    private fun verifyConnectedNetwork() {
        val connectedSsid = NetworkHelper.getCurrentSsid(requireActivity())
        val expectedSsid = getExpectedSsid()

        // A null connected SSID against a non-null expected one counts as a mismatch.
        if (connectedSsid != expectedSsid) {
            val nextStepButton = view!!.findViewById<Button>(R.id.nextStepButton)
            nextStepButton.isEnabled = false

            // Unregistering here stops later broadcasts from stacking more error dialogs on top of
            // this one.
            unregisterConnectivityReceiver()

            showErrorDialog(getString(R.string.connect_to_device_network))
        }
    }

    private fun isNonEmpty(string: String?): Boolean {
        return string != null && string.isNotEmpty()
    }

    /**
     * List mode needs a selected name and hidden-name mode needs typed text; for example,
     * switching to hidden mode with an empty field disables Next even if a list row was picked.
     */
    private fun updateNextButtonState() {
        val nextButton = view!!.findViewById<Button>(R.id.nextStepButton)
        val networksListLayout = view!!.findViewById<RelativeLayout>(R.id.networksListLayout)
        nextButton.isEnabled = if (networksListLayout.isShown) {
            isNonEmpty(selectedSsid)
        } else {
            isNonEmpty(hiddenSsid)
        }
    }

    private fun fetchAvailableNetworks() {
        val connectedSsid = NetworkHelper.getCurrentSsid(requireContext())
        val expectedSsid = getExpectedSsid()

        // A null connected SSID always leads to the error dialog here, and no scan starts.
        if (connectedSsid == null || connectedSsid != expectedSsid) {
            val errorMessage: String
            // An empty expected name gets the generic message; any other expected value is put
            // into the formatted message.
            if (expectedSsid?.isEmpty() == true) {
                errorMessage = getString(R.string.connect_to_device_network)
            } else {
                errorMessage = String.format(getString(R.string.connect_to_device_network_format), expectedSsid)
            }

            showErrorDialog(errorMessage)
        } else {
            // Errors from these callbacks go through showErrorDialog, which posts to the UI
            // thread.
            CoAPManager(requireActivity()).scanForNetworks(object : CoAPManager.OnScanForAvailableNetworksListener {
                override fun onNetworksFound(networks: JSONObject) {
                    try {
                        val networksJsonArray: JSONArray
                        // A missing or null "aplist" leaves ssidList, the selection and the
                        // adapter untouched.
                        if (networks.isNull("aplist")) {
                            return
                        } else {
                            networksJsonArray = networks.getJSONArray("aplist")
                            ssidList.clear()
                            // Reads "ssid" from each entry with a null fallback and drops null or
                            // empty names; duplicates are kept in scan order.
                            networksJsonArray.let {
                                (0 until networksJsonArray.length()).map { networksJsonArray.getJSONObject(it) }
                            }.map { it.optString("ssid", null) }.filter { !it.isNullOrEmpty() }.forEach {
                                ssidList.add(it)
                            }
                            // When nothing has been picked, any checked row is cleared so the
                            // refilled list shows no stale check.
                            if (selectedSsid.isEmpty()) {
                                val networksListView = view!!.findViewById<ListView>(R.id.networksListView)
                                networksListView.clearChoices()
                            }
                            networksAdapter?.notifyDataSetChanged()
                        }
                    } catch (exception: Exception) {
                        // Any exception while reading the scan result ends in the scan-failed
                        // dialog, which exits setup once dismissed.
                        showErrorDialog(getString(R.string.network_scan_failed))
                    }
                }

                override fun onScanFailed() {
                    retryCount++
                    if (retryCount <= 2) {
                        // A retry runs 1500 ms later on a Handler created on the calling thread's
                        // looper.
                        Handler().postDelayed({
                            // The fragment may have been detached during the delay, and
                            // fetchAvailableNetworks calls requireContext, so the retry runs only
                            // while it is added.
                            if (isAdded) fetchAvailableNetworks()
                        }, 1500)
                    } else {
                        showErrorDialog(getString(R.string.network_scan_failed))
                    }

                }
            })
        }
    }

    private fun showErrorDialog(message: String) {
        // Called from scan callbacks and the broadcast receiver, so the dialog is always built on
        // the UI thread.
        requireActivity().runOnUiThread {
            val alertDialog = AlertDialog.newDismissDialog(message, getString(R.string.ok))
            alertDialog.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                // Every result, including the OK button, ends the whole setup flow.
                override fun onResult(result: AlertDialog.AlertDialogResult) {
                    (activity as DeviceSetupActivity).exitSetup()
                }
            })
            alertDialog.showDialog(requireActivity().fragmentManager)
        }
    }

    private fun applyHiddenSsid(ssid: String) {
        val hiddenSsidEditText = view!!.findViewById<KeyboardListenerEditText>(R.id.hiddenSsidEditText)
        // Hides the keyboard before storing the name, then recomputes the Next button for the new
        // value.
        inputMethodManager.hideSoftInputFromWindow(hiddenSsidEditText.windowToken, 0)
        hiddenSsid = ssid
        updateNextButtonState()
    }

    private fun toggleNetworksListVisibility() {
        val networksListLayout = view!!.findViewById<RelativeLayout>(R.id.networksListLayout)
        val hiddenSsidEditText = view!!.findViewById<KeyboardListenerEditText>(R.id.hiddenSsidEditText)

        // List mode switches to hidden-name mode: list and instructions turn INVISIBLE (keeping
        // their layout space), the name field and back link appear, and the field gets focus and
        // the keyboard.
        if (networksListLayout.isShown) {
            networksListLayout.visibility = View.INVISIBLE
            val ssidInstructionsTextView = view!!.findViewById<TextView>(R.id.ssidInstructionsTextView)
            ssidInstructionsTextView.visibility = View.INVISIBLE
            val hiddenSsidLayout = view!!.findViewById<RelativeLayout>(R.id.hiddenSsidLayout)
            hiddenSsidLayout.visibility = View.VISIBLE
            val hiddenNetworkTextView = view!!.findViewById<TextView>(R.id.hiddenNetworkTextView)
            hiddenNetworkTextView.visibility = View.VISIBLE
            hiddenSsidEditText.requestFocus()
            inputMethodManager.showSoftInput(hiddenSsidEditText, InputMethodManager.SHOW_IMPLICIT)
        } else {
            // Going back to list mode drops focus and hides the keyboard before the list is shown
            // again.
            hiddenSsidEditText.clearFocus()
            inputMethodManager.hideSoftInputFromWindow(hiddenSsidEditText.windowToken, 0)
            networksListLayout.visibility = View.VISIBLE
            val ssidInstructionsTextView = view!!.findViewById<TextView>(R.id.ssidInstructionsTextView)
            ssidInstructionsTextView.visibility = View.VISIBLE
            val hiddenSsidLayout = view!!.findViewById<RelativeLayout>(R.id.hiddenSsidLayout)
            hiddenSsidLayout.visibility = View.INVISIBLE
            val hiddenNetworkTextView = view!!.findViewById<TextView>(R.id.hiddenNetworkTextView)
            hiddenNetworkTextView.visibility = View.INVISIBLE
        }
        // The mode decides which name the Next check looks at, so it is re-evaluated after every
        // switch.
        updateNextButtonState()
    }

    /**
     * Row count and contents come straight from ssidList, and each item id is its position.
     */
    private inner class NetworksAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return ssidList.size
        }

        override fun getItem(i: Int): Any {
            return ssidList[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View {
            var view = convertView
            if (view == null) {
                val inflater = LayoutInflater.from(requireActivity())
                // Inflates a new row only when no recycled view is passed in; the parent is null,
                // so the row is not attached here.
                view = inflater.inflate(R.layout.list_item_network, null)!!
                val viewHolder = ViewHolder()
                viewHolder.rootLayout = view.findViewById(R.id.root_layout)
                // On KitKat and earlier the row background is set in code from the
                // network_row_background colour.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    viewHolder.rootLayout?.background = ContextCompat.getDrawable(requireActivity(), R.color.network_row_background)
                }
                viewHolder.ssidTextView = view.findViewById(R.id.network_ssid_text_view)
                view.tag = viewHolder
            }

            // Recycled rows reuse the ViewHolder stored in the tag, so the findViewById lookups
            // run only once per row view.
            val viewHolder = view.tag as ViewHolder
            viewHolder.ssidTextView?.text = getSsidAt(position)

            return view
        }

        private fun getSsidAt(index: Int): String {
            return ssidList[index]
        }

        private inner class ViewHolder {
            var rootLayout: ViewGroup? = null
            var ssidTextView: TextView? = null
        }
    }
}
