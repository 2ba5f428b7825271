/*
 * Base for full-screen modal dialogs whose content panel scales and fades in and out over a fading
 * background view. onCreateDialog builds a full-screen window with a transparent or translucent
 * status bar and a back-key handler. Subclasses supply the content and background views and can
 * opt into back dismissal and the entrance animation. onStart plays the entrance, and
 * dismissWithAnimation plays the exit and reports its start and end to animationListener. A static
 * flag shared by all instances makes showDialog skip a call while another dialog is marked as
 * showing.
 */
package com.pelvovik.app.controller.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.pelvovik.app.R;

public abstract class BlurredDialog extends DialogFragment {
    /**
     * Fragment tag that showDialog uses for every subclass.
     */
    public static final String tag = BlurredDialog.class.getCanonicalName();
    /**
     * Static, so it is shared by all BlurredDialog subclasses. It is set by showDialog and cleared
     * in onDestroy or on a back-key dismissal.
     */
    private static boolean showing = false;
    /**
     * Becomes true once the exit animation has started and is never reset, so an instance plays
     * its exit only once.
     */
    private boolean hiding = false;

    public abstract ViewGroup getContentView();
    public abstract View getBackgroundView();

    public boolean isBackDismissible() {
        return true;
    }

    protected boolean shouldAnimateEntrance() {
        return false;
    }

    /**
     * Callbacks for the exit animation: the first fires when the fade-out begins, the second after
     * the dialog has been dismissed.
     */
    interface OnDialogAnimationListener {
        void onDismissStarted();
        void onDismissed();
    }
    OnDialogAnimationListener animationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Empty full-size layout that serves as the dialog's initial content.
        RelativeLayout bg = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams bgParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bg.setLayoutParams(bgParams);

        final Dialog dialog = new Dialog(getActivity(), R.style.BlurredDialogTheme);
        Window window = dialog.getWindow();
        dialog.setContentView(bg);

        // On Lollipop and later, the status bar is made fully transparent and the window draws the
        // system bar backgrounds itself. On KitKat, where a status bar color cannot be set, the
        // layout extends under a translucent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // translucent navigation bar, window draws the system bar backgrounds
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Makes the window fill the screen so the background view can cover everything behind the
        // panel.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.getAttributes().windowAnimations = R.style.BlurredDialogAnimation;

        // Touches outside the panel never close the dialog; the back key is the only route handled
        // here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is always consumed, so the platform's default cancel never runs. When back
                // dismissal is allowed, the animated exit runs instead and the showing flag is
                // cleared at once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (BlurredDialog.this.isBackDismissible()) {
                        BlurredDialog.this.dismissWithAnimation();
                        showing = false;
                    }
                    return true;
                } else {
                    // Other keys are left to normal dialog handling.
                    return false;
                }
            }
        });

        return dialog;
    }

    /**
     * Needs the bound content view, so subclasses call it only after their views exist.
     */
    protected final void applyBlurBackground() {
        Drawable blurDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.dialog_blur_background);
        this.getContentView().setBackground(blurDrawable);
    }

    public final void showDialog(FragmentManager manager) {
        // Skips the call while any dialog opened this way is still marked as showing.
        if(!BlurredDialog.showing) {
            show(manager, tag);
            showing = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so the entrance replays whenever the fragment is started again.
        if (this.shouldAnimateEntrance()) {
            // Scales the panel from 75% to full size around its center while it fades from
            // transparent to opaque.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1f, 0.75f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new LinearOutSlowInInterpolator());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setInterpolator(new LinearOutSlowInInterpolator());

            // false keeps each child's own interpolator, and setDuration on the set gives both
            // children 250 ms.
            AnimationSet transition = new AnimationSet(false);
            transition.addAnimation(scaleAnimation);
            transition.addAnimation(alphaAnimation);
            transition.setDuration(250);

            this.getContentView().setVisibility(View.VISIBLE);
            this.getContentView().startAnimation(transition);

            AlphaAnimation backgroundAnimation = new AlphaAnimation(0.0f, 1.0f);
            backgroundAnimation.setDuration(250);
            backgroundAnimation.setInterpolator(new DecelerateInterpolator());

            this.getBackgroundView().setVisibility(View.VISIBLE);
            this.getBackgroundView().startAnimation(backgroundAnimation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flag so the next showDialog call can open a dialog.
        BlurredDialog.showing = false;
    }

    /**
     * Reverses the entrance: the panel shrinks to 75% and fades out while the background fades
     * over the same 250 ms.
     */
    protected final void dismissWithAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.75f, 1f, 0.75f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new LinearOutSlowInInterpolator());

        AnimationSet transition = new AnimationSet(false);
        transition.addAnimation(scaleAnimation);
        transition.addAnimation(alphaAnimation);
        transition.setDuration(250);

        AlphaAnimation backgroundAnimation = new AlphaAnimation(1.0f, 0.0f);
        backgroundAnimation.setDuration(250);
        backgroundAnimation.setInterpolator(new DecelerateInterpolator());

        // The listener sits on the background animation, so the callbacks follow its timing; the
        // panel animation runs in parallel with the same duration.
        backgroundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hiding = true;
                if (animationListener != null) {
                    animationListener.onDismissStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is dismissed before onDismissed runs, so result listeners see a
                // closed window.
                getDialog().dismiss();
                if (animationListener != null) {
                    animationListener.onDismissed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });

        // Once the exit animation has started, further calls do nothing, which prevents a double
        // dismissal and repeated callbacks.
        if (!hiding) {
            this.getContentView().startAnimation(transition);
            this.getBackgroundView().startAnimation(backgroundAnimation);
        }
    }
}
