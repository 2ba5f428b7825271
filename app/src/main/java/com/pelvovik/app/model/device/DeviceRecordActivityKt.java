/*
 * Defines one shared string constant, "device_activity", named as the device activity table name.
 */
package com.pelvovik.app.model.device;

public final class DeviceRecordActivityKt {
    public static final String DEVICE_ACTIVITY_TABLE_NAME = "device_activity";
}
