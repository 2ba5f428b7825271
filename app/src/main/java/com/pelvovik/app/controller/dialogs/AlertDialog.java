/*
 * Shows a modal message with either one dismiss button or a cancel/accept pair, tinted by
 * severity, on top of the blurred full-screen dialog base. A factory method packs the message,
 * upper-cased button titles and the type ordinal into the argument bundle; onCreate reads them
 * back, and onCreateView binds the views, applies the blur, picks icon and colors and chooses
 * which buttons to show. Each button records an AlertDialogResult and starts the animated exit.
 * Because the constructor registers the dialog as its own animation listener, the dismiss listener
 * fires when the exit animation starts and the result listener fires after the window is
 * dismissed.
 */
package com.pelvovik.app.controller.dialogs;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;

import java.util.Locale;

/**
 * Also acts as the OnDialogAnimationListener for its own exit animation, which is how the dismiss
 * and result callbacks get triggered.
 */
public class AlertDialog extends BlurredDialog implements BlurredDialog.OnDialogAnimationListener {
    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;
    @Override
    public final ViewGroup getContentView() {
        return mContentLayout;
    }

    @BindView(R.id.background_view)
    View mBackgroundView;

    @BindView(R.id.message_text_view)
    TextView mMessageTextView;
    @BindView(R.id.dismiss_button)
    Button mDismissButton;
    @BindView(R.id.decision_buttons_layout)
    LinearLayout mDecisionButtonsLayout;
    @BindView(R.id.cancel_button)
    Button mCancelButton;
    @BindView(R.id.accept_button)
    Button mAcceptButton;
    @BindView(R.id.image_view)
    ImageView mImageView;


    /**
     * Severity of the alert; declaration order matters because the factories store ordinal() and
     * onCreate maps the numbers back by position.
     */
    public enum AlertDialogType {
        Info, Warning, Danger, Error
    }

    public interface OnAlertDialogResultListener {
        void onResult(AlertDialogResult result);
    }
    public final void setResultListener(OnAlertDialogResultListener listener) {
        this.resultListener = listener;
    }
    /**
     * Receives the pressed button once the exit animation has finished; if it is null, the result
     * is simply not reported.
     */
    public OnAlertDialogResultListener resultListener;

    public interface OnAlertDialogDismissListener {
        void onDismiss();
    }
    public final void setDismissListener(OnAlertDialogDismissListener listener) {
        this.dismissListener = listener;
    }
    /**
     * Notified as soon as the exit animation begins, before the result listener.
     */
    private OnAlertDialogDismissListener dismissListener;

    public enum AlertDialogResult {
        Dismiss, Accept, Cancel
    }

    private String message;
    private String dismissButtonTitle;
    private String cancelButtonTitle;
    private String acceptButtonTitle;
    private AlertDialogType type;

    /**
     * Set by the button handlers just before the exit starts and read in onDismissed; null until a
     * button is pressed.
     */
    private AlertDialogResult result;

    /**
     * Without this assignment, BlurredDialog's animationListener stays null and neither
     * onDismissStarted nor onDismissed would ever run.
     */
    public AlertDialog() {
        this.animationListener = this;
    }

    /**
     * Titles are upper-cased with Locale.US, so the result does not depend on the device locale
     * (e.g. "yes" becomes "YES"). A null title throws NullPointerException here. No dismiss title
     * is stored, and that absence is what later selects the two-button layout.
     */
    public static AlertDialog newTypedDecisionDialog(String message, String cancelButtonTitle, String acceptButtonTitle, AlertDialogType type) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("cancelButtonTitle", cancelButtonTitle.toUpperCase(Locale.US));
        bundle.putString("acceptButtonTitle", acceptButtonTitle.toUpperCase(Locale.US));
        bundle.putInt("type", type.ordinal());

        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setArguments(bundle);

