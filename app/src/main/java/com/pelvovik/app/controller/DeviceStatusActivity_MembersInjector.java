/*
 * Fills the deviceDao field of a DeviceStatusActivity from the provider given to create.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceStatusActivity_MembersInjector implements MembersInjector<DeviceStatusActivity> {
  private final Provider<DeviceDao> deviceDaoProvider;

  private DeviceStatusActivity_MembersInjector(Provider<DeviceDao> deviceDaoProvider) {
    assert deviceDaoProvider != null;
    this.deviceDaoProvider = deviceDaoProvider;
  }

  @Override
  public void injectMembers(DeviceStatusActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get happens on every injection, so the provider's scope decides whether instances
    // share one DeviceDao.
    instance.deviceDao = deviceDaoProvider.get();
  }

  public static MembersInjector<DeviceStatusActivity> create(Provider<DeviceDao> deviceDaoProvider) {
    return new DeviceStatusActivity_MembersInjector(deviceDaoProvider);
  }
}
