/*
 * Creates the confirm-registration fragment with the token stored in its arguments under
 * "invite_token".
 */
package com.pelvovik.app.controller.device_setup;

import android.os.Bundle;

public final class DeviceSetupConfirmDeviceRegistrationFragmentKt {
  public static final DeviceSetupConfirmDeviceRegistrationFragment newInstance(String token) {
    Bundle args = new Bundle();
    DeviceSetupConfirmDeviceRegistrationFragment fragment = new DeviceSetupConfirmDeviceRegistrationFragment();
    // A null token is stored as-is, since Bundle accepts null values.
    args.putString("invite_token", token);
    fragment.setArguments(args);
    return fragment;
  }
}
