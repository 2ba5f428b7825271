/*
 * Supplies PartnersFragment's partnerService from a Dagger Provider. create wraps the provider,
 * and each injectMembers call assigns a value from it and rejects a null fragment with
 * NullPointerException.
 */
package com.pelvovik.app.controller.partners;

import com.pelvovik.app.model.partners.nest.NestPartnerService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PartnersFragment_MembersInjector implements MembersInjector<PartnersFragment> {
  private final Provider<NestPartnerService> partnerServiceProvider;

  private PartnersFragment_MembersInjector(Provider<NestPartnerService> partnerServiceProvider) {  
    // Checked only when assertions are enabled.
    assert partnerServiceProvider != null;
    this.partnerServiceProvider = partnerServiceProvider;
  }

  @Override
  public void injectMembers(PartnersFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so repeated injection may replace the service instance.
    instance.partnerService = partnerServiceProvider.get();
  }

  public static MembersInjector<PartnersFragment> create(Provider<NestPartnerService> partnerServiceProvider) {  
      return new PartnersFragment_MembersInjector(partnerServiceProvider);
  }
}
