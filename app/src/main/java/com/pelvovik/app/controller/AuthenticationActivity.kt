/*
 * Shows the entry screen that sends the user to sign-in or sign-up, or opens an external purchase
 * page. The event logger is injected from the application component before the views are bound, so
 * every click handler can use it. Each navigation action logs an event, starts the next activity,
 * plays a slide transition and then finishes this screen.
 */
package com.pelvovik.app.controller

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import javax.inject.Inject

class AuthenticationActivity : AppCompatActivity() {
    @Inject
    lateinit var splunkEventLogger: SplunkEventLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as PelvovikApplication).applicationComponent.inject(this)
        setContentView(R.layout.activity_authentication)
        ButterKnife.bind(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lets the layout extend under the status bar while keeping stable insets.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    // region Actions

    @OnClick(R.id.log_in_button)
    fun logIn() {
        splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationSignIn)
        startActivity(Intent(this, LogInActivity::class.java))
        overridePendingTransition(R.anim.slide_out_to_right, R.anim.slide_in_from_left)
        // Finishing removes this screen from the back stack, so pressing back from the next screen
        // does not return here.
        this.finish()
    }

    @OnClick(R.id.register_button)
    fun register() {
        splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.NavigationSignUp)
        startActivity(Intent(this, SignUpActivity::class.java))
        overridePendingTransition(R.anim.slide_out_to_right, R.anim.slide_in_from_left)
        this.finish()
    }

    @OnClick(R.id.buy_link_button)
    fun buyDevice() {
        val uri = Uri.parse(getString(R.string.purchase_link))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // resolveActivity returns null when no installed app handles the VIEW intent, and
        // startActivity would then throw, so the tap does nothing instead.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    // endregion Actions
}
