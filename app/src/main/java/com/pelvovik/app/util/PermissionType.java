/*
 * Pairs each permission kind with its manifest permission string and a request code equal to its
 * ordinal, so reordering constants changes the codes.
 */
package com.pelvovik.app.util;

import android.Manifest;

public enum PermissionType {
    UNDEFINED(""),
    LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    RECORD(Manifest.permission.RECORD_AUDIO),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    public final String permission;
    public final int requestCode;

    PermissionType(String permission) {
        this.permission = permission;
        this.requestCode = ordinal();
    }
}
