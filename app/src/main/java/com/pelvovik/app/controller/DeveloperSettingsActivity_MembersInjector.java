/*
 * Dagger members injector that sets DeveloperSettingsActivity's session from a provider given to
 * create, asking the provider again on every injection.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeveloperSettingsActivity_MembersInjector implements MembersInjector<DeveloperSettingsActivity> {
  private final Provider<Session> sessionProvider;

  @Override
  public final void injectMembers(DeveloperSettingsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
  }

  /**
   * Private so instances come only through create; the assert runs only with assertions enabled.
   */
  private DeveloperSettingsActivity_MembersInjector(Provider<Session> sessionProvider){
    super();
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<DeveloperSettingsActivity> create(Provider<Session> sessionProvider) {
    return new DeveloperSettingsActivity_MembersInjector(sessionProvider);
  }
}
