/*
 * Runs a device-registration confirmation step inside a paged setup flow and finishes the host
 * activity with a result. When the page is selected or the fragment resumes, handleNoNetwork
 * checks NetworkHelper.isConnected; only when that returns false does it show the spinner and
 * connection status, stop the airplane-mode receiver and send the invite token to DeviceManager
 * through confirmRegistration. A failed call is retried on a timer, and success reveals the
 * next-step button. The invite token comes from saved state or arguments and is saved again on
 * rotation, and the arrow animation loops until the view is destroyed.
 */
package com.pelvovik.app.controller.device_setup

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.util.SkyLog
import com.pelvovik.app.util.extension.canOpenAirplaneSettings
import com.pelvovik.app.views.OnFragmentPageSelectedListener
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_device_setup_confirm_device_registration.*
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Implements the pager's page callbacks, so onPageSelected and onPageUnselected register and
 * remove the airplane-mode receiver and start the arrow animation.
 */
class DeviceSetupConfirmDeviceRegistrationFragment : Fragment(), OnFragmentPageSelectedListener {

    companion object {

        // Constants
        private const val ARG_INVITE_TOKEN = "invite_token"
    }

    /**
     * Filled in by the application component in onCreate, which has to happen before any call to
     * confirmRegistration uses it.
     */
    @Inject
    lateinit var deviceManager: DeviceManager

