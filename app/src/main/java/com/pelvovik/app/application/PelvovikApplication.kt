/*
 * Sets up process-wide services in onCreate. The Splunk session starts first, then the dependency
 * component that activities inject themselves from. Last come the lifecycle handler and the user
 * session, both taken from that component.
 */
package com.pelvovik.app.application

import android.app.Application
import com.pelvovik.app.BuildConfig
import com.pelvovik.app.dependency_injection.AndroidModule
import com.pelvovik.app.dependency_injection.ApplicationComponent
import com.pelvovik.app.dependency_injection.ApplicationModule
import com.pelvovik.app.dependency_injection.DaggerApplicationComponent
import com.pelvovik.app.dependency_injection.NetworkModule
import com.pelvovik.app.dependency_injection.PersistenceModule
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger

/**
 * Builds the application component before anything asks it for an instance, starts the session
 * and lets the lifecycle handler follow the activities.
 */
class PelvovikApplication : Application() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var applicationComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        SplunkEventLogger.startSession(this, BuildConfig.MINT_API_KEY)
        val builder = DaggerApplicationComponent.builder()
        builder.applicationModule = ApplicationModule(this)
        builder.networkModule = NetworkModule()
        builder.persistenceModule = PersistenceModule(this)
        builder.androidModule = AndroidModule()
        applicationComponent = DaggerApplicationComponent(builder, 0)

        // Registered in Application.onCreate, before any activity starts, so the handler's count
        // includes every activity.
        registerActivityLifecycleCallbacks(applicationComponent.activityLifecycleCallbacksHandler)
        applicationComponent.session.init()
    }
}
