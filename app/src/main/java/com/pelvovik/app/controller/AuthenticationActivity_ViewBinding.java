/*
 * ButterKnife binding that wires AuthenticationActivity's log-in, register and buy-link views to
 * its logIn, register and buyDevice methods. It keeps each view so unbind can detach the
 * listeners; construct it after the layout is inflated and unbind it once.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class AuthenticationActivity_ViewBinding implements Unbinder {
  private AuthenticationActivity target;

  private View logInButton;

  private View signUpButton;

  private View buyDeviceButton;

  public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the id is missing from source; the description names the
    // target method for that message.
    view = Utils.findRequiredView(source, R.id.log_in_button, "method 'logIn'");
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a quick double tap calls logIn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logIn();
      }
    });
    logInButton = view;
    view = Utils.findRequiredView(source, R.id.register_button, "method 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    signUpButton = view;
    view = Utils.findRequiredView(source, R.id.buy_link_button, "method 'buyDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyDevice();
      }
    });
    buyDeviceButton = view;
  }

  @Override
  public final void unbind() {
    // A second unbind throws; clearing target first means no later callback can reach the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    logInButton.setOnClickListener(null);
    logInButton = null;
    signUpButton.setOnClickListener(null);
    signUpButton = null;
    buyDeviceButton.setOnClickListener(null);
    buyDeviceButton = null;
  }
}
