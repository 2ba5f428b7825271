/*
 * Connects four views inside the given source view to click handlers on an IndoorChimeActivity,
 * following Butter Knife's Unbinder contract. The constructor finds each view by id and keeps a
 * reference to it. It then installs a debouncing click listener that forwards the click to the
 * matching method on target. unbind removes those listeners and drops every reference, and it
 * works only once: a second call throws.
 */
package com.pelvovik.app.controller;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class IndoorChimeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity and also acts as the "still bound" flag: unbind sets it to null and
   * checks it first.
   */
  private IndoorChimeActivity target;

  private View leftToolbarButton;

  private View indoorChimeSwitch;

  private View digitalChimeSwitch;

  private View needSupportButton;

  /**
   * The listeners below capture the final parameter target, not this field, so setting the field
   * to null in unbind does not stop them. Only removing them from the views does.
   */
  public IndoorChimeActivity_ViewBinding(final IndoorChimeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, so a layout without this view
    // fails here, with the quoted method named in the message, rather than on first click.
    view = Utils.findRequiredView(source, R.id.button_toolbar_left, "method 'onLeftToolbarButtonClicked$app_prodRelease'");
    leftToolbarButton = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_switch_indoor_chime, "method 'toggleIndoorChime$app_prodRelease'");
    indoorChimeSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleIndoorChime$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_switch_digital_chime, "method 'toggleDigitalChime$app_prodRelease'");
    digitalChimeSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleDigitalChime$app_prodRelease();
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
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of silently doing nothing.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view gets its listener removed before its reference is dropped, so the views stop
    // calling into the activity even if they outlive this binding.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    indoorChimeSwitch.setOnClickListener(null);
    indoorChimeSwitch = null;
    digitalChimeSwitch.setOnClickListener(null);
    digitalChimeSwitch = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
  }
}
