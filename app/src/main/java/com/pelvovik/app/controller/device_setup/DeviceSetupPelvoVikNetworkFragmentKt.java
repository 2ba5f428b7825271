package com.pelvovik.app.controller.device_setup;

import android.os.Bundle;

public final class DeviceSetupPelvoVikNetworkFragmentKt {
  /**
   * Uses the same "invite_token" key as the confirm-registration screen. The arguments are filled
   * before being passed to setArguments.
   */
  public static final DeviceSetupPelvoVikNetworkFragment newInstance(String token) {
    Bundle args = new Bundle();
    args.putString("invite_token", token);
    DeviceSetupPelvoVikNetworkFragment fragment = new DeviceSetupPelvoVikNetworkFragment();
    fragment.setArguments(args);
    return fragment;
  }
}
