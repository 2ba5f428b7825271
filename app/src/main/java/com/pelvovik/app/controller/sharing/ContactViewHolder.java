package com.pelvovik.app.controller.sharing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.pelvovik.app.R;

class ContactViewHolder extends ParentViewHolder {

    @BindView(R.id.tv_display_name)
    TextView mFullNameTextView;

    @BindView(R.id.tv_primary_email_address)
    TextView mEmailAddressTextView;

    @BindView(R.id.iv_contact_icon)
    ImageView mContactIconImageView;

    /**
     * Binds the views of a list item.
     *
     * @param view The view of the list item.
     *
     */
    ContactViewHolder(View view) {
        super(view);
        // The generated binding requires all three ids, each with a matching view type, or binding
        // throws.
        ButterKnife.bind(this, view);
    }
}
