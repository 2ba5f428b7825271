package com.pelvovik.app.controller.sharing;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.pelvovik.app.R;

public class ContactSubViewHolder extends ChildViewHolder {

    @BindView(R.id.tv_text)
    TextView mTextView;

    /**
     * Binds the views of a list item.
     *
     * @param view The view of the list item.
     *
     */
    ContactSubViewHolder(View view) {
        // The superclass receives the item view first; ButterKnife then fills mTextView from that
        // same view.
        super(view);
        ButterKnife.bind(this, view);

    }
}
