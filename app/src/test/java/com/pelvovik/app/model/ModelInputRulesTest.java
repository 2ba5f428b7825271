/*
 * Checks the rules on typed input through what each function returns. E-mail addresses need a
 * domain with a dot, and empty or null input is rejected. Passwords need eight characters with a
 * digit, a capital and a symbol, and no space. Legacy passwords need only four characters, and IP
 * addresses need four octets of at most 255.
 */
package com.pelvovik.app.model;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.pelvovik.app.model.extensions.StringExtensionsKt.isAnEmailAddress;
import static com.pelvovik.app.model.extensions.StringExtensionsKt.isAnIpAddress;
import static com.pelvovik.app.model.extensions.StringExtensionsKt.isLegacyPasswordValid;
import static com.pelvovik.app.model.extensions.StringExtensionsKt.isPasswordValid;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks the sign-in, sign-up, change-password and static-IP screens put on what is typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelInputRulesTest {

    @Test
    public void emailNeedsADomainWithADot() {
        assertTrue(isAnEmailAddress("user@example.com"));
        assertFalse(isAnEmailAddress("user@example"));
        assertFalse(isAnEmailAddress(""));
        assertFalse(isAnEmailAddress(null));
    }

    @Test
    public void passwordNeedsEightCharactersWithDigitCapitalAndSymbolAndNoSpace() {
        assertTrue(isPasswordValid("Passw0rd!"));
        assertFalse(isPasswordValid("passw0rd!"));
        assertFalse(isPasswordValid("Password!"));
        // An underscore does not count as the symbol, so this password fails although it is
        // otherwise well formed.
        assertFalse(isPasswordValid("Passw0rd_"));
        assertFalse(isPasswordValid("Pass w0rd!"));
        // Five characters with every required kind present fail on length alone.
        assertFalse(isPasswordValid("Pw0!x"));
        assertTrue(isLegacyPasswordValid("abcd"));
        // The legacy rule asks only for length: four characters pass and three fail.
        assertFalse(isLegacyPasswordValid("abc"));
    }

    @Test
    public void ipAddressNeedsFourOctetsUpTo255() {
        assertTrue(isAnIpAddress("192.168.1.20"));
        assertFalse(isAnIpAddress("192.168.1"));
        assertFalse(isAnIpAddress("256.1.1.1"));
        assertFalse(isAnIpAddress(""));
    }
}
