/*
 * Shows a form with old, new and confirm password fields. When the done button is tapped it
 * validates all three, animates a warning icon beside each field that fails, and sends a password
 * update through the injected user manager only if every check passes. While the request runs,
 * input and back navigation are locked through setInputEnabled and an activity indicator covers
 * the form. The request's subscription lives in a composite that onDestroy unsubscribes. Success
 * logs an analytics event and shows a dialog whose result closes the screen; failure logs the
 * exception, unlocks input and shows an error dialog, and both dialogs are skipped once state is
 * saved or the activity is finishing.
 */
package com.pelvovik.app.controller.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import com.pelvovik.app.views.ActivityIndicator;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChangePasswordActivity extends AppCompatActivity {
    public static final String TAG = ChangePasswordActivity.class.getSimpleName();

    @BindView(R.id.app_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.old_password_edit_text)
    EditText mOldPasswordEditText;

    @BindView(R.id.new_password_edit_text)
    EditText mNewPasswordEditText;

    @BindView(R.id.confirm_new_password_edit_text)
    EditText mConfirmNewPasswordEditText;

    @BindView(R.id.old_password_warning_image_view)
    ImageView mOldPasswordWarningImageView;

    @BindView(R.id.new_password_warning_image_view)
    ImageView mNewPasswordWarningImageView;

    @BindView(R.id.confirm_new_password_warning_image_view)
    ImageView mConfirmNewPasswordWarningImageView;

    @BindView(R.id.activity_indicator_layout)
    RelativeLayout mActivityIndicatorLayout;

    /**
     * Filled by injection, as is userManager below; both are package-private so the injector in
     * this package can assign them directly.
     */
    SplunkEventLogger splunkEventLogger;

    @BindView(R.id.activity_indicator)
    ActivityIndicator mActivityIndicator;

    UserManager userManager;

    /**
     * Created on the first valid submit and unsubscribed in onDestroy, so a pending update stops
     * delivering callbacks once the activity is destroyed.
     */
    private CompositeSubscription subscriptions;

    /**
     * True from onSaveInstanceState until the next onResume; while it is set, both result dialogs
     * are dropped instead of shown.
     */
    boolean stateSaved;
    /**
     * Mirrors the last setInputEnabled call; onBackPressed ignores back presses while it is false,
     * which is while an update request is in flight.
     */
    private boolean inputEnabled;

    /**
     * Result of the most recent validation of each field, rewritten on every submit; the request
     * is sent only when all three are false.
     */
    private boolean oldPasswordInvalid;
    private boolean newPasswordInvalid;
    private boolean confirmPasswordInvalid;

    /**
     * The toolbar's left and right buttons, captured in onCreate; setInputEnabled dereferences
     * them, so it must not run before onCreate assigns them.
     */
    private ImageButton backButton;
    private ImageButton submitButton;

    /**
     * Locks or unlocks the whole form: both toolbar buttons and all three fields, also turning off
     * touch focus so a disabled field cannot take focus. It is called with false when a request
     * starts and with true only from the error path, so on success the form stays locked until the
     * success dialog closes the screen.
     */
    private void setInputEnabled(boolean isEnabled) {
        inputEnabled = isEnabled;

        // enable or disable buttons, old, new password, and confirm fields
        backButton.setEnabled(isEnabled);
        submitButton.setEnabled(isEnabled);
        mOldPasswordEditText.setEnabled(isEnabled);
        mOldPasswordEditText.setFocusableInTouchMode(isEnabled);
        mNewPasswordEditText.setEnabled(isEnabled);
        mNewPasswordEditText.setFocusableInTouchMode(isEnabled);
        mConfirmNewPasswordEditText.setEnabled(isEnabled);
        mConfirmNewPasswordEditText.setFocusableInTouchMode(isEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PelvovikApplication) getApplication()).applicationComponent.inject(this);
        setContentView(R.layout.activity_change_password);
        // Binding must follow setContentView because it looks up the layout's views by id; it also
        // wires the toolbar's left and right buttons to finishActivity and requestPasswordChange.
        ButterKnife.bind(this);

        // The toolbar shows a white title in place of the app logo.
        ImageView applicationLogoImage = ButterKnife.findById(mToolbar, R.id.app_image_view);
        applicationLogoImage.setVisibility(View.INVISIBLE);

        TextView headerText = ButterKnife.findById(mToolbar, R.id.app_title_view);
        headerText.setText(R.string.menu_change_password);
        headerText.setTextColor(Color.WHITE);
        headerText.setVisibility(View.VISIBLE);

        // initialize back and submit button image contents
        ImageButton leftButton = ButterKnife.findById(mToolbar, R.id.app_back_button);
        leftButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_white_24dp));
        leftButton.setVisibility(View.VISIBLE);
        backButton = leftButton;

        ImageButton rightButton = ButterKnife.findById(mToolbar, R.id.app_right_button);
        rightButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp));
        rightButton.setVisibility(View.VISIBLE);
        submitButton = rightButton;

        // From KitKat on, the toolbar is made taller by the status bar height and padded at the
        // top by the same amount, so its contents sit below the status bar while its background
        // extends under it. Example: a 56 px toolbar with a 24 px status bar becomes 80 px tall
        // with 24 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // account for translucent system top bar
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mToolbar.getLayoutParams());
            layoutParams.height += DensityHelper.getStatusBarHeight(this);
            mToolbar.setLayoutParams(layoutParams);
            mToolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lay out content behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Only the flag is set here; setInputEnabled is not called, so the views keep the enabled
        // state the layout gives them.
        inputEnabled = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so result dialogs can be shown again once the activity is back in the
        // foreground.
        stateSaved = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops a pending update from calling into the views and dialogs of a
        // destroyed activity.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while input is locked, so an update in flight cannot be abandoned with
        // the back key. Otherwise the screen closes through finishActivity, using the same
        // transition as the close button.
        if (inputEnabled) {
            finishActivity();
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Once state is saved, fragment transactions are no longer allowed, so the result
        // callbacks check this flag and drop their dialog.
        stateSaved = true;

        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.app_back_button)
    void finishActivity() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.vertical_dismiss);
    }

    @OnClick(R.id.app_right_button)
    void requestPasswordChange() {
        final String oldPassword = mOldPasswordEditText.getText().toString();
        final boolean isOldPasswordValid = StringExtensionsKt.isLegacyPasswordValid(oldPassword);

        final String newPassword = mNewPasswordEditText.getText().toString();
        final boolean isNewPasswordValid = StringExtensionsKt.isPasswordValid(newPassword);

        final String confirmPassword = mConfirmNewPasswordEditText.getText().toString();
        // The confirm check passes only if the new password is itself valid and the confirmation
        // matches it exactly. For example, an invalid new password typed identically in both
        // fields shows warnings on both the new and the confirm fields.
        final boolean passwordsAreTheSame = isNewPasswordValid && newPassword.equals(confirmPassword);

        // animate warning indicators
        if (isOldPasswordValid) {
            // On a valid field the icon shrinks to a quarter size and fades out. When that ends,
            // alpha and scale are reset to 1 and the icon is set GONE, so the next grow-in starts
            // from a clean state.
            final Animator warningImageShowAnimator = createShowAnimator(mOldPasswordWarningImageView);
            warningImageShowAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mOldPasswordWarningImageView.setAlpha(1.f);
                    mOldPasswordWarningImageView.setScaleX(1.0f);
                    mOldPasswordWarningImageView.setScaleY(1.0f);
                    mOldPasswordWarningImageView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            warningImageShowAnimator.start();

            if (oldPasswordInvalid) {
                oldPasswordInvalid = false;
            }
        } else {
            // On an invalid field the icon is made visible before its grow-in starts, so it scales
            // up from a quarter size and fades in on screen.
            final Animator warningImageHideAnimator = createHideAnimator(mOldPasswordWarningImageView);
            mOldPasswordWarningImageView.setVisibility(View.VISIBLE);
            warningImageHideAnimator.start();

            if (!oldPasswordInvalid) {
                oldPasswordInvalid = true;
            }
        }

        if (isNewPasswordValid) {
            // Same pattern as the old password field, applied to the new password's icon.
            final Animator warningImageShowAnimator = createShowAnimator(mNewPasswordWarningImageView);
            warningImageShowAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mNewPasswordWarningImageView.setAlpha(1.f);
                    mNewPasswordWarningImageView.setScaleX(1.0f);
                    mNewPasswordWarningImageView.setScaleY(1.0f);
                    mNewPasswordWarningImageView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            warningImageShowAnimator.start();

            if (newPasswordInvalid) {
                newPasswordInvalid = false;
            }
        } else {
            final Animator warningImageHideAnimator = createHideAnimator(mNewPasswordWarningImageView);
            mNewPasswordWarningImageView.setVisibility(View.VISIBLE);
            warningImageHideAnimator.start();

            if (!newPasswordInvalid) {
                newPasswordInvalid = true;
            }
        }

        if (passwordsAreTheSame) {
            // Same pattern again for the confirm icon, driven by the combined valid-and-matching
            // test.
            final Animator warningImageShowAnimator = createShowAnimator(mConfirmNewPasswordWarningImageView);
            warningImageShowAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mConfirmNewPasswordWarningImageView.setAlpha(1.f);
                    mConfirmNewPasswordWarningImageView.setScaleX(1.0f);
                    mConfirmNewPasswordWarningImageView.setScaleY(1.0f);
                    mConfirmNewPasswordWarningImageView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            warningImageShowAnimator.start();

            if (confirmPasswordInvalid) {
                confirmPasswordInvalid = false;
            }
        } else {
            final Animator warningImageHideAnimator = createHideAnimator(mConfirmNewPasswordWarningImageView);
            mConfirmNewPasswordWarningImageView.setVisibility(View.VISIBLE);
            warningImageHideAnimator.start();

            if (!confirmPasswordInvalid) {
                confirmPasswordInvalid = true;
            }
        }

        // All three flags were rewritten above, so this is true only when every check passed on
        // this submit; results from earlier submits cannot leak in.
        final boolean isPasswordUpdateRequestValid = !(oldPasswordInvalid || newPasswordInvalid || confirmPasswordInvalid);

        // all of the fields pass validation, attempt to update user password on server
        if (isPasswordUpdateRequestValid) {
            // Locking first disables the done button, so a second tap cannot start a parallel
            // request while this one runs.
            setInputEnabled(false);

            // This code already runs on the main thread, so runOnUiThread runs the block at once;
            // the indicator overlay covers the form during the request.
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

            // The update is subscribed on the IO scheduler and its callbacks are delivered on the
            // main thread, so the observer's view and dialog work runs on the UI thread.
            subscriptions.add(userManager.updatePassword(oldPassword, newPassword)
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
                        public void onError(Throwable e) {
                            SkyLog.logException("Failed to update password: ", e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivityIndicator.stopAnimation();
                                    mActivityIndicatorLayout.setVisibility(View.GONE);
                                }
                            });

                            setInputEnabled(true);

                            final String message = getString(R.string.dialog_error_update_password_body);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //noinspection deprecation
                                    if (isFinishing() || stateSaved) {
                                        return;
                                    }

                                    AlertDialog dialog = AlertDialog.newDismissDialog(message, getString(R.string.dismiss));
                                    dialog.showDialog(getFragmentManager());
                                }
                            });
                        }

                        @Override
                        public void onNext(Object responseObject) {
                            splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.UserUpdatedPassword);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //noinspection deprecation
                                    if (isFinishing() || stateSaved) {
                                        return;
                                    }

                                    AlertDialog dialog = AlertDialog.newDismissDialog(getString(R.string.dialog_success_update_password_body), getString(R.string.dismiss));
                                    dialog.resultListener = new AlertDialog.OnAlertDialogResultListener() {
                                        @Override
                                        public void onResult(AlertDialog.AlertDialogResult result) {
                                            finishActivity();
                                        }
                                    };
                                    dialog.showDialog(getFragmentManager());
                                }
                            });
                        }
                    }));
        }
    }

    // ------------------------------------------
    // region Animation Helper Methods
    // ------------------------------------------

    private static Animator createHideAnimator(final View view) {
        // Builds a 250 ms set that scales the view from 0.25 to full size and fades it from
        // transparent to opaque. requestPasswordChange uses it to bring a warning icon in.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.25F, 1.f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.25F, 1.f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.f, 1.f);
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setInterpolator(new FastOutSlowInInterpolator());
        hideAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        hideAnimatorSet.setDuration(250L);
        return hideAnimatorSet;
    }

    /**
     * The reverse of createHideAnimator: it scales the view from full size down to 0.25 and fades
     * it to transparent over 250 ms. requestPasswordChange uses it to take a warning icon away and
     * then resets the view in its end listener.
     */
    private static Animator createShowAnimator(final View view) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.f, 0.25F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.f, 0.25F);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1.f, 0.f);
        AnimatorSet showAnimatorSet = new AnimatorSet();
        showAnimatorSet.setInterpolator(new FastOutSlowInInterpolator());
        showAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        showAnimatorSet.setDuration(250L);
        return showAnimatorSet;
    }

    // endregion
}
