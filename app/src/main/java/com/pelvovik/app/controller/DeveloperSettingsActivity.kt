/*
 * Shows the build label, switches the server environment between production and staging, and edits
 * a volume gain kept in default preferences. Choosing another environment first signs the session
 * out. A local broadcast receiver, registered just before the sign-out, waits for the session's
 * End state. It then either applies the new environment and closes the screen, or reverts the
 * choice and shows the error. While the sign-out runs, controlsEnabled stays false, so back
 * presses and radio changes are ignored, and the gain, shown as 1 to 10, is held by the seek bar
 * as progress 0 to 9.
 */
package com.pelvovik.app.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.helpers.EndpointsManager
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.preference.putValue
import com.pelvovik.app.util.extension.defaultPrefs
import com.pelvovik.app.views.ActivityIndicator
import java.util.Locale
import javax.inject.Inject

class DeveloperSettingsActivity : AppCompatActivity() {

    @BindView(R.id.app_toolbar)
    lateinit var mToolbar: Toolbar

    /**
     * Taken from the toolbar in onCreate. It is disabled while a sign-out is pending, so the
     * screen cannot be closed mid-switch.
     */
    private lateinit var leftToolbarButton: ImageButton

    @BindView(R.id.build_number_text_view)
    lateinit var mBuildNumberTextView: TextView
    @BindView(R.id.production_radio_button)
    lateinit var mProductionRadioButton: RadioButton
    @BindView(R.id.stage_radio_button)
    lateinit var mStageRadioButton: RadioButton
    @BindView(R.id.environment_radio_group)
    lateinit var mEnvironmentRadioGroup: RadioGroup
    @BindView(R.id.volume_gain_seek_bar)
    lateinit var mVolumeGainSeekBar: SeekBar
    @BindView(R.id.volume_gain_text_view)
    lateinit var mVolumeGainTextView: TextView

    @BindView(R.id.activity_indicator)
    lateinit var mActivityIndicator: ActivityIndicator

    @Inject
    lateinit var session: Session

    /**
     * False until onCreate finishes its setup, and again from a radio change until the sign-out
     * fails; while it is false, the radio listener and onBackPressed do nothing.
     */
    private var controlsEnabled: Boolean = false

    /**
     * Registered only by the radio change listener. It unregisters itself on the first broadcast
     * it gets, whatever the state, and only a broadcast whose state is End leads to further
     * action.
     */
    private var sessionStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return

            val state = intent.getSerializableExtra(Session.SESSION_TO_STATE_EXTRA) as Session.State?
            val error = intent.getSerializableExtra(Session.SESSION_STATE_ERROR_EXTRA) as Exception?

            unregisterSessionReceiver()

