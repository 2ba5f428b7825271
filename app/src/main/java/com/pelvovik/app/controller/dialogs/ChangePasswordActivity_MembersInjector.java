/*
 * Supplies the two injected fields of the change-password activity. create stores a provider for
 * the analytics logger and one for the user manager. Each injectMembers call takes a value from
 * each provider and assigns it straight to the activity's package-private fields. A null activity
 * is rejected with a NullPointerException, while the provider checks are assert statements that
 * only run when assertions are enabled.
 */
package com.pelvovik.app.controller.dialogs;

import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasswordActivity_MembersInjector
    implements MembersInjector<ChangePasswordActivity> {
  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  private final Provider<UserManager> userManagerProvider;

  @Override
  public final void injectMembers(ChangePasswordActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.splunkEventLogger = splunkEventLoggerProvider.get();
    instance.userManager = userManagerProvider.get();
  }

  /**
   * Private, so instances come only from create.
   */
  private ChangePasswordActivity_MembersInjector(
      Provider<SplunkEventLogger> splunkEventLoggerProvider,
      Provider<UserManager> userManagerProvider) {
    assert splunkEventLoggerProvider != null;
    this.splunkEventLoggerProvider = splunkEventLoggerProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<ChangePasswordActivity> create(
      Provider<SplunkEventLogger> splunkEventLoggerProvider,
      Provider<UserManager> userManagerProvider) {
    return new ChangePasswordActivity_MembersInjector(
        splunkEventLoggerProvider, userManagerProvider);
  }
}
