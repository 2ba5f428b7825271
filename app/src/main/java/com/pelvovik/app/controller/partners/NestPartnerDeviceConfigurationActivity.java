/*
 * Shows a partner device configuration page in a web view for the device named by an intent extra.
 * onCreate injects the session, reads the device id, sets up the toolbar with a close button and
 * status bar insets, and prepares the web view with JavaScript on and its cache cleared. onStart
 * builds the page URL from the configured endpoint, the stored access token and the device id,
 * then loads it. Back and the close button both finish with the same custom transition.
 */
package com.pelvovik.app.controller.partners;

import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.helpers.DensityHelper;
import com.pelvovik.app.helpers.EndpointsManager;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.networking.oauth.OAuthCredential;
import com.pelvovik.app.util.extension.ContextExtsKt;

import javax.inject.Inject;

public class NestPartnerDeviceConfigurationActivity extends AppCompatActivity {

    @BindView(R.id.app_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.web_view)
    WebView mWebView;

    @Inject
    Session session;

    private String deviceId;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so it replaces the transition of the finish that back triggers.
        overridePendingTransition(2130771982, 2130771984);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PelvovikApplication) getApplication()).applicationComponent.inject(this);

        setContentView(R.layout.activity_nest_partner_device_configuration);
        ButterKnife.bind(this);

        // A missing extra leaves deviceId null, which String.format later writes as the text
        // 'null'.
        deviceId = getIntent().getStringExtra(
                "com.pelvovik.app.controller.partners.NestPartnerDeviceConfigurationActivity.device_id_extra");

        // Init toolbar

        ImageView leftToolbarImage = ButterKnife.findById(mToolbar, R.id.image_left_icon);

        leftToolbarImage.setVisibility(View.INVISIBLE);

        TextView rightToolbarText = ButterKnife.findById(mToolbar, R.id.text_right_tag);

        rightToolbarText.setText(R.string.nest_configuration_title);
        rightToolbarText.setTextColor(Color.WHITE);
        rightToolbarText.setVisibility(View.VISIBLE);

        ImageButton rightToolbarButton = ButterKnife.findById(mToolbar, R.id.button_right_icon);

        rightToolbarButton.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_toolbar_close));
        rightToolbarButton.setVisibility(View.VISIBLE);

        // Update toolbar height for translucent status bar if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();

            // Height and top padding both grow by the status bar height, e.g. 56 plus 24 gives 80,
            // with content starting 24 down. The cast assumes a RelativeLayout parent.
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

        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
    }

    @Override
    public void onStart() {
        // Runs on every start, so each return to the screen reloads the page with the credential
        // read at that moment.
        super.onStart();

        Context context = this;
        OAuthCredential credential = ContextExtsKt.getSessionPrefs(context)
                .getCredential(session.getOAuthManager().accessToken);
        // Reads the string at web.nestConfiguration in the endpoints JSON; a missing key makes get
        // return null and getAsString throw NullPointerException.
        String nestConfigurationUrl = EndpointsManager.getInstance(context).endpoints
                .getAsJsonObject().getAsJsonObject("web").get("nestConfiguration").getAsString();

        // Example: base 'B', token 'T' and device 'D' give
        // 'B/index.html?access_token=T&device_id=D'. Values are inserted without URL encoding.
        String url = String.format("%s/index.html?access_token=%s&device_id=%s",
                nestConfigurationUrl, credential.getAccessToken(), deviceId);

        mWebView.loadUrl(url);
    }

    @OnClick(R.id.button_right_icon)
    void onLeftToolBarButtonClick() {
        finish();
        // Same transition as onBackPressed, so both ways out look alike.
        overridePendingTransition(2130771982, 2130771984);
    }
}
