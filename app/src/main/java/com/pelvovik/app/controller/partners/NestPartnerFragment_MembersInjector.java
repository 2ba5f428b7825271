/*
 * Supplies NestPartnerFragment's partnerService from a Dagger Provider: create wraps the provider,
 * and injectMembers assigns provider.get() to the fragment's field on each call.
 */
package com.pelvovik.app.controller.partners;

import com.pelvovik.app.model.partners.nest.NestPartnerService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NestPartnerFragment_MembersInjector implements MembersInjector<NestPartnerFragment> {
  private final Provider<NestPartnerService> partnerServiceProvider;

  private NestPartnerFragment_MembersInjector(Provider<NestPartnerService> partnerServiceProvider) {  
    // This runs only when assertions are enabled, so a null provider otherwise fails later, in
    // injectMembers.
    assert partnerServiceProvider != null;
    this.partnerServiceProvider = partnerServiceProvider;
  }

  @Override
  public void injectMembers(NestPartnerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether this is a new or a shared service depends on the provider's scope.
    instance.partnerService = partnerServiceProvider.get();
  }

  public static MembersInjector<NestPartnerFragment> create(Provider<NestPartnerService> partnerServiceProvider) {  
      return new NestPartnerFragment_MembersInjector(partnerServiceProvider);
  }
}
