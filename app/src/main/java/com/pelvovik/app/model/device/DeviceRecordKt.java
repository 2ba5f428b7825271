package com.pelvovik.app.model.device;

public final class DeviceRecordKt {
    /**
     * Table name used for device records.
     */
    public static final String DEVICE_TABLE_NAME = "devices";
}
