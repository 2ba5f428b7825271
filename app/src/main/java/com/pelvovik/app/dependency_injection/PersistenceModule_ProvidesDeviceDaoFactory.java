/*
 * Adapts PersistenceModule.provideDeviceDao to the Factory interface. On each get() it asks its
 * AppDatabase provider for a database and returns that database's DeviceDao, so the DAO follows
 * whichever database the provider yields.
 */
package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.device.DeviceDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistenceModule_ProvidesDeviceDaoFactory implements Factory<DeviceDao> {
  private final PersistenceModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  private PersistenceModule_ProvidesDeviceDaoFactory(
      PersistenceModule module, Provider<AppDatabase> appDatabaseProvider) {
    // Enforced only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert appDatabaseProvider != null;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public DeviceDao get() {
    // Throws NullPointerException with this message if the database returns no DeviceDao.
    return Preconditions.checkNotNull(
        PersistenceModule.provideDeviceDao(appDatabaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceDao> create(
      PersistenceModule module, Provider<AppDatabase> appDatabaseProvider) {
    return new PersistenceModule_ProvidesDeviceDaoFactory(module, appDatabaseProvider);
  }
}
