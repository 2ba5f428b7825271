/*
 * Displays a dialog with a black, spinning activity indicator over a blurred background, built on
 * the BlurredDialog base. It inflates its layout, binds the background view, content layout and
 * indicator, and then starts the indicator. The overrides hand the bound background and content
 * views to the base, ask for an animated entrance and report that back presses should not dismiss
 * it.
 */
package com.pelvovik.app.controller.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class ReconnectingToNetworkDialog extends BlurredDialog {

    @BindView(R.id.background_view)
    View mBackgroundView;

    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;

    @BindView(R.id.activity_indicator)
    ActivityIndicator mActivityIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_reconnecting_to_network, container);
        // Binding happens before applyBlurBackground, so the views that getBackgroundView and
        // getContentView return are already set.
        ButterKnife.bind(this, dialogView);

        applyBlurBackground();

        mActivityIndicator.setForegroundColor(Color.BLACK);
        mActivityIndicator.startAnimation();
        return dialogView;
    }

    //region BlurredDialog Overrides

    @Override
    public final View getBackgroundView() {
        return mBackgroundView;
    }

    @Override
    public final ViewGroup getContentView() {
        return mContentLayout;
    }

    @Override
    protected final boolean shouldAnimateEntrance() {
        return true;
    }

    @Override
    public final boolean isBackDismissible() {
        return false;
    }

    //endregion
}
