/*
 * Helpers over PermissionType: a runtime grant check, a per-permission enabled flag in session
 * preferences keyed by the permission string, and lookup by request code.
 */
package com.pelvovik.app.util

import android.content.Context
import android.support.v4.content.ContextCompat
import com.pelvovik.app.preference.putValue
import com.pelvovik.app.util.extension.sessionPrefs

/**
 * A negative request code counts as never granted, and 0 is PERMISSION_GRANTED.
 */
fun isGranted(context: Context, type: PermissionType): Boolean =
        type.requestCode >= 0 && ContextCompat.checkSelfPermission(context, type.permission) == 0

fun isEnabledInPrefs(context: Context, type: PermissionType): Boolean =
        if (type.requestCode >= 0) {
            val prefs = context.sessionPrefs
            // Defaults to enabled when nothing is stored yet.
            prefs.prefs.getBoolean(type.permission, true)
        } else { false }

fun setEnabledInPrefs(context: Context, type: PermissionType, enabled: Boolean) {
    val prefs = context.sessionPrefs
    val editor = prefs.prefs.edit()
    editor.putValue(type.permission, enabled)
    editor.apply()
}

/**
 * Unknown codes map to UNDEFINED.
 */
fun fromCode(code: Int): PermissionType =
        PermissionType.values().find { it.requestCode == code } ?: PermissionType.UNDEFINED
