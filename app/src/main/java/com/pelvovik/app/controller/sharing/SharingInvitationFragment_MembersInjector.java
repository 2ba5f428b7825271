/*
 * Assigns a SharingInvitationFragment's sharingManager field from a Provider. create wraps the
 * provider, and each injectMembers call takes a new value from it.
 */
package com.pelvovik.app.controller.sharing;

import com.pelvovik.app.model.sharing.SharingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingInvitationFragment_MembersInjector implements MembersInjector<SharingInvitationFragment> {
  private final Provider<SharingManager> sharingManagerProvider;

  private SharingInvitationFragment_MembersInjector(Provider<SharingManager> sharingManagerProvider) {
    // The assert only runs when Java assertions are enabled.
    assert sharingManagerProvider != null;
    this.sharingManagerProvider = sharingManagerProvider;
  }

  @Override
  public void injectMembers(SharingInvitationFragment instance) {
    // A null fragment is rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so whether fragments share one manager depends on the
    // provider.
    instance.sharingManager = sharingManagerProvider.get();
  }

  public static MembersInjector<SharingInvitationFragment> create(Provider<SharingManager> sharingManagerProvider) {
    return new SharingInvitationFragment_MembersInjector(sharingManagerProvider);
  }
}
