/*
 * Holds one partner row with a root layout, an image and a name text. All three are public and
 * filled by ButterKnife from their ids in the constructor, so callers can set the image and name
 * directly once the holder exists.
 */
package com.pelvovik.app.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;

public class PartnerViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root_layout)
    public RelativeLayout mRootLayout;

    @BindView(R.id.partner_image_view)
    public ImageView mPartnerImageView;

    @BindView(R.id.partner_name_text_view)
    public TextView mPartnerNameTextView;

    public PartnerViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
