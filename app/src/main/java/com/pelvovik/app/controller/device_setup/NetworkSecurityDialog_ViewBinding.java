/*
 * Fills the dialog's content layout and background view fields from the source view, and clears
 * both on unbind.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class NetworkSecurityDialog_ViewBinding implements Unbinder {
  private NetworkSecurityDialog target;

  public NetworkSecurityDialog_ViewBinding(NetworkSecurityDialog target, View source) {
    this.target = target;

    // The content view must be a LinearLayout: findRequiredViewAsType throws if the id is missing
    // or the view has another type.
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mBackgroundView = Utils.findRequiredView(source, R.id.background_view, "field 'mBackgroundView'");
  }

  @Override
  public void unbind() {
    NetworkSecurityDialog target = this.target;
    // A repeated unbind throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mBackgroundView = null;
  }
}
