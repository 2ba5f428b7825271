/*
 * Binds the reconnecting dialog's three views by id from the inflated layout, checking the types
 * of the content layout and the indicator, and clears them again in unbind. A second unbind throws
 * because the first one clears target.
 */
package com.pelvovik.app.controller.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class ReconnectingToNetworkDialog_ViewBinding implements Unbinder {
  private ReconnectingToNetworkDialog target;

  public ReconnectingToNetworkDialog_ViewBinding(ReconnectingToNetworkDialog target, View source
      ) {
    this.target = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    // The background view is bound as a plain View, with no type check.
    target.mBackgroundView = Utils.findRequiredView(source, R.id.background_view, "field 'mBackgroundView'");
    target.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
  }

  @Override
  public void unbind() {
    ReconnectingToNetworkDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mBackgroundView = null;
    target.mActivityIndicator = null;
  }
}
