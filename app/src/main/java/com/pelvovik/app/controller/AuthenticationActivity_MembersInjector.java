/*
 * Dagger members injector that sets AuthenticationActivity's event logger from a provider given to
 * create, asking the provider again on every injection.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthenticationActivity_MembersInjector implements MembersInjector<AuthenticationActivity> {
  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  @Override
  public final void injectMembers(AuthenticationActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.splunkEventLogger = splunkEventLoggerProvider.get();
  }

  /**
   * Private so instances come only through create; the assert checks for null only with assertions
   * enabled.
   */
  private AuthenticationActivity_MembersInjector(Provider<SplunkEventLogger> splunkEventLoggerProvider){
    super();
    assert splunkEventLoggerProvider != null;
    this.splunkEventLoggerProvider = splunkEventLoggerProvider;
  }

  public static MembersInjector<AuthenticationActivity> create(Provider<SplunkEventLogger> splunkEventLoggerProvider) {
    return new AuthenticationActivity_MembersInjector(splunkEventLoggerProvider);
  }
}
