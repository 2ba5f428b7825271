/*
 * Retrofit turns each method into one HTTP call, and its reply arrives through an rx Observable,
 * parsed by Gson into the declared type. Every call sends the caller's token as the Authorization
 * header. Listing and invitation calls are addressed by subscription id, share removal by device
 * id and share id, and privilege changes by share id alone. Calls that carry data send it as form
 * fields, so those calls are form-encoded; the others send no body.
 */
package com.pelvovik.app.service;

import com.google.gson.JsonObject;
import com.pelvovik.app.model.sharing.Invitation;
import com.pelvovik.app.model.sharing.SharingAccess;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Who may see a device: its shares (one per subscribed user, the owner's included) and the
 * pending invitations, both addressed through the caller's subscription of the device.
 */
public interface SharingService {

    /**
     * The reply is a JSON array, read as a list of SharingAccess.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/subscriptions/{subscriptionId}/shares")
    Observable<List<SharingAccess>> getSharingAccesses(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId
    );

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v3/subscriptions/{subscriptionId}/invitations")
    Observable<List<Invitation>> getInvitations(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId
    );

    @FormUrlEncoded
    @Headers({
            "Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @POST("/api/v3/subscriptions/{subscriptionId}/invitations")
    Observable<Invitation> inviteContact(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId,
            @Field("email") String email,
            @Field("acl") String acl
    );

    /**
     * Only the path values identify the invitation; the call carries no fields or body.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("/api/v3/subscriptions/{subscriptionId}/invitations/{invitationId}/resend")
    Observable<JsonObject> resendInvite(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId,
            @Path("invitationId") String invitationId
    );

    /**
     * Takes the same subscription and invitation ids as the resend call, but uses DELETE instead
     * of POST.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @DELETE("/api/v3/subscriptions/{subscriptionId}/invitations/{invitationId}")
    Observable<JsonObject> cancelInvitation(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId,
            @Path("invitationId") String invitationId
    );

    /**
     * The device's owner removes anyone's share; any other user removes only their own.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @DELETE("/api/v3/devices/{deviceId}/shares/{id}")
    Observable<JsonObject> removeSharingAccess(
            @Header("Authorization") String authToken,
            @Path("deviceId") String deviceId,
            @Path("id") String id
    );

    /**
     * Removes the whole subscription by its id, unlike removeSharingAccess, which names one share
     * under a device.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @DELETE("/api/v3/subscriptions/{subscriptionId}")
    Observable<JsonObject> deleteDeviceAsOwner(
            @Header("Authorization") String authToken,
            @Path("subscriptionId") String subscriptionId
    );

    /**
     * The share is named by its own id, with no subscription or device, and the new acl goes as a
     * form field, which is why this PATCH is form-encoded.
     */
    @FormUrlEncoded
    @Headers({
            "Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @PATCH("/api/v3/shares/{id}")
    Observable<JsonObject> updatePrivileges(
            @Header("Authorization") String authToken,
            @Path("id") String id,
            @Field("acl") String acl
    );
}
