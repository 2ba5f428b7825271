/*
 * Assigns the fragment's sharingManager field from a Provider, asking it for a value on each
 * injectMembers call. Instances are built only through create, and injecting into a null fragment
 * throws NullPointerException.
 */
package com.pelvovik.app.controller.sharing;

import com.pelvovik.app.model.sharing.SharingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingAddUserFragment_MembersInjector implements MembersInjector<SharingAddUserFragment> {
  private final Provider<SharingManager> sharingManagerProvider;

  private SharingAddUserFragment_MembersInjector(Provider<SharingManager> sharingManagerProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider shows up later
    // in injectMembers.
    assert sharingManagerProvider != null;
    this.sharingManagerProvider = sharingManagerProvider;
  }

  @Override
  public void injectMembers(SharingAddUserFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharingManager = sharingManagerProvider.get();
  }

  public static MembersInjector<SharingAddUserFragment> create(Provider<SharingManager> sharingManagerProvider) {
    return new SharingAddUserFragment_MembersInjector(sharingManagerProvider);
  }
}
