/*
 * Lets the user choose one of three speaker volume levels (high, mid or low), shown as radio
 * buttons with a matching label. onCreate styles the toolbar, loads the saved level from default
 * preferences by its ordinal, and draws the views. Each row tap goes through setSpeakerVolume,
 * which updates the field and the views, and writes the ordinal back to preferences straight away.
 * Leaving by the back key or the toolbar back button hands the current level to the caller as a
 * RESULT_OK extra under speakerLevelExtraKey. A support button opens a decision dialog that can
 * launch a support web page.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceSettings
import com.pelvovik.app.preference.putValue
import com.pelvovik.app.util.extension.defaultPrefs

class SpeakerVolumeActivity : AppCompatActivity() {

    /**
     * This is the current selection. It is lateinit, so reading it before onCreate assigns it
     * throws. finishWithResult reads it to build the result.
     */
    private lateinit var speakerVolume: DeviceSettings.SpeakerVolume

    /**
     * super is not called, so the result intent is always set through finishWithResult before the
     * screen closes.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * setResult has to run before finish, or the caller does not receive the level.
     */
    private fun finishWithResult() {
        Intent().also {
            it.putExtra(speakerLevelExtraKey, speakerVolume)
            setResult(Activity.RESULT_OK, it)
        }

        finish()
        // This is called right after finish so that these transition animations replace the
        // default closing animation.
        overridePendingTransition(2130771987, 2130771988)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_speaker_volume)
        ButterKnife.bind(this)

        // The shared toolbar is reused here: its logo is hidden, and a white title and a back icon
        // are shown.
        val toolbar = findViewById<View>(R.id.toolbar)

        val toolbarContentLayout: View = toolbar.findViewById(R.id.contentLayout)
        toolbarContentLayout.findViewById<ImageView>(R.id.logo_image_view).visibility = View.INVISIBLE

        toolbarContentLayout.findViewById<TextView>(R.id.title_text_view).let {
            it.setText(R.string.speaker_volume_title)
            it.setTextColor(Color.WHITE)
            it.visibility = View.VISIBLE
        }

        toolbarContentLayout.findViewById<ImageButton>(R.id.left_toolbar_image_button).let { goBackButton ->
            goBackButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_back))
            goBackButton.visibility = View.VISIBLE
        }

        // The toolbar grows by the status bar height and is padded down by the same amount, so its
        // content keeps its size below the status bar. For example, a 56 px toolbar with a 24 px
        // status bar becomes 80 px tall with 24 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The cast requires the toolbar's parent to be a RelativeLayout; any other parent
            // throws ClassCastException here.
            toolbar.layoutParams = (toolbar.layoutParams as RelativeLayout.LayoutParams).also {
                it.height += DensityHelper.getStatusBarHeight(this)
            }

            toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        // This asks for content to be laid out behind the status bar, which the extra toolbar
        // padding above leaves room for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // The stored ordinal is turned back into a level. The field must be set before
        // updateSpeakerVolumeViews reads it.
        speakerVolume =
            DeviceSettings.SpeakerVolume.getSpeakerVolumeFromOrdinal(
                defaultPrefs.speakerVolume
            )

        updateSpeakerVolumeViews()
    }

    /**
     * Syncs the three radio buttons and the label with the field. If the field equals none of the
     * three levels, every button is unchecked and the label keeps its previous text.
     */
    private fun updateSpeakerVolumeViews() {
        findViewById<AppCompatRadioButton>(R.id.speakerVolumeHighRadioButton).isChecked =
            DeviceSettings.SpeakerVolume.SpeakerVolumeHigh == speakerVolume

        findViewById<AppCompatRadioButton>(R.id.speakerVolumeMediumRadioButton).isChecked =
            DeviceSettings.SpeakerVolume.SpeakerVolumeMid == speakerVolume

        findViewById<AppCompatRadioButton>(R.id.speakerVolumeLowRadioButton).isChecked =
            DeviceSettings.SpeakerVolume.SpeakerVolumeLow == speakerVolume


        if (DeviceSettings.SpeakerVolume.SpeakerVolumeHigh == speakerVolume) {
            findViewById<TextView>(R.id.speakerVolumeTextView).setText(R.string.speaker_volume_high)
        } else if (DeviceSettings.SpeakerVolume.SpeakerVolumeMid == speakerVolume) {
            findViewById<TextView>(R.id.speakerVolumeTextView).setText(R.string.speaker_volume_mid)

        } else if (DeviceSettings.SpeakerVolume.SpeakerVolumeLow == speakerVolume) {
            findViewById<TextView>(R.id.speakerVolumeTextView).setText(R.string.speaker_volume_low)

        }
    }

    /**
     * These handlers are connected by ButterKnife.bind(this) in onCreate.
     */
    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolbarButtonClicked() {
        finishWithResult()
    }

    @OnClick(R.id.speakerVolumeHighLayout)
    internal fun toggleSpeakerVolumeHigh() {
        setSpeakerVolume(DeviceSettings.SpeakerVolume.SpeakerVolumeHigh)

    }

    @OnClick(R.id.speakerVolumeMediumLayout)
    internal fun toggleSpeakerVolumeMid() {
        setSpeakerVolume(DeviceSettings.SpeakerVolume.SpeakerVolumeMid)
    }

    @OnClick(R.id.speakerVolumeLowLayout)
    internal fun toggleSpeakerVolumeLow() {
        setSpeakerVolume(DeviceSettings.SpeakerVolume.SpeakerVolumeLow)
    }

    /**
     * Applies a tapped level to the views and the field, then stores its ordinal under the
     * "speaker_volume" key. apply() updates the in-memory preferences at once and writes to disk
     * in the background.
     */
    private fun setSpeakerVolume(speakerVolume: DeviceSettings.SpeakerVolume) {
        findViewById<AppCompatRadioButton>(R.id.speakerVolumeHighRadioButton).isChecked =
            DeviceSettings.SpeakerVolume.SpeakerVolumeHigh == speakerVolume

        findViewById<AppCompatRadioButton>(R.id.speakerVolumeMediumRadioButton).isChecked =
            DeviceSettings.SpeakerVolume.SpeakerVolumeMid == speakerVolume

        findViewById<AppCompatRadioButton>(R.id.speakerVolumeLowRadioButton).isChecked =
            DeviceSettings.SpeakerVolume.SpeakerVolumeLow == speakerVolume

        // The this. prefix is needed because the parameter has the same name as the field.
        this.speakerVolume = speakerVolume
        updateSpeakerVolumeViews()

        defaultPrefs.also {
            val ordinal: Int = speakerVolume.getOrdinal()
            with(it.preferences.edit()) {
                putValue("speaker_volume", ordinal)
                apply()
            }
        }
    }

    /**
     * Only the Accept result opens the support URL. It does so only when some activity can handle
     * the VIEW intent, so the tap does nothing, rather than throwing, when no activity can handle
     * it.
     */
    @OnClick(R.id.needSupportButton)
    internal fun onNeedSupportButtonClick() {
        AlertDialog.newDecisionDialog(
            getString(R.string.speaker_volume_support_message),
            getString(R.string.cancel),
            getString(R.string.get_support)
        ).also {
            it.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
                override fun onResult(result: AlertDialog.AlertDialogResult) {
                    if (AlertDialog.AlertDialogResult.Accept == result) {
                        val uri = Uri.parse(getString(R.string.support_url))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                }
            })
        }.showDialog(fragmentManager)
    }

    companion object {
        @JvmField
        val speakerLevelExtraKey: String =
            SpeakerVolumeActivity::class.java.canonicalName + ".SpeakerLevelExtra"
    }
}
