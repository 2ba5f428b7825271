/*
 * Supplies a back-dismissable dialog with an animated entrance, whose content and background views
 * come from the fragment_network_security layout. onCreateView inflates the layout, binds both
 * fields with Butter Knife, then calls applyBlurBackground. getContentView and getBackgroundView
 * return those fields, so they give null until binding has run.
 */
package com.pelvovik.app.controller.device_setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;
import com.pelvovik.app.controller.dialogs.BlurredDialog;

public class NetworkSecurityDialog extends BlurredDialog {

    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;

    @BindView(R.id.background_view)
    View mBackgroundView;

    @Override
    public ViewGroup getContentView() {
        return mContentLayout;
    }

    @Override
    public View getBackgroundView() {
        return mBackgroundView;
    }

    @Override
    public boolean shouldAnimateEntrance() {
        return true;
    }

    @Override
    public boolean isBackDismissible() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // With a non-null container, inflate attaches the layout to it and returns the container
        // itself, so view and the binding source are then the container.
        View view = inflater.inflate(R.layout.fragment_network_security, container);

        ButterKnife.bind(this, view);

        applyBlurBackground();

        return view;
    }
}
