/*
 * Connects four views inside the source view to click handlers on a NotificationsActivity: the
 * toolbar button, the button-pressed and motion-detection buttons, and a support button. The
 * constructor finds each view by id, stores it and installs a debouncing listener that calls one
 * method on target. unbind later removes the four listeners and clears the fields, and works once
 * only.
 */
package com.pelvovik.app.controller;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class NotificationsActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; unbind sets it to null, and a null here means the binding is already cleared.
   */
  private NotificationsActivity target;

  private View leftToolbarButton;

  private View buttonPressedButton;

  private View motionDetectionButton;

  private View needSupportButton;

  /**
   * The listeners capture the final parameter target, so the activity stays reachable through the
   * views until unbind removes them.
   */
  public NotificationsActivity_ViewBinding(final NotificationsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so a layout missing this view fails
    // at bind time.
    view = Utils.findRequiredView(source, R.id.button_toolbar_left, "method 'onLeftToolbarButtonClicked$app_prodRelease'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pressed_button, "method 'onButtonPressedButtonClick$app_prodRelease'");
    buttonPressedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonPressedButtonClick$app_prodRelease();
      }
    });
    // Clicking the motion_detection_button view calls onMotionDetectedButtonClick; the message
    // quotes that method so a missing view points to it.
    view = Utils.findRequiredView(source, R.id.motion_detection_button, "method 'onMotionDetectedButtonClick$app_prodRelease'");
    motionDetectionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMotionDetectedButtonClick$app_prodRelease();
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
    // A repeated unbind throws instead of dereferencing the view fields already set to null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    buttonPressedButton.setOnClickListener(null);
    buttonPressedButton = null;
    motionDetectionButton.setOnClickListener(null);
    motionDetectionButton = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
  }
}
