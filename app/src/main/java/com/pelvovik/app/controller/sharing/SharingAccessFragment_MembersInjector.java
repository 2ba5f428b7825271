/*
 * Supplies a SharingAccessFragment with its SharingManager. create wraps a provider, and each
 * injectMembers call takes a value from that provider and assigns it to the fragment's
 * package-visible field. A null fragment throws instead of being injected.
 */
package com.pelvovik.app.controller.sharing;

import com.pelvovik.app.model.sharing.SharingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingAccessFragment_MembersInjector implements MembersInjector<SharingAccessFragment> {
  private final Provider<SharingManager> sharingManagerProvider;

  private SharingAccessFragment_MembersInjector(Provider<SharingManager> sharingManagerProvider) {
    assert sharingManagerProvider != null;
    this.sharingManagerProvider = sharingManagerProvider;
  }

  public static MembersInjector<SharingAccessFragment> create(
      Provider<SharingManager> sharingManagerProvider) {
    return new SharingAccessFragment_MembersInjector(sharingManagerProvider);
  }

  @Override
  public final void injectMembers(SharingAccessFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharingManager = sharingManagerProvider.get();
  }
}
