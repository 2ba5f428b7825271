/*
 * Fills the two injected fields of ChangeEmailActivity from Dagger providers. create wraps a
 * logger provider and a user manager provider. injectMembers calls each provider's get once per
 * injection, assigns the results and rejects a null activity with a NullPointerException.
 */
package com.pelvovik.app.controller.dialogs;

import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeEmailActivity_MembersInjector implements MembersInjector<ChangeEmailActivity> {
  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;
  private final Provider<UserManager> userManagerProvider;

  private ChangeEmailActivity_MembersInjector(
      Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<UserManager> userManagerProvider) {
    // These null checks take effect only when Java assertions are enabled.
    assert splunkEventLoggerProvider != null;
    this.splunkEventLoggerProvider = splunkEventLoggerProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public final void injectMembers(ChangeEmailActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.splunkEventLogger = splunkEventLoggerProvider.get();
    instance.userManager = userManagerProvider.get();
  }

  public static MembersInjector<ChangeEmailActivity> create(
      Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<UserManager> userManagerProvider) {
    return new ChangeEmailActivity_MembersInjector(splunkEventLoggerProvider, userManagerProvider);
  }
}
