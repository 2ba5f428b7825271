/*
 * Holds one camera row: an image, a name, a warning icon, an offline label and an activity
 * indicator. The fields are public so callers outside the package can set them. After ButterKnife
 * fills the fields, the constructor hides the indicator and sets its color to black.
 * hideActivityIndicator returns the indicator to that hidden state.
 */
package com.pelvovik.app.views.holders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class NestCamViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root_layout)
    public RelativeLayout mRootLayout;

    @BindView(R.id.camera_image_view)
    public ImageView mCameraImageView;

    @BindView(R.id.camera_name_text_view)
    public TextView mCameraNameTextView;

    @BindView(R.id.warning_image_view)
    public ImageView mWarningImageView;

    @BindView(R.id.offline_text_view)
    public TextView mOfflineTextView;

    @BindView(R.id.activity_indicator)
    public ActivityIndicator mActivityIndicator;

    public NestCamViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

        // Starts hidden so a row shows no indicator until a caller makes it visible.
        mActivityIndicator.setVisibility(View.GONE);
        mActivityIndicator.setForegroundColor(Color.BLACK);
    }

    public final void hideActivityIndicator() {
        mActivityIndicator.stopAnimation();
        mActivityIndicator.setVisibility(View.GONE);
    }

}
