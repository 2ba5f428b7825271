/*
 * Sets a VideoPlayerActivity's notification helper and event logger from the two providers given
 * to create. injectMembers must finish before the activity's onCreate reads either field.
 * Instances come only from create.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.notification.NotificationHelper;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the video player's notification helper and logger fields.
 */
public final class VideoPlayerActivity_MembersInjector implements MembersInjector<VideoPlayerActivity> {
    private final Provider<NotificationHelper> notificationHelperProvider;

    private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

    @Override
    public final void injectMembers(VideoPlayerActivity instance) {
        // A null instance fails here at once, before either provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Both fields are lateinit in the activity, so reading either before this line runs throws
        // instead of returning null.
        instance.notificationHelper = notificationHelperProvider.get();
        instance.splunkEventLogger = splunkEventLoggerProvider.get();
    }

    private VideoPlayerActivity_MembersInjector(Provider<NotificationHelper> notificationHelperProvider, Provider<SplunkEventLogger> splunkEventLoggerProvider) {
        super();
        // Checked only when Java assertions are enabled; otherwise a null provider fails on the
        // first injectMembers.
        assert notificationHelperProvider != null;
        this.notificationHelperProvider = notificationHelperProvider;
        assert splunkEventLoggerProvider != null;
        this.splunkEventLoggerProvider = splunkEventLoggerProvider;
    }

    public static MembersInjector<VideoPlayerActivity> create(Provider<NotificationHelper> notificationHelperProvider, Provider<SplunkEventLogger> splunkEventLoggerProvider) {
        return new VideoPlayerActivity_MembersInjector(notificationHelperProvider, splunkEventLoggerProvider);
    }
}
