/*
 * Assigns DeviceRecordViewHolder's root layout and watch-live button from the row view by id. It
 * throws an exception if either id is missing or has the wrong view type. unbind clears both
 * fields and the holder reference, and a second call throws IllegalStateException because the
 * reference is already null.
 */
package com.pelvovik.app.views.holders;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class DeviceRecordViewHolder_ViewBinding implements Unbinder {

    private DeviceRecordViewHolder deviceRecordHolder;

    public DeviceRecordViewHolder_ViewBinding(DeviceRecordViewHolder deviceRecordHolder, View source) {
        this.deviceRecordHolder = deviceRecordHolder;

        deviceRecordHolder.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
        deviceRecordHolder.mWatchLiveButton = Utils.findRequiredViewAsType(source, R.id.watch_live_button, "field 'mWatchLiveButton'", Button.class);
    }

    @Override
    public void unbind() {
        DeviceRecordViewHolder deviceRecordHolder = this.deviceRecordHolder;
        if (deviceRecordHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared first, so it marks this binding as spent.
            this.deviceRecordHolder = null;

            deviceRecordHolder.mRootLayout = null;
            deviceRecordHolder.mWatchLiveButton = null;
        }
    }

}
