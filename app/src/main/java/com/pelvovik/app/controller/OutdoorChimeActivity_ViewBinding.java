/*
 * Connects six views inside the source view to click handlers on an OutdoorChimeActivity: the
 * toolbar button, the outdoor-chime switch, three volume buttons and a support button. The
 * constructor finds each view by id, keeps it in a field and installs a debouncing listener that
 * calls one method on target. unbind removes all six listeners and clears the fields, and it may
 * be called only once.
 */
package com.pelvovik.app.controller;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class OutdoorChimeActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; null after unbind, which is what the guard in unbind checks.
   */
  private OutdoorChimeActivity target;

  private View leftToolbarButton;

  private View outdoorChimeSwitch;

  private View lowVolumeButton;

  private View mediumVolumeButton;

  private View highVolumeButton;

  private View needSupportButton;

  /**
   * The listeners capture the final parameter target rather than this field, so they keep the
   * activity reachable until unbind takes them off the views.
   */
  public OutdoorChimeActivity_ViewBinding(final OutdoorChimeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source lacks this id, so each of the six ids must exist in the
    // layout.
    view = Utils.findRequiredView(source, R.id.button_toolbar_left, "method 'onLeftToolbarButtonClicked'");
    leftToolbarButton = view;
    // Debouncing ignores further clicks until the current one has been handled, so a rapid double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_switch_outdoor_chime, "method 'toggleOutdoorChime'");
    outdoorChimeSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleOutdoorChime();
      }
    });
    // Each volume button has its own toggle method. Adding a level means adding a field, a lookup
    // and a matching clear in unbind.
    view = Utils.findRequiredView(source, R.id.low_volume_button, "method 'toggleLowVolume'");
    lowVolumeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleLowVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.medium_volume_button, "method 'toggleMediumVolume'");
    mediumVolumeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleMediumVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.high_volume_button, "method 'toggleHighVolume'");
    highVolumeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleHighVolume();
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
    // A second unbind throws rather than calling setOnClickListener on view fields already set to
    // null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listener is removed before the field is cleared, because after that the binding has no
    // handle left on the view.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    outdoorChimeSwitch.setOnClickListener(null);
    outdoorChimeSwitch = null;
    lowVolumeButton.setOnClickListener(null);
    lowVolumeButton = null;
    mediumVolumeButton.setOnClickListener(null);
    mediumVolumeButton = null;
    highVolumeButton.setOnClickListener(null);
    highVolumeButton = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
  }
}
