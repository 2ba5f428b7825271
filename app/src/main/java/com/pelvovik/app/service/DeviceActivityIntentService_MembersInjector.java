/*
 * Dagger members injector for DeviceActivityIntentService: it holds providers for the device
 * manager, app database, device DAO, device activity DAO and session, and injectMembers fills the
 * service's five matching fields from them in that order. Instances come only from create, as the
 * constructor is private.
 */
package com.pelvovik.app.service;

import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.device.DeviceActivityDao;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceActivityIntentService_MembersInjector implements MembersInjector {
  private final Provider<AppDatabase> appDatabaseProvider;
  private final Provider<DeviceActivityDao> deviceActivityDaoProvider;
  private final Provider<DeviceDao> deviceDaoProvider;
  private final Provider<DeviceManager> deviceManagerProvider;
  private final Provider<Session> sessionProvider;

  @Override
  public final void injectMembers(Object instance) {
    // Because the cast runs before the null check, an argument of another type throws
    // ClassCastException; only null reaches the NullPointerException.
    final DeviceActivityIntentService deviceActivityIntentService = (DeviceActivityIntentService) instance;
    if (deviceActivityIntentService == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      // Each get is called per injection, so sharing of these objects between service instances
      // depends on provider scope.
      deviceActivityIntentService.deviceManager = deviceManagerProvider.get();
      deviceActivityIntentService.appDatabase = appDatabaseProvider.get();
      deviceActivityIntentService.deviceDao = deviceDaoProvider.get();
      deviceActivityIntentService.deviceActivityDao = deviceActivityDaoProvider.get();
      deviceActivityIntentService.session = sessionProvider.get();
    }
  }

  /**
   * The parameter order matches the assignments above rather than the alphabetical field order;
   * all five types differ, so a swapped argument does not compile.
   */
  private DeviceActivityIntentService_MembersInjector(Provider<DeviceManager> deviceManager, Provider<AppDatabase> appDatabase, Provider<DeviceDao> deviceDao, Provider<DeviceActivityDao> deviceActivityDao, Provider<Session> session) {
    assert deviceManager != null;
    deviceManagerProvider = deviceManager;
    assert appDatabase != null;
    appDatabaseProvider = appDatabase;
    assert deviceDao != null;
    deviceDaoProvider = deviceDao;
    assert deviceActivityDao != null;
    deviceActivityDaoProvider = deviceActivityDao;
    assert session != null;
    sessionProvider = session;
  }

  public static MembersInjector<DeviceActivityIntentService> create(Provider<DeviceManager> deviceManager, Provider<AppDatabase> appDatabase, Provider<DeviceDao> deviceDao, Provider<DeviceActivityDao> deviceActivityDao, Provider<Session> session) {
    return new DeviceActivityIntentService_MembersInjector(deviceManager, appDatabase, deviceDao, deviceActivityDao, session);
  }
}
