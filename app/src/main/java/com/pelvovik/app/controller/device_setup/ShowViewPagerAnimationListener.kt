/*
 * When a view animation ends, makes the toolbar page indicator of the given DeviceSetupActivity
 * visible, reaching it through the activity's getViewById cache; start and repeat events are
 * ignored.
 */
package com.pelvovik.app.controller.device_setup

import android.view.View
import android.view.animation.Animation
import com.pelvovik.app.R
import com.pelvovik.app.views.PageIndicator

internal class ShowViewPagerAnimationListener(private val activity: DeviceSetupActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        // no-op
    }

    override fun onAnimationEnd(animation: Animation) {
        activity.getViewById(R.id.toolbar).findViewById<PageIndicator>(R.id.pageIndicator).visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation) {
        // no-op
    }
}
