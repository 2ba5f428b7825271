/*
 * Adapts NetworkModule.provideDeviceManager to the Factory interface. The Application and
 * OAuthManager providers are stored at construction, and get() resolves them at call time and
 * passes the results to the static provider method. Outside code can make an instance only through
 * create(), because the constructor is private.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.networking.oauth.OAuthManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesDeviceManagerFactory implements Factory<DeviceManager> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<OAuthManager> oauthManagerProvider;

  private NetworkModule_ProvidesDeviceManagerFactory(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oauthManagerProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null provider is
    // accepted here and fails later with a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert oauthManagerProvider != null;
    this.oauthManagerProvider = oauthManagerProvider;
  }

  @Override
  public DeviceManager get() {
    // Each call asks both providers again, the Application first because Java evaluates arguments
    // left to right. checkNotNull throws NullPointerException with this message if the result is
    // null.
    return Preconditions.checkNotNull(
        NetworkModule.provideDeviceManager(
            applicationProvider.get(), oauthManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceManager> create(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oauthManagerProvider) {
    return new NetworkModule_ProvidesDeviceManagerFactory(
        module, applicationProvider, oauthManagerProvider);
  }
}
