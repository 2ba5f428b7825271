/*
 * Wraps SharedPreferences to read the saved speaker volume, which is 0 when no speaker_volume
 * entry exists.
 */
package com.pelvovik.app.preference;

import android.content.SharedPreferences;

public final class DefaultPrefs {
  public final SharedPreferences preferences;

  public DefaultPrefs(SharedPreferences sharedPreferences) {
    this.preferences = sharedPreferences;
  }

  public final int getSpeakerVolume() {
    return preferences.getInt("speaker_volume", 0);
  }
}
