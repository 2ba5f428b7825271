/*
 * Adapts NetworkModule.provideSharingManager to the Factory interface. The Application and
 * OAuthManager providers passed to create() are kept for the factory's lifetime and resolved anew
 * on every get(). As a result, each call builds a new SharingManager from whatever those providers
 * return at that moment.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.networking.oauth.OAuthManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesSharingManagerFactory implements Factory<SharingManager> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<OAuthManager> oauthManagerProvider;

  private NetworkModule_ProvidesSharingManagerFactory(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oauthManagerProvider) {
    // These checks apply only with assertions enabled. Without them, a null provider is stored and
    // fails at the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert oauthManagerProvider != null;
    this.oauthManagerProvider = oauthManagerProvider;
  }

  @Override
  public SharingManager get() {
    // Argument order fixes the call order: applicationProvider.get() runs before
    // oauthManagerProvider.get(). A null result from the provider method is rejected with
    // NullPointerException.
    return Preconditions.checkNotNull(
        NetworkModule.provideSharingManager(
            applicationProvider.get(), oauthManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharingManager> create(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<OAuthManager> oauthManagerProvider) {
    return new NetworkModule_ProvidesSharingManagerFactory(
        module, applicationProvider, oauthManagerProvider);
  }
}
