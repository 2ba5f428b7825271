/*
 * Connects the four @BindView fields of SharingFragment to views inside an inflated layout and
 * clears them later. ButterKnife.bind in SharingFragment.onCreateView creates this binding for the
 * fragment and its root view. The constructor looks up each id under that root and checks the
 * view's type. unbind sets the fields back to null and works only once per binding.
 */
package com.pelvovik.app.controller.sharing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class SharingFragment_ViewBinding implements Unbinder {
  private SharingFragment target;

  /**
   * findRequiredViewAsType throws when the id is missing or the view has another type; the quoted
   * field name goes into that error message.
   */
  public SharingFragment_ViewBinding(SharingFragment target, View source) {
    this.target = target;

    target.mCurrentlySharingProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_currently_sharing, "field 'mCurrentlySharingProgressBar'", ProgressBar.class);
    target.mInvitedProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_invited, "field 'mInvitedProgressBar'", ProgressBar.class);
    target.mCurrentlySharingRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_sharing_current, "field 'mCurrentlySharingRecyclerView'", RecyclerView.class);
    target.mInvitedRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_sharing_invited, "field 'mInvitedRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SharingFragment target = this.target;
    // target is cleared first, so a second unbind fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentlySharingProgressBar = null;
    target.mInvitedProgressBar = null;
    target.mCurrentlySharingRecyclerView = null;
    target.mInvitedRecyclerView = null;
  }
}
