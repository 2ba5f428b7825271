/*
 * Declares the account endpoints for changing the username and password and for asking for a
 * password reset. Each sends a form-encoded body, and any response is mapped to a plain Object.
 */
package com.pelvovik.app.service;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

import rx.Observable;

/**
 * requestReset is the only call that sends no Authorization header. The leading slashes resolve
 * each path against the host of the base URL.
 */
public interface ResourceService {

    // update username

    @FormUrlEncoded
    @PATCH("/resources")
    Observable<Object> updateUsername(
            @Header("Authorization") String authToken,
            @Field("username") String newUsername
    );
    // reset password

    @FormUrlEncoded
    @POST("/password/request_reset")
    Observable<Object> requestReset(@Field("username") String emailAddress);

    // set/change password

    @FormUrlEncoded
    @PATCH("/password/change")
    Observable<Object> updatePassword(
            @Header("Authorization") String authToken,
            @Field("password") String oldPassword,
            @Field("newPassword") String newPassword
    );

}
