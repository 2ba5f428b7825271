/*
 * Runs a device setup page that shows a button to open system settings until the device has a
 * network connection, then swaps it for a next-step button. The page is driven by the setup pager.
 * Selecting the page starts a looping arrow animation and registers a receiver for airplane-mode
 * changes, which redraws the buttons. Pausing or unselecting the page unregisters that receiver.
 * Resuming re-registers it only while this page is current. Destroying the view stops the
 * animation.
 */
package com.pelvovik.app.controller.device_setup

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.util.SkyLog
import com.pelvovik.app.util.extension.canOpenAirplaneSettings
import com.pelvovik.app.views.OnFragmentPageSelectedListener

import kotlinx.android.synthetic.main.fragment_device_setup_airplane_mode.*

class DeviceSetupAirplaneModeFragment : Fragment(), OnFragmentPageSelectedListener {

    // Ignores the intent's extras and always re-reads connectivity through updateNetworkButtons,
    // so the buttons follow the actual network state rather than the airplane toggle alone.
    private val airplaneModeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateNetworkButtons()
        }
    }

    // Built lazily on first use, normally in onPageSelected after the view exists, so the
    // synthetic arrow views resolve. The top phase fades all three arrows together from staggered
    // alphas to zero; the bottom phase brings them back one after another.
    private val arrowsAnimatorSet: AnimatorSet by lazy {
        val topAnimatorSet = AnimatorSet()
        topAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(leftArrowImageView, View.ALPHA, 0.33f, 0f),
                ObjectAnimator.ofFloat(midArrowImageView, View.ALPHA, 0.66f, 0f),
                ObjectAnimator.ofFloat(rightArrowImageView, View.ALPHA, 1f, 0f)
        )

        val bottomAnimatorSet = AnimatorSet()
        bottomAnimatorSet.playSequentially(
                ObjectAnimator.ofFloat(leftArrowImageView, View.ALPHA, 0f, 0.33f),
                ObjectAnimator.ofFloat(midArrowImageView, View.ALPHA, 0f, 0.66f),
                ObjectAnimator.ofFloat(rightArrowImageView, View.ALPHA, 0f, 1f)
        )

        val fullAnimatorSet = AnimatorSet()
        // The interpolator and the duration on the outer set are passed down to every child
        // animation. At 250 ms each, the fade-out takes 250 ms and the three sequential fade-ins
        // take 750 ms, so one cycle lasts about one second.
        fullAnimatorSet.interpolator = FastOutSlowInInterpolator()
        fullAnimatorSet.playSequentially(topAnimatorSet, bottomAnimatorSet)
        fullAnimatorSet.duration = 250
        fullAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            // Restart so the arrow animation loops
            override fun onAnimationEnd(animation: Animator?) {
                fullAnimatorSet.start()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}

        })
        fullAnimatorSet
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_device_setup_airplane_mode, container, false) as ViewGroup
        ButterKnife.bind(this, view)
        return view
    }

    override fun onDestroyView() {
        // Listeners are removed before cancelling because cancel also delivers onAnimationEnd,
        // which would otherwise start the loop again.
        arrowsAnimatorSet.removeAllListeners()
        arrowsAnimatorSet.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Back from Settings, the current page listens again and re-checks.
        if ((activity as DeviceSetupActivity).currentPageListener == this) listenForAirplaneMode()
    }

    override fun onPause() {
        unregisterAirplaneModeReceiver()
        super.onPause()
    }

    // Never reports the page as valid. The only way forward from this step is the next-step
    // button.
    override fun isPageValid(): Boolean {
        return false
    }

    override fun onPageRefresh() {}

    override fun onPageSelected() {
        arrowsAnimatorSet.start()

        listenForAirplaneMode()
    }

    private fun listenForAirplaneMode() {
        // The buttons are refreshed before registering because the broadcast fires only on a later
        // change, not for the current state.
        updateNetworkButtons()

        activity.registerReceiver(airplaneModeReceiver, IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED))
    }

    override fun onPageUnselected() {
        unregisterAirplaneModeReceiver()
    }

    @OnClick(R.id.nextStepButton)
    fun advanceToNextStep() {
        (activity as DeviceSetupActivity).animatePagerTransition()
    }

    @OnClick(R.id.goToWiFiSettingsButton)
    fun startWirelessSettingsIntent() {
        val intent: Intent
        // If the activity is null, the comparison is false and the code falls back to the general
        // wireless settings screen.
        if (activity?.canOpenAirplaneSettings == true) {
            intent = Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS)
        } else {
            intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        }

        startActivity(intent)
    }

    private fun updateNetworkButtons() {
        // Exactly one of the two buttons is visible at a time. A connected device sees only the
        // next-step button, and an offline one sees only the settings button.
        if (NetworkHelper.isNetworkConnected(activity)) {
            goToWiFiSettingsButton.visibility = View.GONE
            nextStepButton.visibility = View.VISIBLE
        } else {
            goToWiFiSettingsButton.visibility = View.VISIBLE
            nextStepButton.visibility = View.GONE
        }
    }

    // The receiver is registered in onPageSelected and, on the current page, in onResume, but this
    // runs on every pause and unselect. Android throws IllegalArgumentException for a receiver
    // that is not registered, so that case is logged rather than crashing.
    private fun unregisterAirplaneModeReceiver() {
        try {
            activity.unregisterReceiver(airplaneModeReceiver)
        } catch (e: IllegalArgumentException) {
            SkyLog.logException("Exception while trying to unregister broadcast receiver", e)
        }
    }
}
