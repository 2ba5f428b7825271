/*
 * Wires a NestPartnerDeviceConfigurationActivity to its layout. The constructor looks up the
 * toolbar and web view by ID and stores them in the activity's fields. It also routes clicks on
 * one view to the activity's onLeftToolBarButtonClick. unbind reverses all of this and may succeed
 * only once per binding.
 */
package com.pelvovik.app.controller.partners;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class NestPartnerDeviceConfigurationActivity_ViewBinding implements Unbinder {
  private NestPartnerDeviceConfigurationActivity target;

  private View leftToolbarButton;

  public NestPartnerDeviceConfigurationActivity_ViewBinding(final NestPartnerDeviceConfigurationActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    // This lookup and the two typed ones above throw if the ID is missing from source, and the
    // typed ones also throw on the wrong view class, so a layout mismatch fails at bind time.
    view = Utils.findRequiredView(source, R.id.button_right_icon, "method 'onLeftToolBarButtonClick'");
    leftToolbarButton = view;
    // The debouncing listener filters out rapid repeat clicks before it calls the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolBarButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    NestPartnerDeviceConfigurationActivity target = this.target;
    // A second unbind throws here, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mWebView = null;

    // The listener is removed so the view no longer reaches the activity.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
  }
}
