package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Shared, stateless visibility actions for ButterKnife view lists. The getters return the same
 * instances on every call.
 */
public final class DeviceSetupProcessNetworkPasswordFragmentKt {
  private static final ButterKnife.Action<View> SHOW = DeviceSetupProcessNetworkPasswordFragmentKt$SHOW$1.INSTANCE;
  private static final ButterKnife.Action<View> HIDE = DeviceSetupProcessNetworkPasswordFragmentKt$HIDE$1.INSTANCE;

  public static final ButterKnife.Action<View> getSHOW() {
    return SHOW;
  }

  public static final ButterKnife.Action<View> getHIDE() {
    return HIDE;
  }
}
