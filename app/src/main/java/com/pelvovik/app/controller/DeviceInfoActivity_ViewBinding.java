/*
 * Connects a DeviceInfoActivity's three buttons to its handler methods with debounced click
 * listeners, and keeps the buttons so that unbind can detach those listeners. The constructor
 * takes a layout that is already inflated, and unbind may be called only once.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceInfoActivity_ViewBinding implements Unbinder {
  private DeviceInfoActivity target;

  private View leftToolbarButton;

  private View needSupportButton;

  private View linkStrengthTroubleshootingButton;

  public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time if the id is absent from source. Each handler name is
    // used exactly as the activity declares it.
    view = Utils.findRequiredView(source, R.id.left_toolbar_button, "method 'onLeftToolbarButtonClicked$app_prodRelease'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.need_support_button, "method 'onNeedSupportButtonClick$app_prodRelease'");
    needSupportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedSupportButtonClick$app_prodRelease();
      }
    });
    // The view id and the handler name differ here, so this button runs
    // onWifiConnectionTroubleshootingButtonClick$app_prodRelease.
    view = Utils.findRequiredView(source, R.id.linkStrengthTroubleshootingButton, "method 'onWifiConnectionTroubleshootingButtonClick$app_prodRelease'");
    linkStrengthTroubleshootingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWifiConnectionTroubleshootingButtonClick$app_prodRelease();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the field first is enough to make a later unbind throw. The listeners hold their
    // own captured target and must still be removed one by one.
    this.target = null;
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
    linkStrengthTroubleshootingButton.setOnClickListener(null);
    linkStrengthTroubleshootingButton = null;
  }
}
