/*
 * Assigns PartnerViewHolder's three view fields from the row view by id and later clears them.
 * Each lookup throws and names the quoted field if the id is absent or holds another view type.
 * unbind first nulls the stored holder, so a second unbind throws IllegalStateException, and then
 * drops the three view references.
 */
package com.pelvovik.app.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class PartnerViewHolder_ViewBinding implements Unbinder {

    private PartnerViewHolder partnerHolder;

    public PartnerViewHolder_ViewBinding(PartnerViewHolder partnerHolder, View source) {
        this.partnerHolder = partnerHolder;

        partnerHolder.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
        partnerHolder.mPartnerImageView = Utils.findRequiredViewAsType(source, R.id.partner_image_view, "field 'mPartnerImageView'", ImageView.class);
        partnerHolder.mPartnerNameTextView = Utils.findRequiredViewAsType(source, R.id.partner_name_text_view, "field 'mPartnerNameTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        PartnerViewHolder partnerHolder = this.partnerHolder;
        if (partnerHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.partnerHolder = null;

            // After this the holder's fields are null, so any later use of them throws a
            // NullPointerException.
            partnerHolder.mRootLayout = null;
            partnerHolder.mPartnerImageView = null;
            partnerHolder.mPartnerNameTextView = null;
        }
    }

}
