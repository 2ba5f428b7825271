/*
 * Fills the activity's inputMethodManager field from a Dagger provider. create builds the injector
 * once, and injectMembers can then run for each activity instance. The provider is asked again on
 * every injection, so whether instances are shared depends on its binding.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.inputmethod.InputMethodManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceSetupActivity_MembersInjector implements MembersInjector<DeviceSetupActivity> {
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private DeviceSetupActivity_MembersInjector(Provider<InputMethodManager> inputMethodManagerProvider) {
    assert inputMethodManagerProvider != null;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
  }

  public static MembersInjector<DeviceSetupActivity> create(Provider<InputMethodManager> inputMethodManagerProvider) {
    return new DeviceSetupActivity_MembersInjector(inputMethodManagerProvider);
  }

  @Override
  public void injectMembers(DeviceSetupActivity instance) {
    // A null instance fails fast with a clear message instead of failing at the field write below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }
}
