/*
 * Lets the user edit a device record's name and hands the name back to the calling screen. The
 * record comes from the starting intent, wrapped with Parceler under deviceExtraKey, or from the
 * saved state after recreation. onCreate sets up the toolbar and a single-line text field. The
 * keyboard's Done action or the right toolbar button runs attemptRename, which validates the name,
 * locks input, shows a progress indicator and calls deviceManager.updateName on an IO thread. On
 * completion the record's name changes and the activity finishes with RESULT_OK; on error an alert
 * is shown, the field is refilled and input is unlocked.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView.OnEditorActionListener

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.session.Session

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_rename_pelvovik.*
import kotlinx.android.synthetic.main.activity_rename_pelvovik.view.*

import org.parceler.Parcels

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class RenamePelvoVikActivity : AppCompatActivity() {

    /**
     * Field-injected in onCreate, so neither injected field may be used before that call.
     */
    @Inject
    lateinit var deviceManager: DeviceManager

    @Inject
    lateinit var session: Session

    /**
     * True from onSaveInstanceState until the next onResume; showErrorAlert skips its dialog while
     * it is set, because committing a fragment after state is saved can throw
     * IllegalStateException.
     */
    private var stateSaved: Boolean = false

    /**
     * Set only in onCreate; fillNameField and attemptRename dereference it with !!, so the intent
     * extra or saved bundle must hold a record.
     */
    private var deviceRecord: DeviceRecord? = null

    private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }

    /**
     * False while an update request runs, and onBackPressed ignores back presses during that time.
     */
    private var inputEnabled = true

    /**
     * Locks or unlocks both toolbar buttons and the text field, dimming the field to alpha 0.26
     * while locked.
     */
    private fun setInputEnabled(enabled: Boolean) {
        inputEnabled = enabled

        val leftButton = toolbar.contentLayout.left_toolbar_image_button
        leftButton.isEnabled = enabled

        val rightButton = toolbar.contentLayout.right_toolbar_image_button
        rightButton.isEnabled = enabled

        deviceNameEditText.isEnabled = enabled

        val alpha : Float = when (enabled) {
            true -> 1f
            false -> 0.26f
        }

        deviceNameEditText.alpha = alpha
    }

    /**
     * Returns the record's current name, which is still the old one unless an update completed,
     * and it uses RESULT_OK even when nothing was renamed.
     */
    private fun finishWithResult() {
        val returnValues = Intent()
        returnValues.putExtra(deviceNameExtraKey, deviceRecord?.name)
        setResult(Activity.RESULT_OK, returnValues)
        finish()
        overridePendingTransition(2130771987, 2130771988)
    }

    override fun onBackPressed() {
        if (inputEnabled)
            finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Inject dependencies
        (application as PelvovikApplication).applicationComponent.inject(this)

        // After recreation the record saved in onSaveInstanceState is used instead of the intent
        // extra.
        deviceRecord = when (savedInstanceState)  {
            null -> Parcels.unwrap<DeviceRecord>(intent.getParcelableExtra<Parcelable>(deviceExtraKey))
            else -> Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable(deviceExtraKey))
        }

        setContentView(R.layout.activity_rename_pelvovik)
        ButterKnife.bind(this)

        toolbar.contentLayout.logo_image_view.visibility = View.INVISIBLE
        toolbar.contentLayout.title_text_view.setText(R.string.device_name_title)
        toolbar.contentLayout.title_text_view.setTextColor(Color.WHITE)
        toolbar.contentLayout.title_text_view.visibility = View.VISIBLE

        with (toolbar.contentLayout.left_toolbar_image_button) {
            setImageDrawable(ContextCompat.getDrawable(this@RenamePelvoVikActivity, R.drawable.ic_toolbar_back))
            visibility = View.VISIBLE
        }

        with (toolbar.contentLayout.right_toolbar_image_button) {
            setImageDrawable(ContextCompat.getDrawable(this@RenamePelvoVikActivity, R.drawable.ic_toolbar_done))
            visibility = View.VISIBLE
        }

        // The toolbar grows by the status bar height and gets the same top padding; for example, a
        // 24 px status bar turns a 56 px toolbar into 80 px with its content starting 24 px down.
        // This pairs with the Lollipop flags below, which lay the window out behind the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val layoutParams = toolbar.layoutParams as RelativeLayout.LayoutParams
            layoutParams.height += DensityHelper.getStatusBarHeight(this)
            toolbar.layoutParams = layoutParams
            toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        deviceNameEditText.setSingleLine()
        deviceNameEditText.setOnEditorActionListener(OnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                textView.clearFocus()
                attemptRename()
            }
            // Returning false also lets the default handling of the action run.
            return@OnEditorActionListener false
        })

        // Filled once, on a fresh start; a recreated screen keeps what was typed.
        if (savedInstanceState == null) fillNameField()
    }

    override fun onDestroy() {
        // Drops a pending update so its callbacks do not touch this destroyed activity.
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        stateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        stateSaved = true
        outState.putParcelable(deviceExtraKey, Parcels.wrap(deviceRecord))
        super.onSaveInstanceState(outState)
    }

    /**
     * Clearing and then appending leaves the cursor after the name. After a failed update this
     * also discards what the user typed.
     */
    private fun fillNameField() {
        deviceNameEditText.setText("")
        deviceNameEditText.append(deviceRecord!!.name)
    }

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolbarButtonClicked() {
        finishWithResult()
    }

    @OnClick(R.id.right_toolbar_image_button)
    internal fun onRightToolBarButtonClick() {
        attemptRename()
    }

    private fun attemptRename() {
        val newName = deviceNameEditText.text.toString()
        val nameLength = newName.length

        // Check that the name length is valid and that the name was changed.
        if (nameLength < minNameLength || nameLength > maxNameLength || newName == deviceRecord!!.name) {
            showErrorAlert(String.format(getString(R.string.invalid_device_name), minNameLength, maxNameLength))
            return
        }

        setInputEnabled(false)

        // Show progress bar
        runOnUiThread {
            activityIndicator.startAnimation()
            activityIndicatorLayout.visibility = View.VISIBLE
        }

        val d = deviceRecord
        if (d != null) {
            // retry(1) resubscribes once, so only a second failure reaches onError. Results are
            // observed on the main thread, so the callbacks can touch views.
            compositeSubscription.add(
                deviceManager.updateName(d, newName)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(1)
                    .subscribe(object : rx.Observer<Any> {
                        override fun onCompleted() {
                            // The local record is renamed only after updateName completes, so the
                            // result carries the new name.
                            deviceRecord?.name = newName
                            finishWithResult()
                        }
                        override fun onError(e: Throwable?) {
                            // Hide the loading progress indicator.
                            runOnUiThread {
                                activityIndicator.stopAnimation()
                                activityIndicatorLayout.visibility = View.GONE
                            }

                            val errorMessage = getString(R.string.device_name_updated_error)
                            showErrorAlert(errorMessage)
                            fillNameField()
                            setInputEnabled(true)
                        }

                        // Any emitted values are ignored; only completion or error matters.
                        override fun onNext(`object`: Any?) {

                        }
                    })
            )
        }
    }

    private fun showErrorAlert(message: String) {
        val closeOnResult = false
        // The alert is skipped entirely once the activity is finishing or its state is saved.
        if (!isFinishing && !stateSaved) {
            runOnUiThread {
                val dialog = AlertDialog.newDismissDialog(message, getString(R.string.ok))
                dialog.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                    override fun onResult(result: AlertDialog.AlertDialogResult) {
                        if (closeOnResult) {
                            this@RenamePelvoVikActivity.finishWithResult()
                        }
                    }
                })
                dialog.showDialog(fragmentManager)
            }
        }
    }

    companion object {

        /**
         * The keys are prefixed with the canonical class name; callers pass the record under
         * deviceExtraKey and read the result name under deviceNameExtraKey.
         */
        private val className = RenamePelvoVikActivity::class.java.canonicalName
        val deviceNameExtraKey  = className + ".DeviceNameExtra"
        val deviceExtraKey      = className + ".DeviceExtra"
        /**
         * Both bounds are inclusive, as checked in attemptRename.
         */
        private var minNameLength       = 4
        private var maxNameLength       = 20
    }
}
