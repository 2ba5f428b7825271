/*
 * Connects AlertDialog's annotated view fields to the views of an inflated layout and later
 * disconnects them. The constructor looks up each ID under the source view and assigns the view to
 * the matching field of the target. unbind sets those fields back to null, so the dialog no longer
 * holds references to its views.
 */
package com.pelvovik.app.controller.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class AlertDialog_ViewBinding implements Unbinder {
    private AlertDialog target;

    /**
     * If an ID is absent from source or its view has the wrong type, the lookup fails with an
     * exception that uses the quoted field description. mBackgroundView is fetched without a type
     * check, because any View fits its field.
     */
    public AlertDialog_ViewBinding(AlertDialog target, View source) {
        this.target = target;

        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
        target.mBackgroundView = Utils.findRequiredView(source, R.id.background_view, "field 'mBackgroundView'");
        target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message_text_view, "field 'mMessageTextView'", TextView.class);
        target.mDismissButton = Utils.findRequiredViewAsType(source, R.id.dismiss_button, "field 'mDismissButton'", Button.class);
        target.mDecisionButtonsLayout = Utils.findRequiredViewAsType(source, R.id.decision_buttons_layout, "field 'mDecisionButtonsLayout'", LinearLayout.class);
        target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'mCancelButton'", Button.class);
        target.mAcceptButton = Utils.findRequiredViewAsType(source, R.id.accept_button, "field 'mAcceptButton'", Button.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AlertDialog target = this.target;
        // Clearing target first makes unbind work only once: a second call finds null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentLayout = null;
        target.mBackgroundView = null;
        target.mMessageTextView = null;
        target.mDismissButton = null;
        target.mDecisionButtonsLayout = null;
        target.mCancelButton = null;
        target.mAcceptButton = null;
        target.mImageView = null;
    }
}
