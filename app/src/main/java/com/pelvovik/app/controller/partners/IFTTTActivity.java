/*
 * Displays a page whose address comes from a string resource inside a web view, below a toolbar
 * whose right button closes the screen. onCreate binds the views, titles the toolbar, stretches it
 * under the status bar, turns on JavaScript, disables caching and wipes stored web data. It then
 * installs a client that keeps navigation inside the view, and onStart loads the page. Back and
 * the toolbar button both go through finishActivity.
 */
package com.pelvovik.app.controller.partners;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvovik.app.R;
import com.pelvovik.app.helpers.DensityHelper;

public class IFTTTActivity extends AppCompatActivity {

    @BindView(R.id.app_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.web_view_ifttt)
    WebView mWebView;

    private final WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // Loading the URL here and returning true keeps every followed link inside this web
            // view instead of handing it to another app.
            view.loadUrl(urlString);
            return true;
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifttt);
        // Must follow setContentView, since binding looks up the toolbar and web view in the
        // inflated layout.
        ButterKnife.bind(this);

        // Init toolbar

        ImageView leftToolbarImage = ButterKnife.findById(mToolbar, R.id.image_left_icon);

        leftToolbarImage.setVisibility(View.INVISIBLE);

        TextView rightToolbarText = ButterKnife.findById(mToolbar, R.id.text_right_tag);

        rightToolbarText.setText(R.string.ifttt_title);
        rightToolbarText.setTextColor(Color.WHITE);
        rightToolbarText.setVisibility(View.VISIBLE);

        ImageButton rightToolbarButton = ButterKnife.findById(mToolbar, R.id.button_right_icon);

        rightToolbarButton.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_toolbar_back));
        rightToolbarButton.setVisibility(View.VISIBLE);

        // Update toolbar height for translucent status bar if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();

            // The toolbar grows by the status bar height and gets that much top padding: a height
            // of 56 with a status bar of 24 becomes 80, with content starting 24 down. The cast
            // requires a RelativeLayout parent.
            layoutParams.height += DensityHelper.getStatusBarHeight(this);
            mToolbar.setLayoutParams(layoutParams);
            mToolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);

        // Clearing cache, history and form data on each create means no earlier visit's data is
        // reused.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();

        mWebView.setWebViewClient(webViewClient);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads the page from its beginning.
        mWebView.loadUrl(getString(R.string.ifttt_url));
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
