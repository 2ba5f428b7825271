/*
 * Wires the toolbar's left image button to the activity's onBackPressed through a debouncing
 * listener, which drops rapid repeated clicks. unbind removes the listener and both references,
 * and throws if called twice.
 */
package com.pelvovik.app.controller.sharing;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class SharingActivity_ViewBinding implements Unbinder {
  private SharingActivity target;

  private View backView;

  public SharingActivity_ViewBinding(final SharingActivity target, View source) {
    this.target = target;

    View view;
    backView = view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onBackPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
