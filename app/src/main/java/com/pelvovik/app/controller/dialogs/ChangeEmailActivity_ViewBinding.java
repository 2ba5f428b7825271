/*
 * Connects ChangeEmailActivity to its inflated layout. The constructor looks up each view by id,
 * checks its type and stores it in the activity's fields, then wires the toolbar's two buttons to
 * finishActivity and acceptEmailChange. A missing view, or one of the wrong type, makes the lookup
 * fail, and the quoted field or method description is used in the error. unbind undoes all of this
 * once: it clears the activity's view fields and detaches both click listeners.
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

public class ChangeEmailActivity_ViewBinding implements Unbinder {
  private ChangeEmailActivity target;

  /**
   * Kept only so unbind can remove the click listeners it installs.
   */
  private View leadingImageButtonView;

  private View trailingImageButtonView;

  public ChangeEmailActivity_ViewBinding(final ChangeEmailActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.new_email_edit_text, "field 'mEmailEditText'", EditText.class);
    target.mConfirmEmailEditText = Utils.findRequiredViewAsType(source, R.id.confirm_new_email_edit_text, "field 'mConfirmEmailEditText'", EditText.class);
    target.mEmailWarningImageView = Utils.findRequiredViewAsType(source, R.id.new_email_warning_image_view, "field 'mEmailWarningImageView'", ImageView.class);
    target.mConfirmEmailWarningImageView = Utils.findRequiredViewAsType(source, R.id.confirm_new_email_warning_image_view, "field 'mConfirmEmailWarningImageView'", ImageView.class);
    target.mActivityIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.activity_indicator_layout, "field 'mActivityIndicatorLayout'", RelativeLayout.class);
    target.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
    view = Utils.findRequiredView(source, R.id.leading_image_button, "method 'finishActivity'");
    leadingImageButtonView = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, so rapid repeated taps do not trigger finishActivity or acceptEmailChange more than
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.finishActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.trailing_image_button, "method 'acceptEmailChange'");
    trailingImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.acceptEmailChange();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeEmailActivity target = this.target;
    // target also serves as the bound flag: clearing it first makes a second unbind throw instead
    // of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mEmailEditText = null;
    target.mConfirmEmailEditText = null;
    target.mEmailWarningImageView = null;
    target.mConfirmEmailWarningImageView = null;
    target.mActivityIndicatorLayout = null;
    target.mActivityIndicator = null;

    leadingImageButtonView.setOnClickListener(null);
    leadingImageButtonView = null;
    trailingImageButtonView.setOnClickListener(null);
    trailingImageButtonView = null;
  }
}
