/*
 * Dagger members injector that sets GcmInstanceIDListenerService.tokenProvider from a provider;
 * create builds the injector and each injectMembers call performs the assignment.
 */
package com.pelvovik.app.notification;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GcmInstanceIDListenerService_MembersInjector implements MembersInjector {
  private final Provider<GcmTokenProvider> tokenProviderProvider;

  @Override
  public final void injectMembers(Object instance) {
    // The cast runs before the null check, so an object of another type throws ClassCastException
    // while null reaches the explicit NullPointerException.
    final GcmInstanceIDListenerService gcmInstanceIDListenerService = (GcmInstanceIDListenerService) instance;
    if (gcmInstanceIDListenerService == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      gcmInstanceIDListenerService.tokenProvider = tokenProviderProvider.get();
    }
  }

  private GcmInstanceIDListenerService_MembersInjector(Provider<GcmTokenProvider> tokenProvider) {
    // Asserts run only with assertions enabled; otherwise a null provider is stored and fails on
    // the first injection.
    assert tokenProvider != null;
    tokenProviderProvider = tokenProvider;
  }

  public static MembersInjector<GcmInstanceIDListenerService> create(Provider<GcmTokenProvider> tokenProvider) {
    return new GcmInstanceIDListenerService_MembersInjector(tokenProvider);
  }
}
