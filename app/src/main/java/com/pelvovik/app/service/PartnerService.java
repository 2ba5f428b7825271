package com.pelvovik.app.service;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Partner links on the API host (absolute paths), and the Nest calls, whose relative paths
 * resolve against the Nest host the service is built for.
 */
public interface PartnerService {

    @FormUrlEncoded
    @Headers({
            "Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @POST("/api/v3/partners/{partner}/{type}")
    Observable<JsonObject> authenticate(
            @Header("Authorization") String authToken,
            @Path("partner") String partner,
            @Path("type") String type,
            @Field("code") String code
    );

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @DELETE("/api/v3/partners/{partner}")
    Observable<JsonObject> deletePartnerTokenFromServer(
            @Header("Authorization") String authToken,
            @Path("partner") String partner
    );

    // Nest: revoke the Nest access token

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @DELETE("oauth2/access_tokens/{token}")
    Observable<JsonObject> deauthenticateFromNest(
            @Header("Authorization") String authToken,
            @Path("token") String nestToken
    );

    /**
     * The whole Nest data tree: devices.cameras keyed by camera id, and structures keyed by
     * structure id.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET(".")
    Observable<JsonObject> getCameraListFromNest(
            @Query("auth") String identifier
    );

    /**
     * Nest may answer 307 with the Location to send the same change to.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PUT("devices/cameras/{cameraId}/is_streaming")
    Observable<JsonObject> updateCameraStreaming(
            @Path("cameraId") String cameraId,
            @Query("auth") String identifier,
            @Body boolean streaming
    );
}
