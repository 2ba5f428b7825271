/*
 * Fills three fields of an LEDSettingsActivity from Dagger providers. create stores one provider
 * per dependency. Each injectMembers call then takes a value from each provider and assigns it to
 * the activity's splunkEventLogger, deviceManager and session, in that order. Until injectMembers
 * has run on an activity, those fields stay unset.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LEDSettingsActivity_MembersInjector implements MembersInjector<LEDSettingsActivity> {
  @Override
  public void injectMembers(LEDSettingsActivity instance) {
    // A null instance is rejected with a NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get again; whether every activity receives the same object depends on
    // how the provider is scoped.
    instance.splunkEventLogger = splunkEventLoggerProvider.get();
    instance.deviceManager = deviceManagerProvider.get();
    instance.session = sessionProvider.get();
  }

  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<Session> sessionProvider;

  /**
   * These asserts run only when Java assertions are enabled; otherwise a null provider is stored
   * here and fails with a NullPointerException at the first injectMembers.
   */
  private LEDSettingsActivity_MembersInjector(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {  
    assert splunkEventLoggerProvider != null;
    this.splunkEventLoggerProvider = splunkEventLoggerProvider;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  /**
   * The constructor is private, so this factory is the only way to obtain an injector.
   */
  public static MembersInjector<LEDSettingsActivity> create(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {  
      return new LEDSettingsActivity_MembersInjector(splunkEventLoggerProvider, deviceManagerProvider, sessionProvider);
  }
}
