/*
 * Dagger members injector that fills six CallActivity fields from providers given to create: event
 * logger, session, device manager, notification helper, device DAO and activity lifecycle
 * callbacks handler. Each injectMembers call asks every provider again, so sharing of instances
 * depends on the providers' scoping.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.notification.NotificationHelper;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallActivity_MembersInjector implements MembersInjector<CallActivity> {
    /**
     * One provider per injected field, fixed at construction and read on every injection.
     */
    private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

    private final Provider<Session> sessionProvider;

    private final Provider<DeviceManager> deviceManagerProvider;

    private final Provider<NotificationHelper> notificationHelperProvider;

    private final Provider<DeviceDao> deviceDaoProvider;

    private final Provider<ActivityLifecycleCallbacksHandler> activityLifecycleCallbacksHandlerProvider;

    @Override
    public final void injectMembers(CallActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.splunkEventLogger = splunkEventLoggerProvider.get();
        instance.session = sessionProvider.get();
        instance.deviceManager = deviceManagerProvider.get();
        instance.notificationHelper = notificationHelperProvider.get();
        instance.deviceDao = deviceDaoProvider.get();
        instance.activityLifecycleCallbacksHandler = activityLifecycleCallbacksHandlerProvider.get();
    }

    /**
     * Private so instances come only through create. Each provider is checked by an assert, which
     * runs only when assertions are enabled, and then stored.
     */
    private CallActivity_MembersInjector(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<Session> sessionProvider, Provider<DeviceManager> deviceManagerProvider, Provider<NotificationHelper> notificationHelperProvider, Provider<DeviceDao> deviceDaoProvider, Provider<ActivityLifecycleCallbacksHandler> activityLifecycleCallbacksHandlerProvider) {
        super();
        assert splunkEventLoggerProvider != null;
        this.splunkEventLoggerProvider = splunkEventLoggerProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert deviceManagerProvider != null;
        this.deviceManagerProvider = deviceManagerProvider;
        assert notificationHelperProvider != null;
        this.notificationHelperProvider = notificationHelperProvider;
        assert deviceDaoProvider != null;
        this.deviceDaoProvider = deviceDaoProvider;
        assert activityLifecycleCallbacksHandlerProvider != null;
        this.activityLifecycleCallbacksHandlerProvider = activityLifecycleCallbacksHandlerProvider;
    }

    /**
     * Factory for this injector; parameter order must match the constructor's, since all six are
     * passed through positionally.
     */
    public static MembersInjector<CallActivity> create(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<Session> sessionProvider, Provider<DeviceManager> deviceManagerProvider, Provider<NotificationHelper> notificationHelperProvider, Provider<DeviceDao> deviceDaoProvider, Provider<ActivityLifecycleCallbacksHandler> activityLifecycleCallbacksHandlerProvider) {
        return new CallActivity_MembersInjector(splunkEventLoggerProvider, sessionProvider, deviceManagerProvider, notificationHelperProvider, deviceDaoProvider, activityLifecycleCallbacksHandlerProvider);
    }
}
