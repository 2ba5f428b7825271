/*
 * Attaches click listeners to the left and right toolbar image buttons of a RenamePelvoVikActivity
 * layout, each calling its own handler on the activity. No activity fields are set. unbind removes
 * both listeners and may run only once.
 */
package com.pelvovik.app.controller;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the toolbar's back and save buttons to their handlers.
 */
public final class RenamePelvoVikActivity_ViewBinding implements Unbinder {
  private RenamePelvoVikActivity target;

  private View leftToolbarButton;

  private View rightToolbarButton;

  public RenamePelvoVikActivity_ViewBinding(final RenamePelvoVikActivity target, View source) {
    this.target = target;

    View view;
    // Throws when source lacks this id and names the handler in the message, so a layout without
    // the toolbar fails while binding, not on the first tap.
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolbarButtonClicked$app_prodRelease'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_toolbar_image_button, "method 'onRightToolBarButtonClick$app_prodRelease'");
    rightToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightToolBarButtonClick$app_prodRelease();
      }
    });
  }

  @Override
  public void unbind() {
    RenamePelvoVikActivity target = this.target;
    // A second unbind finds target already null and throws instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching each listener releases its captured reference to the activity; the view field is
    // nulled right after.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    rightToolbarButton.setOnClickListener(null);
    rightToolbarButton = null;
  }
}
