/*
 * Looks up each bound view by its id in the inflated layout and assigns it to the fragment's
 * package-private fields, then clears all of them in unbind. A missing id or a view of the wrong
 * type fails in the constructor through findRequiredViewAsType, whose description string names the
 * field in the error. unbind works once: it nulls target first, so a second call finds it null and
 * throws IllegalStateException.
 */
package com.pelvovik.app.controller.sharing;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class SharingAddUserFragment_ViewBinding implements Unbinder {
  private SharingAddUserFragment target;

  public SharingAddUserFragment_ViewBinding(SharingAddUserFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.sharing_add_user_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mUserIdentifierEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mUserIdentifierEditText'", EditText.class);
    target.mLayoutContactsResultsView = Utils.findRequiredViewAsType(source, R.id.layout_contacts_results, "field 'mLayoutContactsResultsView'", ViewGroup.class);
    target.mLayoutEmailOnlyView = Utils.findRequiredViewAsType(source, R.id.layout_email_hint, "field 'mLayoutEmailOnlyView'", ViewGroup.class);
    target.mUsersRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_contacts_results, "field 'mUsersRecyclerView'", RecyclerView.class);
    target.mEmptyContactsTextView = Utils.findRequiredViewAsType(source, R.id.tv_contacts_empty, "field 'mEmptyContactsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SharingAddUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the old view hierarchy be released while the fragment
    // itself lives on.
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mUserIdentifierEditText = null;
    target.mLayoutContactsResultsView = null;
    target.mLayoutEmailOnlyView = null;
    target.mUsersRecyclerView = null;
    target.mEmptyContactsTextView = null;
  }
}
