/*
 * Writes an OAuth credential, the token-sent flag and the account email through the session
 * preferences of a Robolectric application, then reads them back by key and clears the credential
 * again.
 */
package com.pelvovik.app.model;

import android.app.Application;

import com.pelvovik.app.networking.oauth.OAuthCredential;
import com.pelvovik.app.preference.SessionPrefs;
import com.pelvovik.app.util.extension.ContextExtsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelPrefsTest {

    /** Sign-up stores the credential; Session reads it back under the same key for the bearer token and user id. */
    @Test
    public void storedCredentialReadsBackUnderItsKeyAndIsGoneOnceCleared() {
        Application app = RuntimeEnvironment.getApplication();
        SessionPrefs prefs = ContextExtsKt.getSessionPrefs(app);
        OAuthCredential credential = new OAuthCredential("token-1", "bearer");
        credential.setUserId("user-1");
        credential.setExpiresIn(3600);
        prefs.setCredential("auth.example", credential);
        prefs.setTokenSent(true);
        prefs.setAccountEmail("user@example.com");

        // Credentials are kept per key; asking under a key that was never written, here the user
        // id, gives a credential with an empty token rather than null.
        OAuthCredential read = prefs.getCredential("auth.example");
        assertEquals("token-1", read.getAccessToken());
        assertEquals("user-1", read.getUserId());
        assertEquals(3600, read.getExpiresIn());
        assertEquals("", prefs.getCredential("user-1").getAccessToken());
        // The flag and the email are read from the raw SharedPreferences, which pins the key names
        // token_sent and account_email.
        assertTrue(prefs.getPrefs().getBoolean("token_sent", false));
        assertEquals("user@example.com", prefs.getPrefs().getString("account_email", null));

        // Storing null clears the entry, and reading it afterwards gives an empty token, not null.
        prefs.setCredential("auth.example", null);
        assertEquals("", prefs.getCredential("auth.example").getAccessToken());
    }
}
