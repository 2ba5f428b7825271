/*
 * Fills the deviceManager field of a DeviceInfoActivity from a provider given to the static create
 * factory, which is the only way to build this injector.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceInfoActivity_MembersInjector implements MembersInjector<DeviceInfoActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private DeviceInfoActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider) {
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override
  public void injectMembers(DeviceInfoActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so whether activities share one DeviceManager
    // depends on how that provider is scoped.
    instance.deviceManager = deviceManagerProvider.get();
  }

  public static MembersInjector<DeviceInfoActivity> create(Provider<DeviceManager> deviceManagerProvider) {
    return new DeviceInfoActivity_MembersInjector(deviceManagerProvider);
  }
}
