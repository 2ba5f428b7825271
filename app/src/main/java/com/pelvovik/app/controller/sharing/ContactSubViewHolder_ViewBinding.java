/*
 * Looks up the child row's text view in the source view and stores it on the holder. unbind then
 * clears that field and the stored holder, and a second unbind call throws.
 */
package com.pelvovik.app.controller.sharing;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class ContactSubViewHolder_ViewBinding implements Unbinder {
  private ContactSubViewHolder target;

  public ContactSubViewHolder_ViewBinding(ContactSubViewHolder target, View source) {
    this.target = target;

    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactSubViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
  }
}
