package com.pelvovik.app.views.listeners;

import android.view.View;

import com.pelvovik.app.controller.sharing.SharingFragment;
import com.pelvovik.app.model.sharing.SharingAccess;

/**
 * Forwards a click to the sharing listener with the sharing access assigned to the public field at
 * click time. If nothing was assigned, that is null.
 */
public class SharingAccessClickListener implements View.OnClickListener {
    @SuppressWarnings("unused")
    public SharingAccess sharingAccess;

    private SharingFragment.SharingListener listener;

    public SharingAccessClickListener(final SharingFragment.SharingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        listener.onSharingAccessClicked(sharingAccess);
    }

}
