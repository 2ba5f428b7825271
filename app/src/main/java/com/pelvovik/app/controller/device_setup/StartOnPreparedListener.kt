/*
 * Starts each media player as soon as its asynchronous preparation finishes.
 */
package com.pelvovik.app.controller.device_setup

import android.media.MediaPlayer

internal object StartOnPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
    }
}
