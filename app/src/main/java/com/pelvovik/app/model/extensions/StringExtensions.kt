/*
 * Null-safe checks on user text: each returns false for null, and the e-mail and IP checks match
 * Android's Patterns against the whole string.
 */
package com.pelvovik.app.model.extensions

import android.util.Patterns
import java.util.regex.Pattern

fun String?.isAnEmailAddress(): Boolean =
        this != null && this.length > 0 && Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String?.isAnIpAddress(): Boolean =
        this != null && this.length > 0 && Patterns.IP_ADDRESS.matcher(this).matches()

fun String?.isPelvoVikAddressSSID(): Boolean {
    // The whole SSID is the device prefix and its digits, e.g. "PelvoVik_1234"; "x_pelvovik_1" fails.
    val wifiSSIDPattern = Pattern.compile("PelvoVik(HD)?_\\d+", Pattern.CASE_INSENSITIVE)
    return this != null && wifiSSIDPattern.matcher(this).matches()
}

fun String?.isLegacyPasswordValid(): Boolean =
        this != null && Regex("^.{4,}$").matches(this)

/**
 * Eight or more characters with no whitespace and at least one digit, capital and non-word
 * character: "Passw0rd!" passes, "password1" fails.
 */
fun String?.isPasswordValid(): Boolean =
        this != null && Regex("^(?=.*[\\d])(?=.*[A-Z])(?=.*([\\W]))(?=\\S+$).{8,}$").matches(this)
