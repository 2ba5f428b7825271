/*
 * Fills and clears the view fields of a DeviceActivityItemViewHolder. ButterKnife.bind in the
 * holder's constructor creates this object, whose constructor looks up each field by its layout id
 * in the row view and keeps the holder. unbind later nulls those same fields and the stored
 * holder, so it must follow construction and may run only once.
 */
package com.pelvovik.app.views.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class DeviceActivityItemViewHolder_ViewBinding implements Unbinder {

    /**
     * The holder whose fields are set; it becomes null after unbind, which is how a repeat call is
     * caught.
     */
    private DeviceActivityItemViewHolder deviceActivityItemHolder;

    public DeviceActivityItemViewHolder_ViewBinding(DeviceActivityItemViewHolder deviceActivityItemHolder, View source) {
        this.deviceActivityItemHolder = deviceActivityItemHolder;

        // findRequiredViewAsType throws an exception naming the quoted field if the id is missing
        // from the row or its view is not of the given class, so a layout lacking any of these ten
        // ids cannot produce a holder.
        deviceActivityItemHolder.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
        deviceActivityItemHolder.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", RelativeLayout.class);
        deviceActivityItemHolder.mThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.thumbnail_image_view, "field 'mThumbnailImageView'", ImageView.class);
        deviceActivityItemHolder.mEventNameTextView = Utils.findRequiredViewAsType(source, R.id.event_name_text_view, "field 'mEventNameTextView'", TextView.class);
        // The date field is filled from the event_date_text_view id.
        deviceActivityItemHolder.mCreationDateTextView = Utils.findRequiredViewAsType(source, R.id.event_date_text_view, "field 'mCreationDateTextView'", TextView.class);
        deviceActivityItemHolder.mDownloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'mDownloadButton'", ImageButton.class);
        deviceActivityItemHolder.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
        deviceActivityItemHolder.mSelectorLayout = Utils.findRequiredViewAsType(source, R.id.selector_layout, "field 'mSelectorLayout'", RelativeLayout.class);
        deviceActivityItemHolder.mUncheckedButton = Utils.findRequiredViewAsType(source, R.id.unchecked_button, "field 'mUncheckedButton'", Button.class);
        deviceActivityItemHolder.mCheckedButton = Utils.findRequiredViewAsType(source, R.id.checked_button, "field 'mCheckedButton'", Button.class);
    }

    @Override
    public void unbind() {
        DeviceActivityItemViewHolder deviceActivityItemHolder = this.deviceActivityItemHolder;
        if (deviceActivityItemHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before the fields so that a second unbind finds null and throws instead of
            // running again.
            this.deviceActivityItemHolder = null;

            // Dropping each reference means the holder no longer keeps the row's views reachable.
            deviceActivityItemHolder.mRootLayout = null;
            deviceActivityItemHolder.mContentLayout = null;
            deviceActivityItemHolder.mThumbnailImageView = null;
            deviceActivityItemHolder.mEventNameTextView = null;
            deviceActivityItemHolder.mCreationDateTextView = null;
            deviceActivityItemHolder.mDownloadButton = null;
            deviceActivityItemHolder.mActivityIndicator = null;
            deviceActivityItemHolder.mSelectorLayout = null;
            deviceActivityItemHolder.mUncheckedButton = null;
            deviceActivityItemHolder.mCheckedButton = null;
        }
    }

}
