package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.ButterKnife;

final class DeviceSetupProcessNetworkPasswordFragmentKt$SHOW$1<T extends View> implements ButterKnife.Action<View> {
  public static final DeviceSetupProcessNetworkPasswordFragmentKt$SHOW$1 INSTANCE = new DeviceSetupProcessNetworkPasswordFragmentKt$SHOW$1();

  DeviceSetupProcessNetworkPasswordFragmentKt$SHOW$1() {
  }

  @Override
  public final void apply(View view, int i) {
    view.setVisibility(View.VISIBLE);
  }
}
