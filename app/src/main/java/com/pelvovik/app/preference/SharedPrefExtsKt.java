/*
 * Writes a Boolean, Integer or String to an editor under key, removes the key when value is null,
 * skips any other type, and returns the editor for chaining.
 */
package com.pelvovik.app.preference;

import android.content.SharedPreferences;

public final class SharedPrefExtsKt {

  public static final SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Object value) {
    if (value != null) {
      if (value instanceof Boolean) {
        editor.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        editor.putInt(key, ((Number) value).intValue());
      } else if (value instanceof String) {
        editor.putString(key, (String) value);
      }
    } else {
      editor.remove(key);
    }

    return editor;
  }
}
