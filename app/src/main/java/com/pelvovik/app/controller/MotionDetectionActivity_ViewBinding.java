/*
 * Connects six views inside the source view to click handlers on a MotionDetectionActivity: the
 * toolbar button, the motion-detection switch, three sensitivity buttons and a support button. The
 * constructor finds each view by id, keeps it in a field and installs a debouncing listener that
 * calls one method on target. unbind removes the six listeners and clears the fields. It may run
 * once only, and a repeat throws.
 */
package com.pelvovik.app.controller;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class MotionDetectionActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; null after unbind, which is the signal checked at the start of unbind.
   */
  private MotionDetectionActivity target;

  private View leftToolbarButton;

  private View motionDetectionSwitch;

  private View lowSensitivityButton;

  private View mediumSensitivityButton;

  private View highSensitivityButton;

  private View needSupportButton;

  /**
   * The listeners capture the final parameter target, not this field, so they hold the activity
   * until unbind takes them off their views.
   */
  public MotionDetectionActivity_ViewBinding(final MotionDetectionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, so all six ids must be present
    // in the layout for binding to succeed.
    view = Utils.findRequiredView(source, R.id.button_toolbar_left, "method 'onLeftToolbarButtonClicked$app_prodRelease'");
    leftToolbarButton = view;
    // A debouncing listener ignores further clicks until the current one has been handled, so one
    // fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_switch_motion_detection, "method 'toggleMotionDetection$app_prodRelease'");
    motionDetectionSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleMotionDetection$app_prodRelease();
      }
    });
    // Each sensitivity button calls its own toggle method. Adding a level means adding a field, a
    // lookup like this one and a matching clear in unbind.
    view = Utils.findRequiredView(source, R.id.low_sensitivity_button, "method 'toggleLowSensitivity$app_prodRelease'");
    lowSensitivityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleLowSensitivity$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.medium_sensitivity_button, "method 'toggleMediumSensitivity$app_prodRelease'");
    mediumSensitivityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleMediumSensitivity$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.high_sensitivity_button, "method 'toggleHighSensitivity$app_prodRelease'");
    highSensitivityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleHighSensitivity$app_prodRelease();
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
    // A second unbind throws here instead of failing on the already-nulled view fields below.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed before references are dropped, since afterwards nothing would be left
    // to reach these views.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    motionDetectionSwitch.setOnClickListener(null);
    motionDetectionSwitch = null;
    lowSensitivityButton.setOnClickListener(null);
    lowSensitivityButton = null;
    mediumSensitivityButton.setOnClickListener(null);
    mediumSensitivityButton = null;
    highSensitivityButton.setOnClickListener(null);
    highSensitivityButton = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
  }
}
