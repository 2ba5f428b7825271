/*
 * Dagger members injector that fills AccountFragment's session, event logger, device DAO and local
 * broadcast manager fields from four providers fixed by create. Each injectMembers call asks every
 * provider again, so whether instances are shared depends on the providers' scoping.
 */
package com.pelvovik.app.controller;

import android.support.v4.content.LocalBroadcastManager;

import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountFragment_MembersInjector implements MembersInjector<AccountFragment> {
  private final Provider<Session> sessionProvider;

  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  private final Provider<DeviceDao> deviceDaoProvider;

  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  /**
   * Fails on null before any provider is called, then assigns the four fields in declaration
   * order.
   */
  @Override
  public final void injectMembers(AccountFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
    instance.splunkEventLogger = splunkEventLoggerProvider.get();
    instance.deviceDao = deviceDaoProvider.get();
    instance.localBroadcastManager = localBroadcastManagerProvider.get();
  }

  /**
   * Private so instances come only through create. The null checks are asserts and run only when
   * JVM assertions are enabled.
   */
  private AccountFragment_MembersInjector(Provider<Session> sessionProvider, Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<DeviceDao> deviceDaoProvider, Provider<LocalBroadcastManager> localBroadcastManagerProvider) {
    super();
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert splunkEventLoggerProvider != null;
    this.splunkEventLoggerProvider = splunkEventLoggerProvider;
    assert deviceDaoProvider != null;
    this.deviceDaoProvider = deviceDaoProvider;
    assert localBroadcastManagerProvider != null;
    this.localBroadcastManagerProvider = localBroadcastManagerProvider;
  }

  /**
   * Factory used to build this injector; the providers are kept as given and not called until
   * injectMembers.
   */
  public static MembersInjector<AccountFragment> create(Provider<Session> sessionProvider, Provider<SplunkEventLogger> splunkEventLoggerProvider, Provider<DeviceDao> deviceDaoProvider, Provider<LocalBroadcastManager> localBroadcastManagerProvider) {
    return new AccountFragment_MembersInjector(sessionProvider, splunkEventLoggerProvider, deviceDaoProvider, localBroadcastManagerProvider);
  }
}
