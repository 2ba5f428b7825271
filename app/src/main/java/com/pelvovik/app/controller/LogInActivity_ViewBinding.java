/*
 * Connects eight views inside the source view to a LogInActivity. Six of them, the toolbar,
 * forgot-password, sign-up, password-visibility, sign-in and reset-password views, get debouncing
 * click listeners. The email and password fields get focus listeners instead. Each listener calls
 * one method on target, and both focus listeners call the same onFocusChanged method, which tells
 * them apart by the view passed in. unbind removes every listener and clears every reference, and
 * works only once.
 */
package com.pelvovik.app.controller;

import android.view.View;
import android.widget.EditText;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class LogInActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; set to null by unbind, and that null is the marker for an already-cleared
   * binding.
   */
  private LogInActivity target;

  private View leftToolbarButton;

  private View forgotPasswordButton;

  private View signUpButton;

  private View passwordVisibilityButton;

  private View signInButton;

  private View resetPasswordButton;

  private View emailEditText;

  private View passwordEditText;

  /**
   * The listeners capture the final parameter target rather than this field, so they reach the
   * activity until they are removed in unbind.
   */
  public LogInActivity_ViewBinding(final LogInActivity target, View source) {
    this.target = target;

    View view;
    // This screen's toolbar id is left_toolbar_image_button; findRequiredView throws if source
    // lacks it, naming the quoted method.
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolBarButtonClick$app_prodRelease'");
    leftToolbarButton = view;
    // Debouncing ignores further clicks until the first has been handled, so a fast double tap on
    // sign in calls onSignInClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolBarButtonClick$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_forgot_password, "method 'onForgotPasswordClick$app_prodRelease'");
    forgotPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotPasswordClick$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_sign_up, "method 'onSignUpClick$app_prodRelease'");
    signUpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignUpClick$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_password_visible, "method 'togglePasswordVisibility$app_prodRelease'");
    passwordVisibilityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.togglePasswordVisibility$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sign_in, "method 'onSignInClick$app_prodRelease'");
    signInButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignInClick$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_password_reset, "method 'onResetPasswordClick$app_prodRelease'");
    resetPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetPasswordClick$app_prodRelease();
      }
    });
    // The email field reports focus changes, not clicks; the message names onFocusChanged because
    // that method depends on this view.
    view = Utils.findRequiredView(source, R.id.edit_email, "method 'onFocusChanged$app_prodRelease'");
    emailEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // castParam casts the view to EditText and throws, naming both methods and argument
        // positions, if the view at this id is not an EditText.
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
    // Same handler as the email field, so onFocusChanged receives either EditText plus the new
    // focus state.
    view = Utils.findRequiredView(source, R.id.edit_password, "method 'onFocusChanged$app_prodRelease'");
    passwordEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws rather than dereferencing the already-cleared view fields.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    forgotPasswordButton.setOnClickListener(null);
    forgotPasswordButton = null;
    signUpButton.setOnClickListener(null);
    signUpButton = null;
    passwordVisibilityButton.setOnClickListener(null);
    passwordVisibilityButton = null;
    signInButton.setOnClickListener(null);
    signInButton = null;
    resetPasswordButton.setOnClickListener(null);
    resetPasswordButton = null;
    // The two text fields had focus listeners installed, so those are what get removed here; their
    // click listeners were never set.
    emailEditText.setOnFocusChangeListener(null);
    emailEditText = null;
    passwordEditText.setOnFocusChangeListener(null);
    passwordEditText = null;
  }
}
