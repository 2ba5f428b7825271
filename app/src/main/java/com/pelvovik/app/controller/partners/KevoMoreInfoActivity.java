/*
 * Static information screen with a titled toolbar whose right button, like the back key, closes
 * it. onCreate binds the toolbar, hides the left icon, sets the title and back icon, and extends
 * the toolbar under a translucent status bar. finishActivity ends the screen with a custom
 * transition.
 */
package com.pelvovik.app.controller.partners;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvovik.app.R;
import com.pelvovik.app.helpers.DensityHelper;

public class KevoMoreInfoActivity extends AppCompatActivity {

    @BindView(R.id.app_toolbar)
    Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kevo_more_info);
        // Binding must come after setContentView, which inflates the toolbar it looks up.
        ButterKnife.bind(this);

        // Init toolbar

        ImageView leftToolbarImage = ButterKnife.findById(mToolbar, R.id.image_left_icon);

        leftToolbarImage.setVisibility(View.INVISIBLE);

        TextView rightToolbarText = ButterKnife.findById(mToolbar, R.id.text_right_tag);

        rightToolbarText.setText(R.string.kevo_title);
        rightToolbarText.setTextColor(Color.WHITE);
        rightToolbarText.setVisibility(View.VISIBLE);

        ImageButton rightToolbarButton = ButterKnife.findById(mToolbar, R.id.button_right_icon);

        rightToolbarButton.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_toolbar_back));
        rightToolbarButton.setVisibility(View.VISIBLE);

        // Update toolbar height for translucent status bar if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();

            // Adding the status bar height to both the toolbar height and its top padding keeps
            // the title clear of the status bar. For example, 56 plus 24 gives 80, with content
            // starting 24 down. The cast needs a RelativeLayout parent.
            layoutParams.height += DensityHelper.getStatusBarHeight(this);
            mToolbar.setLayoutParams(layoutParams);
            mToolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On Lollipop and later the layout is drawn behind the status bar, which the enlarged
            // toolbar fills.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @OnClick(R.id.button_right_icon)
    void finishActivity() {
        finish();
        // Must follow finish() to replace the default closing transition.
        overridePendingTransition(2130771987, 2130771988);
    }
}
