/*
 * Holds two shared, stateless Butter Knife actions, reached through getSHOW and getHIDE. One makes
 * every view it is applied to visible and the other hides it.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.ButterKnife;

public final class DeviceSetupProcessNetworkPasswordFragmentKt {
  private static final ButterKnife.Action<View> SHOW = new ButterKnife.Action<View>() {
    @Override
    public final void apply(View view, int i) {
      view.setVisibility(View.VISIBLE);
    }
  };
  private static final ButterKnife.Action<View> HIDE = new ButterKnife.Action<View>() {
    @Override
    public final void apply(View view, int i) {
      // This uses GONE rather than INVISIBLE, so hidden views take up no layout space.
      view.setVisibility(View.GONE);
    }
  };

  public static final ButterKnife.Action<View> getSHOW() {
    return SHOW;
  }

  public static final ButterKnife.Action<View> getHIDE() {
    return HIDE;
  }
}
