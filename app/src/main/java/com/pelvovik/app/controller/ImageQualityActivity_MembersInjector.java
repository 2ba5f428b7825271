/*
 * Fills the deviceManager field of an ImageQualityActivity from a provider supplied to create.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageQualityActivity_MembersInjector implements MembersInjector<ImageQualityActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private ImageQualityActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider) {
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override
  public void injectMembers(ImageQualityActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A value is requested on every call, so the DeviceManager instance depends on the provider's
    // scope.
    instance.deviceManager = deviceManagerProvider.get();
  }

  public static MembersInjector<ImageQualityActivity> create(Provider<DeviceManager> deviceManagerProvider) {
    return new ImageQualityActivity_MembersInjector(deviceManagerProvider);
  }
}
