/*
 * Holds one user row: a root layout and two public text views for the user name and email, filled
 * by ButterKnife from their ids in the constructor.
 */
package com.pelvovik.app.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;

public class UserViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root_layout)
    public RelativeLayout mRootLayout;

    @BindView(R.id.username)
    public TextView Username;

    @BindView(R.id.email)
    public TextView Email;

    public UserViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
