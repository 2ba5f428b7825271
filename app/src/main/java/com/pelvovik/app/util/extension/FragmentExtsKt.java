/*
 * Requests a runtime permission from a support Fragment in one of three ways: when there is no
 * context or isEnabledInPrefs is false, a dialog leads the user to the app settings; when the
 * system says a rationale should be shown, a dialog explains first and then asks; otherwise it
 * asks at once. Requests use the enum's permission string and ordinal-based request code, so the
 * fragment's result callback can tell permission kinds apart.
 */
package com.pelvovik.app.util.extension;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelvovik.app.R;
import com.pelvovik.app.controller.dialogs.AlertDialog;
import com.pelvovik.app.util.PermissionType;
import com.pelvovik.app.util.PermissionTypeKt;

public final class FragmentExtsKt {

    public static final void requestPermission(Fragment fragment, final PermissionType permissionType, String accessExplanation) {
        Context context = fragment.getContext();

        if(context == null || !PermissionTypeKt.isEnabledInPrefs(context, permissionType)) {
            // Show dialog warning they must allow permissions in settings
            AlertDialog dialog = AlertDialog.newDismissDialog(accessExplanation, fragment.getString(R.string.string_continue_button));
            dialog.setResultListener(result -> {
                // The context is fetched again when the dialog returns, since the fragment may
                // have been detached by then; settings open only if it is still attached.
                Context c = fragment.getContext();

                if(c != null) {
                    ContextExtsKt.openAppSettings(c);
                }
            });

            FragmentActivity activity = fragment.getActivity();
            if(activity != null) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                if(fragmentManager != null)
                    dialog.showDialog(fragmentManager);
            }
        } else {
            if (fragment.shouldShowRequestPermissionRationale(permissionType.permission)) {
                FragmentActivity activity = fragment.getActivity();

                // If the activity is gone, nothing is shown or requested.
                if(activity != null) {
                    AlertDialog dialog = AlertDialog.newDismissDialog(accessExplanation, fragment.getString(R.string.string_continue_button));
                    dialog.setResultListener(result -> fragment.requestPermissions(new String[]{permissionType.permission}, permissionType.requestCode));

                    FragmentManager fragmentManager = activity.getFragmentManager();
                    if(fragmentManager != null)
                        dialog.showDialog(fragmentManager);
                }
            } else {
                fragment.requestPermissions(new String[]{permissionType.permission}, permissionType.requestCode);
            }
        }
    }
}
