/*
 * ButterKnife binding that wires ColorPickerActivity's left and right toolbar image buttons to its
 * two toolbar click handlers. It keeps the views so unbind can detach their listeners.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class ColorPickerActivity_ViewBinding implements Unbinder {
  private ColorPickerActivity target;

  private View leftToolBarButton;

  private View rightToolBarButton;

  public ColorPickerActivity_ViewBinding(ColorPickerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolBarButtonClick$app_prodRelease'");
    // The debouncing listener ignores repeat clicks until the main thread has processed the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftToolBarButtonClick$app_prodRelease();
      }
    });
    leftToolBarButton = view;
    view = Utils.findRequiredView(source, R.id.right_toolbar_image_button, "method 'onRightToolBarButtonClick$app_prodRelease'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightToolBarButtonClick$app_prodRelease();
      }
    });
    rightToolBarButton = view;
  }

  @Override
  public final void unbind() {
    // A second unbind throws; clearing target first stops any later click from reaching the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    leftToolBarButton.setOnClickListener(null);
    leftToolBarButton = null;
    rightToolBarButton.setOnClickListener(null);
    rightToolBarButton = null;
  }
}
