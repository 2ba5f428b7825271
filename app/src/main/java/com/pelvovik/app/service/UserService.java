package com.pelvovik.app.service;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

import rx.Observable;

/**
 * The signed-in user: the reply holds its "id" and "userLinks", one {"partnerName","accessToken"}
 * per linked partner.
 */
public interface UserService {

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/users/me")
    Observable<JsonObject> userLinks(
            @Header("Authorization") String authToken
    );
}
