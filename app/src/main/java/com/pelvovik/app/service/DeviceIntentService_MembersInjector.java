/*
 * Fills the dependency fields of a DeviceIntentService from six providers. create wraps the
 * providers in an injector, and injectMembers later pulls one value from each provider and writes
 * it straight into the matching field of the instance. The order is device manager, notification
 * helper, database, device DAO, subscription DAO, then broadcast manager. The injector keeps no
 * state besides the providers, so one injector can fill any number of instances, each getting
 * whatever the providers return on that call.
 */
package com.pelvovik.app.service;

import android.support.v4.content.LocalBroadcastManager;

import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.device.SubscriptionDao;
import com.pelvovik.app.notification.NotificationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceIntentService_MembersInjector
    implements MembersInjector<DeviceIntentService> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  private final Provider<DeviceDao> deviceDaoProvider;

  private final Provider<SubscriptionDao> subscriptionDaoProvider;

  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  /**
   * Private, so create is the only way to build an injector. Each assert checks only when Java
   * assertions are enabled; otherwise a null provider is stored and surfaces as a
   * NullPointerException at the first injectMembers call.
   */
  private DeviceIntentService_MembersInjector(
      Provider<DeviceManager> deviceManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<AppDatabase> appDatabaseProvider,
      Provider<DeviceDao> deviceDaoProvider,
      Provider<SubscriptionDao> subscriptionDaoProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider) {
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert notificationHelperProvider != null;
    this.notificationHelperProvider = notificationHelperProvider;
    assert appDatabaseProvider != null;
    this.appDatabaseProvider = appDatabaseProvider;
    assert deviceDaoProvider != null;
    this.deviceDaoProvider = deviceDaoProvider;
    assert subscriptionDaoProvider != null;
    this.subscriptionDaoProvider = subscriptionDaoProvider;
    assert localBroadcastManagerProvider != null;
    this.localBroadcastManagerProvider = localBroadcastManagerProvider;
  }

  public static MembersInjector<DeviceIntentService> create(
      Provider<DeviceManager> deviceManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<AppDatabase> appDatabaseProvider,
      Provider<DeviceDao> deviceDaoProvider,
      Provider<SubscriptionDao> subscriptionDaoProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider) {

    return new DeviceIntentService_MembersInjector(
        deviceManagerProvider,
        notificationHelperProvider,
        appDatabaseProvider,
        deviceDaoProvider,
        subscriptionDaoProvider,
        localBroadcastManagerProvider);
  }

  /**
   * The assignments go directly to fields, so all six fields of DeviceIntentService must be
   * non-private. The service must also stay in this package unless those fields are public.
   */
  @Override
  public void injectMembers(DeviceIntentService instance) {
    // Throws before any field is written, so a null target never leaves a half-injected instance
    // behind.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.deviceManager = deviceManagerProvider.get();
    instance.notificationHelper = notificationHelperProvider.get();
    instance.appDatabase = appDatabaseProvider.get();
    instance.deviceDao = deviceDaoProvider.get();
    instance.subscriptionDao = subscriptionDaoProvider.get();
    instance.localBroadcastManager = localBroadcastManagerProvider.get();
  }
}
