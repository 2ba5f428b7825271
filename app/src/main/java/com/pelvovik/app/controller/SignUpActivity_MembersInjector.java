/*
 * Sets three fields of a SignUpActivity, an event logger, a user manager and a token provider,
 * from providers held since create. injectMembers fills them in that order and must run before the
 * activity reads any of them. Instances come only from create.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.notification.GcmTokenProvider;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the sign-up activity's logger, user manager and token provider fields.
 */
public final class SignUpActivity_MembersInjector implements MembersInjector<SignUpActivity> {
    private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

    private final Provider<UserManager> userManagerProvider;

    private final Provider<GcmTokenProvider> gcmTokenProviderProvider;

    @Override
    public final void injectMembers(SignUpActivity instance) {
        // A null instance fails here immediately with NullPointerException, before any provider is
        // asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.splunkEventLogger = splunkEventLoggerProvider.get();
        instance.userManager = userManagerProvider.get();
        // The provider field gcmTokenProviderProvider feeds the activity field tokenProvider, so
        // renaming either side must keep this line in step.
        instance.tokenProvider = gcmTokenProviderProvider.get();
    }

    private SignUpActivity_MembersInjector(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<UserManager> userManagerProvider, Provider<GcmTokenProvider> gcmTokenProviderProvider) {
        super();
        // These asserts run only when assertions are enabled; without them a null provider
        // surfaces on the first injectMembers call.
        assert splunkEventLoggerProvider != null;
        this.splunkEventLoggerProvider = splunkEventLoggerProvider;
        assert userManagerProvider != null;
        this.userManagerProvider = userManagerProvider;
        assert gcmTokenProviderProvider != null;
        this.gcmTokenProviderProvider = gcmTokenProviderProvider;
    }

    public static MembersInjector<SignUpActivity> create(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<UserManager> userManagerProvider, Provider<GcmTokenProvider> gcmTokenProviderProvider) {
        return new SignUpActivity_MembersInjector(splunkEventLoggerProvider, userManagerProvider, gcmTokenProviderProvider);
    }
}
