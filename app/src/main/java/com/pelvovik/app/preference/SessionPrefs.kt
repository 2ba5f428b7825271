/*
 * Stores session values (an account email, a token, a sent flag and OAuth credentials) in the
 * given SharedPreferences. Each setter opens its own androidx edit block, which applies
 * asynchronously by default. Credentials are flattened to a JSON object string under a key the
 * caller chooses, and getCredential reads them back through parseCredential.
 */
package com.pelvovik.app.preference

import android.content.SharedPreferences
import android.support.v4.util.ArrayMap
import androidx.core.content.edit
import com.pelvovik.app.networking.oauth.OAuthCredential
import com.pelvovik.app.networking.oauth.parseCredential
import org.json.JSONObject

class SessionPrefs(val prefs: SharedPreferences) {

    /**
     * Each setter runs a separate edit block, so calling several of them gives separate writes,
     * not one atomic change.
     */
    fun setAccountEmail(email: String?) {
        prefs.edit {
            putValue("account_email", email)
        }
    }

    fun setNestToken(token: String?) {
        prefs.edit {
            putValue("nest_token", token)
        }
    }

    fun setTokenSent(sent: Boolean) {
        prefs.edit {
            putValue("token_sent", sent)
        }
    }

    /**
     * Reads the string stored under the same key setCredential writes; a missing key hands null to
     * parseCredential.
     */
    fun getCredential(key: String): OAuthCredential =
        prefs.getString(key, null).parseCredential()

    fun setCredential(key: String, credential: OAuthCredential?) {
        prefs.edit {
            // A null credential gives null json, which putValue receives as is.
            val json = credential?.let {
                // These five key names make up the stored JSON that getCredential later hands to
                // parseCredential, so renaming one here changes what that parse receives.
                val map = ArrayMap<String, Any?>()
                map["access_token"] = it.accessToken
                map["token_type"] = it.tokenType
                map["refresh_token"] = it.refreshToken
                map["expires_in"] = it.expiresIn
                map["user_id"] = it.userId
                JSONObject(map).toString()
            }
            putValue(key, json)
        }
    }

}
