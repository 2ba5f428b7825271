/*
 * Dagger members injector that gives GcmRegistrationService its localBroadcastManager, taking it
 * from a provider each time injectMembers runs.
 */
package com.pelvovik.app.notification;

import android.support.v4.content.LocalBroadcastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GcmRegistrationService_MembersInjector implements MembersInjector {
  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  @Override
  public final void injectMembers(Object instance) {
    // Casting precedes the null test, so a wrong type throws ClassCastException and null throws
    // the NullPointerException below.
    final GcmRegistrationService gcmRegistrationService = (GcmRegistrationService) instance;
    if (gcmRegistrationService == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      gcmRegistrationService.localBroadcastManager = localBroadcastManagerProvider.get();
    }
  }

  private GcmRegistrationService_MembersInjector(Provider<LocalBroadcastManager> localBroadcastManager) {
    // With assertions off this check does nothing, and a null provider only fails when
    // injectMembers calls get.
    assert localBroadcastManager != null;
    localBroadcastManagerProvider = localBroadcastManager;
  }

  public static MembersInjector<GcmRegistrationService> create(Provider<LocalBroadcastManager> localBroadcastManager) {
    return new GcmRegistrationService_MembersInjector(localBroadcastManager);
  }
}
