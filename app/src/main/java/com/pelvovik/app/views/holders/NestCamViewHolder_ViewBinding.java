/*
 * Fills and clears the six public view fields of a NestCamViewHolder. This constructor runs inside
 * ButterKnife.bind, before the holder's own constructor hides the activity indicator, so
 * mActivityIndicator is already set when that code uses it. unbind nulls every field and the
 * stored holder, and it throws IllegalStateException on a second call.
 */
package com.pelvovik.app.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvovik.app.R;
import com.pelvovik.app.views.ActivityIndicator;

public class NestCamViewHolder_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; a null value means the bindings are gone.
     */
    private NestCamViewHolder nestCamHolder;

    public NestCamViewHolder_ViewBinding(NestCamViewHolder nestCamHolder, View source) {
        this.nestCamHolder = nestCamHolder;

        // A missing id or a view of another class makes this throw with the quoted field name, so
        // the layout must contain all six ids.
        nestCamHolder.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
        nestCamHolder.mCameraImageView = Utils.findRequiredViewAsType(source, R.id.camera_image_view, "field 'mCameraImageView'", ImageView.class);
        nestCamHolder.mCameraNameTextView = Utils.findRequiredViewAsType(source, R.id.camera_name_text_view, "field 'mCameraNameTextView'", TextView.class);
        nestCamHolder.mWarningImageView = Utils.findRequiredViewAsType(source, R.id.warning_image_view, "field 'mWarningImageView'", ImageView.class);
        nestCamHolder.mOfflineTextView = Utils.findRequiredViewAsType(source, R.id.offline_text_view, "field 'mOfflineTextView'", TextView.class);
        nestCamHolder.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
    }

    @Override
    public void unbind() {
        NestCamViewHolder nestCamHolder = this.nestCamHolder;
        if (nestCamHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.nestCamHolder = null;

            nestCamHolder.mRootLayout = null;
            nestCamHolder.mCameraImageView = null;
            nestCamHolder.mCameraNameTextView = null;
            nestCamHolder.mWarningImageView = null;
            nestCamHolder.mOfflineTextView = null;
            nestCamHolder.mActivityIndicator = null;
        }
    }

}
