/*
 * Sets the session field of a MainActivity from a Dagger provider: create stores the provider, and
 * each injectMembers call takes a value from it and assigns it.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  @Override
  public void injectMembers(MainActivity instance) {
    // A null instance throws a NullPointerException before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
  }

  private final Provider<Session> sessionProvider;

  /**
   * The assert runs only with Java assertions enabled; otherwise a null provider fails at the
   * first injectMembers.
   */
  private MainActivity_MembersInjector(Provider<Session> sessionProvider) {  
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<Session> sessionProvider) {  
      return new MainActivity_MembersInjector(sessionProvider);
  }
}
