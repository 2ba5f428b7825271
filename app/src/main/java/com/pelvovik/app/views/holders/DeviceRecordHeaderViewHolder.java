/*
 * Keeps references to one header row's views in a RecyclerView list: a content area, a title, and
 * a selector area holding unchecked and checked buttons, all looked up once in the constructor so
 * later binding code avoids repeated view lookups.
 */
package com.pelvovik.app.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;

/**
 * Header row holder. Its package-private fields are assigned by
 * DeviceRecordHeaderViewHolder_ViewBinding, so they cannot be private or final.
 */
public class DeviceRecordHeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.content_layout)
    RelativeLayout mContentLayout;

    @BindView(R.id.title_text_view)
    TextView mTitleTextView;

    @BindView(R.id.selector_layout)
    RelativeLayout mSelectorLayout;

    @BindView(R.id.unchecked_button)
    Button mUncheckedButton;

    @BindView(R.id.checked_button)
    Button mCheckedButton;

    protected DeviceRecordHeaderViewHolder(View view) {
        super(view);
        // Looks up each annotated id inside the passed row view and assigns the fields; until this
        // runs they are null, and an id missing from the inflated layout makes the bind fail.
        ButterKnife.bind(this, view);
    }

}
