/*
 * Maps a raw event string to its DeviceEventType, or UNKNOWN.
 */
package com.pelvovik.app.notification

fun fromValue(type: String): DeviceEventType =
        DeviceEventType.values().firstOrNull { it.value == type } ?: DeviceEventType.UNKNOWN
