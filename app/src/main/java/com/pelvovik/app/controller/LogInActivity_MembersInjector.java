/*
 * Fills four fields of a LogInActivity from Dagger providers. create stores the providers, and
 * each injectMembers call takes one value from each and assigns splunkEventLogger, userManager,
 * session and tokenProvider, in that order. The activity can use none of these fields until
 * injectMembers has run on it.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.notification.GcmTokenProvider;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogInActivity_MembersInjector implements MembersInjector<LogInActivity> {
  @Override
  public void injectMembers(LogInActivity instance) {
    // A null instance throws a NullPointerException before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.splunkEventLogger = splunkEventLoggerProvider.get();
    instance.userManager = userManagerProvider.get();
    instance.session = sessionProvider.get();
    // The provider is stored as gcmTokenProvider, but its value goes into the activity field
    // tokenProvider; a rename has to keep this pairing.
    instance.tokenProvider = gcmTokenProvider.get();
  }

  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<Session> sessionProvider;

  /**
   * Supplies the GcmTokenProvider assigned to the activity's tokenProvider field.
   */
  private final Provider<GcmTokenProvider> gcmTokenProvider;

  /**
   * The asserts run only with Java assertions enabled, so without them a null provider is stored
   * and fails with a NullPointerException on the first injectMembers.
   */
  private LogInActivity_MembersInjector(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<UserManager> userManagerProvider, Provider<Session> sessionProvider, Provider<GcmTokenProvider> gcmTokenProvider) {  
    assert splunkEventLoggerProvider != null;
    this.splunkEventLoggerProvider = splunkEventLoggerProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert gcmTokenProvider != null;
    this.gcmTokenProvider = gcmTokenProvider;
  }

  /**
   * The constructor is private, so this factory is the only entry point; its argument order must
   * match the constructor's.
   */
  public static MembersInjector<LogInActivity> create(Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<UserManager> userManagerProvider, Provider<Session> sessionProvider, Provider<GcmTokenProvider> gcmTokenProvider) {  
      return new LogInActivity_MembersInjector(splunkEventLoggerProvider, userManagerProvider, sessionProvider, gcmTokenProvider);
  }
}
