/*
 * Wires NestPartnerAuthorizationActivity to its layout. The constructor finds the toolbar and web
 * view by id, assigns them to the activity's fields, and attaches a click listener on the right
 * toolbar button that calls finishActivity. unbind reverses this and may run only once.
 */
package com.pelvovik.app.controller.partners;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class NestPartnerAuthorizationActivity_ViewBinding implements Unbinder {
  private NestPartnerAuthorizationActivity target;

  private View rightIconView;

  public NestPartnerAuthorizationActivity_ViewBinding(final NestPartnerAuthorizationActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups fail at once if the id is missing or the view has another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.button_right_icon, "method 'finishActivity'");
    rightIconView = view;
    // The debouncing listener ignores rapid repeat clicks, so finishActivity runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.finishActivity();
      }
    });
  }

  @Override
  public void unbind() {
    NestPartnerAuthorizationActivity target = this.target;
    // A second unbind call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mWebView = null;

    rightIconView.setOnClickListener(null);
    rightIconView = null;
  }
}
