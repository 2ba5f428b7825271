/*
 * Binds the intro fragment's continueButton to onNextStepClick through a debounced click listener.
 * unbind removes that listener and clears the target.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceSetupIntroFragment_ViewBinding implements Unbinder {
  private DeviceSetupIntroFragment target;

  private View nextStepView;

  public DeviceSetupIntroFragment_ViewBinding(final DeviceSetupIntroFragment target, View source) {
    this.target = target;

    View view;
    // The layout id is continueButton but the view is stored as nextStepView. If the button is
    // absent, the error text names onNextStepClick.
    view = Utils.findRequiredView(source, R.id.continueButton, "method 'onNextStepClick'");
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextStepClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
