/*
 * Fills the session and deviceManager fields of a DeviceStatusService, reading one value from each
 * of two providers on every injectMembers call; create is the only way to build the injector.
 */
package com.pelvovik.app.service;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceStatusService_MembersInjector
    implements MembersInjector<DeviceStatusService> {
  private final Provider<Session> sessionProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private DeviceStatusService_MembersInjector(
      Provider<Session> sessionProvider, Provider<DeviceManager> deviceManagerProvider) {
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<DeviceStatusService> create(
      Provider<Session> sessionProvider, Provider<DeviceManager> deviceManagerProvider) {

    return new DeviceStatusService_MembersInjector(sessionProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(DeviceStatusService instance) {
    // Throws before either field is written, so a null target is left untouched. Both fields must
    // be non-private for these direct writes to compile.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
    instance.deviceManager = deviceManagerProvider.get();
  }
}
