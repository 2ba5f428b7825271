package com.pelvovik.app;

import com.pelvovik.app.helpers.EndpointsManager;

/** The build's settings, as the Android build would generate them. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.pelvovik.app";
    public static final EndpointsManager.Environment environment = EndpointsManager.Environment.Staging;
    public static final String MINT_API_KEY = "pelvovik-android";
}
