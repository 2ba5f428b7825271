/*
 * Lets the user type a new account e-mail twice, checks both entries locally and sends the address
 * to the user manager as a username update. onCreate injects the logger and user manager, binds
 * the views and sets up the shared toolbar with a back button and an accept button. Each tap on
 * accept animates a warning icon in beside each field that fails its check and out beside each
 * field that passes. Only when neither warning is flagged does it disable the form, show the
 * activity indicator and subscribe to the update. The subscription is held in a
 * CompositeSubscription that onDestroy releases, and stateSaved decides whether the result dialogs
 * may be shown.
 */
package com.pelvovik.app.controller.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.helpers.DensityHelper;
import com.pelvovik.app.model.extensions.StringExtensionsKt;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.util.SkyLog;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;
import com.pelvovik.app.util.extension.ContextExtsKt;
import com.pelvovik.app.views.ActivityIndicator;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChangeEmailActivity extends AppCompatActivity {

  public static final String TAG = ChangeEmailActivity.class.getSimpleName();
  /**
   * Key of the result Intent extra that carries the new e-mail back to the caller once the success
   * dialog reports a result.
   */
  public static final String EXTRA_EMAIL =
      ChangeEmailActivity.class.getCanonicalName() + ".email_extra";

  @Inject
  SplunkEventLogger splunkEventLogger;
  @Inject
  UserManager userManager;

  @BindView(R.id.app_toolbar)
  Toolbar mToolbar;
  @BindView(R.id.new_email_edit_text)
  EditText mEmailEditText;
  @BindView(R.id.confirm_new_email_edit_text)
  EditText mConfirmEmailEditText;
  @BindView(R.id.new_email_warning_image_view)
  ImageView mEmailWarningImageView;
  @BindView(R.id.confirm_new_email_warning_image_view)
  ImageView mConfirmEmailWarningImageView;
  @BindView(R.id.activity_indicator_layout)
  RelativeLayout mActivityIndicatorLayout;
  @BindView(R.id.activity_indicator)
  ActivityIndicator mActivityIndicator;

  /**
   * Created on the first submit that passes validation; onDestroy unsubscribes it and drops it, so
   * an update still in flight stops delivering callbacks to a destroyed screen.
   */
  private CompositeSubscription subscriptions;
  private ImageButton backButton;
  private ImageButton acceptButton;
  /**
   * Holds the last value given to setFormEnabled; while it is false, onBackPressed ignores the
   * back key, so the user cannot leave during a request.
   */
  private boolean formEnabled;
  /**
   * True from onSaveInstanceState until the next onPostResume; the error and success dialogs are
   * shown only while it is false.
   */
  boolean stateSaved;
  /**
   * Recomputed for both fields on every tap of accept; the update is sent only when both flags end
   * up false.
   */
  private boolean emailWarningShown;
  private boolean confirmEmailWarningShown;

  /**
   * Switches both toolbar buttons and both text fields, including touch focus, together, so
   * nothing can be edited or submitted while a request runs. It relies on backButton and
   * acceptButton, which onCreate assigns.
   */
  private void setFormEnabled(boolean value) {
    formEnabled = value;
    backButton.setEnabled(value);
    acceptButton.setEnabled(value);
    mEmailEditText.setEnabled(value);
    mEmailEditText.setFocusableInTouchMode(value);
    mConfirmEmailEditText.setEnabled(value);
    mConfirmEmailEditText.setFocusableInTouchMode(value);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ((PelvovikApplication) getApplication()).applicationComponent.inject(this);
    setContentView(R.layout.activity_change_email);
    ButterKnife.bind(this);

    // The toolbar layout is shared, so the logo is hidden here and a white title is shown in its
    // place.
    ImageView logoImageView = ButterKnife.findById(mToolbar, R.id.app_logo_image_view);
    logoImageView.setVisibility(View.INVISIBLE);

    TextView titleTextView = ButterKnife.findById(mToolbar, R.id.title_text_view);
    titleTextView.setText(R.string.update_email_title);
    titleTextView.setTextColor(Color.WHITE);
    titleTextView.setVisibility(View.VISIBLE);

    ImageButton imageButton = ButterKnife.findById(mToolbar, R.id.leading_image_button);
    imageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_back));
    imageButton.setVisibility(View.VISIBLE);
    // The local is reused for the second button; both buttons are kept in fields for
    // setFormEnabled.
    backButton = imageButton;

    imageButton = ButterKnife.findById(mToolbar, R.id.trailing_image_button);
    imageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_done));
    imageButton.setVisibility(View.VISIBLE);
    acceptButton = imageButton;

    // Make room for the status bar above the toolbar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // The toolbar grows by the status bar height and pads its content down by the same amount.
      // For example, a height of 56 and a status bar of 24 give a height of 80 with 24 of top
      // padding.
      RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
      p.height += DensityHelper.getStatusBarHeight(this);
      mToolbar.setLayoutParams(p);
      mToolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0);
    }

    // From Lollipop the window draws under the status bar, which the extra toolbar height above
    // leaves room for.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    formEnabled = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (subscriptions != null) {
      subscriptions.unsubscribe();
      subscriptions = null;
    }
  }

  @Override
  public void onBackPressed() {
    // While a request runs the back key does nothing; otherwise the screen's own finish and
    // transition run before the default handling.
    if (formEnabled) {
      finishActivity();
      super.onBackPressed();
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // The screen is in front again, so the dialogs can be shown.
    stateSaved = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Set before delegating, so any result dialog that is still queued is skipped from now until
    // onPostResume.
    stateSaved = true;
    super.onSaveInstanceState(outState);
  }

  @OnClick(R.id.leading_image_button)
  void finishActivity() {
    finish();
    // Called right after finish so the two given animations replace the default exit transition.
    overridePendingTransition(2130771987, 2130771988);
  }

  @OnClick(R.id.trailing_image_button)
  void acceptEmailChange() {

    final String email = mEmailEditText.getText().toString();
    boolean validEmail = StringExtensionsKt.isAnEmailAddress(email);

    final String confirmEmail = mConfirmEmailEditText.getText().toString();
    // The confirmation passes only if the first address is valid and the two strings are exactly
    // equal, case included, so entries that differ only in letter case keep the confirmation
    // warning shown.
    boolean validConfirmEmail = validEmail && confirmEmail.equals(email);
    final boolean warningsShown;

    Animator animator;
    // The out animation runs even when the icon is already hidden. Its end listener restores full
    // opacity and scale and then sets GONE, so the view is left hidden but not shrunken.
    if (validEmail) {
      animator = animateWarningOut(mEmailWarningImageView);
      animator.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
          // Do nothing.
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          mEmailWarningImageView.setAlpha(1f);
          mEmailWarningImageView.setScaleX(1f);
          mEmailWarningImageView.setScaleY(1f);
          mEmailWarningImageView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          // Do nothing.
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
          // Do nothing.
        }
      });
      animator.start();

      if (emailWarningShown) emailWarningShown = false;

    } else {
      animator = animateWarningIn(mEmailWarningImageView);
      // Made visible before starting, so the icon grows from a quarter of its size and zero
      // opacity instead of staying invisible.
      mEmailWarningImageView.setVisibility(View.VISIBLE);
      animator.start();

      if (!emailWarningShown) emailWarningShown = true;
    }

    if (validConfirmEmail) {
      animator = animateWarningOut(mConfirmEmailWarningImageView);
      animator.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
          // Do nothing.
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          mConfirmEmailWarningImageView.setAlpha(1f);
          mConfirmEmailWarningImageView.setScaleX(1f);
          mConfirmEmailWarningImageView.setScaleY(1f);
          mConfirmEmailWarningImageView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          // Do nothing.
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
          // Do nothing.
        }
      });
      animator.start();

      if (confirmEmailWarningShown) confirmEmailWarningShown = false;

    } else {
      animator = animateWarningIn(mConfirmEmailWarningImageView);
      mConfirmEmailWarningImageView.setVisibility(View.VISIBLE);
      animator.start();

      if (!confirmEmailWarningShown) confirmEmailWarningShown = true;
    }

    // Both flags now reflect this tap only, so a warning from an earlier tap cannot block or allow
    // this submit.
    warningsShown = confirmEmailWarningShown || emailWarningShown;

    if (!warningsShown) {
      // Disabled before subscribing, so another tap on accept cannot start a second update while
      // one is pending.
      setFormEnabled(false);

      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          mActivityIndicator.startAnimation();
          mActivityIndicatorLayout.setVisibility(View.VISIBLE);
        }
      });

      if (subscriptions == null) {
        subscriptions = new CompositeSubscription();
      }

      // The update runs on the io scheduler and its callbacks arrive on the main thread. The email
      // captured above, not the field's later text, is what onNext stores.
      subscriptions.add(this.userManager.updateUsername(email)
          .subscribeOn(Schedulers.io())
          .unsubscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  mActivityIndicator.stopAnimation();
                  mActivityIndicatorLayout.setVisibility(View.GONE);
                }
              });
            }

            @Override
            public void onError(Throwable error) {
              SkyLog.logException("Failed to update username: ", error);

              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  mActivityIndicator.stopAnimation();
                  mActivityIndicatorLayout.setVisibility(View.GONE);
                }
              });

              setFormEnabled(true);
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (!isFinishing() && !stateSaved) {
                    AlertDialog dialog = AlertDialog.newDismissDialog(
                        getString(R.string.update_email_error),
                        getString(R.string.ok));
                    dialog.showDialog(getFragmentManager());
                  }
                }
              });
            }

            @Override
            public void onNext(Object object) {
              // The new account e-mail is stored and the event logged before the dialog appears, even if
              // the dialog is then skipped.
              ContextExtsKt.getSessionPrefs(ChangeEmailActivity.this).setAccountEmail(email);

              splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.UserUpdatedUsername);

              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (!isFinishing() && !stateSaved) {
                    AlertDialog dialog = AlertDialog.newDismissDialog(
                        getString(R.string.update_email_success),
                        getString(R.string.ok));
                    // Whatever result the dialog reports, the screen returns RESULT_OK with the
                    // field's current text under EXTRA_EMAIL and then closes.
                    dialog.resultListener = new AlertDialog.OnAlertDialogResultListener() {
                      @Override
                      public final void onResult(AlertDialog.AlertDialogResult result) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_EMAIL, mEmailEditText.getText().toString());
                        setResult(RESULT_OK, intent);
                        finishActivity();
                      }
                    };
                    dialog.showDialog(getFragmentManager());
                  }
                }
              });
            }
          }));
    }
  }

  /**
   * Pop-in for a warning icon: over 250 ms it scales from 0.25 to 1 on both axes while fading from
   * 0 to 1, on a fast-out slow-in curve. The caller starts it.
   */
  private static Animator animateWarningIn(View view) {
    AnimatorSet set = new AnimatorSet();
    set.setInterpolator(new FastOutSlowInInterpolator());
    set.playTogether(
        ObjectAnimator.ofFloat(view, View.SCALE_X, 0.25f, 1f),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.25f, 1f),
        ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1f));
    set.setDuration(250);
    return set;
  }

  /**
   * The reverse of animateWarningIn, shrinking to 0.25 and fading to 0. It leaves the view tiny
   * and transparent, so callers attach a listener that restores it.
   */
  private static Animator animateWarningOut(View view) {
    AnimatorSet set = new AnimatorSet();
    set.setInterpolator(new FastOutSlowInInterpolator());
    set.playTogether(
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.25f),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.25f),
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0));
    set.setDuration(250);
    return set;
  }
}
