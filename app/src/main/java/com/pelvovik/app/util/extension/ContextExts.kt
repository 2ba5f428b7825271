/*
 * Provides Context extensions that derive an app id, wrap two shared-preference files, convert
 * between pixels and density units, read resources with fallbacks, show toasts and open settings
 * screens. Every property getter recomputes its value on each read, so each read of a preference
 * property builds a new wrapper.
 */
package com.pelvovik.app.util.extension

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.widget.Toast
import com.google.android.gms.iid.InstanceID
import com.pelvovik.app.preference.DefaultPrefs
import com.pelvovik.app.preference.SessionPrefs
import com.pelvovik.app.util.UuidUtils

/**
 * The package name and the InstanceID id are combined through UuidUtils on every read.
 */
val Context.appId: String
    get() = UuidUtils.nameBasedUuid(packageName, InstanceID.getInstance(this).id).toString()

private val Context.density: Float
    get() = resources.displayMetrics.density

val Context.defaultPrefs: DefaultPrefs
    get() = DefaultPrefs(PreferenceManager.getDefaultSharedPreferences(this))

/**
 * This is a separate private file, so session values stay apart from the default preferences.
 */
val Context.sessionPrefs: SessionPrefs
    get() = SessionPrefs(getSharedPreferences("com.pelvovik.app_session",
            Context.MODE_PRIVATE))

/**
 * True only on API levels above KITKAT and when some activity can handle the airplane settings
 * intent, so callers can check before launching.
 */
val Context.canOpenAirplaneSettings: Boolean
    get() = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT &&
            Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).resolveActivity(packageManager) != null

/**
 * This multiplies by density despite the parameter name. For example, 10 at density 2.0 gives 20f.
 */
fun Context.dpToPx(px: Int) = px * density

/**
 * scaledDensity follows the user's font scale, so at scaledDensity 2.0 this gives 34f.
 */
val Context.defaultTextSizePx: Float
    get() = 17 * resources.displayMetrics.scaledDensity

/**
 * This is the inverse of dpToPx, so density 2.0 gives 3f.
 */
val Context.sixPxAsDp: Float
    get() = 6 / density

fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)

fun Context.getDrawableCompat(@DrawableRes drawable: Int): Drawable? = ContextCompat.getDrawable(this, drawable)

fun Context.getDimensionPixelSizeSafe(@DimenRes resId: Int): Int {
    // A missing resource yields 0 instead of throwing.
    try {
        return resources.getDimensionPixelSize(resId)
    } catch(e: Resources.NotFoundException) {
        return 0
    }
}

/**
 * The raw resource id is put in the URI path as its number.
 */
fun Context.getResourceUri(rawRes: Int): Uri =
        Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$rawRes")

fun Context.showToast(text: String) {
    // Blank text shows no toast.
    if (text.isNotBlank())
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.openAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.parse("package:$packageName")
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    // NEW_TASK is needed when this context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the
    // recents list.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(intent)
}
