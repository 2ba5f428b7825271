/*
 * Wires eleven views of a SignUpActivity layout: five buttons get click listeners and six text
 * fields get focus listeners, all forwarding to the activity's handlers. The two
 * password-visibility buttons share one handler and pass the tapped button along. The six text
 * fields likewise share onFocusChanged$app_prodRelease and pass the field and its new focus state.
 * Each view is kept in a field so unbind can remove exactly the listener it set; unbind may run
 * only once.
 */
package com.pelvovik.app.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the sign-in, advance, back and password visibility buttons to their handlers, and the six text fields to one shared focus handler.
 */
public final class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind throws on finding it null.
   */
  private SignUpActivity target;

  private View topButton;

  private View advanceButton;

  private View leftToolbarButton;

  private View passwordVisibilityButton;

  private View passwordConfirmationVisibilityButton;

  /**
   * The six text-field references exist only so unbind can clear their focus listeners; this
   * binding assigns no fields on the activity.
   */
  private View emailEditText;

  private View emailConfirmationEditText;

  private View passwordEditText;

  private View passwordConfirmationEditText;

  private View firstNameEditText;

  private View lastNameEditText;

  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup below throws when its id is absent and names the handler, so a missing view is
    // reported when the screen binds, not when it is used.
    view = Utils.findRequiredView(source, R.id.mTopButton, "method 'signIn$app_prodRelease'");
    topButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signIn$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.mAdvanceButton, "method 'onAdvanceButtonClick$app_prodRelease'");
    advanceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdvanceButtonClick$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolBarButtonClick$app_prodRelease'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolBarButtonClick$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.mPasswordVisibilityImageButton, "method 'togglePasswordVisibility$app_prodRelease'");
    passwordVisibilityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both visibility buttons call this one handler, so the tapped button is passed on;
        // castParam throws if the view is not an ImageButton.
        target.togglePasswordVisibility$app_prodRelease(Utils.castParam(v, "doClick", 0, "togglePasswordVisibility$app_prodRelease", 0, ImageButton.class));
      }
    });
    // Bound to the same handler as the first button. Tapping
    // mPasswordConfirmationVisibilityImageButton calls togglePasswordVisibility$app_prodRelease
    // with this button as the argument, not the first one.
    view = Utils.findRequiredView(source, R.id.mPasswordConfirmationVisibilityImageButton, "method 'togglePasswordVisibility$app_prodRelease'");
    passwordConfirmationVisibilityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.togglePasswordVisibility$app_prodRelease(Utils.castParam(v, "doClick", 0, "togglePasswordVisibility$app_prodRelease", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.mEmailEditText, "method 'onFocusChanged$app_prodRelease'");
    emailEditText = view;
    // Focus listeners are not debounced; every gain and every loss reaches the handler. Moving
    // between two fields makes two calls: hasFocus false for the field left, and true for the
    // field entered.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // castParam passes v as an EditText and throws if a view that is not an EditText carries
        // one of these ids.
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.mEmailConfirmationEditText, "method 'onFocusChanged$app_prodRelease'");
    emailConfirmationEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.mPasswordEditText, "method 'onFocusChanged$app_prodRelease'");
    passwordEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.mPasswordConfirmationEditText, "method 'onFocusChanged$app_prodRelease'");
    passwordConfirmationEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.mFirstNameEditText, "method 'onFocusChanged$app_prodRelease'");
    firstNameEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLastNameEditText, "method 'onFocusChanged$app_prodRelease'");
    lastNameEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged$app_prodRelease(Utils.castParam(v, "onFocusChange", 0, "onFocusChanged$app_prodRelease", 0, EditText.class), hasFocus);
      }
    });
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views so that a repeated unbind fails fast instead of calling methods on
    // nulled fields.
    this.target = null;

    // Buttons are released with setOnClickListener(null) and text fields with
    // setOnFocusChangeListener(null), matching the listener each received. A newly bound view
    // needs a matching release line here.
    topButton.setOnClickListener(null);
    topButton = null;
    advanceButton.setOnClickListener(null);
    advanceButton = null;
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    passwordVisibilityButton.setOnClickListener(null);
    passwordVisibilityButton = null;
    passwordConfirmationVisibilityButton.setOnClickListener(null);
    passwordConfirmationVisibilityButton = null;
    emailEditText.setOnFocusChangeListener(null);
    emailEditText = null;
    emailConfirmationEditText.setOnFocusChangeListener(null);
    emailConfirmationEditText = null;
    passwordEditText.setOnFocusChangeListener(null);
    passwordEditText = null;
    passwordConfirmationEditText.setOnFocusChangeListener(null);
    passwordConfirmationEditText = null;
    firstNameEditText.setOnFocusChangeListener(null);
    firstNameEditText = null;
    lastNameEditText.setOnFocusChangeListener(null);
    lastNameEditText = null;
  }
}
