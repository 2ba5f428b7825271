/*
 * Connects seven views inside the source view to click handlers on an LEDSettingsActivity: the
 * toolbar button, the LED switch, an LED indicator button, three brightness colour buttons and a
 * support button. The constructor finds each view by id, stores it in its own field and gives it a
 * debouncing listener that calls one method on target. unbind reverses this for all seven views
 * and may be called only once per binding.
 */
package com.pelvovik.app.controller;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class LEDSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; null once unbind has run, which is how a repeated unbind is detected.
   */
  private LEDSettingsActivity target;

  private View leftToolbarButton;

  private View ledSwitch;

  private View ledIndicatorButton;

  private View lowBrightnessColorButton;

  private View mediumBrightnessColorButton;

  private View highBrightnessColorButton;

  private View needSupportButton;

  /**
   * The anonymous listeners capture the final parameter target, so they keep the activity
   * reachable until they are removed from their views in unbind.
   */
  public LEDSettingsActivity_ViewBinding(final LEDSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, so every one of the seven ids
    // must exist in the layout or binding fails here.
    view = Utils.findRequiredView(source, R.id.button_toolbar_left, "method 'onLeftToolbarButtonClicked'");
    leftToolbarButton = view;
    // Debouncing drops clicks that arrive while an earlier click is still pending, so one tap
    // calls onLeftToolbarButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_switch_led, "method 'toggleLed'");
    ledSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleLed();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_indicator_button, "method 'onLedButtonClick'");
    ledIndicatorButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLedButtonClick();
      }
    });
    // Each of the three brightness buttons calls its own handler. Adding a level means adding a
    // field, a lookup here and a matching pair of lines in unbind.
    view = Utils.findRequiredView(source, R.id.low_brightness_color_button, "method 'onLowBrightnessColorClick'");
    lowBrightnessColorButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLowBrightnessColorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.medium_brightness_color_button, "method 'onMediumBrightnessColorClick'");
    mediumBrightnessColorButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMediumBrightnessColorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.high_brightness_color_button, "method 'onHighBrightnessColorClick'");
    highBrightnessColorButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHighBrightnessColorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.need_support_button, "method 'onNeedSupportButtonClick'");
    needSupportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedSupportButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, which would otherwise call setOnClickListener on the
    // already-nulled view fields and fail.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listener is removed before the reference is cleared, because after clearing there is no
    // handle left to reach the view.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    ledSwitch.setOnClickListener(null);
    ledSwitch = null;
    ledIndicatorButton.setOnClickListener(null);
    ledIndicatorButton = null;
    lowBrightnessColorButton.setOnClickListener(null);
    lowBrightnessColorButton = null;
    mediumBrightnessColorButton.setOnClickListener(null);
    mediumBrightnessColorButton = null;
    highBrightnessColorButton.setOnClickListener(null);
    highBrightnessColorButton = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
  }
}
