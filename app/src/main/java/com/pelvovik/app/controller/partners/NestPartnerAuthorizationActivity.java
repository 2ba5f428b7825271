/*
 * Runs a two-step authorization with a partner service inside a web view. onCreate injects the
 * service, sets up the toolbar, clears web data and loads the service's authorization URL, and
 * authorizationClient then judges each navigation. A redirect to the redirect host while no
 * authorization code is stored yields a code, which is saved, and that page keeps loading. A later
 * redirect to that host must carry access_token and ttl, which are sent to authenticate off the
 * main thread. Success stores the token and expiry and finishes with RESULT_OK, while each failure
 * path deletes credentials and shows an error dialog whose dismissal closes the screen.
 */
package com.pelvovik.app.controller.partners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.controller.dialogs.AlertDialog;
import com.pelvovik.app.helpers.DensityHelper;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.util.SkyLog;

import java.net.URL;
import java.util.Date;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NestPartnerAuthorizationActivity extends AppCompatActivity {

    @BindView(R.id.app_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.web_view)
    WebView mWebView;

    // Dagger services

    @Inject NestPartnerService partnerService;

    // Private data

    private CompositeSubscription subscriptions;

    // Static data

    public static final String TAG;

    // Initialization

    static {
        TAG = NestPartnerAuthorizationActivity.class.getSimpleName();
    }

    // Android lifecycle

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PelvovikApplication) getApplication()).applicationComponent.inject(this);

        // partnerService was injected just above. Both the authorization URL loaded at the end of
        // onCreate and the redirect client depend on it.
        setContentView(R.layout.activity_nest_partner_authorization);
        ButterKnife.bind(this);

        // Init toolbar

        ImageView leftToolbarImage = ButterKnife.findById(mToolbar, R.id.image_left_icon);

        leftToolbarImage.setVisibility(View.INVISIBLE);

        TextView rightToolbarText = ButterKnife.findById(mToolbar, R.id.text_right_tag);

        rightToolbarText.setText(R.string.nest_authorization_title);
        rightToolbarText.setTextColor(Color.WHITE);
        rightToolbarText.setVisibility(View.VISIBLE);

        ImageButton rightToolbarButton = ButterKnife.findById(mToolbar, R.id.button_right_icon);

        rightToolbarButton.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_toolbar_back));
        rightToolbarButton.setVisibility(View.VISIBLE);

        // Update toolbar height for translucent status bar if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Toolbar height and top padding both grow by the status bar height: 56 plus 24 gives
            // 80, with content starting 24 down. The cast assumes a RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();

            layoutParams.height += DensityHelper.getStatusBarHeight(this);
            mToolbar.setLayoutParams(layoutParams);
            mToolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // JavaScript is enabled for the authorization pages, and the SuppressLint on onCreate
        // silences the lint warning this call raises.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);

        // Starting from an empty cache, history and form data keeps an earlier sign-in's pages and
        // entries out of this attempt.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();

        // Only this client sees the redirects, so it must be set before the authorization URL
        // loads.
        mWebView.setWebViewClient(authorizationClient);

        // Loaded in onCreate, so a stop/start keeps the page and a recreated screen shows it again.
        mWebView.loadUrl(partnerService.getAuthorizationURL());
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy in which binding never assigned the web view.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearFormData();
        }

        // Unsubscribing cancels an authenticate request still in flight, so its callbacks, which
        // touch this activity, do not run after destroy.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }

        super.onDestroy();
    }

    @OnClick(R.id.button_right_icon)
    void finishActivity() {
        finish();
        // Must follow finish() to replace the default closing transition.
        overridePendingTransition(2130771987, 2130771988);
    }

    /**
     * Decides for each navigation whether it proceeds: false lets the web view load the URL, and
     * true blocks it. URLs on the redirect host drive the two authorization steps, and every other
     * host loads normally.
     */
    private final WebViewClient authorizationClient = new WebViewClient()
    {
        // Kept on the client rather than per call, so values parsed from one redirect remain for
        // later calls.
        String accessToken = null;
        String ttl = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // Starts true, so the early returns and the exception path all block the navigation.
            boolean overrideLoading = true;

            try {
                // A malformed URL here or from the service throws MalformedURLException, which the
                // catch below turns into the error dialog.
                URL url = new URL(urlString);
                URL redirectURL = new URL(partnerService.getRedirectURL());

                // Only hosts are compared; scheme, path and query are ignored.
                if (redirectURL.getHost().equals(url.getHost())) {
                    // A stored code means the first step is done, so this redirect is expected to
                    // carry the token.
                    if (partnerService.getAuthorizationCode() != null) {
                        String query = url.getQuery();
                        int index;
                        if (query != null && query.contains("access_token=")) {
                            index = query.indexOf("access_token=");
                            if (index >= 0) {
                                index += 13; // skip "access_token="
                                accessToken = query.substring(index);

                                // Keeps the value up to the first '&'. Query
                                // 'access_token=abc&ttl=3600' gives 'abc&ttl=3600' after skipping
                                // 13 characters, then 'abc'. Without an '&', the rest of the query
                                // is kept.
                                if (accessToken.contains("&")) {
                                    index = accessToken.indexOf("&");
                                    accessToken = accessToken.substring(0, index);
                                }
                            }

                            if (query != null && query.contains("ttl=")) {
                                // Parsed the same way; for the query above, ttl becomes '3600'
                                // after skipping 4 characters.
                                index = query.indexOf("ttl=");
                                if (index >= 0) {
                                    index += 4; // skip "ttl="
                                    ttl = query.substring(index);

                                    if (ttl.contains("&")) {
                                        index = ttl.indexOf("&");
                                        ttl = ttl.substring(0, index);
                                    }
                                }
                            }

                            // Without both values no request is sent, and the navigation is still
                            // blocked.
                            if (accessToken != null && ttl != null) {
                                // Final copies for the observer below, fixed at the values seen on
                                // this call.
                                final String token = accessToken;
                                final String tokenTtl = ttl;

                                // Created on first use; onDestroy unsubscribes and clears it.
                                if (subscriptions == null) {
                                    subscriptions = new CompositeSubscription();
                                }

                                // authenticate runs on an I/O thread and its callbacks arrive on
                                // the main thread, where results, views and dialogs may be
                                // touched.
                                subscriptions.add(
                                        partnerService.authenticate(token)
                                                .subscribeOn(Schedulers.io())
                                                .unsubscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<Object>() {
                                                    @Override
                                                    public void onCompleted() {
                                                        // The token is saved only on completion; onNext
                                                        // ignores any emitted value.
                                                        partnerService.setAccessToken(token);
                                                        // ttl is treated as seconds: '3600' gives the
                                                        // current time plus 3,600,000 ms. A non-numeric ttl
                                                        // throws NumberFormatException from parseLong.
                                                        long expiryTime = new Date().getTime() +
                                                            (Long.parseLong(tokenTtl) * 1000);
                                                        partnerService.setExpirationTime(expiryTime);

                                                        Intent intent = new Intent();
                                                        // RESULT_OK with an empty intent tells the caller
                                                        // that authorization succeeded; no data travels
                                                        // back.
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finishActivity();
                                                    }

                                                    @Override
                                                    public void onError(Throwable error) {
                                                        SkyLog.logException("Request token failure: ", error);

                                                        // deleteCredentials and stopLoading run on every
                                                        // failure path, each followed by the same dialog.
                                                        partnerService.deleteCredentials();
                                                        mWebView.stopLoading();

                                                        // No dialog is shown once the activity is finishing;
                                                        // otherwise, dismissing the dialog closes the screen
                                                        // through finishActivity.
                                                        if (!isFinishing()) {
                                                            AlertDialog dialog =
                                                                    AlertDialog.newDismissDialog(
                                                                            getString(R.string.nest_authorization_error),
                                                                            getString(R.string.ok)
                                                                    );

                                                            dialog.resultListener = new AlertDialog.OnAlertDialogResultListener() {
                                                                @Override
                                                                public void onResult(AlertDialog.AlertDialogResult result) {
                                                                    finishActivity();
                                                                }
                                                            };

                                                            // Uses the platform fragment manager rather than the
                                                            // support library's.
                                                            dialog.showDialog(getFragmentManager());
                                                        }
                                                    }

                                                    @Override
                                                    public void onNext(Object response) {

                                                    }
                                                })
                                );
                            }
                        }
                        else {
                            // Reached when the token redirect has no access_token in its query,
                            // which is treated as a failed authorization.
                            partnerService.deleteCredentials();
                            mWebView.stopLoading();

                            if (!isFinishing()) {
                                AlertDialog dialog = AlertDialog.newDismissDialog(
                                        getString(R.string.nest_authorization_error),
                                        getString(R.string.ok)
                                );

                                dialog.resultListener = new AlertDialog.OnAlertDialogResultListener() {
                                    @Override
                                    public void onResult(AlertDialog.AlertDialogResult result) {
                                        finishActivity();
                                    }
                                };

                                dialog.showDialog(getFragmentManager());
                            }
                        }

                        // Returning true keeps the redirect page itself from loading.
                        return overrideLoading;
                    }
                    else {
                        // No code is stored yet, so this redirect should carry the authorization
                        // code.
                        String query = url.getQuery();
                        if (query != null && query.contains("code=")) {
                            int index = query.indexOf("code=");
                            if (index >= 0) {
                                index += 5; // skip "code="
                                // 5 is the length of "code=", and the value up to the next "&" is
                                // stored. Example: "code=xyz" gives "xyz".
                                String code = query.substring(index);

                                if (code.contains("&")) {
                                    index = code.indexOf("&");
                                    code = code.substring(0, index);
                                }

                                // Stored for the next redirect to this host, which then takes the
                                // token branch above. overrideLoading becomes false below, so this
                                // redirect keeps loading.
                                partnerService.setAuthorizationCode(code);
                            }

                        } else {
                            // A redirect to this host with no code parameter is treated as a
                            // failed authorization.
                            partnerService.deleteCredentials();
                            mWebView.stopLoading();

                            if (!isFinishing()) {
                                AlertDialog dialog = AlertDialog.newDismissDialog(
                                        getString(R.string.nest_authorization_error),
                                        getString(R.string.ok)
                                );

                                dialog.resultListener = new AlertDialog.OnAlertDialogResultListener() {
                                    @Override
                                    public void onResult(AlertDialog.AlertDialogResult result) {
                                        finishActivity();
                                    }
                                };

                                dialog.showDialog(getFragmentManager());
                            }

                            return overrideLoading;
                        }
                    }
                }

                // Other hosts and the authorization code redirect keep loading in the web view
                overrideLoading = false;
            } catch (Exception error) {
                // Any exception from URL parsing or the service calls ends here with
                // overrideLoading still true, so the navigation is blocked and the error dialog is
                // shown.
                partnerService.deleteCredentials();
                mWebView.stopLoading();

                if (!isFinishing()) {
                    AlertDialog dialog = AlertDialog.newDismissDialog(
                            getString(R.string.nest_authorization_error),
                            getString(R.string.ok)
                    );

                    dialog.resultListener = new AlertDialog.OnAlertDialogResultListener() {
                        @Override
                        public void onResult(AlertDialog.AlertDialogResult result) {
                            finishActivity();
                        }
                    };

                    dialog.showDialog(getFragmentManager());
                }
            }

            return overrideLoading;
        }


    };

}
