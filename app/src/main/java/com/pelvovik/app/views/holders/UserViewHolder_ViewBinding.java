/*
 * Sets UserViewHolder's root layout and its Username and Email text views from the row view by id.
 * A missing id or a view of another class throws with the quoted field name. unbind clears the
 * holder reference and then all three fields.
 */
package com.pelvovik.app.views.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class UserViewHolder_ViewBinding implements Unbinder {

    private UserViewHolder userHolder;

    public UserViewHolder_ViewBinding(UserViewHolder userHolder, View source) {
        this.userHolder = userHolder;

        userHolder.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
        userHolder.Username = Utils.findRequiredViewAsType(source, R.id.username, "field 'Username'", TextView.class);
        userHolder.Email = Utils.findRequiredViewAsType(source, R.id.email, "field 'Email'", TextView.class);
    }

    @Override
    public void unbind() {
        UserViewHolder userHolder = this.userHolder;
        if (userHolder == null) {
            // Reached when unbind runs a second time, since the first call nulled userHolder.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.userHolder = null;

            userHolder.mRootLayout = null;
            userHolder.Username = null;
            userHolder.Email = null;
        }
    }

}
