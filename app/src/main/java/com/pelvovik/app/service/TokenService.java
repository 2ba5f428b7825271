package com.pelvovik.app.service;

import com.google.gson.JsonObject;

import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Device invite tokens: the reply's "token" is handed to a new doorbell during setup, and
 * DeviceService.confirmDeviceRegistration later asks whether a doorbell registered with it.
 */
public interface TokenService {

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("/api/v3/device_invite_tokens")
    Observable<JsonObject> inviteToken(
            @Header("Authorization") String authToken
    );
}
