/*
 * Dagger member injector that sets NestPartnerDeviceConfigurationActivity's session field from a
 * provider. create wraps the provider, and injectMembers fetches a Session on every call and
 * rejects a null activity with NullPointerException.
 */
package com.pelvovik.app.controller.partners;

import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NestPartnerDeviceConfigurationActivity_MembersInjector implements MembersInjector<NestPartnerDeviceConfigurationActivity> {
  private final Provider<Session> sessionProvider;

  private NestPartnerDeviceConfigurationActivity_MembersInjector(Provider<Session> sessionProvider) {  
    // The assert runs only when assertions are enabled, so otherwise a null provider passes here.
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(NestPartnerDeviceConfigurationActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
  }

  public static MembersInjector<NestPartnerDeviceConfigurationActivity> create(Provider<Session> sessionProvider) {  
      return new NestPartnerDeviceConfigurationActivity_MembersInjector(sessionProvider);
  }
}
