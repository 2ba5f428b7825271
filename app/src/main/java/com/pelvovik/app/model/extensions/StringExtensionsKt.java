/*
 * Static string checks, each returning false for null instead of throwing: email and IP through
 * Android's Patterns, an SSID test by device prefix, and two password rules of different strength.
 */
package com.pelvovik.app.model.extensions;

import android.util.Patterns;

import java.util.regex.Pattern;

import kotlin.text.Regex;

public final class StringExtensionsKt {
    public static final boolean isAnEmailAddress(String receiver$0) {
        // The length check makes an empty string false without running the matcher.
        return receiver$0 != null && receiver$0.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(receiver$0).matches();
    }

    public static final boolean isAnIpAddress(String receiver$0) {
        return receiver$0 != null && receiver$0.length() > 0 && Patterns.IP_ADDRESS.matcher(receiver$0).matches();
    }

    public static final boolean isPelvoVikAddressSSID(String receiver$0) {
        // The whole SSID is the device prefix and its digits, e.g. "PelvoVik_1234"; "x_pelvovik_1"
        // fails.
        Pattern wifiSSIDPattern = Pattern.compile("PelvoVik(HD)?_\\d+", Pattern.CASE_INSENSITIVE);
        // The optional HD group and the case-insensitive flag let "pelvovikhd_7" match as well.
        return receiver$0 != null && wifiSSIDPattern.matcher(receiver$0).matches();
    }

    public static final boolean isLegacyPasswordValid(String receiver$0) {
        // Any four or more characters pass, for example "abcd" but not "abc". Since '.' does not
        // match a line break, a password containing a line break fails.
        return receiver$0 != null && new Regex("^.{4,}$").matches(receiver$0);
    }

    public static final boolean isPasswordValid(String receiver$0) {
        // Requires at least 8 characters, a digit, an uppercase letter, a non-word character and
        // no whitespace. "Passw0rd!" passes, while "Passw0rd" fails for lacking a symbol, and "_"
        // does not count as one because it is a word character.
        return receiver$0 != null && new Regex("^(?=.*[\\d])(?=.*[A-Z])(?=.*([\\W]))(?=\\S+$).{8,}$").matches(receiver$0);
    }
}
