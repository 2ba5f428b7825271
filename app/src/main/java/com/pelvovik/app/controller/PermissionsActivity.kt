/*
 * Shows a button for each of three permissions (location, record, storage), enabled only while
 * that permission is not granted. A tap either asks the system for the permission or, when the
 * stored preference for that type is off, opens the app's settings. Each result updates the
 * matching button, turns the preference off after a denial that shows no rationale, and finishes
 * the screen once all three are granted. onResume checks all three again, so changes made in
 * system settings show up on return.
 */
package com.pelvovik.app.controller

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.util.PermissionType
import com.pelvovik.app.util.extension.openAppSettings
import com.pelvovik.app.util.fromCode
import com.pelvovik.app.util.isEnabledInPrefs
import com.pelvovik.app.util.isGranted
import com.pelvovik.app.util.setEnabledInPrefs

class PermissionsActivity : AppCompatActivity() {

    /**
     * Bound by ButterKnife.bind in onCreate, so the buttons must not be touched before that call.
     */
    @BindView(R.id.button_grant_location)
    lateinit var locationPermissionButton: Button

    @BindView(R.id.button_grant_microphone)
    lateinit var microphonePermissionButton: Button

    @BindView(R.id.button_grant_storage)
    lateinit var storagePermissionButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this)
    }

    override fun onResume() {
        super.onResume()
        updateLocationButton(isGranted(this, PermissionType.LOCATION))
        updateMicrophoneButton(isGranted(this, PermissionType.RECORD))
        updateStorageButton(isGranted(this, PermissionType.STORAGE))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // requestPermission sends type.requestCode, and fromCode maps it back to the type here.
        val type = fromCode(requestCode)
        // An empty result, as when the request is interrupted, counts as not granted.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        // A denial with no rationale to show is treated as final, so the preference is turned off
        // and the next tap opens settings. An empty result leaves the preference unchanged.
        if (grantResults.isNotEmpty() && !granted && !ActivityCompat.shouldShowRequestPermissionRationale(this, type.permission)) {
            setEnabledInPrefs(this, type, false)
        }

        when (type) {
            PermissionType.LOCATION -> updateLocationButton(granted)
            PermissionType.RECORD -> updateMicrophoneButton(granted)
            PermissionType.STORAGE -> updateStorageButton(granted)
            else -> {}
        }

        // The three permissions are checked directly rather than taken from this result, so a
        // screen whose other two were already granted closes as soon as the last one is.
        if (isGranted(this, PermissionType.LOCATION) &&
                isGranted(this, PermissionType.RECORD) &&
                isGranted(this, PermissionType.STORAGE)) {
            finish()
        }
    }

    @OnClick(R.id.button_grant_location)
    internal fun onRequestLocation() {
        requestPermission(PermissionType.LOCATION)
    }

    @OnClick(R.id.button_grant_microphone)
    internal fun onRequestMicrophone() {
        requestPermission(PermissionType.RECORD)
    }

    @OnClick(R.id.button_grant_storage)
    internal fun onRequestStorage() {
        requestPermission(PermissionType.STORAGE)
    }

    private fun requestPermission(type: PermissionType) {
        var enabled = isEnabledInPrefs(this, type)
        // A permission granted outside the app while its preference is off turns the preference
        // back on, so this tap goes through the normal request.
        if (isGranted(this, type) && !enabled) {
            setEnabledInPrefs(this, type, true)
            enabled = true
        }

        if (enabled) {
            ActivityCompat.requestPermissions(this, arrayOf(type.permission), type.requestCode)
        } else {
            openAppSettings()
        }
    }

    private fun updateLocationButton(granted: Boolean) {
        // The button is disabled once granted, and its text is chosen from that enabled state: the
        // grant label while enabled, the granted label otherwise.
        locationPermissionButton.isEnabled = !granted
        locationPermissionButton.setText(if (locationPermissionButton.isEnabled) R.string.generic_grant_access_button else R.string.generic_access_granted_button)
    }

    private fun updateMicrophoneButton(granted: Boolean) {
        microphonePermissionButton.isEnabled = !granted
        microphonePermissionButton.setText(if (microphonePermissionButton.isEnabled) R.string.generic_grant_access_button else R.string.generic_access_granted_button)
    }

    private fun updateStorageButton(granted: Boolean) {
        storagePermissionButton.isEnabled = !granted
        storagePermissionButton.setText(if (storagePermissionButton.isEnabled) R.string.generic_grant_access_button else R.string.generic_access_granted_button)
    }

}
