/*
 * Fills the deviceManager and session fields of a NotificationsActivity from Dagger providers.
 * create stores the two providers, and each injectMembers call takes a value from each, setting
 * deviceManager first and then session. Until injectMembers has run, those fields stay unset.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationsActivity_MembersInjector implements MembersInjector<NotificationsActivity> {
  @Override
  public void injectMembers(NotificationsActivity instance) {
    // A null instance throws a NullPointerException before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get again, so whether activities share one DeviceManager depends on the
    // provider's scope.
    instance.deviceManager = deviceManagerProvider.get();
    instance.session = sessionProvider.get();
  }

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<Session> sessionProvider;

  /**
   * The asserts run only with Java assertions enabled; otherwise a null provider fails later, at
   * injectMembers.
   */
  private NotificationsActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {  
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  /**
   * The constructor is private, so this factory is the sole entry point.
   */
  public static MembersInjector<NotificationsActivity> create(Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {  
      return new NotificationsActivity_MembersInjector(deviceManagerProvider, sessionProvider);
  }
}
