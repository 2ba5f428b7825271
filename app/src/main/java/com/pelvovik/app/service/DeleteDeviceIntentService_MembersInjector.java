/*
 * Dagger members injector for DeleteDeviceIntentService that keeps providers for the notification
 * helper, sharing manager and device DAO and, on each injectMembers call, sets the matching three
 * fields from them. The constructor is private, so instances come from create.
 */
package com.pelvovik.app.service;

import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.notification.NotificationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeleteDeviceIntentService_MembersInjector implements MembersInjector {
  private final Provider<DeviceDao> deviceDaoProvider;
  private final Provider<NotificationHelper> notificationHelperProvider;
  private final Provider<SharingManager> sharingManagerProvider;

  @Override
  public final void injectMembers(Object instance) {
    // Casting first means an argument of another type throws ClassCastException; null alone
    // reaches the explicit check.
    final DeleteDeviceIntentService deleteDeviceIntentService = (DeleteDeviceIntentService) instance;
    if (deleteDeviceIntentService == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      // get runs on every injection, so whether services share one helper, manager or DAO is
      // decided by the providers.
      deleteDeviceIntentService.notificationHelper = notificationHelperProvider.get();
      deleteDeviceIntentService.sharingManager = sharingManagerProvider.get();
      deleteDeviceIntentService.deviceDao = deviceDaoProvider.get();
    }
  }

  private DeleteDeviceIntentService_MembersInjector(Provider<NotificationHelper> notificationHelper, Provider<SharingManager> sharingManager, Provider<DeviceDao> deviceDao) {
    // Checked only when assertions are enabled; otherwise a null provider fails at injection.
    assert notificationHelper != null;
    notificationHelperProvider = notificationHelper;
    assert sharingManager != null;
    sharingManagerProvider = sharingManager;
    assert deviceDao != null;
    deviceDaoProvider = deviceDao;
  }

  public static MembersInjector<DeleteDeviceIntentService> create(Provider<NotificationHelper> notificationHelper, Provider<SharingManager> sharingManager, Provider<DeviceDao> deviceDao) {
    return new DeleteDeviceIntentService_MembersInjector(notificationHelper, sharingManager, deviceDao);
  }
}