            if (state == Session.State.End) {
                // An End without an error means the sign-out succeeded, so the button the user
                // checked becomes the new environment.
                if (error == null) {
                    when (mEnvironmentRadioGroup.checkedRadioButtonId) {

                        R.id.production_radio_button ->
                            EndpointsManager.getInstance(this@DeveloperSettingsActivity).setEnvironment(EndpointsManager.Environment.Production)

                        R.id.stage_radio_button ->
                            EndpointsManager.getInstance(this@DeveloperSettingsActivity).setEnvironment(EndpointsManager.Environment.Staging)

                    }
                    // Opened from its own launcher entry, no main screen's restart clears this one.
                    finish()

                } else {
                    // Restore state
                    mActivityIndicator.stopAnimation()
                    mActivityIndicator.visibility = View.GONE

                    leftToolbarButton.isEnabled = true

                    mProductionRadioButton.isClickable = true
                    mStageRadioButton.isClickable = true

                    // The selection is reverted to the environment that was active before the
                    // failed switch. Controls are enabled only afterwards, so the change listener
                    // ignores the revert instead of signing out again.
                    when (mEnvironmentRadioGroup.checkedRadioButtonId) {

                        // With two buttons the revert is a swap: if production is checked now,
                        // staging was active before, and the reverse.
                        R.id.production_radio_button -> mEnvironmentRadioGroup.check(R.id.stage_radio_button)

                        R.id.stage_radio_button -> mEnvironmentRadioGroup.check(R.id.production_radio_button)
                    }

                    controlsEnabled = true

                    if (!isFinishing) {
                        AlertDialog.newDismissDialog(error.message,
                                getString(R.string.error_generic_warning)).showDialog(fragmentManager)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back presses are swallowed during a pending environment switch, so the user must wait
        // for the session broadcast.
        if (controlsEnabled) {
            super.onBackPressed()
            // Called after the activity finishes, this picks the slide animation for leaving this
            // screen.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_back_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        setContentView(R.layout.activity_developer_settings)
        // Binding must follow setContentView, because it looks up the annotated views in the
        // inflated layout; the injection above must run before session is used.
        ButterKnife.bind(this)

        // Set custom toolbar
        mToolbar.findViewById<ImageView>(R.id.app_logo_image_view).visibility = View.INVISIBLE

        val toolbarTitle = mToolbar.findViewById<TextView>(R.id.app_title_text_view)
        toolbarTitle.setText(R.string.settings_activity_title)
        toolbarTitle.setTextColor(Color.WHITE)
        toolbarTitle.visibility = View.VISIBLE

        val button = mToolbar.findViewById<ImageButton>(R.id.left_toolbar_button)
        button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.back_icon_white))
        button.visibility = View.VISIBLE
        leftToolbarButton = button

        // Set toolbar layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Grows the toolbar by the status bar height and pads its top by the same amount. Its
            // contents then sit below the status bar when the window draws behind it, as the flags
            // set below request on Lollipop and later.
            val params = mToolbar.layoutParams as RelativeLayout.LayoutParams
            params.height += DensityHelper.getStatusBarHeight(this)
            mToolbar.layoutParams = params
            mToolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Enables back navigation from the start; only the radio listener clears it again.
        controlsEnabled = true

        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // For example, app name "App", version name 1.2 and code 34 give "App 1.2 (34)".
            val versionName = String.format("%s %s (%s)", getString(com.pelvovik.library.R.string.app_name), packageInfo.versionName, packageInfo.versionCode)
            mBuildNumberTextView.text = versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package lookup fails, the view keeps its layout text and the error is only
            // printed.
            e.printStackTrace()
        }

        // Set developer settings
        val endpointsManager = EndpointsManager.getInstance(this)

        // Any environment other than Production maps to the staging button. The listener is
        // attached only afterwards, so this initial check does not trigger a sign-out.
        mEnvironmentRadioGroup.check(
                if (endpointsManager.getEnvironment() == EndpointsManager.Environment.Production)
                    R.id.production_radio_button
                else
                    R.id.stage_radio_button)

        mEnvironmentRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (!controlsEnabled) return@setOnCheckedChangeListener

            // Cleared first, so the revert check in the receiver and any further change are
            // ignored until the switch ends.
            controlsEnabled = false

            leftToolbarButton.isEnabled = false

            mProductionRadioButton.isClickable = false
            mStageRadioButton.isClickable = false

            mActivityIndicator.startAnimation()
            mActivityIndicator.visibility = View.VISIBLE

            // Registered before signOut is called, so no state broadcast caused by the sign-out
            // goes unheard.
            LocalBroadcastManager.getInstance(this@DeveloperSettingsActivity)
                    .registerReceiver(sessionStateReceiver, IntentFilter(Session.SESSION_STATE_INTENT))

            session.signOut()
        }

        // Progress 0 to 9 stands for gain 1 to 10, so the gain is always progress plus one.
        mVolumeGainSeekBar.max = 9

        // With no stored value the gain defaults to 1, which maps to progress 0.
        val gain = defaultPrefs.preferences.getInt("volume_gain", 1)

        showVolumeGain(gain)

        // The seek bar clamps values outside 0..9. If progress changes, onProgressChanged rewrites
        // the label set above; a stored 4 gives progress 3 and "Volume gain: 4x".
        mVolumeGainSeekBar.progress = gain - 1

        mVolumeGainSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Also runs for programmatic changes, including the button handlers, so the label
                // follows every change; saving happens separately.
                showVolumeGain(progress + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The gain is saved only when a drag ends, not on every step.
                saveVolumeGain()
            }
        })
    }

    override fun onDestroy() {
        // Covers an activity destroyed while a sign-out is pending. If the receiver already
        // unregistered itself, LocalBroadcastManager ignores the repeated call.
        unregisterSessionReceiver()
        super.onDestroy()
    }

    fun showVolumeGain(progress: Int) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        mVolumeGainTextView.text = String.format(Locale.US, "Volume gain: %dx", progress)
    }

    fun saveVolumeGain() {
        // Clamps progress plus one into 1..10, so progress 9 saves 10 and progress 0 saves 1.
        val gain = Math.max(Math.min(mVolumeGainSeekBar.progress + 1, 10), 1)

        val editor = defaultPrefs.preferences.edit()
        editor.putValue("volume_gain", gain)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    private fun unregisterSessionReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionStateReceiver)
    }

    @OnClick(R.id.left_toolbar_button)
    fun onLeftToolBarButtonClick() {
        // The button is disabled during a pending switch, so this cannot close the screen
        // mid-sign-out.
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_back_right)
    }

    @OnClick(R.id.volume_gain_add)
    fun onAddVolumeGainButtonClick() {
        // At progress 9 the seek bar clamps the new value, so the saved gain stays 10.
        mVolumeGainSeekBar.progress = mVolumeGainSeekBar.progress + 1
        saveVolumeGain()
    }

    @OnClick(R.id.volume_gain_subtract)
    fun onSubtractVolumeGainButtonClick() {
        // At progress 0 the seek bar clamps the new value, so the saved gain stays 1.
        mVolumeGainSeekBar.progress = mVolumeGainSeekBar.progress - 1
        saveVolumeGain()
    }
}
