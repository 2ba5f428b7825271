/*
 * Dagger members injector that sets ColorPickerActivity's device manager from a provider given to
 * create, asking the provider again on every injection.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ColorPickerActivity_MembersInjector implements MembersInjector<ColorPickerActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  @Override
  public final void injectMembers(ColorPickerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.deviceManager = deviceManagerProvider.get();
  }

  /**
   * Private so instances come only through create; the assert runs only with assertions enabled.
   */
  private ColorPickerActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider){
    super();
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<ColorPickerActivity> create(Provider<DeviceManager> deviceManagerProvider) {
    return new ColorPickerActivity_MembersInjector(deviceManagerProvider);
  }
}
