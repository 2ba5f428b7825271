package com.pelvovik.app.service;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

/**
 * The app install's push registration: the push token is stored per app id, and the delete call
 * names the app id in its JSON body.
 */
public interface AppInstallService {

    @FormUrlEncoded
    @Headers({
            "Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @PUT("/api/v3/app_installs/{appId}")
    Observable<JsonObject> notificationToken(
            @Header("Authorization") String authToken,
            @Path("appId") String appId,
            @Field("protocol") String protocol,
            @Field("token") String token
    );

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @HTTP(path = "/api/v3/app_installs", method = "DELETE", hasBody = true)
    Observable<JsonObject> deleteNotificationToken(
            @Header("Authorization") String authToken,
            @Body RequestBody request
    );
}
