/*
 * Connects the change-password activity to its layout. The constructor looks up nine views by id,
 * checks each one's type and assigns it to the matching activity field. It also wires the back and
 * right toolbar buttons to finishActivity and requestPasswordChange. A missing or mistyped view
 * makes the lookup throw, and the quoted field or method name identifies which binding failed.
 * unbind reverses all of this and may run only once.
 */
package com.pelvovik.app.controller.dialogs;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Kept so unbind can detach the click listeners it installed.
   */
  private View backButtonView;

  private View rightButtonView;

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mOldPasswordEditText = Utils.findRequiredViewAsType(source, R.id.old_password_edit_text, "field 'mOldPasswordEditText'", EditText.class);
    target.mNewPasswordEditText = Utils.findRequiredViewAsType(source, R.id.new_password_edit_text, "field 'mNewPasswordEditText'", EditText.class);
    target.mConfirmNewPasswordEditText = Utils.findRequiredViewAsType(source, R.id.confirm_new_password_edit_text, "field 'mConfirmNewPasswordEditText'", EditText.class);
    target.mOldPasswordWarningImageView = Utils.findRequiredViewAsType(source, R.id.old_password_warning_image_view, "field 'mOldPasswordWarningImageView'", ImageView.class);
    target.mNewPasswordWarningImageView = Utils.findRequiredViewAsType(source, R.id.new_password_warning_image_view, "field 'mNewPasswordWarningImageView'", ImageView.class);
    target.mConfirmNewPasswordWarningImageView = Utils.findRequiredViewAsType(source, R.id.confirm_new_password_warning_image_view, "field 'mConfirmNewPasswordWarningImageView'", ImageView.class);
    target.mActivityIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.activity_indicator_layout, "field 'mActivityIndicatorLayout'", RelativeLayout.class);
    target.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
    // These are the same ids that onCreate looks up inside the toolbar to set the icons and to
    // enable or disable the buttons.
    view = Utils.findRequiredView(source, R.id.app_back_button, "method 'finishActivity'");
    backButtonView = view;
    // The debouncing listener drops clicks that arrive before the previous click has let clicks
    // through again on the main thread, so rapid repeated taps on close or done are collapsed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_right_button, "method 'requestPasswordChange'");
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestPasswordChange();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null and the two buttons no longer call into it,
    // so activity code that touches these views must not run after unbind.
    target.mToolbar = null;
    target.mOldPasswordEditText = null;
    target.mNewPasswordEditText = null;
    target.mConfirmNewPasswordEditText = null;
    target.mOldPasswordWarningImageView = null;
    target.mNewPasswordWarningImageView = null;
    target.mConfirmNewPasswordWarningImageView = null;
    target.mActivityIndicatorLayout = null;
    target.mActivityIndicator = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
