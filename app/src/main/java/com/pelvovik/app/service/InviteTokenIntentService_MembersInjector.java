/*
 * Fills the single tokenManager field of an InviteTokenIntentService from its provider each time
 * injectMembers runs.
 */
package com.pelvovik.app.service;

import com.pelvovik.app.model.device.TokenManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InviteTokenIntentService_MembersInjector
    implements MembersInjector<InviteTokenIntentService> {
  private final Provider<TokenManager> tokenManagerProvider;

  private InviteTokenIntentService_MembersInjector(Provider<TokenManager> tokenManagerProvider) {
    assert tokenManagerProvider != null;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  public static MembersInjector<InviteTokenIntentService> create(
      Provider<TokenManager> tokenManagerProvider) {
    return new InviteTokenIntentService_MembersInjector(tokenManagerProvider);
  }

  @Override
  public void injectMembers(InviteTokenIntentService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call, so each injected service gets whatever it returns
    // at that moment. The field must be visible from this package for the direct write.
    instance.tokenManager = tokenManagerProvider.get();
  }
}
