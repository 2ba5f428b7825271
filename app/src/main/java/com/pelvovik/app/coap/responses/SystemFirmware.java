/*
 * Holds the firmware version string that SystemFirmwareAdapter reads and exposes it as a number.
 */
package com.pelvovik.app.coap.responses;

import com.google.gson.GsonBuilder;

public class SystemFirmware {
    String version;

    public static SystemFirmware fromJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(SystemFirmware.class, new SystemFirmwareAdapter());

        return gsonBuilder.create().fromJson(json, SystemFirmware.class);
    }

    public final float getFirmwareVersion() {
        // Drops the first character and parses the rest; "v2.5" gives 2.5, and a non-numeric rest
        // throws NumberFormatException.
        return Float.valueOf(version.substring(1));
    }
}
