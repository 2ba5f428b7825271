/*
 * Reads the JSON configuration asset for the current environment once and exposes its endpoints,
 * secrets and versions sections through a lazily created shared instance. The environment comes
 * from an integer in session preferences, defaulting to the build's configured environment code.
 * setEnvironment stores a new code and clears the cached instance, so the next getInstance call
 * parses the other environment's file, while references obtained earlier keep the old data.
 */
package com.pelvovik.app.helpers;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelvovik.app.BuildConfig;
import com.pelvovik.app.util.extension.ContextExtsKt;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class EndpointsManager {
    private static final String currentEnvironmentPrefKey = EndpointsManager.class.getCanonicalName() + ".kCurrentEnvironmentPref";

    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile EndpointsManager instance;

    private Context appContext;
    public JsonElement endpoints;
    private JsonElement versions;
    public JsonElement secrets;

    public enum Environment {
        Production(0, "application_configuration_production.json"),
        Staging(1, "application_configuration_staging.json");

        int code;
        String configFileName;

        Environment(int code, String configFileName) {
            this.code = code;
            this.configFileName = configFileName;
        }
    }

    private EndpointsManager(final Context context) {
        appContext = context.getApplicationContext();
        try {
            Environment environment = getEnvironment();
            InputStream is = appContext.getAssets().open(environment.configFileName);

            // read the whole asset into a single string
            java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream as one token.
            String json = s.next();

            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            // JsonObject.get returns null for an absent key, so a missing section leaves its field
            // null; an IOException also leaves all three fields null.
            endpoints = element.getAsJsonObject().get("endpoints");
            secrets = element.getAsJsonObject().get("secrets");
            versions = element.getAsJsonObject().get("versions");

            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static EndpointsManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (EndpointsManager.class) {
                if (instance == null) {
                    instance = new EndpointsManager(context);
                }
            }
        }

        return instance;
    }

    public final Environment getEnvironment() {
        // A stored 0 maps to Production; 1, or any other value such as 5, maps to Staging.
        int currentEnvironment = ContextExtsKt.getSessionPrefs(appContext).getPrefs().getInt(currentEnvironmentPrefKey, BuildConfig.environment.code);
        if(currentEnvironment == Environment.Production.ordinal()) return Environment.Production;
        else return Environment.Staging;
    }

    public final boolean isProduction() {
        return getEnvironment() == Environment.Production;
    }

    public final void setEnvironment(Environment environment) {
        ContextExtsKt.getSessionPrefs(appContext).getPrefs().edit().putInt(currentEnvironmentPrefKey, environment.code).apply();
        // drop the cached instance so the next lookup loads the configuration of the new environment
        instance = null;
    }

    public final String getAuth() { return endpoints.getAsJsonObject().get("auth").getAsString(); }
    public final String getClientId() { return secrets.getAsJsonObject().get("clientId").getAsString(); }
}
