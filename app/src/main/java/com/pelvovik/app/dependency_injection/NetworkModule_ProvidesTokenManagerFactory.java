/*
 * Adapts NetworkModule.provideTokenManager to the Factory interface. create() stores the
 * Application and OAuthManager providers, and get() resolves both on each call and builds a new
 * TokenManager from them. No result is cached, so callers wanting a single TokenManager must keep
 * the first one themselves.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.model.device.TokenManager;
import com.pelvovik.app.networking.oauth.OAuthManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesTokenManagerFactory implements Factory<TokenManager> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<OAuthManager> oAuthManagerProvider;

  private NetworkModule_ProvidesTokenManagerFactory(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oAuthManagerProvider) {
    // Active only when Java assertions are enabled. A null provider otherwise shows up later as a
    // NullPointerException in get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert oAuthManagerProvider != null;
    this.oAuthManagerProvider = oAuthManagerProvider;
  }

  @Override
  public TokenManager get() {
    // The Application provider is resolved first, then the OAuthManager provider. checkNotNull
    // throws NullPointerException with this message instead of returning null.
    return Preconditions.checkNotNull(
        NetworkModule.provideTokenManager(
            applicationProvider.get(), oAuthManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TokenManager> create(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oAuthManagerProvider) {
    return new NetworkModule_ProvidesTokenManagerFactory(
        module, applicationProvider, oAuthManagerProvider);
  }
}
