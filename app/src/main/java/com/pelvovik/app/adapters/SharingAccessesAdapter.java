/*
 * Lists the people a device is shared with, reusing the user row with the full name shown and the
 * email line hidden. The owner sets clickListener before taps can arrive and swaps the data
 * through setAccesses. A tap stores the row's access in the listener's field and then calls its
 * onClick, the same handoff InvitationsAdapter uses.
 */
package com.pelvovik.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovik.app.R;
import com.pelvovik.app.model.sharing.SharingAccess;
import com.pelvovik.app.views.holders.UserViewHolder;
import com.pelvovik.app.views.listeners.SharingAccessClickListener;

import java.util.List;

/**
 * One row per person the device is shared with. A tap hands the row's access to clickListener.
 */
public class SharingAccessesAdapter extends RecyclerView.Adapter<UserViewHolder> {

    public SharingAccessClickListener clickListener;

    private final Context context;
    private List<SharingAccess> accesses;

    public SharingAccessesAdapter(Context context, List<SharingAccess> accesses) {
        this.context = context;
        this.accesses = accesses;
    }

    public void setAccesses(List<SharingAccess> accesses) {
        // Replaces the reference, not the contents, and redraws all rows.
        this.accesses = accesses;
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final SharingAccess access = accesses.get(position);
        // Both names are trimmed and joined by one space, e.g. " Ann " and "Lee" give "Ann Lee";
        // the user and both names must be non-null or binding throws.
        holder.Username.setText(String.format("%1s %2s", access.getUser().getFirstName().trim(), access.getUser().getLastName().trim()));
        holder.Email.setVisibility(View.GONE);
        holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.sharingAccess = access;
                clickListener.onClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accesses.size();
    }
}
