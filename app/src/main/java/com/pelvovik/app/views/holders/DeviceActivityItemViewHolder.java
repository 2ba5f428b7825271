/*
 * Holds the views of one device-activity row in a RecyclerView list: a thumbnail, event name and
 * date, a download button, an activity indicator and a selection area with checked and unchecked
 * buttons. The constructor passes the row view to ButterKnife, which fills the annotated fields
 * from their ids. The fields are not private so that the binding class in this package can assign
 * them.
 */
package com.pelvovik.app.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class DeviceActivityItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root_layout)
    RelativeLayout mRootLayout;

    @BindView(R.id.content_layout)
    RelativeLayout mContentLayout;

    @BindView(R.id.thumbnail_image_view)
    ImageView mThumbnailImageView;

    @BindView(R.id.event_name_text_view)
    TextView mEventNameTextView;

    @BindView(R.id.event_date_text_view)
    TextView mCreationDateTextView;

    @BindView(R.id.download_button)
    ImageButton mDownloadButton;

    @BindView(R.id.activity_indicator)
    ActivityIndicator mActivityIndicator;

    @BindView(R.id.selector_layout)
    RelativeLayout mSelectorLayout;

    @BindView(R.id.unchecked_button)
    Button mUncheckedButton;

    @BindView(R.id.checked_button)
    Button mCheckedButton;

    /**
     * Protected, so only this package or subclasses create holders; the fields stay null until
     * ButterKnife.bind returns.
     */
    protected DeviceActivityItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
