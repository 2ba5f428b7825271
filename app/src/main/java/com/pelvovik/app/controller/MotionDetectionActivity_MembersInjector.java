/*
 * Fills the deviceManager and session fields of a MotionDetectionActivity from Dagger providers.
 * create stores both providers, and each injectMembers call takes a value from each, setting
 * deviceManager first and then session. The activity must not read either field before
 * injectMembers has run.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MotionDetectionActivity_MembersInjector implements MembersInjector<MotionDetectionActivity> {
  @Override
  public void injectMembers(MotionDetectionActivity instance) {
    // A null instance throws a NullPointerException before either provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so scoping decides whether activities share one object.
    instance.deviceManager = deviceManagerProvider.get();
    instance.session = sessionProvider.get();
  }

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<Session> sessionProvider;

  /**
   * The asserts take effect only with Java assertions enabled; without them a null provider
   * surfaces as a NullPointerException at injection time.
   */
  private MotionDetectionActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {  
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  /**
   * The constructor is private, so this factory is the only way to build one.
   */
  public static MembersInjector<MotionDetectionActivity> create(Provider<DeviceManager> deviceManagerProvider, Provider<Session> sessionProvider) {  
      return new MotionDetectionActivity_MembersInjector(deviceManagerProvider, sessionProvider);
  }
}
