/*
 * Sets up the provisioning fragment's clicks. The next-step button uses a debounced listener, and
 * list rows use an item click listener that forwards only the row position. The constructor needs
 * the inflated fragment view, and unbind can be called only once.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

/**
 * Binds the next-step button and item clicks on networksListView. Unbind detaches both listeners so
 * neither view keeps a path to the fragment.
 */
public final class DeviceSetupProvisionPelvoVikFragment_ViewBinding implements Unbinder {
  private DeviceSetupProvisionPelvoVikFragment target;

  private View nextStepView;
  /**
   * The field is typed as AdapterView so unbind can clear the item click listener without another
   * lookup or cast check.
   */
  private AdapterView<?> networkListView;

  public DeviceSetupProvisionPelvoVikFragment_ViewBinding(
      final DeviceSetupProvisionPelvoVikFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.nextStepButton, "method 'advanceToNextStep'");
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceToNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.networksListView, "method 'onNetworkSelected'");
    // The cast throws if networksListView is not an AdapterView.
    networkListView = (AdapterView<?>) view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position p2 reaches the fragment; the clicked row view and the row id are
        // dropped. onNetworkSelected must map the index to its own data: tapping the third row
        // passes 2.
        target.onNetworkSelected(p2);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
    ((AdapterView<?>) networkListView).setOnItemClickListener(null);
    networkListView = null;
  }
}
