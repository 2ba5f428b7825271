/*
 * Builds the app's network-facing services, notification helpers, event logger and video
 * downloader from the Application and, where needed, an OAuthManager or Session that the caller
 * passes in. Every method is static and no state is kept between calls, so each call returns a new
 * object. Whether two users see one instance depends on whoever calls these methods, such as the
 * factory classes alongside this one.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.helpers.VideoDownloader;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.device.TokenManager;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.networking.oauth.OAuthManager;
import com.pelvovik.app.notification.GcmTokenProvider;
import com.pelvovik.app.notification.NotificationHelper;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

public class NetworkModule {

    static GcmTokenProvider provideGcmTokenProvider(Application application) {
        return new GcmTokenProvider(application);
    }

    /**
     * TokenManager, DeviceManager, NestPartnerService and SharingManager take the OAuthManager as
     * an argument rather than building one. They share auth state only if the caller hands each of
     * them the same instance.
     */
    static TokenManager provideTokenManager(Application application, OAuthManager oAuthManager) {
        return new TokenManager(application, oAuthManager);
    }

    static NotificationHelper provideNotificationHelper(Application application) {
        return new NotificationHelper(application);
    }

    /**
     * UserManager is the only service here built from a Session instead of an OAuthManager.
     */
    static UserManager provideUserManager(Application application, Session session) {
        return new UserManager(application, session);
    }

    static DeviceManager provideDeviceManager(Application application, OAuthManager oAuthManager) {
        return new DeviceManager(application, oAuthManager);
    }

    static NestPartnerService provideNestPartnerService(Application application, OAuthManager oauthManager) {
        return new NestPartnerService(application, oauthManager);
    }

    /**
     * Needs no inputs, unlike every other method in this class.
     */
    static SplunkEventLogger provideSplunkEventLogger() {
        return new SplunkEventLogger();
    }

    static SharingManager provideSharingManager(Application application, OAuthManager oauthManager) {
        return new SharingManager(application, oauthManager);
    }

    static VideoDownloader provideVideoDownloader(Application application) {
        return new VideoDownloader(application);
    }

}
