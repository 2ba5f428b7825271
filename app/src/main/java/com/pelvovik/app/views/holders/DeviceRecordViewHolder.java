/*
 * Holds one device-record row with a root layout and a watch-live button, both filled by
 * ButterKnife from their ids when the protected constructor runs.
 */
package com.pelvovik.app.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;

public class DeviceRecordViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root_layout)
    RelativeLayout mRootLayout;

    @BindView(R.id.watch_live_button)
    Button mWatchLiveButton;

    protected DeviceRecordViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
