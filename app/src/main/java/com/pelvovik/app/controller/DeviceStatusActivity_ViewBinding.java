/*
 * Routes clicks on a DeviceStatusActivity's back button and Wi-Fi troubleshooting button to the
 * activity's handlers, and removes both listeners on unbind.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceStatusActivity_ViewBinding implements Unbinder {
  private DeviceStatusActivity target;

  private View leftToolbarButton;

  private View wifiConnectionTroubleshootingButton;

  public DeviceStatusActivity_ViewBinding(final DeviceStatusActivity target, View source) {
    this.target = target;

    View view;
    // This screen uses left_toolbar_image_button as the back button's id. If that id is missing
    // from the layout, binding fails here.
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolbarButtonClick$app_prodRelease'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClick$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_connection_troubleshooting_button, "method 'onWifiConnectionTroubleshootingButtonClick$app_prodRelease'");
    wifiConnectionTroubleshootingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWifiConnectionTroubleshootingButtonClick$app_prodRelease();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceStatusActivity target = this.target;
    // A repeated unbind throws at this point, because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    wifiConnectionTroubleshootingButton.setOnClickListener(null);
    wifiConnectionTroubleshootingButton = null;
  }
}
