/*
 * Collects the Wi-Fi password, security type and optional static addressing for the network the
 * device should join, then sends them to the device over CoAP. A tab layout switches between BASIC
 * (DHCP) and ADVANCED (manual addressing), and a radio group picks the security type; both write
 * networkConfigType and networkSecurityType, which updateNextStepButton and provision read back.
 * Selecting the page resets both to BASIC/WPA2, registers a connectivity receiver and checks the
 * phone is still on the device's ESSID; unselecting the page unregisters the receiver. The next
 * button builds a network JSON and a Wi-Fi JSON and hands them to CoAPManager.provision, retrying
 * on failure before showing an error that exits setup.
 */
package com.pelvovik.app.controller.device_setup

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton

import butterknife.BindViews
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnFocusChange

import com.google.gson.JsonObject
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.coap.CoAPManager
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.model.extensions.isAnIpAddress
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.util.SkyLog
import com.pelvovik.app.views.OnFragmentPageSelectedListener

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_device_setup_process_network_password.*

class DeviceSetupProcessNetworkPasswordFragment: Fragment(), OnFragmentPageSelectedListener {

    // Mirrors the tab layout: position 0 sets BASIC, which provision sends as type "dhcp";
    // position 1 sets ADVANCED, which sends "manual" plus the static address fields.
    enum class NetworkConfigType {
        BASIC,
        ADVANCED
    }

    // value is the string sent as the Wi-Fi config "type" property in provision.
    enum class NetworkSecurityType(val value: String) {
        WPA("wpa"),
        WPA2("wpa2"),
        WEP("wep"),
        NONE("none")
    }

    // Static addressing inputs and their title; shown only while the ADVANCED tab is selected.
    @BindViews(R.id.ipAddressLayout, R.id.subnetMaskLayout, R.id.gatewayLayout, R.id.dnsLayout, R.id.staticIpTitleTextView)
    lateinit var advancedConfigurationViews: List<@JvmSuppressWildcards View>

    // Incremented on each failed provisioning call: failures 1 and 2 schedule a retry, failure 3
    // gives 3 > 2 and shows the error dialog, so there are at most three attempts in total.
    private var provisionAttempts: Int = 0

    // Overwritten by the tab listener and reset in onPageSelected.
    private var networkConfigType: NetworkConfigType = NetworkConfigType.BASIC

    private var networkSecurityType: NetworkSecurityType = NetworkSecurityType.NONE

    // Filled in onCreate; its bearerToken is passed with the provisioning request.
    @Inject
    lateinit var session: Session

    @Inject
    lateinit var inputMethodManager: InputMethodManager

//region Functionality

    private val connectivityReceiver = object : BroadcastReceiver() {
        // Any connectivity change re-runs the SSID check while the page is selected.
        override fun onReceive(context: Context, intent: Intent) {
            checkConnectivity()
        }
    }

    // Rejects any keystroke that would turn the field into something other than a partial dotted
    // IPv4 address; returning "" drops the inserted text, returning null keeps it unchanged.
    private val ipAddressInputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (end > start) {
            val destText = dest.toString()
            // Builds the text the field would hold after the edit by splicing the inserted range
            // into dest. Example: dest "192.16", dstart = dend = 6, source "8" gives "192.168".
            val resultingTxt = destText.substring(0, dstart)
                .plus(source.subSequence(start, end))
                .plus(destText.substring(dend))

            if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?".toRegex())) {
                ""
            } else {
                // dropLastWhile removes the empty group left by a trailing dot ("10." splits to
                // "10" and ""), so toInt below never sees an empty string.
                val splits = resultingTxt.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (split in splits) {
                    // Each group must be 0 to 255 with no leading zero: "256" and "01" are
                    // rejected, "0" and "255" are accepted.
                    if (split.toInt() > 255 || !split.matches("^([1-9]\\d{0,2}|0)$".toRegex())) {
                        return@InputFilter ""
                    }
                }

                null
            }
        } else {
            // Deletions have an empty source range and are accepted without checking, so removing
            // the dot from "1.2" leaves "12".
            null
        }
    }

//endregion

