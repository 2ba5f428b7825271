/*
 * Adapts PersistenceModule.provideSubscriptionDao to the Factory interface. Every get() resolves
 * the AppDatabase provider again and reads the SubscriptionDao from the database it returns. The
 * factory stores no DAO between calls.
 */
package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.device.SubscriptionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistenceModule_ProvidesSubscriptionDaoFactory implements Factory<SubscriptionDao> {
  private final PersistenceModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  private PersistenceModule_ProvidesSubscriptionDaoFactory(
      PersistenceModule module, Provider<AppDatabase> appDatabaseProvider) {
    // Checked only when assertions are enabled. Otherwise a null provider surfaces as a
    // NullPointerException in get().
    assert module != null;
    this.module = module;
    assert appDatabaseProvider != null;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public SubscriptionDao get() {
    // A null SubscriptionDao from the database is rejected with NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        PersistenceModule.provideSubscriptionDao(appDatabaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SubscriptionDao> create(
      PersistenceModule module, Provider<AppDatabase> appDatabaseProvider) {
    return new PersistenceModule_ProvidesSubscriptionDaoFactory(module, appDatabaseProvider);
  }
}
