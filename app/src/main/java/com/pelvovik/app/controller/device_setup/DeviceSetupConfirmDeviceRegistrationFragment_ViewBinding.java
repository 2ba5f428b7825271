/*
 * Hooks the confirm-registration layout's two required buttons to the fragment:
 * goToWirelessAndNetworksSettingsButton calls onGoToWirelessAndNetworksSettingsButtonClick, and
 * nextStepButton calls advanceToNextStep. The view fields hold the buttons only so unbind can
 * detach their listeners. The target field doubles as the marker that the binding is still live.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceSetupConfirmDeviceRegistrationFragment_ViewBinding implements Unbinder {
  private DeviceSetupConfirmDeviceRegistrationFragment target;

  private View wirelessAndNetworksSettingsView;
  private View nextStepView;

  public DeviceSetupConfirmDeviceRegistrationFragment_ViewBinding(
      final DeviceSetupConfirmDeviceRegistrationFragment target, View source) {
    this.target = target;

    View view;
    // This button is looked up first, so a layout missing it fails before the next-step button is
    // wired.
    view = Utils.findRequiredView(source, R.id.goToWirelessAndNetworksSettingsButton, "method 'onGoToWirelessAndNetworksSettingsButtonClick'");
    wirelessAndNetworksSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToWirelessAndNetworksSettingsButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextStepButton, "method 'advanceToNextStep'");
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceToNextStep();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    wirelessAndNetworksSettingsView.setOnClickListener(null);
    wirelessAndNetworksSettingsView = null;
    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
