/*
 * Adapts NetworkModule.provideNestPartnerService to the Factory interface. get() reads the
 * Application and OAuthManager from the providers given to create() and passes them to the static
 * method. The instance keeps no cached result, so every get() builds a new NestPartnerService.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.networking.oauth.OAuthManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesNestPartnerServiceFactory implements Factory<NestPartnerService> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<OAuthManager> oauthManagerProvider;

  private NetworkModule_ProvidesNestPartnerServiceFactory(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oauthManagerProvider) {
    // Enforced only when assertions are enabled. A null provider would otherwise surface as a
    // NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert oauthManagerProvider != null;
    this.oauthManagerProvider = oauthManagerProvider;
  }

  @Override
  public NestPartnerService get() {
    // The providers are consulted on every call, Application before OAuthManager. A null from the
    // provider method is turned into a NullPointerException carrying this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        NetworkModule.provideNestPartnerService(
            applicationProvider.get(), oauthManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NestPartnerService> create(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oauthManagerProvider) {
    return new NetworkModule_ProvidesNestPartnerServiceFactory(
        module, applicationProvider, oauthManagerProvider);
  }
}
