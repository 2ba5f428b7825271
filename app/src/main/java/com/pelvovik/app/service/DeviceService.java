/*
 * Declares the device HTTP endpoints as a Retrofit interface, which PelvovikServiceFactory turns
 * into a working client with a base URL, JSON conversion and the Observable adapter. Each method
 * maps to one request, and the caller passes the token, app id and client id in as header strings.
 * The calls cover device info, call invite and hang-up, activity logs and their videos, avatars,
 * settings, naming, push notification rules and setup-token confirmation, across both /api/v3 and
 * /v4 paths.
 */
package com.pelvovik.app.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvovik.app.model.device.DeviceInfo;
import com.pelvovik.app.model.device.DeviceSettings;
import com.pelvovik.app.model.device.NotificationSettings;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries. getDevices also builds its fixed include query into the
 * path string. No request is sent until its Observable is subscribed.
 */
public interface DeviceService {

    // Get device info

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/subscriptions/{subscriptionId}/info")
    Observable<DeviceInfo> getDeviceInfo(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId
    );

    // trigger call

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("/api/v3/devices/{deviceId}/calls")
    Observable<JsonObject> invite(
            @Header("Authorization") String accessToken,
            @Header("x-pelvovik-app-id") String appId,
            @Header("x-pelvovik-client-id") String userId,
            @Path("deviceId") String deviceId,
            @Body RequestBody request
    );

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @HTTP(path = "/api/v3/devices/{deviceId}/calls", method = "DELETE", hasBody = true)
    Observable<Void> hangUp(
            @Header("Authorization") String accessToken,
            @Header("x-pelvovik-app-id") String appId,
            @Header("x-pelvovik-client-id") String userId,
            @Path("deviceId") String deviceId,
            @Body RequestBody request
    );


    // device activity logs
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/v4/users/{userId}/activities")
    Observable<JsonObject> getDeviceActivity(
            @Header("Authorization") String authToken,
            @Header("x-pelvovik-app-id") String appId,
            @Header("x-pelvovik-client-id") String userId,
            @Path("userId") String prod_userId
    );

    /**
     * Overload that adds the filter.device and filter.event query parameters. Retrofit leaves out
     * a query parameter whose value is null, so passing null for both sends the same request as
     * the shorter overload. The client-id header and the userId path segment are separate
     * arguments and may carry different values.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/v4/users/{userId}/activities")
    Observable<JsonObject> getDeviceActivity(
            @Header("Authorization") String authToken,
            @Header("x-pelvovik-app-id") String appId,
            @Header("x-pelvovik-client-id") String userId,
            @Path("userId") String prod_userId,
            @Query("filter.device") String subscriptionIds,
            @Query("filter.event") String eventType
    );


    /**
     * Sends only an Authorization header to an /api/v3 path, unlike the shared-link call below,
     * which uses a /v4 path and also sends app and client id headers.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/subscriptions/{subscriptionId}/activities/{deviceActivityId}/video")
    Observable<JsonObject> getDeviceActivityVideoUrl(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId,
            @Path("deviceActivityId") String deviceActivityId
    );


    /**
     * Despite its name, this is a POST with no body to the share path, and the JSON reply is
     * handed back as is for the caller to read.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("/v4/subscriptions/{subscriptionId}/activities/{deviceActivityId}/share")
    Observable<JsonObject> getDeviceActivityPublicVideoUrl(
            @Header("Authorization") String userToken,
            @Header("x-pelvovik-app-id") String appId,
            @Header("x-pelvovik-client-id") String userId,
            @Path("subscriptionId") String subscriptionId,
            @Path("deviceActivityId") String activityId
    );

    // get device avatar

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/subscriptions/{subscriptionId}/avatar")
    Observable<JsonObject> getDeviceAvatar(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId
    );

    // Delete activities for a device

    @Headers({
            "Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @DELETE("/api/v3/subscriptions/{subscriptionId}/activities")
    Observable<JsonObject> deleteDeviceActivities(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId,
            @Query("ids") String ids
    );


    // get devices available for the user

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/subscriptions?include=device,owner")
    Observable<JsonArray> getDevices(
            @Header("Authorization") String authToken
    );


    // get the device's settings

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/subscriptions/{subscriptionId}/settings")
    Observable<DeviceSettings> getDeviceSettings(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId
    );

    /**
     * The caller builds the body, for example with PelvovikServiceFactory.Utils.getRequestBody, and it is
     * sent as JSON with PATCH.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH("/api/v3/subscriptions/{subscriptionId}/settings")
    Observable<JsonObject> updateDeviceSettings(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId,
            @Body RequestBody request
    );


    // Update the device name

    @FormUrlEncoded
    @Headers({
            "Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @PATCH("/api/v3/subscriptions/{subscriptionId}/device")
    Observable<JsonObject> updateName(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId,
            @Field("name") String name
    );


    // Push notifications


    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/users/{userId}/app_installs/{appId}/subscriptions/{subscriptionId}/settings")
    Observable<NotificationSettings> getDeviceNotificationSettings(
            @Header("Authorization") String authToken,
            @Path("userId") String userId,
            @Path("appId") String appId,
            @Path("subscriptionId") String subscriptionId
    );

    /**
     * Changes the rule for one event type per call, sent as a form field named rule. The full set
     * is read back through getDeviceNotificationSettings, whose NotificationSettings result passes
     * through the deserializer that PelvovikServiceFactory registers.
     */
    @FormUrlEncoded
    @Headers({
            "Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @PUT("/api/v3/users/{userId}/app_installs/{appId}/subscriptions/{subscriptionId}/settings/{eventType}")
    Observable<JsonObject> updateNotificationSetting(
            @Header("Authorization") String authToken,
            @Path("userId") String userId,
            @Path("appId") String appId,
            @Path("subscriptionId") String subscriptionId,
            @Path("eventType") String eventType,
            @Field("rule") String rule
    );


    // Device invite token


    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/device_invite_tokens/{token}/ready")
    Observable<JsonObject> confirmDeviceRegistration(
            @Header("Authorization") String authToken,
            @Path("token") String setupToken
    );

}
