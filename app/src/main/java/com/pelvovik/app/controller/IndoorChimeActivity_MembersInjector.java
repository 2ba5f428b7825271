/*
 * Gives an IndoorChimeActivity a DeviceManager and a Session, each taken from its own provider
 * passed to create. injectMembers assigns deviceManager first and then session.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndoorChimeActivity_MembersInjector implements MembersInjector<IndoorChimeActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<Session> sessionProvider;

  /**
   * Both providers are positional. Their order must match the order create uses when it passes
   * them through.
   */
  private IndoorChimeActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider,
      Provider<Session> sessionProvider) {
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(IndoorChimeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes new values from both providers. If the session provider throws,
    // deviceManager is already set and session keeps its previous value.
    instance.deviceManager = deviceManagerProvider.get();
    instance.session = sessionProvider.get();
  }

  /**
   * This is the only way to build the injector, because the constructor is private.
   */
  public static MembersInjector<IndoorChimeActivity> create(Provider<DeviceManager> deviceManagerProvider,
      Provider<Session> sessionProvider) {
    return new IndoorChimeActivity_MembersInjector(deviceManagerProvider, sessionProvider);
  }
}
