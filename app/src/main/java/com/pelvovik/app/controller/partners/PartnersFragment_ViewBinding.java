/*
 * Binds PartnersFragment's recycler view from the inflated layout and clears that field on unbind.
 */
package com.pelvovik.app.controller.partners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class PartnersFragment_ViewBinding implements Unbinder {
  private PartnersFragment target;

  public PartnersFragment_ViewBinding(PartnersFragment target, View source) {
    this.target = target;

    // Throws if the ID is missing from source or the view is not a RecyclerView.
    target.mPartnersRecyclerView = Utils.findRequiredViewAsType(source, R.id.partners_recycler_view, "field 'mPartnersRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PartnersFragment target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPartnersRecyclerView = null;
  }
}