//region Overrides

    //region Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before session or inputMethodManager is touched in the view
        // callbacks.
        super.onCreate(savedInstanceState)
        (requireActivity().application as PelvovikApplication)
            .applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_device_setup_process_network_password, container, false)
        // Binding fills advancedConfigurationViews and wires the @OnClick and @OnFocusChange
        // methods below.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val pos = tab.position

                networkPasswordEditText.apply {
                    if (pos == 0) {
                        networkConfigType = NetworkConfigType.BASIC
                        ButterKnife.apply(advancedConfigurationViews, DeviceSetupProcessNetworkPasswordFragmentKt.getHIDE())
                        // The password is the last field in BASIC, so the keyboard shows Done; in
                        // ADVANCED it shows Next to move on to the address fields.
                        imeOptions = EditorInfo.IME_ACTION_DONE
                        isEnabled = true
                    } else if (1 == pos) {
                        networkConfigType = NetworkConfigType.ADVANCED
                        ButterKnife.apply(advancedConfigurationViews, DeviceSetupProcessNetworkPasswordFragmentKt.getSHOW())
                        imeOptions = EditorInfo.IME_ACTION_NEXT
                        // Only ADVANCED disables and clears the password for NONE; the BASIC
                        // branch re-enables it whatever security type is checked.
                        if (networkSecurityType == NetworkSecurityType.NONE) {
                            isEnabled = false
                            setText("")
                        }
                    }
                }

                updateNextStepButton()

                // Restarting input makes the keyboard pick up the changed imeOptions.
                inputMethodManager.restartInput(networkPasswordEditText)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        dnsEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dnsEditText.clearFocus()
                inputMethodManager.hideSoftInputFromWindow(dnsEditText.windowToken, 0)
            }

            // Returning false lets the default editor action handling run after hiding the
            // keyboard.
            return@setOnEditorActionListener false
        }

        networkPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                networkPasswordEditText.clearFocus()
                inputMethodManager.hideSoftInputFromWindow(networkPasswordEditText.windowToken, 0)
            }

            return@setOnEditorActionListener false
        }

        // One filter instance serves all four fields; it keeps no state between calls.
        val ipAddressInputFilters = arrayOf(ipAddressInputFilter)
        ipAddressEditText.filters = ipAddressInputFilters
        subnetMaskEditText.filters = ipAddressInputFilters
        gatewayEditText.filters = ipAddressInputFilters
        dnsEditText.filters = ipAddressInputFilters

        // Each security choice updates the field and re-evaluates the next button, since ADVANCED
        // validity depends on it.
        networkSecurityRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.wpaRadioButton -> {
                    networkSecurityType = NetworkSecurityType.WPA
                    networkPasswordEditText.isEnabled = true
                }
                R.id.wpa2RadioButton -> {
                    networkSecurityType = NetworkSecurityType.WPA2
                    networkPasswordEditText.isEnabled = true
                }
                R.id.wepRadioButton -> {
                    networkSecurityType = NetworkSecurityType.WEP
                    networkPasswordEditText.isEnabled = true
                }
                R.id.noneRadioButton -> {
                    networkSecurityType = NetworkSecurityType.NONE
                    networkPasswordEditText.isEnabled = false
                    networkPasswordEditText.setText("")
                }
            }

            updateNextStepButton()
        }

        // Checking WPA2 fires the listener above, so the page starts with WPA2 selected and the
        // password field enabled.
        networkSecurityRadioGroup.check(R.id.wpa2RadioButton)
    }

    //endregion

    //region Listeners

    override fun onPageSelected() {
        // These fields and the controls showing them return to BASIC/WPA2 on every page selection,
        // matching the WPA2 default checked in onViewCreated.
        networkConfigType = NetworkConfigType.BASIC
        networkSecurityType = NetworkSecurityType.WPA2
        // Selecting tab 0 calls onTabSelected only when another tab was selected; otherwise
        // onTabReselected runs, which does nothing.
        tabLayout.getTabAt(0)?.select()
        networkSecurityRadioGroup.check(R.id.wpa2RadioButton)

        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
        networkPasswordEditText.requestFocus()

        // Checks once straight away rather than waiting for the first connectivity broadcast.
        checkConnectivity()
        // Registered on every selection and paired with the unregister in onPageUnselected.
        requireActivity().registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // lanEssid comes from the hosting DeviceSetupActivity.
        networkNameTextView.text = getString(R.string.network_name_format_string, lanEssid)
    }

    override fun onPageUnselected() {
        unregisterConnectivityReceiver()
    }

    override fun isPageValid(): Boolean {
        return false
    }

    override fun onPageRefresh() {

    }

    // In BASIC an empty password needs confirmation and only the Accept result provisions;
    // ADVANCED goes straight on because updateNextStepButton already demands at least eight
    // characters unless the type is NONE.
    @OnClick(R.id.nextStepButton)
    fun advanceToNextStep() {
        if (networkConfigType == NetworkConfigType.BASIC &&
            networkPasswordEditText.text.toString().isEmpty()) {
            val dialog = AlertDialog.newTypedDecisionDialog(
                getString(R.string.password_not_entered_title),
                getString(R.string.cancel),
                getString(R.string.dialog_dismiss_button_title),
                AlertDialog.AlertDialogType.Warning)
            dialog.setResultListener {
                when (it) {
                    AlertDialog.AlertDialogResult.Accept -> {
                        provision()
                    }
                    else -> {}
                }
            }
            dialog.showDialog(requireActivity().fragmentManager)
        } else {
            provision()
        }
    }

    @OnClick(R.id.networkPasswordVisibilityToggle)
    fun togglePasswordVisibility(visibilityButton: ImageButton) {
        // A non-null transformation method means the password is masked, so this branch reveals it
        // and the other branch masks it again.
        if (networkPasswordEditText.transformationMethod != null) {
            networkPasswordEditText.transformationMethod = null
            networkPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            visibilityButton.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.device_setup_eye_not_visible))
        } else {
            networkPasswordEditText.transformationMethod = PasswordTransformationMethod()
            networkPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PASSWORD
            visibilityButton.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.device_setup_eye_visible))
        }

        // Puts the caret back at the end of the text after the input type change.
        networkPasswordEditText.setSelection(networkPasswordEditText.text.length)
    }

    @OnFocusChange(R.id.gatewayEditText, R.id.networkPasswordEditText, R.id.subnetMaskEditText, R.id.ipAddressEditText, R.id.dnsEditText)
    fun onFocusChanged(focusedEditText: EditText, hasFocus: Boolean) {
        // True when the field is empty or focused; the label is then faded out, otherwise faded
        // in.
        val shouldDisplayHintText = focusedEditText.text.toString().isEmpty() || hasFocus
        // The checkmark colour follows isAnIpAddress; for the password field it is computed but
        // not applied.
        val statusDrawableId = if (focusedEditText.text.toString().isAnIpAddress()) R.drawable.checkmark_green else R.drawable.checkmark_red

        val animationSet = AnimatorSet()

        when (focusedEditText) {
            networkPasswordEditText -> {
                animationSet.playTogether(
                    if (shouldDisplayHintText) {
                        fadeOut(networkPasswordTextView)
                    } else {
                        fadeIn(networkPasswordTextView)
                    })
            }
            ipAddressEditText -> {
                val ipAddressTextAnimator = if (shouldDisplayHintText) {
                    fadeOut(ipAddressTextView)
                } else {
                    fadeIn(ipAddressTextView)
                }
                // The status icon is set before the fade so it appears with the right colour.
                ipAddressStatusImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), statusDrawableId))

                animationSet.playTogether(
                    ipAddressTextAnimator,
                    if (shouldDisplayHintText) {
                        fadeOut(ipAddressStatusImageView)
                    } else {
                        fadeIn(ipAddressStatusImageView)
                    }
                )
            }
            subnetMaskEditText -> {
                val subnetMaskTextAnimator: Animator = if (shouldDisplayHintText) {
                    fadeOut(subnetMaskTextView)
                } else {
                    fadeIn(subnetMaskTextView)
                }
                subnetMaskStatusImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), statusDrawableId))

                animationSet.playTogether(
                    subnetMaskTextAnimator,
                    if (shouldDisplayHintText) {
                        fadeOut(subnetMaskStatusImageView)
                    } else {
                        fadeIn(subnetMaskStatusImageView)
                    }
                )
            }
            gatewayEditText -> {
                val gatewayTextAnimator = if (shouldDisplayHintText) {
                    fadeOut(gatewayTextView)
                } else {
                    fadeIn(gatewayTextView)
                }
                gatewayStatusImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), statusDrawableId))

                animationSet.playTogether(
                    gatewayTextAnimator,
                    if (shouldDisplayHintText) {
                        fadeOut(gatewayStatusImageView)
                    } else {
                        fadeIn(gatewayStatusImageView)
                    }
                )
            }
            dnsEditText -> {
                val dnsTextAnimator = if (shouldDisplayHintText) {
                    fadeOut(dnsTextView)
                } else {
                    fadeIn(dnsTextView)
                }
                dnsStatusImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), statusDrawableId))

                animationSet.playTogether(
                    dnsTextAnimator,
                    if (shouldDisplayHintText) {
                        fadeOut(dnsStatusImageView)
                    } else {
                        fadeIn(dnsStatusImageView)
                    }
                )
            }
        }

        // All animators in the set run together over 400 ms.
        animationSet.setDuration(400)
        animationSet.start()

        // The button is only re-evaluated on tab, radio and focus changes, so typing alone doesn't
        // enable it until focus moves.
        updateNextStepButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion

