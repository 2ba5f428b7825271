/*
 * Attaches the network fragment's next-step button to advanceToNextStep and its Wi-Fi settings
 * button to startWiFiSettingsIntent. The constructor does every lookup against the given source
 * view. unbind clears the target, then detaches both listeners, and throws if it is called again.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceSetupPelvoVikNetworkFragment_ViewBinding implements Unbinder {
  private DeviceSetupPelvoVikNetworkFragment target;

  private View wifiSettingsView;
  private View nextStepView;

  public DeviceSetupPelvoVikNetworkFragment_ViewBinding(
      final DeviceSetupPelvoVikNetworkFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.nextStepButton, "method 'advanceToNextStep'");
    nextStepView = view;
    // DebouncingOnClickListener routes onClick to doClick and ignores further clicks until the
    // main thread has handled the first one. A quick double tap therefore advances only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceToNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.goToWiFiSettingsButton, "method 'startWiFiSettingsIntent'");
    wifiSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startWiFiSettingsIntent();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
    wifiSettingsView.setOnClickListener(null);
    wifiSettingsView = null;
  }
}
