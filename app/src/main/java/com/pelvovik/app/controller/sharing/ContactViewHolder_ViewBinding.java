/*
 * Finds the parent row's name label, email label and icon image in the source view and assigns
 * them to the holder's fields. unbind clears all three fields and the holder reference, and throws
 * if called again.
 */
package com.pelvovik.app.controller.sharing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class ContactViewHolder_ViewBinding implements Unbinder {
  private ContactViewHolder target;

  public ContactViewHolder_ViewBinding(ContactViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails here with the field
    // name in the message.
    target.mFullNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_display_name, "field 'mFullNameTextView'", TextView.class);
    target.mEmailAddressTextView = Utils.findRequiredViewAsType(source, R.id.tv_primary_email_address, "field 'mEmailAddressTextView'", TextView.class);
    target.mContactIconImageView = Utils.findRequiredViewAsType(source, R.id.iv_contact_icon, "field 'mContactIconImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContactViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFullNameTextView = null;
    target.mEmailAddressTextView = null;
    target.mContactIconImageView = null;
  }
}