//endregion

//region Properties

    private val pelvovikEssid: String?
        get() = (activity as DeviceSetupActivity).pelvovikEssid

    // Both ESSID properties cast the host to DeviceSetupActivity and throw if it's hosted
    // elsewhere.
    private val lanEssid: String?
        get() = (activity as DeviceSetupActivity).lanEssid

//endregion

//region Methods

    private fun disableNextStepButton() {
        nextStepButton.isEnabled = false
    }

    // unregisterReceiver throws IllegalArgumentException when the receiver isn't registered;
    // catching it lets checkConnectivity and onPageUnselected both call this without crashing.
    private fun unregisterConnectivityReceiver() {
        try {
            requireActivity().unregisterReceiver(connectivityReceiver)
        } catch (e: IllegalArgumentException) {
            SkyLog.logException("Exception while trying to unregister broadcast receiver", e)
        }
    }

    // On an SSID mismatch this disables next, stops listening and shows an error whose dismissal
    // exits setup.
    private fun checkConnectivity() {
        val wifiSsid = NetworkHelper.getCurrentSsid(requireActivity())

        if (wifiSsid != pelvovikEssid) {
            disableNextStepButton()

            unregisterConnectivityReceiver()

            showErrorAlertDialog(getString(R.string.connectivity_dropped_message))
        }
    }

    private fun updateNextStepButton() {
        val nextStepButton = nextStepButton

        // ADVANCED needs a password longer than seven characters unless security is NONE, plus
        // four valid IP fields. Example: WPA2 with "abcdefg" (7 characters) leaves the button
        // disabled.
        nextStepButton.isEnabled = if (networkConfigType != NetworkConfigType.BASIC) {
            val password = networkPasswordEditText.text.toString()
            ((networkSecurityType == NetworkSecurityType.NONE || password.length > 7) &&
                ipAddressEditText.text.toString().isAnIpAddress() &&
                subnetMaskEditText.text.toString().isAnIpAddress() &&
                gatewayEditText.text.toString().isAnIpAddress() &&
                dnsEditText.text.toString().isAnIpAddress())
        } else {
            // BASIC is always enabled; an empty password is handled by the confirmation dialog in
            // advanceToNextStep.
            true
        }
    }

    private fun provision() {
        // Disabled first so a second tap can't start another request while this one is in flight.
        disableNextStepButton()

        val wifiSsid = NetworkHelper.getCurrentSsid(requireContext())
        val pelvovikEssid = pelvovikEssid

        // Requires a real SSID equal to the device's ESSID; a null SSID always goes to the error
        // branch.
        if (wifiSsid != null && wifiSsid == pelvovikEssid) {
            val manager = CoAPManager(requireActivity())

            val networkConfigJson = JsonObject()
            if (networkConfigType == NetworkConfigType.BASIC) {
                networkConfigJson.addProperty("type", "dhcp")
            } else if (networkConfigType == NetworkConfigType.ADVANCED) {
                networkConfigJson.addProperty("type", "manual")
                networkConfigJson.addProperty("ip", ipAddressEditText.text.toString())
                networkConfigJson.addProperty("mask", subnetMaskEditText.text.toString())
                networkConfigJson.addProperty("gateway", gatewayEditText.text.toString())
                // Both DNS entries take the single DNS field's value.
                networkConfigJson.addProperty("dns0", dnsEditText.text.toString())
                networkConfigJson.addProperty("dns1", dnsEditText.text.toString())
            }

            val wifiConfigJson = JsonObject()
            wifiConfigJson.addProperty("type", networkSecurityType.value)
            wifiConfigJson.addProperty("essid", lanEssid)
            // hidden_essid comes from the hosting activity.
            wifiConfigJson.addProperty("hidden_essid", (activity as DeviceSetupActivity).hiddenNetwork)
            // Only ADVANCED with WEP sends wep_key0; BASIC with WEP sends the password as psk.
            if (networkConfigType == NetworkConfigType.ADVANCED && networkSecurityType == NetworkSecurityType.WEP) {
                wifiConfigJson.addProperty("wep_key0", networkPasswordEditText.text.toString())
            } else {
                val password = networkPasswordEditText.text.toString()
                // psk is forced empty only for ADVANCED with NONE; in BASIC the NONE radio choice
                // has already cleared the field, so psk is "" there too.
                wifiConfigJson.addProperty("psk", if (networkConfigType == NetworkConfigType.ADVANCED &&
                    networkSecurityType == NetworkSecurityType.NONE) {
                    ""
                } else {
                    password
                })
            }

            manager.provision(networkConfigJson, wifiConfigJson, session.bearerToken, object: CoAPManager.OnPelvoVikProvisioningListener {

                override fun onSuccess() {
                    // runOnUiThread moves the pager transition onto the main thread, since the
                    // callback thread isn't fixed by this code.
                    requireActivity().runOnUiThread {
                        (requireActivity() as DeviceSetupActivity).animatePagerTransition()
                    }
                }

                override fun onFailure() {
                    provisionAttempts++
                    if (provisionAttempts <= 2) {
                        // Retries after 1500 ms; the isAdded check skips the retry if the fragment
                        // has been detached meanwhile.
                        Handler().postDelayed({
                            if (isAdded) provision()
                        }, 1500)
                    } else {
                        val message = getString(R.string.provision_error)

                        showErrorAlertDialog(message)
                    }
                }
            })
        } else {
            val message: String
            // With no known device ESSID the generic dropped message is shown; otherwise the
            // message names the expected ESSID.
            message = if (pelvovikEssid.isNullOrEmpty()) {
                getString(R.string.connectivity_dropped_message)
            } else {
                String.format(getString(R.string.connectivity_incorrect_format_message), pelvovikEssid)
            }

            showErrorAlertDialog(message)
        }
    }

    // Posts to the UI thread so it can be called from provisioning callbacks; any dialog result
    // exits setup.
    private fun showErrorAlertDialog(message: String) {
        requireActivity().runOnUiThread {
            val dialog = AlertDialog.newDismissDialog(
                message, getString(R.string.try_again))
            dialog.setResultListener {
                // Uses the dialog's own activity at the moment it is dismissed.
                val activity = dialog.activity
                if (activity is DeviceSetupActivity) {
                    activity.exitSetup()
                }
            }
            dialog.showDialog(requireActivity().fragmentManager)
        }
    }

    // Fades from opaque to transparent; at the end or on cancel the view becomes GONE with alpha
    // back at 1, so a later fadeIn or plain show isn't left invisible.
    private fun fadeOut(fadeOutView: View?): Animator {
        val fadeOutAnimator = ObjectAnimator.ofFloat(fadeOutView, View.ALPHA, 1f, 0f)
        fadeOutAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                fadeOutView?.visibility = View.GONE
                fadeOutView?.alpha = 1f
            }

            override fun onAnimationCancel(animation: Animator) {
                fadeOutView?.visibility = View.GONE
                fadeOutView?.alpha = 1f
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        return fadeOutAnimator
    }

    // Visibility is set to VISIBLE at start because GONE views aren't drawn; on cancel alpha jumps
    // to 1 so the view isn't left half faded.
    private fun fadeIn(fadeInView: View?): Animator {
        val fadeInAnimator = ObjectAnimator.ofFloat(fadeInView, View.ALPHA, 0f, 1f)
        fadeInAnimator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                fadeInView?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {
                fadeInView?.alpha = 1f
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        return fadeInAnimator
    }

//endregion
}
