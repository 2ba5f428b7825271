/*
 * Wraps the account calls to the backend: sign-in, sign-up, log-out, username and password
 * changes, and reading the user's links. Each call gets a service from PelvovikServiceFactory and
 * returns that service's rx Observable. Calls that act for the current user read the authorization
 * header from session.oAuthManager, so they need a signed-in session and throw if it is null.
 * Sign-in and sign-up send JSON bodies that carry the appId, protocol "gcm" and a push token.
 * Sign-up then turns the response into a stored credential and marks the session as new.
 */
package com.pelvovik.app.model.user

import android.app.Application
import com.google.gson.JsonObject
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.networking.oauth.OAuthCredential
import com.pelvovik.app.service.OAuthService
import com.pelvovik.app.service.ResourceService
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.service.UserService
import com.pelvovik.app.util.extension.appId
import com.pelvovik.app.util.extension.sessionPrefs
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import rx.Observable
import java.util.HashMap
import java.util.UUID

class UserManager(private val context: Application,
                  private val session: Session) {

    /**
     * The getter builds a new service on every read, so each access yields a separate Observable
     * for the links request.
     */
    val userLinks: Observable<JsonObject>
        get() = PelvovikServiceFactory.createApiService(context, UserService::class.java)
                .userLinks(session.oAuthManager!!.authorizationHeader)

    fun updateUsername(username: String): Observable<Any> {
        return PelvovikServiceFactory.createService(context, ResourceService::class.java)
                .updateUsername(session.oAuthManager!!.authorizationHeader, username)
    }

    fun updatePassword(oldPassword: String, newPassword: String): Observable<Any> {
        return PelvovikServiceFactory.createService(context, ResourceService::class.java)
                .updatePassword(session.oAuthManager!!.authorizationHeader, oldPassword, newPassword)
    }

    /**
     * A null push token is replaced by a random UUID, so the "token" field is always present in
     * the body.
     */
    fun signIn(username: String, password: String, token: String?): Observable<OAuthCredential> {
        val logIn: MutableMap<String, String> = HashMap()
        logIn.put("username", username)
        logIn.put("password", password)
        logIn.put("appId", context.appId)
        logIn.put("protocol", "gcm")
        logIn.put("token", token ?: UUID.randomUUID().toString())

        // JSONObject(map) turns the map into one flat object such as
        // {"username":"a","password":"b",...}; a HashMap gives no fixed key order.
        val jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSONObject(logIn).toString())

        return PelvovikServiceFactory.createApiService(context, OAuthService::class.java)
                .logIn(context.appId, jsonBody)
    }


    /**
     * Emits no items. It completes once the credential from the response is stored, or fails with
     * the error raised while handling the response.
     */
    fun signUp(username: String, password: String, firstName: String, lastName: String, token: String?): Observable<Void> {
        val signUp: MutableMap<String, String> = HashMap()
        signUp.put("firstName", firstName)
        signUp.put("lastName", lastName)
        signUp.put("username", username)
        signUp.put("password", password)
        signUp.put("appId", context.appId)
        signUp.put("protocol", "gcm")
        signUp.put("token", token ?: UUID.randomUUID().toString())

        val jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSONObject(signUp).toString())

        return PelvovikServiceFactory.createApiService(context, OAuthService::class.java)
                .signUp(context.appId, jsonBody)
                .flatMap({ jsonObject ->
                    return@flatMap Observable.create<Void> { subscriber ->
                        try {
                            // If the response lacks "access_token" or "id", get returns null and
                            // asString throws. The catch below turns that into onError.
                            val accessToken = jsonObject.get("access_token").asString
                            val userId = jsonObject.get("id").asString

                            val credential = OAuthCredential(accessToken, "bearer")
                            credential.userId = userId
                            // The expiry is fixed at 3600 and not read from the response.
                            credential.expiresIn = 3600

                            val sessionPrefs = context.sessionPrefs
                            sessionPrefs.setAccountEmail(username)
                            // The credential is stored under the key the session reads it from.
                            if (session.oAuthManager?.accessToken != null) {
                                sessionPrefs.setCredential(session.oAuthManager!!.accessToken, credential)
                            }
                            // This is set only after the account email and credential have been
                            // written, so anything reacting to a new session finds them stored.
                            session.setNewSession(true)
                            // Completion is skipped when the subscriber has already unsubscribed.
                            if (!subscriber.isUnsubscribed) subscriber.onCompleted()
                        } catch (e: Exception) {
                            subscriber.onError(e)
                        }
                    }
                })
    }

    /**
     * The body carries only the appId. The current authorization header identifies the session
     * being ended.
     */
    fun logOut(): Observable<Void> {
        val logOut: MutableMap<String, String> = HashMap()
        logOut.put("appId", context.appId)
        val jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSONObject(logOut).toString())
        return PelvovikServiceFactory.createApiService(context, OAuthService::class.java)
                .logOut(session.oAuthManager!!.authorizationHeader, context.appId, jsonBody)
    }
}
