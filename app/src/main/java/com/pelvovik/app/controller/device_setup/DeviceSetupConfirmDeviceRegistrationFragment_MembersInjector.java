/*
 * Sets the confirm-registration fragment's deviceManager field from a Dagger provider. The field
 * stays unset until injectMembers has run for that fragment.
 */
package com.pelvovik.app.controller.device_setup;

import com.pelvovik.app.model.device.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceSetupConfirmDeviceRegistrationFragment_MembersInjector implements MembersInjector<DeviceSetupConfirmDeviceRegistrationFragment> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private DeviceSetupConfirmDeviceRegistrationFragment_MembersInjector(Provider<DeviceManager> deviceManagerProvider) {
    // This is a Java assert, so it only fires when assertions are enabled. Otherwise a null
    // provider surfaces later as a NullPointerException in injectMembers.
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<DeviceSetupConfirmDeviceRegistrationFragment> create(
      Provider<DeviceManager> deviceManagerProvider) {
    return new DeviceSetupConfirmDeviceRegistrationFragment_MembersInjector(deviceManagerProvider);
  }

  @Override
  public void injectMembers(DeviceSetupConfirmDeviceRegistrationFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.deviceManager = deviceManagerProvider.get();
  }
}
