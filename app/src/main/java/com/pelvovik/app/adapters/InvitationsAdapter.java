/*
 * Backs a RecyclerView of pending invitations using the shared user row, with the address in the
 * name slot and the email line hidden. The owner assigns clickListener and may replace the list
 * through setInvitations. On a tap the adapter first stores the tapped invitation in the
 * listener's own field and then calls its onClick, so the listener learns the choice from that
 * field.
 */
package com.pelvovik.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovik.app.R;
import com.pelvovik.app.model.sharing.Invitation;
import com.pelvovik.app.views.holders.UserViewHolder;
import com.pelvovik.app.views.listeners.InvitationClickListener;

import java.util.List;

/**
 * One row per pending invitation, showing the invited address. A tap hands the row's invitation
 * to clickListener.
 */
public class InvitationsAdapter extends RecyclerView.Adapter<UserViewHolder> {

    /**
     * Read only when a row is tapped, so it must be set before then; a null listener throws at the
     * tap.
     */
    public InvitationClickListener clickListener;

    private final Context context;
    private List<Invitation> invitations;

    public InvitationsAdapter(Context context, List<Invitation> invitations) {
        this.context = context;
        this.invitations = invitations;
    }

    public void setInvitations(List<Invitation> invitations) {
        // The list is kept by reference, and a full redraw is needed because rows may have been
        // added, removed or reordered.
        this.invitations = invitations;
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final Invitation invitation = invitations.get(position);
        holder.Username.setText(invitation.getEmail());
        holder.Email.setVisibility(View.GONE);
        holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.invitation = invitation;
                clickListener.onClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return invitations.size();
    }
}
