/*
 * Forwards a view click to the sharing listener given at construction, passing whatever invitation
 * the public field holds at that moment, so callers set it before clicks; a null field is passed
 * on as null.
 */
package com.pelvovik.app.views.listeners;

import android.view.View;

import com.pelvovik.app.controller.sharing.SharingFragment;
import com.pelvovik.app.model.sharing.Invitation;

public class InvitationClickListener implements View.OnClickListener {
    @SuppressWarnings("unused")
    public Invitation invitation;

    private SharingFragment.SharingListener listener;

    public InvitationClickListener(final SharingFragment.SharingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        listener.onInvitationClicked(invitation);
    }

}
