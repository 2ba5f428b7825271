/*
 * Turns sharing model objects into the plain ids and strings that SharingService expects, and
 * returns the service's Observable unchanged. The manager keeps no state besides the context and
 * the OAuthManager, so its methods can be called in any order.
 */
package com.pelvovik.app.model.sharing;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.pelvovik.app.networking.oauth.OAuthManager;
import com.pelvovik.app.service.SharingService;
import com.pelvovik.app.service.PelvovikServiceFactory;

import java.util.List;

import rx.Observable;

/**
 * Wraps SharingService calls for device sharing. Each method builds a fresh service from
 * PelvovikServiceFactory and passes the current authorization header.
 */
public class SharingManager {

    private Context mContext;

    private OAuthManager mOauthManager;

    /**
     * The header is not cached, so a header that changes after construction is used by the next
     * request.
     */
    private String getOAuthToken() {
        return mOauthManager.getAuthorizationHeader();
    }

    public SharingManager(Application application, OAuthManager oAuthManager) {
        // Only the Application context is kept, so holding this manager does not keep an Activity
        // alive.
        this.mContext = application;
        this.mOauthManager = oAuthManager;
    }

    public Observable<List<SharingAccess>> getSharingAccesses(String deviceId) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .getSharingAccesses(getOAuthToken(), deviceId);
    }

    public Observable<List<Invitation>> getInvitations(String deviceId) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .getInvitations(getOAuthToken(), deviceId);
    }

    /**
     * Only the email address and acl are taken from the Invitee. A null invitee throws
     * NullPointerException after the service is built but before the request is made.
     */
    public Observable<Invitation> inviteContact(Invitee invitee,
                                                String deviceId) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .inviteContact(getOAuthToken(), deviceId, invitee.getEmailAddress(),
                        invitee.getAcl());
    }

    /**
     * Only the invitation's id is sent, so an Invitation with just mId set is enough here, and the
     * same holds for cancelInvitation.
     */
    public Observable<JsonObject> resendInvitation(String deviceId,
                                                   Invitation invitation) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .resendInvite(getOAuthToken(), deviceId, invitation.getId());
    }

    public Observable<JsonObject> cancelInvitation(String deviceId,
                                                   Invitation invitation) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .cancelInvitation(getOAuthToken(), deviceId,
                        invitation.getId());
    }

    /**
     * Takes the access id directly, unlike updatePrivileges, which takes the whole SharingAccess.
     */
    public Observable<JsonObject> removeSharingAccess(String deviceId,
                                                      String id) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .removeSharingAccess(getOAuthToken(), deviceId, id);
    }

    public Observable<JsonObject> deleteDeviceAsOwner(String deviceId) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .deleteDeviceAsOwner(getOAuthToken(), deviceId);
    }

    /**
     * No device id is sent; the access is identified by its id alone, and the acl sent is whatever
     * the object holds at call time, for example after setAcl.
     */
    public Observable<JsonObject> updatePrivileges(SharingAccess sharingAccess) {
        return PelvovikServiceFactory.
                createApiService(mContext, SharingService.class)
                .updatePrivileges(getOAuthToken(), sharingAccess.getId(),
                        sharingAccess.getAcl());
    }
}
