/*
 * Lists device event types, each paired with the string it is known by in value; index holds the
 * constant's ordinal.
 */
package com.pelvovik.app.notification;

public enum DeviceEventType {
  UNKNOWN("unknown"),
  SENSOR_BUTTON("device:sensor:button"),
  SENSOR_MOTION("device:sensor:motion"),
  STATUS_UP("device:status:up"),
  STATUS_DOWN("device:status:down"),
  VIDEO_READY("activity:video:ready");

  final int index = ordinal();
  public final String value;

  DeviceEventType(String v) {
    value = v;
  }
}
