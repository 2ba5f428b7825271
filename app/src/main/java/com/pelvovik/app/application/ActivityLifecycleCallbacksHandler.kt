/*
 * Derives one app-wide foreground/background state from the number of started activities. Each
 * change goes to its java.util.Observable observers, with the new state as the argument.
 */
package com.pelvovik.app.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Observable

/**
 * Follows the started activities and tells its observers whenever the application as a whole
 * moves between the foreground and the background.
 */
class ActivityLifecycleCallbacksHandler : Observable(), Application.ActivityLifecycleCallbacks {

    var state: ApplicationState = ApplicationState.Background
        private set

    private var startedActivities = 0

    override fun onActivityStarted(activity: Activity) {
        // Moving between two activities keeps the count above zero: B starts (2) before A stops
        // (1), so only the first start and the last stop change the state.
        startedActivities++
        if (startedActivities == 1) {
            changeState(ApplicationState.Foreground)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Keeps the count from going below zero if a stop arrives for an activity whose start was
        // never counted.
        if (startedActivities > 0) {
            startedActivities--
        }
        if (startedActivities == 0) {
            changeState(ApplicationState.Background)
        }
    }

    private fun changeState(newState: ApplicationState) {
        if (state != newState) {
            state = newState
            // notifyObservers does nothing unless setChanged was called first; the check above
            // limits notices to real transitions.
            setChanged()
            notifyObservers(newState)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    enum class ApplicationState {
        Foreground,
        Background
    }
}
