/*
 * Adapts NetworkModule.provideGcmTokenProvider to the Factory interface. The Application provider
 * is resolved on each get(), so every call creates a new GcmTokenProvider.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.notification.GcmTokenProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesTokenProviderFactory implements Factory<GcmTokenProvider> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private NetworkModule_ProvidesTokenProviderFactory(
      NetworkModule module, Provider<Application> applicationProvider) {
    // Checked only with Java assertions enabled. Otherwise a null provider fails at get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GcmTokenProvider get() {
    // A null from the provider method becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        NetworkModule.provideGcmTokenProvider(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GcmTokenProvider> create(
      NetworkModule module, Provider<Application> applicationProvider) {
    return new NetworkModule_ProvidesTokenProviderFactory(module, applicationProvider);
  }
}
