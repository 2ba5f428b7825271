/*
 * Fills the deviceDao field of a FiltersActivity from the provider passed to create.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FiltersActivity_MembersInjector implements MembersInjector<FiltersActivity> {
  private final Provider<DeviceDao> deviceDaoProvider;

  private FiltersActivity_MembersInjector(Provider<DeviceDao> deviceDaoProvider) {
    assert deviceDaoProvider != null;
    this.deviceDaoProvider = deviceDaoProvider;
  }

  @Override
  public void injectMembers(FiltersActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each injection. Sharing depends on the provider's scope.
    instance.deviceDao = deviceDaoProvider.get();
  }

  public static MembersInjector<FiltersActivity> create(Provider<DeviceDao> deviceDaoProvider) {
    return new FiltersActivity_MembersInjector(deviceDaoProvider);
  }
}
