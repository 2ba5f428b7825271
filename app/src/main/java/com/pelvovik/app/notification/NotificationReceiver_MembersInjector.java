/*
 * Dagger members injector for NotificationReceiver: it keeps providers for the device manager,
 * session and event logger and copies one value from each into the receiver's fields whenever
 * injectMembers runs. The private constructor is reached only through create.
 */
package com.pelvovik.app.notification;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationReceiver_MembersInjector implements MembersInjector {
  private final Provider<DeviceManager> deviceManagerProvider;
  private final Provider<Session> sessionProvider;
  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  @Override
  public final void injectMembers(Object instance) {
    // Casting happens first, so any non-NotificationReceiver argument throws ClassCastException
    // before the null check.
    final NotificationReceiver notificationReceiver = (NotificationReceiver) instance;
    if (notificationReceiver == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      // Each get is called per injection, so reuse of instances across receivers depends on the
      // providers' scopes.
      notificationReceiver.deviceManager = deviceManagerProvider.get();
      notificationReceiver.session = sessionProvider.get();
      notificationReceiver.eventLogger = splunkEventLoggerProvider.get();
    }
  }

  private NotificationReceiver_MembersInjector(Provider<DeviceManager> deviceManager, Provider<Session> session, Provider<SplunkEventLogger> splunkEventLogger) {
    // These asserts run only with assertions enabled; otherwise a null provider surfaces as a
    // NullPointerException at injection.
    assert deviceManager != null;
    deviceManagerProvider = deviceManager;
    assert session != null;
    sessionProvider = session;
    assert splunkEventLogger != null;
    splunkEventLoggerProvider = splunkEventLogger;
  }

  public static MembersInjector<NotificationReceiver> create(Provider<DeviceManager> deviceManager, Provider<Session> session, Provider<SplunkEventLogger> splunkEventLogger) {
    return new NotificationReceiver_MembersInjector(deviceManager, session, splunkEventLogger);
  }
}
