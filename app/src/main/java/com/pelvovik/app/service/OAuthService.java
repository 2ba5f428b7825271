package com.pelvovik.app.service;

import com.google.gson.JsonObject;
import com.pelvovik.app.networking.oauth.OAuthCredential;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Log-in, sign-up and log-out on the API host. The caller builds each JSON body.
 */
public interface OAuthService {

    // log in: {"username","password","appId","protocol","token"}

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("/api/v3/login")
    Observable<OAuthCredential> logIn(
            @Header("x-pelvovik-app-id") String appId,
            @Body RequestBody request
    );

    /**
     * The reply holds "access_token" and the new user's "id"; an e-mail that already has an
     * account gets HTTP 409.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("/api/v3/users")
    Observable<JsonObject> signUp(
            @Header("x-pelvovik-app-id") String appId,
            @Body RequestBody request
    );

    // log out: {"appId"}

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("/api/v3/logout")
    Observable<Void> logOut(
            @Header("Authorization") String authToken,
            @Header("x-pelvovik-app-id") String appId,
            @Body RequestBody request
    );
}
