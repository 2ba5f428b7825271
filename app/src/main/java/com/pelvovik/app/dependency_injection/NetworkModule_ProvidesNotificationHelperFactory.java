/*
 * Adapts NetworkModule.provideNotificationHelper to the Factory interface. It holds one
 * Application provider and resolves it on each get() call, so each call yields a separate
 * NotificationHelper.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.notification.NotificationHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesNotificationHelperFactory implements Factory<NotificationHelper> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private NetworkModule_ProvidesNotificationHelperFactory(
      NetworkModule module, Provider<Application> applicationProvider) {
    // Checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NotificationHelper get() {
    // If the provider method returns null, checkNotNull throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        NetworkModule.provideNotificationHelper(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NotificationHelper> create(
      NetworkModule module, Provider<Application> applicationProvider) {
    return new NetworkModule_ProvidesNotificationHelperFactory(module, applicationProvider);
  }
}
