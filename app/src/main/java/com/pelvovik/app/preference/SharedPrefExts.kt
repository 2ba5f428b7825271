package com.pelvovik.app.preference

import android.content.SharedPreferences

/**
 * A null value removes the key; types other than Boolean, Int and String are ignored. Nothing is
 * applied or committed here.
 */
fun SharedPreferences.Editor.putValue(key: String, value: Any?): SharedPreferences.Editor {
    if (value != null) {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is String -> putString(key, value)
        }
    } else {
        remove(key)
    }

    return this
}
