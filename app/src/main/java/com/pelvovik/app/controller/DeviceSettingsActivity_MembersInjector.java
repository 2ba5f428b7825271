/*
 * Fills six service fields of a DeviceSettingsActivity, from logging, device and sharing
 * management to session, partner service and device storage, with one provider for each. Providers
 * are passed to create and held for the injector's lifetime. Each call to injectMembers takes a
 * value from every provider, in declaration order, and assigns it to the matching field.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceSettingsActivity_MembersInjector implements MembersInjector<DeviceSettingsActivity> {
  private final Provider<SplunkEventLogger> splunkEventLoggerProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<SharingManager> sharingManagerProvider;

  private final Provider<Session> sessionProvider;

  private final Provider<NestPartnerService> nestPartnerServiceProvider;

  private final Provider<DeviceDao> deviceDaoProvider;

  /**
   * The constructor is private, so create is the only entry point. The order of its parameters
   * must match create's order, because both take six positional Provider arguments.
   */
  private DeviceSettingsActivity_MembersInjector(
      Provider<SplunkEventLogger> splunkEventLoggerProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SharingManager> sharingManagerProvider,
      Provider<Session> sessionProvider,
      Provider<NestPartnerService> nestPartnerServiceProvider,
      Provider<DeviceDao> deviceDaoProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, at the first injectMembers call.
    assert splunkEventLoggerProvider != null;
    this.splunkEventLoggerProvider = splunkEventLoggerProvider;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert sharingManagerProvider != null;
    this.sharingManagerProvider = sharingManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert nestPartnerServiceProvider != null;
    this.nestPartnerServiceProvider = nestPartnerServiceProvider;
    assert deviceDaoProvider != null;
    this.deviceDaoProvider = deviceDaoProvider;
  }

  @Override
  public void injectMembers(DeviceSettingsActivity instance) {
    // Checking the instance first means no provider is asked for a value when the target is
    // missing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in order. If a provider throws partway through, the fields before it are
    // set and those after it keep their earlier values.
    instance.eventLogger = splunkEventLoggerProvider.get();
    instance.deviceManager = deviceManagerProvider.get();
    instance.sharingManager = sharingManagerProvider.get();
    instance.session = sessionProvider.get();
    instance.nestPartnerService = nestPartnerServiceProvider.get();
    instance.deviceDao = deviceDaoProvider.get();
  }

  /**
   * Callers must pass the providers in exactly this order. Swapping two with compatible generic
   * types at a raw call site would bind the wrong service.
   */
  public static MembersInjector<DeviceSettingsActivity> create(
      Provider<SplunkEventLogger> splunkEventLoggerProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SharingManager> sharingManagerProvider,
      Provider<Session> sessionProvider,
      Provider<NestPartnerService> nestPartnerServiceProvider,
      Provider<DeviceDao> deviceDaoProvider) {
    return new DeviceSettingsActivity_MembersInjector(
        splunkEventLoggerProvider,
        deviceManagerProvider,
        sharingManagerProvider,
        sessionProvider,
        nestPartnerServiceProvider,
        deviceDaoProvider);
  }
}
