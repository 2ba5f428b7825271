/*
 * Lets the user pick a color on a gradient, saves it as a device LED setting and returns the
 * chosen hex to the caller. The device record and starting hex come from the launching intent, or
 * from the saved bundle after recreation. Every gradient change rewrites colorHex. Saving locks
 * the toolbar and gradient, shows a spinner and sends the color's red, green and blue parts
 * through the device manager on an IO thread. Success returns RESULT_OK with the hex. Failure
 * unlocks the UI and shows an alert. The subscription callbacks work through companion helpers
 * that read and write the activity's private state, and the subscription set is released in
 * onDestroy.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.scurab.android.colorpicker.GradientView
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.views.ActivityIndicator
import org.parceler.Parcels
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.util.HashMap
import javax.inject.Inject

class ColorPickerActivity : AppCompatActivity() {
    @Inject
    lateinit var deviceManager: DeviceManager

    companion object {
        /**
         * Both keys are prefixed with the class's canonical name and serve the launching intent,
         * the saved-state bundle and the result intent alike.
         */
        @JvmField
        val deviceExtraKey = ColorPickerActivity::class.java.canonicalName + ".device_extra"
        @JvmField
        val colorExtraKey = ColorPickerActivity::class.java.canonicalName + ".color_extra"

        /**
         * Undoes the lock set by onRightToolBarButtonClick, posting to the UI thread because views
         * may only change there.
         */
        public fun enableUserInterface(activity: ColorPickerActivity) {
            activity.runOnUiThread {
                activity.findViewById<View>(R.id.toolbar)
                        .findViewById<View>(R.id.contentLayout)
                        .findViewById<ImageButton>(R.id.left_toolbar_image_button)
                        .isEnabled = true
                activity.findViewById<View>(R.id.toolbar)
                        .findViewById<View>(R.id.contentLayout)
                        .findViewById<ImageButton>(R.id.right_toolbar_image_button)
                        .isEnabled = true
                activity.findViewById<GradientView>(R.id.gradientView)
                        .isClickable = true
            }
        }

        /**
         * GONE takes the spinner layout out of layout entirely rather than just hiding it.
         */
        public fun hideActivityIndicator(activity: ColorPickerActivity) {
            activity.runOnUiThread {
                activity.findViewById<ActivityIndicator>(R.id.activityIndicator).stopAnimation()
                activity.findViewById<RelativeLayout>(R.id.activityIndicatorLayout).visibility =
                        View.GONE
            }
        }

        /**
         * Skips the dialog while the activity is finishing or after its state has been saved;
         * stateSaved stays true from onSaveInstanceState until onResume.
         */
        public fun showErrorAlert(activity: ColorPickerActivity, message : String) {
            if (!activity.isFinishing && !activity.stateSaved) {
                activity.runOnUiThread {
                    val dialog = AlertDialog.newDismissDialog(message, activity.getString(R.string.ok))
                    val dismissOnResult = false
                    dialog.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                        override fun onResult(result: AlertDialog.AlertDialogResult) {
                            if (dismissOnResult) {
                                ColorPickerActivity.closeActivity(activity)
                            }
                        }
                    })
                    dialog.showDialog(activity.fragmentManager)
                }
            }
        }

        public fun closeActivity(activity: ColorPickerActivity) {
            activity.finishWithAnimation()
        }

        /**
         * These accessors give the listener and subscription callbacks a route to the private
         * colorHex.
         */
        public fun getColorHex(activity: ColorPickerActivity) : String? {
            return activity.colorHex
        }

        public fun setColorHex(activity: ColorPickerActivity, hex: String?) {
            activity.colorHex = hex
        }
    }

    /**
     * Its subscription's uniqueIdentifier selects which device the update targets; it is wrapped
     * with Parcels so it survives recreation.
     */
    private var deviceRecord: DeviceRecord? = null

    /**
     * After any gradient change this holds "#RRGGBB" with six uppercase hex digits and no alpha.
     */
    private var colorHex: String? = null
    private var stateSaved = false

    /**
     * Back only closes the screen when both toolbar buttons are enabled; while a save is in flight
     * they are disabled and the press is ignored.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.right_toolbar_image_button).isEnabled &&
                findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.left_toolbar_image_button).isEnabled) {
            finishWithAnimation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as PelvovikApplication).applicationComponent.inject(this)
        setContentView(R.layout.activity_color_picker)
        ButterKnife.bind(this)

        // A saved bundle wins over the intent, so a color picked before a rotation is kept rather
        // than reset to the starting one.
        if (savedInstanceState != null) {
            this.deviceRecord = Parcels.unwrap(savedInstanceState.getParcelable(ColorPickerActivity.deviceExtraKey))
            this.colorHex = savedInstanceState.getString(ColorPickerActivity.colorExtraKey)
        } else {
            this.deviceRecord = Parcels.unwrap(intent.getParcelableExtra(ColorPickerActivity.deviceExtraKey))
            this.colorHex = intent.getStringExtra(ColorPickerActivity.colorExtraKey)
        }

        // Sets up the toolbar: the logo is hidden, a white title is shown, and cancel and save
        // icons go on the left and right buttons.
        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageView>(R.id.logo_image_view).visibility = View.INVISIBLE

        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<TextView>(R.id.title_text_view).setText(R.string.select_color)
        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<TextView>(R.id.title_text_view).setTextColor(Color.WHITE)
        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<TextView>(R.id.title_text_view).visibility = View.VISIBLE

        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.left_toolbar_image_button).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_cancel))
        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.left_toolbar_image_button).visibility = View.VISIBLE

        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.right_toolbar_image_button).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_save))
        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.right_toolbar_image_button).visibility = View.VISIBLE

        // Grows the toolbar by the status bar height and pads its top by the same amount, so its
        // content sits below the status bar. Example: a 56 px toolbar with a 24 px status bar
        // becomes 80 px with 24 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val layoutParams = findViewById<View>(R.id.toolbar).layoutParams as RelativeLayout.LayoutParams
            layoutParams.height = layoutParams.height + DensityHelper.getStatusBarHeight(this)
            findViewById<View>(R.id.toolbar).layoutParams = layoutParams

            findViewById<View>(R.id.toolbar).setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View = getWindow().getDecorView()
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        // Presets the gradient to the incoming color so the picker opens on it.
        if (colorHex?.isNotEmpty()!!) {
            findViewById<GradientView>(R.id.gradientView).setColor(Color.parseColor(colorHex))
        }

        findViewById<GradientView>(R.id.gradientView).setOnColorChangedListener(object : GradientView.OnColorChangedListener {
            override fun onColorChanged(i: Int) {
                // Masking drops the alpha byte: i = 0xFF12AB34 becomes 0x12AB34 and formats as
                // "#12AB34".
                val hex = String.format("#%06X", (0xFFFFFF and i))
                ColorPickerActivity.setColorHex(activity = this@ColorPickerActivity, hex = hex)
            }
        })

        // White keeps the spinner visible against the dark overlay it sits on.
        findViewById<ActivityIndicator>(R.id.activityIndicator).setForegroundColor(Color.WHITE)
    }

    override fun onResume() {
        super.onResume()
        // Dialogs are allowed again once the activity is back in the foreground.
        stateSaved = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing drops any pending update, so its callbacks cannot run against a destroyed
        // activity.
        compositeSubscription.unsubscribe()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // This is set before the bundle is written, so showErrorAlert shows no dialogs from this
        // point until onResume.
        stateSaved = true
        bundle.putParcelable(ColorPickerActivity.deviceExtraKey, Parcels.wrap(deviceRecord))
        bundle.putString(ColorPickerActivity.colorExtraKey, colorHex);
        // The fields are written before super is called, alongside the framework's own view state.
        super.onSaveInstanceState(bundle)
    }

    // region Actions

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolBarButtonClick() {
        // No result is set, so the caller receives RESULT_CANCELED.
        finishWithAnimation()
    }

    @OnClick(R.id.right_toolbar_image_button)
    internal fun onRightToolBarButtonClick() {
        // Locking the buttons and the gradient stops a second save and stops edits while the
        // request runs; onBackPressed reads the same enabled flags.
        runOnUiThread {
            findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.left_toolbar_image_button).isEnabled = false
            findViewById<View>(R.id.toolbar).findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.right_toolbar_image_button).isEnabled = false
            findViewById<GradientView>(R.id.gradientView).isClickable = false
        }

        runOnUiThread {
            findViewById<ActivityIndicator>(R.id.activityIndicator).startAnimation()
            findViewById<RelativeLayout>(R.id.activityIndicatorLayout).visibility = View.VISIBLE
        }

        // Splits the hex into 0–255 channels: "#12AB34" gives green_r 18, green_g 171, green_b 52.
        val parsedColor: Int = Color.parseColor(colorHex)
        val colorData = HashMap<String, Int>()
        colorData.put("green_r", Color.red(parsedColor))
        colorData.put("green_g", Color.green(parsedColor))
        colorData.put("green_b", Color.blue(parsedColor))

        // The request runs and is released on the IO scheduler, and both callbacks are delivered
        // on the main thread.
        compositeSubscription.add(deviceManager.updateDeviceSettings(
                deviceRecord!!.subscription!!.uniqueIdentifier,
                PelvovikServiceFactory
                        .Utils.getRequestBody(colorData))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1() {
                    // The launching intent is reused as the result data, with the final hex added
                    // under colorExtraKey.
                    val intent = getIntent()
                    intent.putExtra(ColorPickerActivity.colorExtraKey, ColorPickerActivity.getColorHex(activity = this))
                    setResult(Activity.RESULT_OK, intent)
                    ColorPickerActivity.closeActivity(activity = this@ColorPickerActivity)
                },
                Action1() {
                    // Failure restores the controls and spinner before alerting, so the user can
                    // retry or cancel.
                    ColorPickerActivity.enableUserInterface(activity = this@ColorPickerActivity)
                    ColorPickerActivity.hideActivityIndicator(activity = this@ColorPickerActivity)
                    val message = getString(R.string.device_led_update_error)
                    ColorPickerActivity.showErrorAlert(activity = this@ColorPickerActivity,
                            message = message)
                }))
    }

    /**
     * The transition is set after finish, so the slide animation plays for this closing screen.
     */
    private fun finishWithAnimation() {
        this.finish()
        overridePendingTransition(R.anim.slide_out_to_left, R.anim.slide_in_from_right)
    }

    // endregion Actions

    // region Properties

    private val compositeSubscription : CompositeSubscription by lazy {
        CompositeSubscription()
    }

    // endregion Properties
}
