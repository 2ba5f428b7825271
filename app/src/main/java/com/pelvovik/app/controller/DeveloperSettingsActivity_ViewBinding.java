/*
 * Connects a DeveloperSettingsActivity to the views of an inflated layout. The constructor finds
 * eight widgets by id and stores them on the activity's fields, then finds three buttons and sends
 * their clicks to the activity's handler methods. unbind undoes this by nulling those fields,
 * removing the three listeners and dropping the target, and it may run only once per binding.
 */
package com.pelvovik.app.controller;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class DeveloperSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Used by unbind to reach the activity's fields; it becomes null after unbind, which is how a
   * repeated call is detected.
   */
  private DeveloperSettingsActivity target;

  /**
   * Kept so unbind can remove this button's click listener; the two button fields below serve the
   * same purpose.
   */
  private View leftToolbarButton;

  private View addVolumeGainButton;

  private View subtractVolumeGainButton;

  public DeveloperSettingsActivity_ViewBinding(final DeveloperSettingsActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails if the id is missing or the view is of another class, and the quoted
    // text names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEnvironmentRadioGroup = Utils.findRequiredViewAsType(source, R.id.environment_radio_group, "field 'mEnvironmentRadioGroup'", RadioGroup.class);
    target.mProductionRadioButton = Utils.findRequiredViewAsType(source, R.id.production_radio_button, "field 'mProductionRadioButton'", RadioButton.class);
    target.mStageRadioButton = Utils.findRequiredViewAsType(source, R.id.stage_radio_button, "field 'mStageRadioButton'", RadioButton.class);
    target.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
    target.mBuildNumberTextView = Utils.findRequiredViewAsType(source, R.id.build_number_text_view, "field 'mBuildNumberTextView'", TextView.class);
    target.mVolumeGainTextView = Utils.findRequiredViewAsType(source, R.id.volume_gain_text_view, "field 'mVolumeGainTextView'", TextView.class);
    target.mVolumeGainSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_gain_seek_bar, "field 'mVolumeGainSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.left_toolbar_button, "method 'onLeftToolBarButtonClick'");
    leftToolbarButton = view;
    // DebouncingOnClickListener hands the first click to doClick and ignores further debounced
    // clicks until its posted reset runs, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listener captures the constructor parameter target, not the field, so clearing
        // this.target does not silence it; only removing the listener does.
        target.onLeftToolBarButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.volume_gain_add, "method 'onAddVolumeGainButtonClick'");
    addVolumeGainButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddVolumeGainButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.volume_gain_subtract, "method 'onSubtractVolumeGainButtonClick'");
    subtractVolumeGainButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubtractVolumeGainButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    DeveloperSettingsActivity target = this.target;
    // A second call finds target null and throws rather than touching button fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mEnvironmentRadioGroup = null;
    target.mProductionRadioButton = null;
    target.mStageRadioButton = null;
    target.mActivityIndicator = null;
    target.mBuildNumberTextView = null;
    target.mVolumeGainTextView = null;
    target.mVolumeGainSeekBar = null;

    // Each listener still refers to the activity through its captured target, so it is removed
    // before the button field is dropped.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    addVolumeGainButton.setOnClickListener(null);
    addVolumeGainButton = null;
    subtractVolumeGainButton.setOnClickListener(null);
    subtractVolumeGainButton = null;

    this.target = null;
  }
}
