/*
 * Makes the token calls: fetching an invite token, registering this install's push token and
 * deleting it. Each call builds its service per request and attaches the current authorization
 * header. Registration goes to the notifications service, while the other two use the API service.
 * inviteToken is a getter, so each read creates a new request.
 */
package com.pelvovik.app.model.device

import android.app.Application

import com.google.gson.JsonObject
import com.pelvovik.app.networking.oauth.OAuthManager
import com.pelvovik.app.service.AppInstallService
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.service.TokenService
import com.pelvovik.app.util.extension.appId

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import rx.Observable

/**
 * Exposes the API calls for working with tokens.
 */
class TokenManager
constructor(private val context: Application, private val oauthManager: OAuthManager) {

    /**
     * Requests an invite token.
     */
    val inviteToken: Observable<JsonObject>
        get() = PelvovikServiceFactory.createApiService(context, TokenService::class.java).inviteToken(oauthManager.authorizationHeader)

    fun sendNotificationToken(notificationToken: String): Observable<JsonObject> {
        // Registers the token under the fixed type "gcm" together with the app id.
        return PelvovikServiceFactory.createNotificationsService(context, AppInstallService::class.java).notificationToken(oauthManager.authorizationHeader, context.appId, "gcm", notificationToken)
    }

    fun deleteNotificationToken(): Observable<JsonObject> {
        val jsonObj = HashMap<String, String>()
        jsonObj.put("appId", context.appId)
        // The body is a JSON object holding only appId, sent with a UTF-8 JSON media type.
        val jsonStrBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject(jsonObj).toString())
        return PelvovikServiceFactory.createApiService(context, AppInstallService::class.java).deleteNotificationToken(oauthManager.authorizationHeader, jsonStrBody)
    }
}
