/*
 * Dagger members injector for DeviceActivityVideoUrlIntentService: it keeps providers for the
 * device manager, app database, device activity DAO, session and local broadcast manager, and
 * injectMembers assigns one value from each to the service's matching field. The private
 * constructor makes create the only entry point.
 */
package com.pelvovik.app.service;

import android.support.v4.content.LocalBroadcastManager;

import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.device.DeviceActivityDao;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceActivityVideoUrlIntentService_MembersInjector implements MembersInjector {
  private final Provider<AppDatabase> appDatabaseProvider;
  private final Provider<DeviceActivityDao> deviceActivityDaoProvider;
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  private final Provider<Session> sessionProvider;

  @Override
  public final void injectMembers(Object instance) {
    // The cast precedes the null check, so an object of another type fails with ClassCastException
    // and only null throws the NullPointerException below.
    final DeviceActivityVideoUrlIntentService deviceActivityVideoUrlIntentService = (DeviceActivityVideoUrlIntentService) instance;
    if (deviceActivityVideoUrlIntentService == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      // Providers are queried on every injection, so whether service instances share these objects
      // is set by each provider's scope.
      deviceActivityVideoUrlIntentService.deviceManager = deviceManagerProvider.get();
      deviceActivityVideoUrlIntentService.appDatabase = appDatabaseProvider.get();
      deviceActivityVideoUrlIntentService.deviceActivityDao = deviceActivityDaoProvider.get();
      deviceActivityVideoUrlIntentService.session = sessionProvider.get();
      deviceActivityVideoUrlIntentService.localBroadcastManager = localBroadcastManagerProvider.get();
    }
  }

  /**
   * Parameters follow the assignment order rather than field order; since every type differs,
   * passing them in another order fails to compile.
   */
  private DeviceActivityVideoUrlIntentService_MembersInjector(Provider<DeviceManager> deviceManager, Provider<AppDatabase> appDatabase, Provider<DeviceActivityDao> deviceActivityDao, Provider<Session> session, Provider<LocalBroadcastManager> localBroadcastManager) {
    // These asserts run only with assertions enabled; otherwise a null provider is kept and fails
    // on first injection.
    assert deviceManager != null;
    deviceManagerProvider = deviceManager;
    assert appDatabase != null;
    appDatabaseProvider = appDatabase;
    assert deviceActivityDao != null;
    deviceActivityDaoProvider = deviceActivityDao;
    assert session != null;
    sessionProvider = session;
    assert localBroadcastManager != null;
    localBroadcastManagerProvider = localBroadcastManager;
  }

  public static MembersInjector<DeviceActivityVideoUrlIntentService> create(Provider<DeviceManager> deviceManager, Provider<AppDatabase> appDatabase, Provider<DeviceActivityDao> deviceActivityDao, Provider<Session> session, Provider<LocalBroadcastManager> localBroadcastManager) {
    return new DeviceActivityVideoUrlIntentService_MembersInjector(deviceManager, appDatabase, deviceActivityDao, session, localBroadcastManager);
  }
}
