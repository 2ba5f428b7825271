/*
 * Fills and clears the five view fields of a DeviceRecordHeaderViewHolder: a content area, a title
 * text, and a selection area with checked and unchecked buttons. The constructor looks each one up
 * by id in the header's view. unbind nulls them and the stored holder, and it throws
 * IllegalStateException if called a second time.
 */
package com.pelvovik.app.views.holders;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class DeviceRecordHeaderViewHolder_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind; its null state is the only guard against a
     * repeat unbind.
     */
    private DeviceRecordHeaderViewHolder deviceRecordHeaderHolder;

    public DeviceRecordHeaderViewHolder_ViewBinding(DeviceRecordHeaderViewHolder deviceRecordHeaderHolder, View source) {
        this.deviceRecordHeaderHolder = deviceRecordHeaderHolder;

        // Each lookup throws and names the quoted field when the id is absent or its view is of
        // another class.
        deviceRecordHeaderHolder.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", RelativeLayout.class);
        deviceRecordHeaderHolder.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'mTitleTextView'", TextView.class);
        deviceRecordHeaderHolder.mSelectorLayout = Utils.findRequiredViewAsType(source, R.id.selector_layout, "field 'mSelectorLayout'", RelativeLayout.class);
        deviceRecordHeaderHolder.mUncheckedButton = Utils.findRequiredViewAsType(source, R.id.unchecked_button, "field 'mUncheckedButton'", Button.class);
        deviceRecordHeaderHolder.mCheckedButton = Utils.findRequiredViewAsType(source, R.id.checked_button, "field 'mCheckedButton'", Button.class);
    }

    @Override
    public void unbind() {
        DeviceRecordHeaderViewHolder deviceRecordHeaderHolder = this.deviceRecordHeaderHolder;
        if (deviceRecordHeaderHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.deviceRecordHeaderHolder = null;

            deviceRecordHeaderHolder.mContentLayout = null;
            deviceRecordHeaderHolder.mTitleTextView = null;
            deviceRecordHeaderHolder.mSelectorLayout = null;
            deviceRecordHeaderHolder.mUncheckedButton = null;
            deviceRecordHeaderHolder.mCheckedButton = null;
        }
    }

}
