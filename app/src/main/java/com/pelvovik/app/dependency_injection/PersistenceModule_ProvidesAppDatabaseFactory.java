/*
 * Adapts PersistenceModule.provideAppDatabase to the Factory interface. The Application provider
 * is resolved on each get() and the result passed to the static method. Any reuse of the database
 * therefore comes from AppDatabase's own getInstance, not from this factory.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.model.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistenceModule_ProvidesAppDatabaseFactory implements Factory<AppDatabase> {
  private final PersistenceModule module;

  private final Provider<Application> applicationProvider;

  private PersistenceModule_ProvidesAppDatabaseFactory(
      PersistenceModule module, Provider<Application> applicationProvider) {
    // Checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppDatabase get() {
    // If provideAppDatabase returns null, this throws NullPointerException with the message.
    return Preconditions.checkNotNull(
        PersistenceModule.provideAppDatabase(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppDatabase> create(
      PersistenceModule module, Provider<Application> applicationProvider) {
    return new PersistenceModule_ProvidesAppDatabaseFactory(module, applicationProvider);
  }
}
