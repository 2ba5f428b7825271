/*
 * Dagger members injector for GcmListenerService: it holds one provider per dependency and, on
 * each injectMembers call, assigns notificationHelper, deviceDao, subscriptionDao and eventLogger
 * from them. The constructor is private, so create is the only way to build one.
 */
package com.pelvovik.app.notification;

import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.SubscriptionDao;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GcmListenerService_MembersInjector implements MembersInjector {
  private final Provider<DeviceDao> deviceDaoProvider;
  private final Provider<NotificationHelper> notificationHelperProvider;
  private final Provider<SubscriptionDao> subscriptionDaoProvider;
  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  @Override
  public final void injectMembers(Object instance) {
    // Casting comes first, so a non-GcmListenerService argument throws ClassCastException; only
    // null reaches the explicit check.
    final GcmListenerService gcmListenerService = (GcmListenerService) instance;
    if (gcmListenerService == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      // get is called on every injection, so whether two services share an instance is decided by
      // each provider, not here.
      gcmListenerService.notificationHelper = notificationHelperProvider.get();
      gcmListenerService.deviceDao = deviceDaoProvider.get();
      gcmListenerService.subscriptionDao = subscriptionDaoProvider.get();
      gcmListenerService.eventLogger = splunkEventLoggerProvider.get();
    }
  }

  /**
   * Parameter order differs from the field declaration order; the types all differ, so swapped
   * arguments fail to compile instead of wiring the wrong dependency.
   */
  private GcmListenerService_MembersInjector(Provider<NotificationHelper> notificationHelper, Provider<DeviceDao> deviceDao, Provider<SubscriptionDao> subscriptionDao, Provider<SplunkEventLogger> eventLogger) {
    assert notificationHelper != null;
    notificationHelperProvider = notificationHelper;
    assert deviceDao != null;
    deviceDaoProvider = deviceDao;
    assert subscriptionDao != null;
    subscriptionDaoProvider = subscriptionDao;
    assert eventLogger != null;
    splunkEventLoggerProvider = eventLogger;
  }

  public static MembersInjector<GcmListenerService> create(Provider<NotificationHelper> notificationHelper, Provider<DeviceDao> deviceDao, Provider<SubscriptionDao> subscriptionDao, Provider<SplunkEventLogger> eventLogger) {
    return new GcmListenerService_MembersInjector(notificationHelper, deviceDao, subscriptionDao, eventLogger);
  }
}
