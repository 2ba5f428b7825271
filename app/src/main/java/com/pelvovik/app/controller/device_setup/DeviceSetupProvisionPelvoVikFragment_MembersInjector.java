/*
 * Gives the provisioning fragment its inputMethodManager from a Dagger provider whenever
 * injectMembers is called with a fragment. The constructor is private, so create is the only way
 * to build the injector.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.inputmethod.InputMethodManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceSetupProvisionPelvoVikFragment_MembersInjector implements MembersInjector<DeviceSetupProvisionPelvoVikFragment> {
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private DeviceSetupProvisionPelvoVikFragment_MembersInjector(Provider<InputMethodManager> inputMethodManagerProvider) {
    assert inputMethodManagerProvider != null;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
  }

  public static MembersInjector<DeviceSetupProvisionPelvoVikFragment> create(
      Provider<InputMethodManager> inputMethodManagerProvider) {
    return new DeviceSetupProvisionPelvoVikFragment_MembersInjector(inputMethodManagerProvider);
  }

  @Override
  public void injectMembers(DeviceSetupProvisionPelvoVikFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // This fetches from the provider on each call, so each injected fragment gets whatever the
    // provider's binding yields at that moment.
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }
}
