/*
 * Fills NestPartnerFragment's three view fields from the inflated layout and clears them on
 * unbind. The fragment needs them set before onCreateView configures the recycler view and the
 * indicator.
 */
package com.pelvovik.app.controller.partners;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class NestPartnerFragment_ViewBinding implements Unbinder {
  private NestPartnerFragment target;

  public NestPartnerFragment_ViewBinding(NestPartnerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing from source or the view is not of the requested
    // class.
    target.mNoNestCamsTextView = Utils.findRequiredViewAsType(source, R.id.no_nest_cams_text_view, "field 'mNoNestCamsTextView'", TextView.class);
    target.mCamerasRecyclerView = Utils.findRequiredViewAsType(source, R.id.cameras_recycler_view, "field 'mCamerasRecyclerView'", RecyclerView.class);
    target.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
  }

  @Override
  public void unbind() {
    NestPartnerFragment target = this.target;
    // Unbinding twice throws, because target is cleared first and marks the binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoNestCamsTextView = null;
    target.mCamerasRecyclerView = null;
    target.mActivityIndicator = null;
  }
}