        return alertDialog;
    }

    /**
     * Same as the typed decision dialog, with the type fixed to Info (ordinal 0).
     */
    public static AlertDialog newDecisionDialog(String message, String cancelButtonTitle, String acceptButtonTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("cancelButtonTitle", cancelButtonTitle.toUpperCase(Locale.US));
        bundle.putString("acceptButtonTitle", acceptButtonTitle.toUpperCase(Locale.US));
        bundle.putInt("type", AlertDialogType.Info.ordinal());

        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setArguments(bundle);

        return alertDialog;
    }

    /**
     * Stores only a dismiss title, so in onCreate the cancel and accept titles read back as null
     * and onCreateView shows the single button.
     */
    public static AlertDialog newTypedDismissDialog(String message, String dismissButtonTitle, AlertDialogType type) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("dismissButtonTitle", dismissButtonTitle.toUpperCase(Locale.US));
        bundle.putInt("type", type.ordinal());

        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setArguments(bundle);

        return alertDialog;
    }

    /**
     * Same as the typed dismiss dialog, with the type fixed to Info.
     */
    public static AlertDialog newDismissDialog(String message, String dismissButtonTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("dismissButtonTitle", dismissButtonTitle.toUpperCase(Locale.US));
        bundle.putInt("type", AlertDialogType.Info.ordinal());

        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setArguments(bundle);

        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by one of the factory methods. The keys must match the ones the
        // factories write, and a missing string key yields null.
        this.message = getArguments().getString("message");
        this.cancelButtonTitle = getArguments().getString("cancelButtonTitle");
        this.acceptButtonTitle = getArguments().getString("acceptButtonTitle");
        // Null for decision dialogs; onCreateView relies on that null to choose the two-button
        // layout.
        this.dismissButtonTitle = getArguments().getString("dismissButtonTitle");

        AlertDialog.AlertDialogType t = null;
        // Maps the stored ordinal back by hand: 1 gives Warning, 2 Danger, 3 Error, and anything
        // else becomes Info, including a missing key, because getInt returns 0.
        switch (getArguments().getInt("type")) {
            case 1:
                t = AlertDialog.AlertDialogType.Warning;
                break;
            case 2:
                t = AlertDialog.AlertDialogType.Danger;
                break;
            case 3:
                t = AlertDialog.AlertDialogType.Error;
                break;
            default:
                t = AlertDialog.AlertDialogType.Info;
                break;
        }

        this.type = t;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind fills every @BindView field from this view, so it must run before any
        // of those fields are touched.
        final View view = inflater.inflate(R.layout.fragment_alert_dialog, container);
        ButterKnife.bind(this, view);
        // applyBlurBackground reads getContentView(), which is mContentLayout, so it can only run
        // after binding.
        this.applyBlurBackground();

        this.mMessageTextView.setText(this.message);

        // All three buttons are tinted whether or not they end up visible, so the colors depend
        // only on the type.
        switch (this.type) {
            case Warning:
                this.mImageView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alert_warning));
                this.mDismissButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_warning_color));
                this.mAcceptButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_warning_color));
                this.mCancelButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_warning_color));
                break;
            // Danger and Error fall through to the same error icon and danger color.
            case Danger:
            case Error:
                this.mImageView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alert_error));
                this.mDismissButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_danger_color));
                this.mAcceptButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_danger_color));
                this.mCancelButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_danger_color));
                break;
            default:
                this.mImageView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alert_info));
                this.mDismissButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_info_color));
                this.mAcceptButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_info_color));
                this.mCancelButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.alert_info_color));
                break;
        }

        // A non-null dismiss title comes only from the dismiss factories and selects the
        // single-button layout; otherwise the cancel/accept pair is shown.
        if (this.dismissButtonTitle != null) {
            this.mDismissButton.setVisibility(View.VISIBLE);
            this.mDismissButton.setText(this.dismissButtonTitle);
            this.mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result is recorded before the exit starts, so onDismissed can report it
                    // once the animation ends.
                    AlertDialog.this.result = AlertDialogResult.Dismiss;
                    AlertDialog.this.dismissWithAnimation();
                }
            });

            this.mDecisionButtonsLayout.setVisibility(View.GONE);
        } else {
            this.mDecisionButtonsLayout.setVisibility(View.VISIBLE);
            this.mCancelButton.setText(this.cancelButtonTitle);
            this.mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.this.result = AlertDialogResult.Cancel;
                    AlertDialog.this.dismissWithAnimation();
                }
            });
            this.mAcceptButton.setText(this.acceptButtonTitle);
            this.mAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.this.result = AlertDialogResult.Accept;
                    AlertDialog.this.dismissWithAnimation();
                }
            });

            this.mDismissButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final View getBackgroundView() {
        return this.mBackgroundView;
    }

    /**
     * With back dismissal disabled, every animated dismissal in this class starts from a button
     * handler that has already set result.
     */
    @Override
    public final boolean isBackDismissible() {
        return false;
    }

    /**
     * Enables the scale-and-fade entrance that BlurredDialog.onStart plays.
     */
    @Override
    protected final boolean shouldAnimateEntrance() {
        return true;
    }

    /**
     * Runs when the background fade-out starts, while the window is still on screen.
     */
    @Override
    public final void onDismissStarted() {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    /**
     * Runs after getDialog().dismiss(); result holds whichever button was pressed.
     */
    @Override
    public final void onDismissed() {
        if (this.resultListener != null) {
            this.resultListener.onResult(this.result);
        }
    }
}