    // Fields
    private var inviteToken: String? = null
    /**
     * Holds the confirmation subscriptions and is unsubscribed in onDestroy, which stops delivery
     * of results to this fragment.
     */
    private val compositeSubscription by lazy { CompositeSubscription() }
    /**
     * Reads the synthetic arrow views on first access, so it must first be used after
     * onCreateView. The first phase fades all three arrows out together from 1.0, 0.66 and 0.33.
     * The second phase fades them back in one after another to those same levels.
     */
    private val arrowsAnimatorSet by lazy {
        val slideOutAnimatorSet = AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat<View>(leftArrowImageView, View.ALPHA, 1.0f, 0.0f),
                    ObjectAnimator.ofFloat<View>(midArrowImageView, View.ALPHA, 0.66f, 0.0f),
                    ObjectAnimator.ofFloat<View>(rightArrowImageView, View.ALPHA, 0.33f, 0.0f))
        }
        val slideInAnimatorSet = AnimatorSet().apply {
            playSequentially(
                    ObjectAnimator.ofFloat<View>(leftArrowImageView, View.ALPHA, 0.0f, 1.0f),
                    ObjectAnimator.ofFloat<View>(midArrowImageView, View.ALPHA, 0.0f, 0.66f),
                    ObjectAnimator.ofFloat<View>(rightArrowImageView, View.ALPHA, 0.0f, 0.33f))
        }
        AnimatorSet().apply {
            interpolator = FastOutSlowInInterpolator()
            playSequentially(slideOutAnimatorSet, slideInAnimatorSet)
            // AnimatorSet passes this duration to its children, so each fade lasts 250 ms. One
            // cycle is then about 250 ms out plus three 250 ms fade-ins, which comes to 1000 ms.
            duration = 250L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator?) {}
                override fun onAnimationEnd(animator: Animator?) {
                    // Restarting from the end callback makes the animation loop forever, until
                    // onDestroyView removes this listener.
                    this@apply.start()
                }

                override fun onAnimationCancel(animator: Animator?) {}
                override fun onAnimationRepeat(animator: Animator?) {}
            })
        }
    }

    /**
     * Any change to airplane mode triggers a fresh network check and does not read the intent's
     * extras.
     */
    private val airplaneModeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleNoNetwork()
        }
    }

    /**
     * Saved state takes precedence over the fragment arguments. If neither holds the key, the
     * token stays null and confirmRegistration sends nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inject dependencies
        (activity.application as PelvovikApplication).applicationComponent.inject(this)

        // Deconstruct arguments
        inviteToken = savedInstanceState?.getString(ARG_INVITE_TOKEN) ?: arguments.getString(
                ARG_INVITE_TOKEN)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_device_setup_confirm_device_registration,
                container, false) as ViewGroup
        // Frameworks
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activityIndicator.setForegroundColor(ContextCompat.getColor(activity, R.color.seafoam))

        // Stays hidden until a confirmation request completes successfully.
        nextStepButton.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Checks again on every resume, for example on returning from the settings screen opened
        // by the button.
        handleNoNetwork()
    }

    override fun onDestroyView() {
        // Removing listeners comes first because cancel fires onAnimationEnd, and that callback
        // would otherwise start the set again.
        with(arrowsAnimatorSet) {
            removeAllListeners()
            cancel()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The receiver may already have been removed by onPageUnselected or handleNoNetwork. The
        // helper absorbs the resulting exception.
        unregisterAirplaneModeReceiver()

        // Unsubscribe all subscriptions
        compositeSubscription.unsubscribe()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onCreate reads first, so the token survives recreation.
        inviteToken?.let { outState?.putString(ARG_INVITE_TOKEN, it) }
    }

    override fun onPageSelected() {
        arrowsAnimatorSet.start()

        handleNoNetwork()

        // Registered again on each selection and paired with the unregister in onPageUnselected
        // and onDestroy.
        activity.registerReceiver(airplaneModeReceiver,
                IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED))
    }

    override fun onPageUnselected() {
        unregisterAirplaneModeReceiver()
    }

    /**
     * Always reports the page as not valid. Leaving this step goes through nextStepButton, which
     * finishes the activity.
     */
    override fun isPageValid() = false

    override fun onPageRefresh() {
        // Intentionally left blank
    }

    @OnClick(R.id.goToWirelessAndNetworksSettingsButton)
    fun onGoToWirelessAndNetworksSettingsButtonClick(/* No args */) {
        val activity = activity
        // Opens the airplane-mode screen when the extension allows it, and falls back to the
        // wireless settings screen otherwise, including when the fragment is detached.
        if (activity != null && activity.canOpenAirplaneSettings) {
            // Present airplane mode settings
            val intent = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
            startActivity(intent)
        } else {
            // Present Wireless and networks settings
            val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            startActivity(intent)
        }
    }

    @OnClick(R.id.nextStepButton)
    fun advanceToNextStep(/* No Args */) {
        // Finishing with RESULT_OK skips the parent-intent relaunch done for cancellation.
        finishWithResult(Activity.RESULT_OK)
    }

    private fun handleNoNetwork() {
        // Present no network UIs
        if (!NetworkHelper.isConnected(activity)) {
            // Unlike the spinner below, this is set without the isAdded guard.
            goToWirelessAndNetworksSettingsButton.visibility = View.GONE

            if (isAdded) {
                activity?.runOnUiThread {
                    // Activity Indicator
                    activityIndicator.startAnimation()
                    activityIndicator.visibility = View.VISIBLE
                    // ConnectionStatus
                    connectionStatusLayout.visibility = View.VISIBLE
                }
            }

            // Stop listening for future changes of airplane mode
            unregisterAirplaneModeReceiver()
            // Starts the attempt count at zero. Each later call comes from the retry path in
            // onError.
            confirmRegistration(0)
        }
    }

    private fun unregisterAirplaneModeReceiver() {
        // Stop listening for future changes of airplane mode
        try {
            // Android throws IllegalArgumentException when the receiver is not currently
            // registered, so repeated calls only log.
            activity.unregisterReceiver(airplaneModeReceiver)
        } catch (caughtException: IllegalArgumentException) {
            SkyLog.logException("Exception while trying to unregister broadcast receiver",
                    caughtException)
        }
    }

    private fun finishWithResult(result: Int) {
        // On cancellation, the parent activity is relaunched with CLEAR_TOP and SINGLE_TOP before
        // this activity finishes.
        if (result == Activity.RESULT_CANCELED) {
            // Cancel any Intents that successively started this Activity and resend the
            // parent Intent up to the parent Activity
            startActivity(activity.parentActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }

        // End this Activity with the specified result
        activity?.setResult(result)
        activity?.finish()
    }

    private fun confirmRegistration(attempts: Int) {
        // With a null token no request is made, so neither the next button nor the error dialog
        // ever appears.
        inviteToken?.let { token ->
            compositeSubscription.add(deviceManager.confirmDeviceRegistration(
                    token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Any?> {
                        override fun onNext(value: Any?) {
                            // Intentionally left blank
                        }

                        override fun onCompleted() {
                            // A completed request is the only thing that reveals the button for
                            // advancing.
                            nextStepButton.visibility = View.VISIBLE
                            hideActivityIndicatorIfAttached()
                        }

                        override fun onError(error: Throwable) {
                            // Attempts 0 through 9 schedule a retry, and attempt 10 shows the
                            // error. That gives 11 requests in total, about 5 seconds apart.
                            if (attempts < 10) {
                                // Runs on the main thread because of observeOn, so the Handler
                                // binds to the main looper.
                                Handler().postDelayed({
                                    confirmRegistration(attempts + 1)
                                }, 5000)
                            } else {
                                showRegistrationError()
                            }
                        }

                    }))
        }
    }

    private fun hideActivityIndicatorIfAttached() {
        if (isAdded) {
            // Undoes what handleNoNetwork showed, but only while the fragment is attached.
            activity.runOnUiThread {
                // Activity Indicator
                activityIndicator.stopAnimation()
                activityIndicator.visibility = View.GONE
                // ConnectionStatus
                connectionStatusLayout.visibility = View.GONE
            }
        }
    }

    private fun showRegistrationError() {
        // Any result from the dialog finishes with RESULT_CANCELED, which sends the user back to
        // the parent activity.
        activity?.let { activity ->
            activity.fragmentManager?.let { fragmentManager ->
                AlertDialog.newTypedDismissDialog(getString(R.string.title_error),
                        getString(R.string.message_fail_set_up_network_connection),
                        AlertDialog.AlertDialogType.Error).apply {
                    setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                        override fun onResult(result: AlertDialog.AlertDialogResult) {
                            finishWithResult(Activity.RESULT_CANCELED)
                        }
                    })
                }.showDialog(fragmentManager)
            }
        }
    }
}
