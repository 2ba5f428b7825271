/*
 * Wires the AP-mode fragment's next button to advanceToNextStep when constructed, and undoes that
 * wiring on unbind. The constructor needs the inflated fragment view as source. unbind may run
 * only once, because clearing target marks the binding as spent.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceSetupAPModeFragment_ViewBinding implements Unbinder {
  private DeviceSetupAPModeFragment target;

  private View nextStepView;

  public DeviceSetupAPModeFragment_ViewBinding(final DeviceSetupAPModeFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no nextButton, and names the bound method in the message.
    view = Utils.findRequiredView(source, R.id.nextButton, "method 'advanceToNextStep'");
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceToNextStep();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
