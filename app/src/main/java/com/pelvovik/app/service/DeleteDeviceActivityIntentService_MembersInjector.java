/*
 * Dagger members injector for DeleteDeviceActivityIntentService: it stores one provider each for
 * the device manager, device DAO and device activity DAO, and each injectMembers call copies a
 * freshly requested value from every provider into the service's fields.
 */
package com.pelvovik.app.service;

import com.pelvovik.app.model.device.DeviceActivityDao;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeleteDeviceActivityIntentService_MembersInjector implements
    MembersInjector {
  private final Provider<DeviceActivityDao> deviceActivityDaoProvider;
  private final Provider<DeviceDao> deviceDaoProvider;
  private final Provider<DeviceManager> deviceManagerProvider;

  @Override
  public final void injectMembers(Object instance) {
    // The cast precedes the null check, so a wrong type throws ClassCastException and only null
    // hits the NullPointerException below.
    final DeleteDeviceActivityIntentService deleteDeviceActivityIntentService = (DeleteDeviceActivityIntentService) instance;
    if (deleteDeviceActivityIntentService == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      deleteDeviceActivityIntentService.deviceManager = deviceManagerProvider.get();
      deleteDeviceActivityIntentService.deviceDao = deviceDaoProvider.get();
      deleteDeviceActivityIntentService.deviceActivityDao = deviceActivityDaoProvider.get();
    }
  }

  /**
   * Parameters follow assignment order, not field order; their types all differ, so swapped
   * arguments fail to compile. The asserts fire only with assertions enabled.
   */
  private DeleteDeviceActivityIntentService_MembersInjector(Provider<DeviceManager> deviceManager, Provider<DeviceDao> deviceDao, Provider<DeviceActivityDao> deviceActivityDao) {
    assert deviceManager != null;
    deviceManagerProvider = deviceManager;
    assert deviceDao != null;
    deviceDaoProvider = deviceDao;
    assert deviceActivityDao != null;
    deviceActivityDaoProvider = deviceActivityDao;
  }

  public static MembersInjector<DeleteDeviceActivityIntentService> create(Provider<DeviceManager> deviceManager, Provider<DeviceDao> deviceDao, Provider<DeviceActivityDao> deviceActivityDao) {
    return new DeleteDeviceActivityIntentService_MembersInjector(deviceManager, deviceDao, deviceActivityDao);
  }
}
