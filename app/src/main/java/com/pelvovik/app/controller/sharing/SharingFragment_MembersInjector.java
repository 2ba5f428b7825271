/*
 * Assigns a SharingFragment's sharingManager field from a Provider. create wraps the provider, and
 * each injectMembers call takes a value from it.
 */
package com.pelvovik.app.controller.sharing;

import com.pelvovik.app.model.sharing.SharingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingFragment_MembersInjector implements MembersInjector<SharingFragment> {
  private final Provider<SharingManager> sharingManagerProvider;

  private SharingFragment_MembersInjector(Provider<SharingManager> sharingManagerProvider) {
    // The assert only runs when Java assertions are enabled.
    assert sharingManagerProvider != null;
    this.sharingManagerProvider = sharingManagerProvider;
  }

  @Override
  public void injectMembers(SharingFragment instance) {
    // A null fragment is rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so whether fragments share one manager depends on the
    // provider.
    instance.sharingManager = sharingManagerProvider.get();
  }

  public static MembersInjector<SharingFragment> create(Provider<SharingManager> sharingManagerProvider) {
    return new SharingFragment_MembersInjector(sharingManagerProvider);
  }
}
