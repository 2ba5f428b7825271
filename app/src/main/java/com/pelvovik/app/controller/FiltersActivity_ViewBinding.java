/*
 * Sends clicks on a FiltersActivity's two toolbar image buttons to its left and right handlers
 * through debounced listeners, and detaches both on unbind.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class FiltersActivity_ViewBinding implements Unbinder {
  private FiltersActivity target;

  private View leftToolbarButton;

  private View rightToolbarButton;

  public FiltersActivity_ViewBinding(final FiltersActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolbarButtonClicked'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked();
      }
    });
    // The right toolbar button is required as well, so a layout without right_toolbar_image_button
    // fails to bind.
    view = Utils.findRequiredView(source, R.id.right_toolbar_image_button, "method 'onRightToolbarButtonClicked'");
    rightToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightToolbarButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FiltersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once the target is null, a second unbind throws instead of reaching the button fields that
    // are already cleared.
    this.target = null;
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    rightToolbarButton.setOnClickListener(null);
    rightToolbarButton = null;
  }
}
