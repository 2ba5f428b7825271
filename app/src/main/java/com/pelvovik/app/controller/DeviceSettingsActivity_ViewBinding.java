/*
 * Wires six DeviceSettingsActivity buttons to their click handlers through debounced listeners,
 * and keeps each button so that unbind can detach it. Every button lookup is required, so binding
 * fails if the layout is missing any of the ids. After one unbind the binding cannot be reused.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceSettingsActivity_ViewBinding implements Unbinder {
  private DeviceSettingsActivity target;

  private View leftToolbarButton;

  private View deviceNameButton;

  private View informationButton;

  private View notificationsButton;

  private View nestButton;

  private View sharingButton;

  public DeviceSettingsActivity_ViewBinding(final DeviceSettingsActivity target, View source) {
    this.target = target;

    View view;
    // This screen's back button uses the id left_toolbar_image_button. Other screens in this
    // package bind left_toolbar_button, so the layout here must declare the image-button id.
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolbarButtonClick'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceNameButton, "method 'onDeviceNameButtonClick'");
    deviceNameButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeviceNameButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.informationButton, "method 'onInformationButtonClick'");
    informationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInformationButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.notificationsButton, "method 'onNotificationsButtonClick'");
    notificationsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotificationsButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nestButton, "method 'onNestButtonClick'");
    nestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNestButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sharingButton, "method 'onSharingButtonClick'");
    sharingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Of the six handlers here, only the sharing handler receives the clicked view. The other
        // five take no arguments.
        target.onSharingButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target is cleared before the listeners are removed. The listeners captured the
    // constructor's parameter, so they keep working until each one is set to null below.
    this.target = null;
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    deviceNameButton.setOnClickListener(null);
    deviceNameButton = null;
    informationButton.setOnClickListener(null);
    informationButton = null;
    notificationsButton.setOnClickListener(null);
    notificationsButton = null;
    nestButton.setOnClickListener(null);
    nestButton = null;
    sharingButton.setOnClickListener(null);
    sharingButton = null;
  }
}
