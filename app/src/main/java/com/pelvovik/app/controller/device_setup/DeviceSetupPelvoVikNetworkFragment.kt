/*
 * Runs one device-setup pager page that waits for the phone to join a PelvoVik Wi-Fi network and
 * then sends an invite token to the device over CoAP. When the page is selected, a looping arrow
 * animation starts and a connectivity receiver is registered; each broadcast re-reads the SSID and
 * swaps the Wi-Fi settings button for the next-step button. Tapping next shows a progress
 * indicator and sends the token, re-checking the SSID on every attempt. On success the SSID goes
 * to DeviceSetupActivity and the pager advances; any error shows a dialog whose dismissal exits
 * setup.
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
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.coap.CoAPManager
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.util.SkyLog
import com.pelvovik.app.views.ActivityIndicator
import com.pelvovik.app.views.OnFragmentPageSelectedListener

class DeviceSetupPelvoVikNetworkFragment : Fragment(), OnFragmentPageSelectedListener {

    /**
     * Read in onCreate and written back in onSaveInstanceState under the same "invite_token" key,
     * so it survives recreation.
     */
    private var inviteToken: String? = null
    /**
     * Set only when refreshNetworkState sees a SSID accepted by isPelvoVikSsid, and never set back
     * to null here, so it keeps the last PelvoVik SSID seen even after the phone leaves that
     * network.
     */
    private var ssid: String? = null

    /**
     * Counts failed sends; with the check connectionAttempts <= 2, failures one and two retry and
     * the third reports, giving at most three sends.
     */
    private var connectionAttempts = 0

    /**
     * Registered by listenForConnectivity and re-runs refreshNetworkState for every
     * CONNECTIVITY_ACTION broadcast while the page listens.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshNetworkState()
        }
    }

    /**
     * Looks the arrows up in the current view, so it must run only after the view exists; each
     * cycle fades all three from 0.33/0.66/1 to 0 together, then fades them back in left to right.
     */
    private val createArrowsAnimatorSet: () -> AnimatorSet = {
        val pulseAnimationSet = AnimatorSet()
        pulseAnimationSet.playTogether(
                ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.leftArrowImageView), View.ALPHA, 0.33f, 0f),
                ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.midArrowImageView), View.ALPHA, 0.66f, 0f),
                ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.rightArrowImageView), View.ALPHA, 1f, 0f)
        )

        val fadeInAnimatorSet = AnimatorSet()
        fadeInAnimatorSet.playSequentially(
                ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.leftArrowImageView), View.ALPHA, 0f, 0.33f),
                ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.midArrowImageView), View.ALPHA, 0f, 0.66f),
                ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.rightArrowImageView), View.ALPHA, 0f, 1f)
        )

        val arrowsAnimatorSet = AnimatorSet()
        arrowsAnimatorSet.interpolator = FastOutSlowInInterpolator()
        arrowsAnimatorSet.playSequentially(pulseAnimationSet, fadeInAnimatorSet)
        arrowsAnimatorSet.duration = 250

        // Restart when finished so the arrows keep pulsing
        arrowsAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Starting again from the end callback makes the loop endless; that is why
            // onDestroyView must drop this listener before cancelling.
            override fun onAnimationEnd(animation: Animator) = arrowsAnimatorSet.start()

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        arrowsAnimatorSet
    }

    /**
     * A var so onDestroyView can swap in a fresh lazy; the next read then builds a set bound to
     * the new view's arrows instead of the destroyed ones.
     */
    private var arrowsAnimatorSetLazy = lazy(createArrowsAnimatorSet)

    private val arrowsAnimatorSet get() = arrowsAnimatorSetLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments; on first creation arguments must be non-null or the !!
        // throws.
        inviteToken = savedInstanceState?.getString("invite_token") ?: arguments!!.getString("invite_token")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_device_setup_pelvovik_network, container, false) as ViewGroup
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ActivityIndicator>(R.id.activityIndicator).foregroundColor =
                ContextCompat.getColor(requireActivity(), R.color.main_highlight)
    }

    override fun onDestroyView() {
        // Listeners go first because cancel also ends the animation, and the end listener would
        // otherwise start it again.
        arrowsAnimatorSet.removeAllListeners()
        arrowsAnimatorSet.cancel()
        arrowsAnimatorSetLazy = lazy(createArrowsAnimatorSet)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Back from the Wi-Fi settings, the current page listens again and re-checks.
        if ((activity as DeviceSetupActivity).currentPageListener == this) listenForConnectivity()
    }

    override fun onPause() {
        // onPageUnselected may already have unregistered; unregisterConnectivityReceiver tolerates
        // that.
        unregisterConnectivityReceiver()

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        inviteToken?.let { outState.putString("invite_token", it) }
    }

    override fun onPageSelected() {
        // This first read also builds the animator set if it does not exist yet.
        arrowsAnimatorSet.start()
        listenForConnectivity()
    }

    private fun listenForConnectivity() {
        refreshNetworkState()

        // The state is refreshed before registering so the buttons are right at once, without
        // waiting for a broadcast.
        requireActivity().registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPageUnselected() {
        unregisterConnectivityReceiver()
    }

    /**
     * Always invalid, so this page never lets the pager move on by itself; it moves on only
     * through animatePagerTransition after a successful send.
     */
    override fun isPageValid() = false
    override fun onPageRefresh() {}

    @OnClick(R.id.nextStepButton)
    fun advanceToNextStep() {
        // ssid stays null until refreshNetworkState has seen a PelvoVik network, so the button does
        // nothing before then.
        if (ssid == null) return

        // Hiding and disabling the button keeps further taps from starting overlapping sends.
        view!!.findViewById<Button>(R.id.nextStepButton).isEnabled = false
        view!!.findViewById<Button>(R.id.nextStepButton).visibility = View.GONE

        if (isAdded) {
            requireActivity().runOnUiThread {
                view!!.findViewById<ActivityIndicator>(R.id.activityIndicator).startAnimation()
                view!!.findViewById<ActivityIndicator>(R.id.activityIndicator).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.connectionStatusLayout).visibility = View.VISIBLE
            }
        }

        sendInviteToken()
    }

    @OnClick(R.id.goToWiFiSettingsButton)
    fun startWiFiSettingsIntent() {
        // The system Wi-Fi picker; coming back runs onResume, which re-checks the network.
        startActivity(Intent("android.net.wifi.PICK_WIFI_NETWORK"))
    }

    private fun refreshNetworkState() {
        val networkSSID = NetworkHelper.getCurrentSsid(requireActivity())

        // For example, joining a PelvoVik network stores its SSID and shows next; switching to
        // home Wi-Fi shows the settings button again but leaves ssid unchanged.
        if (NetworkHelper.isPelvoVikSsid(networkSSID)) {
            ssid = networkSSID

            view!!.findViewById<Button>(R.id.goToWiFiSettingsButton).visibility = View.GONE
            view!!.findViewById<Button>(R.id.nextStepButton).visibility = View.VISIBLE
        } else {
            view!!.findViewById<Button>(R.id.goToWiFiSettingsButton).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.nextStepButton).visibility = View.GONE
        }
    }

    /**
     * Called from both onPageUnselected and onPause, so the receiver may already be unregistered
     * or never registered; the resulting IllegalArgumentException is logged instead of thrown.
     */
    private fun unregisterConnectivityReceiver() {
        try {
            requireActivity().unregisterReceiver(connectivityReceiver)
        } catch (exception: IllegalArgumentException) {
            SkyLog.logException("Exception while trying to unregister broadcast receiver", exception)
        }
    }

    private fun hideConnectionStatus() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                view!!.findViewById<ActivityIndicator>(R.id.activityIndicator).stopAnimation()
                view!!.findViewById<ActivityIndicator>(R.id.activityIndicator).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.connectionStatusLayout).visibility = View.GONE
            }
        }
    }

    private fun sendInviteToken() {
        // This reads the SSID again rather than trusting the value stored by refreshNetworkState.
        val networkSSID = NetworkHelper.getCurrentSsid(requireContext())

        // The SSID is checked again at send time, and on every retry, because the phone may have
        // left the PelvoVik network after the button was shown.
        if (networkSSID == null || networkSSID != ssid) {
            hideConnectionStatus()

            // The message names the stored ssid, so the user is told which device network to
            // rejoin.
            val errorMessage = String.format(getString(R.string.connect_to_device_network_format), ssid)
            showErrorAlert(errorMessage)
        } else {
            CoAPManager(requireActivity()).sendInviteToken(inviteToken, object : CoAPManager.OnSendInviteTokenToPelvoVikListener {
                override fun onSuccess() {
                    (requireActivity() as DeviceSetupActivity).let {
                        it.pelvovikEssid = ssid
                        it.animatePagerTransition()
                    }
                }

                override fun onFailure() {
                    connectionAttempts++

                    // Retry a couple of times before reporting the failure
                    if (connectionAttempts <= 2) {
                        // After 1500 ms the whole send runs again, SSID check included; the
                        // isAdded test skips it if the fragment has since been detached.
                        Handler().postDelayed({ if (isAdded) sendInviteToken() }, 1500)
                    } else {
                        hideConnectionStatus()

                        val errorMessage = getString(R.string.provision_error)
                        showErrorAlert(errorMessage)
                    }
                }
            })
        }
    }

    private fun showErrorAlert(message: String) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                // Whatever the result, dismissing this dialog exits setup, so every error ends the
                // flow.
                val dialog = AlertDialog.newDismissDialog(message, getString(R.string.ok))
                dialog.resultListener = object : AlertDialog.OnAlertDialogResultListener {
                    override fun onResult(result: AlertDialog.AlertDialogResult) {
                        (dialog.activity as DeviceSetupActivity).exitSetup()
                    }
                }

                // This uses the platform fragment manager from the activity, not the support one.
                dialog.showDialog(requireActivity().fragmentManager)
            }
        }
    }

}
