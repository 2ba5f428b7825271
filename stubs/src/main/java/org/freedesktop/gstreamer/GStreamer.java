/*
 * Stands in for GStreamer for Android's org.freedesktop.gstreamer.GStreamer, the class its build
 * generates into an app: init(context) starts GStreamer in the native library gstreamer_android
 * (here the stand-in built from stubs/src/main/c/gstreamer_android.c), which the app loads first.
 */
package org.freedesktop.gstreamer;

import android.content.Context;

public final class GStreamer {
    private static native void nativeInit(Context context) throws Exception;

    private GStreamer() {
    }

    public static void init(Context context) throws Exception {
        nativeInit(context);
    }
}
