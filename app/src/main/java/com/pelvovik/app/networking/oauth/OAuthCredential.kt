/*
 * Holds an OAuth token response: access token, token type, optional refresh token, expiry and
 * optional user id. SerializedName maps the properties to snake_case JSON keys for Gson, and a
 * second constructor reads the same keys through org.json. equals and hashCode cover all five
 * fields. parseCredential turns a stored string back into a credential and never returns null.
 */
package com.pelvovik.app.networking.oauth

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class OAuthCredential private constructor(@SerializedName("access_token") val accessToken: String,
                                          @SerializedName("token_type") val tokenType: String,
                                          @SerializedName("refresh_token") var refreshToken: String?,
                                          @SerializedName("expires_in") var expiresIn: Int) {

    @SerializedName("user_id")
    var userId: String? = null

    /**
     * Yields a credential whose token and type are empty strings, with no refresh token and an
     * expiry of 0.
     */
    constructor() : this("", "")

    constructor(accessToken: String, tokenType: String) : this(accessToken, tokenType, null, 0)

    /**
     * getString and getInt throw JSONException when any of these four keys is missing, so this
     * path requires "refresh_token" even though the property is nullable. Only "user_id" is
     * optional.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.getString("access_token"),
            jsonObject.getString("token_type"),
            jsonObject.getString("refresh_token"),
            jsonObject.getInt("expires_in")) {
        if (jsonObject.has("user_id")) {
            this.userId = jsonObject.getString("user_id")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is OAuthCredential) {
                return false
            }

            if (this.accessToken != other.accessToken ||
                    this.tokenType != other.tokenType ||
                    this.refreshToken != other.refreshToken ||
                    this.expiresIn != other.expiresIn ||
                    this.userId != other.userId) {
                return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        var result = this.accessToken.hashCode()
        result = 31 * result + this.tokenType.hashCode()
        // A null refresh token or user id adds 0, which matches equals treating two nulls as
        // equal.
        result = 31 * result + (this.refreshToken?.hashCode() ?: 0)
        result = 31 * result + this.expiresIn
        result = 31 * result + (this.userId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OAuthCredential(accessToken=$accessToken, tokenType=$tokenType, refreshToken=$refreshToken, expiresIn=$expiresIn, userId=$userId)"
    }
}

/**
 * A null string or malformed JSON, including a missing required key, yields a credential with
 * empty token and type, never null.
 */
fun String?.parseCredential(): OAuthCredential =
        if (this != null) {
            try {
                OAuthCredential(JSONObject(this))
            } catch (e: JSONException) {
                OAuthCredential("", "")
            }
        } else {
            OAuthCredential("", "")
        }
