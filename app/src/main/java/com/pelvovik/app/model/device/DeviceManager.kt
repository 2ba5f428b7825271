/*
 * Exposes the backend's device endpoints as Rx Observables. Each method builds a DeviceService
 * through PelvovikServiceFactory with the stored Application and passes on its arguments together
 * with the current authorization header. Some calls also send the app id and the client id from
 * EndpointsManager. The only state the methods share is the two references from the constructor,
 * so they can be called in any order.
 */
package com.pelvovik.app.model.device

import android.app.Application

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvovik.app.helpers.EndpointsManager
import com.pelvovik.app.networking.oauth.OAuthManager
import com.pelvovik.app.notification.DeviceEventType
import com.pelvovik.app.service.DeviceService
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.util.extension.appId

import okhttp3.RequestBody

import rx.Observable

/**
 * Entry point for device operations against the backend API.
 */
class DeviceManager(context: Application, oAuthManager: OAuthManager) {
    private val oAuthManager: OAuthManager
    private val context: Application

    init {
        this.context = context
        this.oAuthManager = oAuthManager
    }

    /**
     * Requests the devices associated with the user account.
     */
    fun getDevices(): Observable<JsonArray> {
        // createApiService and oAuthManager.authorizationHeader are read on every call, so each request
        // uses whatever token is current when it is made.
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDevices(oAuthManager.authorizationHeader)
    }

    /**
     * Read from EndpointsManager on every access rather than stored, so each request carries the
     * client id configured at that moment. Only the calls that also send appId use it.
     */
    private val clientId: String
        get() = EndpointsManager.getInstance(context).clientId

    fun getDeviceInfo(subscriptionId: String): Observable<DeviceInfo> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceInfo(oAuthManager.authorizationHeader, subscriptionId)
    }

    fun getDeviceSettings(subscriptionId: String): Observable<DeviceSettings> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceSettings(oAuthManager.authorizationHeader, subscriptionId)
    }

    fun updateDeviceSettings(subscriptionId: String, body: RequestBody): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).updateDeviceSettings(oAuthManager.authorizationHeader, subscriptionId, body)
    }

    /**
     * Fetches unfiltered activity for a user. The overload below adds device and event filters.
     */
    fun getDeviceActivity(userId: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceActivity(oAuthManager.authorizationHeader, context.appId, clientId, userId)
    }

    /**
     * Both filter strings go to the service unchanged; nothing here parses or checks them.
     */
    fun getDeviceActivity(userId: String, deviceFilters: String, eventFilters: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceActivity(oAuthManager.authorizationHeader, context.appId, clientId, userId, deviceFilters, eventFilters)
    }

    /**
     * activityRecordIdentifiers is passed as one string just as the caller built it.
     */
    fun deleteDeviceActivities(subscriptionId: String, activityRecordIdentifiers: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).deleteDeviceActivities(oAuthManager.authorizationHeader, subscriptionId, activityRecordIdentifiers)
    }

    fun getDeviceNotificationSettings(userId: String, subscriptionId: String): Observable<NotificationSettings> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceNotificationSettings(oAuthManager.authorizationHeader, userId, context.appId, subscriptionId)
    }

    /**
     * The event type is sent as its value field rather than the enum itself.
     */
    fun updateNotificationSetting(userId: String, deviceId: String, type: DeviceEventType, rule: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).updateNotificationSetting(oAuthManager.authorizationHeader, userId, context.appId, deviceId, type.value, rule)
    }

    fun confirmDeviceRegistration(inviteToken: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).confirmDeviceRegistration(oAuthManager.authorizationHeader, inviteToken)
    }

    /**
     * The subscription id is taken from the record. A record with no subscription fails at the !!
     * before any request is built.
     */
    fun updateName(record: DeviceRecord, newDeviceName: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).updateName(oAuthManager.authorizationHeader, record.subscription!!.uniqueIdentifier, newDeviceName)
    }

    fun getDeviceAvatar(subscriptionId: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceAvatar(oAuthManager.authorizationHeader, subscriptionId)
    }

    fun invite(deviceId: String, body: RequestBody): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).invite(oAuthManager.authorizationHeader, context.appId, clientId, deviceId, body)
    }

    /**
     * Typed as Void, so callers get no response body to use.
     */
    fun hangUp(deviceId: String, body: RequestBody): Observable<Void> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).hangUp(oAuthManager.authorizationHeader, context.appId, clientId, deviceId, body)
    }

    fun getDeviceActivityVideoUrl(subscriptionId: String, deviceActivityId: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceActivityVideoUrl(oAuthManager.authorizationHeader, subscriptionId, deviceActivityId)
    }

    /**
     * Unlike the private video URL call, which sends only the header, this one also sends the app
     * id and client id.
     */
    fun getDeviceActivityPublicVideoUrl(subscriptionId: String, deviceActivityId: String): Observable<JsonObject> {
        return PelvovikServiceFactory.createApiService(context, DeviceService::class.java).getDeviceActivityPublicVideoUrl(oAuthManager.authorizationHeader, context.appId, clientId, subscriptionId, deviceActivityId)
    }
}
