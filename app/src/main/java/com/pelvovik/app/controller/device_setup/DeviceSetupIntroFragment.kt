/*
 * Shows the intro page of device setup, which needs location permission before the pager may
 * advance. The continue button either reveals the toolbar page indicator and slides the pager
 * right away when permission is already granted, or requests it. The permission callback reveals
 * the indicator on a grant. On a denial with no rationale to show, it clears the location flag
 * stored in preferences. On each resume the stored flag is set to true when the permission is
 * granted but the flag is off.
 */
package com.pelvovik.app.controller.device_setup

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.util.PermissionType
import com.pelvovik.app.util.extension.requestPermission
import com.pelvovik.app.util.fromCode
import com.pelvovik.app.util.isEnabledInPrefs
import com.pelvovik.app.util.isGranted
import com.pelvovik.app.util.setEnabledInPrefs
import com.pelvovik.app.views.OnFragmentPageSelectedListener
import kotlinx.android.synthetic.main.activity_device_setup.*
import kotlinx.android.synthetic.main.activity_device_setup.view.*

class DeviceSetupIntroFragment : Fragment(), OnFragmentPageSelectedListener {

    // Always reports the page as not valid. Moving on happens through revealPageIndicator, which
    // calls animatePagerTransition.
    override fun isPageValid() = false

    override fun onPageRefresh() {
        // Intentionally left blank
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_device_setup_intro, container, false)
        view?.let { ButterKnife.bind(this, it) }
        return view
    }

    override fun onResume() {
        super.onResume()

        // Keeps the preference in step with a permission granted outside this screen. A revoked
        // permission does not clear the flag here.
        context?.let {
            val isGranted = isGranted(it, PermissionType.LOCATION)
            val isEnabled = isEnabledInPrefs(it, PermissionType.LOCATION)

            if (isGranted && !isEnabled) {
                setEnabledInPrefs(it, PermissionType.LOCATION, true)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (fromCode(requestCode)) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            PermissionType.LOCATION -> if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The permission was completely denied without thinking twice
                if (!shouldShowRequestPermissionRationale(PermissionType.LOCATION.permission)) {
                    // The flag is cleared only when Android says no rationale should be shown; a
                    // denial that still allows a rationale leaves it unchanged.
                    context?.let { setEnabledInPrefs(it, PermissionType.LOCATION,
                            false) }
                }
            } else {
                // The permission as been granted successfully
                revealPageIndicator()
            }
            else -> {
                // Intentionally left blank
            }
        }
    }

    override fun onPageSelected() {
        // Intentionally left blank
    }

    override fun onPageUnselected() {
        // Intentionally left blank
    }

    @OnClick(R.id.continueButton)
    fun onNextStepClick(/* No Args */) {
        // Check to see of location permission is already granted
        val context = context
        // A null context falls through to the request branch.
        if (context != null && isGranted(context, PermissionType.LOCATION)) {
            revealPageIndicator()
        } else {
            requestPermission(this,
                    PermissionType.LOCATION,
                    getString(R.string.access_coarse_location_prompt))
        }
    }

    private fun revealPageIndicator() {
        // The host must be DeviceSetupActivity, or this cast throws.
        val activity = activity as DeviceSetupActivity

        // Fades in only while the indicator is invisible, so repeated calls do not replay the
        // fade.
        if (activity
                .toolbar
                .pageIndicator
                .visibility == View.INVISIBLE) {
            // Fade in animation
            val fadeIn = AlphaAnimation(0f, 1f).apply {
                duration = 500
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                        // Made visible at the start so that the 500 ms fade from alpha 0 to 1 can
                        // be seen.
                        activity.toolbar.pageIndicator.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation?) {}
                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }
            activity.toolbar
                    .pageIndicator
                    .startAnimation(fadeIn)
        }

        // Slide the ViewPager
        activity.animatePagerTransition()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
