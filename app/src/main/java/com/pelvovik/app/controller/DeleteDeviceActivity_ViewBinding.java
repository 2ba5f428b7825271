/*
 * ButterKnife binding that wires DeleteDeviceActivity's left toolbar button and delete-device
 * button to their click handlers. It keeps both views so unbind can detach the listeners.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeleteDeviceActivity_ViewBinding implements Unbinder {
  private DeleteDeviceActivity target;

  private View leftToolBarButton;

  private View deleteDeviceButton;

  public DeleteDeviceActivity_ViewBinding(DeleteDeviceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolBarButtonClick$app_prodRelease'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftToolBarButtonClick$app_prodRelease();
      }
    });
    leftToolBarButton = view;
    // Required lookup: a layout without button_delete_device throws IllegalStateException here.
    view = Utils.findRequiredView(source, R.id.button_delete_device, "method 'onDeleteDeviceButtonClick$app_prodRelease'");
    // Debouncing keeps a fast double tap from calling onDeleteDeviceButtonClick$app_prodRelease
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteDeviceButtonClick$app_prodRelease();
      }
    });
    deleteDeviceButton = view;
  }

  @Override
  public final void unbind() {
    // A second unbind throws; target is cleared before the listeners are removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    leftToolBarButton.setOnClickListener(null);
    leftToolBarButton = null;
    deleteDeviceButton.setOnClickListener(null);
    deleteDeviceButton = null;
  }
}
