/*
 * Dagger member injector that fills NestPartnerAuthorizationActivity's partnerService field from a
 * provider. create wraps the provider, and injectMembers asks it for an instance on each call and
 * assigns it, throwing NullPointerException for a null activity.
 */
package com.pelvovik.app.controller.partners;

import com.pelvovik.app.model.partners.nest.NestPartnerService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NestPartnerAuthorizationActivity_MembersInjector implements MembersInjector<NestPartnerAuthorizationActivity> {
  private final Provider<NestPartnerService> partnerServiceProvider;

  private NestPartnerAuthorizationActivity_MembersInjector(Provider<NestPartnerService> partnerServiceProvider) {  
    // The assert runs only when assertions are enabled, so otherwise a null provider passes here.
    assert partnerServiceProvider != null;
    this.partnerServiceProvider = partnerServiceProvider;
  }

  @Override
  public void injectMembers(NestPartnerAuthorizationActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.partnerService = partnerServiceProvider.get();
  }

  public static MembersInjector<NestPartnerAuthorizationActivity> create(Provider<NestPartnerService> partnerServiceProvider) {  
      return new NestPartnerAuthorizationActivity_MembersInjector(partnerServiceProvider);
  }
}
