package com.pelvovik.app.util.extension

import android.support.v4.app.Fragment
import com.pelvovik.app.R
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.util.PermissionType
import com.pelvovik.app.util.isEnabledInPrefs

/**
 * With no Context nothing is shown. With the permission not enabled in prefs, the user is sent to
 * app settings rather than the system prompt. Otherwise a rationale dialog may come before the
 * request.
 */
fun requestPermission(fragment: Fragment, permissionType: PermissionType, accessExplanation: String) {
    val context = fragment.context

    if (context == null || !isEnabledInPrefs(context, permissionType)) {
        // Without an attached activity no dialog is shown.
        val fragmentManager = fragment.activity?.fragmentManager ?: return
        // Show dialog warning they must allow permissions in settings
        val dialog = AlertDialog.newDismissDialog(accessExplanation, fragment.getString(R.string.string_continue_button))
        // The Context is read again on tap because the fragment may have detached while the
        // dialog was open.
        dialog.setResultListener { _ ->
            fragment.context?.openAppSettings()
        }

        dialog.showDialog(fragmentManager)
    } else {
        if (fragment.shouldShowRequestPermissionRationale(permissionType.permission)) {
            val activity = fragment.activity

            if (activity != null) {
                val dialog = AlertDialog.newDismissDialog(accessExplanation, fragment.getString(R.string.string_continue_button))
                // The request is made only once the dialog returns a result.
                dialog.setResultListener { _ -> fragment.requestPermissions(arrayOf(permissionType.permission), permissionType.requestCode) }

                activity.fragmentManager?.let { dialog.showDialog(it) }
            }
        } else {
            // No rationale is needed, so the system prompt is requested directly. The result
            // comes back to the fragment with permissionType.requestCode.
            fragment.requestPermissions(arrayOf(permissionType.permission), permissionType.requestCode)
        }
    }
}
