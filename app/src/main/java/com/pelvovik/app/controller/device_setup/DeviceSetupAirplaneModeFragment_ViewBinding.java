/*
 * Connects two required buttons in the airplane-mode layout to the fragment: nextStepButton calls
 * advanceToNextStep and goToWiFiSettingsButton calls startWirelessSettingsIntent. Both listeners
 * are debounced. unbind removes them and drops the target, so the views stop calling into the
 * fragment.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceSetupAirplaneModeFragment_ViewBinding implements Unbinder {
  private DeviceSetupAirplaneModeFragment target;

  private View wirelessSettingsView;
  private View nextStepView;

  public DeviceSetupAirplaneModeFragment_ViewBinding(final DeviceSetupAirplaneModeFragment target,
      View source) {
    this.target = target;

    View view;
    // If nextStepButton is missing, this throws before the second lookup runs, so neither listener
    // is set.
    view = Utils.findRequiredView(source, R.id.nextStepButton, "method 'advanceToNextStep'");
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceToNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.goToWiFiSettingsButton, "method 'startWirelessSettingsIntent'");
    wirelessSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startWirelessSettingsIntent();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, after which the view fields are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
    wirelessSettingsView.setOnClickListener(null);
    wirelessSettingsView = null;
  }
}
