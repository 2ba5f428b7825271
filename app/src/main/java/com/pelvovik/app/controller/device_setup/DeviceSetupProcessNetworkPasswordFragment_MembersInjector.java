/*
 * Injects the input method manager and the session into the password fragment's fields from two
 * Dagger providers. create wraps the providers once. Each injectMembers call then fetches from
 * both providers again and writes the two fields in turn.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.inputmethod.InputMethodManager;

import com.pelvovik.app.model.session.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceSetupProcessNetworkPasswordFragment_MembersInjector implements MembersInjector<DeviceSetupProcessNetworkPasswordFragment> {
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private final Provider<Session> sessionProvider;

  private DeviceSetupProcessNetworkPasswordFragment_MembersInjector(Provider<InputMethodManager> inputMethodManagerProvider, Provider<Session> sessionProvider) {
    assert inputMethodManagerProvider != null;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    // Both checks are Java asserts, which are active only when assertions are enabled.
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<DeviceSetupProcessNetworkPasswordFragment> create(
      Provider<InputMethodManager> inputMethodManagerProvider, Provider<Session> sessionProvider) {
    return new DeviceSetupProcessNetworkPasswordFragment_MembersInjector(inputMethodManagerProvider, sessionProvider);
  }

  @Override
  public void injectMembers(DeviceSetupProcessNetworkPasswordFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written one after another, so if the first provider throws, session is left
    // unset.
    instance.inputMethodManager = inputMethodManagerProvider.get();
    instance.session = sessionProvider.get();
  }
}
