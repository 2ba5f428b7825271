/*
 * Keeps the Nest partner link's credentials (authorization code, access token, expiry time) in
 * memory, mirrors them to session preferences as one JSON string, and builds Nest URLs and
 * PartnerService calls. The constructor starts an asynchronous load from preferences,
 * setAccessToken and setExpirationTime each start an asynchronous save, and deleteCredentials
 * clears both the stored string and the fields. All three run on the AsyncTask thread pool, so
 * they finish after the calling method returns. Network calls come back as Observables from
 * PelvovikServiceFactory, carrying OAuthManager's header where the API call takes one.
 */
package com.pelvovik.app.model.partners.nest;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.app.helpers.EndpointsManager;
import com.pelvovik.app.networking.oauth.OAuthManager;
import com.pelvovik.app.service.PartnerService;
import com.pelvovik.app.service.PelvovikServiceFactory;
import com.pelvovik.app.util.extension.ContextExtsKt;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;

public class NestPartnerService {

    private static final long YEAR_IN_MILLIS = 1471228928L;
    private static final String NEST_CURRENT_API_DOMAIN = "home.nest.com";
    private static final String NEST_AUTHORIZATION_URL = "https://%s/login/oauth2?client_id=%s&state=%s";
    private static final String NEST_DEAUTHENTICATION_URL = "https://api.%s";

    private Context mApplicationContext;
    private OAuthManager mOauthManager;

    private String mAuthorizationCode;
    private String mAccessToken;
    private long mExpirationTime;

    private List<Object> mCameraList;

    public NestPartnerService(Application applicationContext, OAuthManager oauthManager) {
        mApplicationContext = applicationContext;
        mOauthManager = oauthManager;
        // The load runs in the background, so right after construction the fields may still be
        // null or 0 and isAuthenticated() may return false until it finishes.
        loadAuthentication();
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    /**
     * Does not save by itself; the code is persisted only when a later setAccessToken or
     * setExpirationTime triggers a save.
     */
    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        saveAuthentication();
    }

    public long getExpirationTime() {
        return mExpirationTime;
    }

    /**
     * Zero means no expiry: getExpirationDate() returns null for it, which makes the save skip
     * writing.
     */
    public void setExpirationTime(long expirationTime) {
        mExpirationTime = expirationTime;
        saveAuthentication();
    }

    private Date getExpirationDate() {
        return (mExpirationTime != 0) ? new Date(mExpirationTime) : null;
    }

    public List<Object> getCameraList() {
        return mCameraList;
    }

    public void setCameraList(List<Object> cameraList) {
        mCameraList = cameraList;
    }

    public String getAuthorizationURL() {
        // Random UUID with its hyphens removed, leaving 32 hex characters, used as the OAuth state
        // value.
        String state = UUID.randomUUID().toString().replace("-", "");
        // The client id is the 'nestClientId' entry of EndpointsManager's secrets; the finished
        // URL then goes through nestURL, so a configured nestHost replaces the host.
        return nestURL(String.format(NEST_AUTHORIZATION_URL, NEST_CURRENT_API_DOMAIN, EndpointsManager.getInstance(mApplicationContext).secrets.getAsJsonObject()
                .get("nestClientId").getAsString(), state));
    }

    public String getRedirectURL() {
        return EndpointsManager.getInstance(mApplicationContext).endpoints.getAsJsonObject().get("nest").getAsString();
    }

    public String getDeauthenticationURL() {
        return nestURL(String.format(NEST_DEAUTHENTICATION_URL, NEST_CURRENT_API_DOMAIN));
    }

    /**
     * A "nestHost" among the configuration asset's endpoints stands in for every Nest host named
     * here; the path after the host is kept.
     */
    private String nestURL(String url) {
        JsonElement nestHost = EndpointsManager.getInstance(mApplicationContext).endpoints.getAsJsonObject().get("nestHost");
        // The pattern matches only at the start: the scheme, the host and at most one slash after
        // it. For example, the deauthentication URL has no path, so it is replaced wholesale by
        // the nestHost value. With no nestHost entry, the URL comes back unchanged.
        return (nestHost != null) ? url.replaceFirst("^https://[^/]+/?", nestHost.getAsString()) : url;
    }

    public boolean isAuthenticated() {
        // An empty token counts as not authenticated, the same as null; the expiry time is not
        // checked.
        return (mAccessToken != null) && (!mAccessToken.isEmpty());
    }

    private void loadAuthentication() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // A missing 'nest_token' preference reads as an empty string, which skips parsing
                // and leaves the fields as they are.
                String jsonCredential = ContextExtsKt.getSessionPrefs(mApplicationContext).getPrefs()
                        .getString("nest_token", "");
                if (!jsonCredential.isEmpty()) {
                    // Expects all three keys; a missing key makes get return null, and the getAs
                    // call then throws on this background thread.
                    JsonObject jsonCredentialObject = new JsonParser().parse(jsonCredential).getAsJsonObject();
                    mAccessToken = jsonCredentialObject.get("AccessToken").getAsString();
                    mExpirationTime = jsonCredentialObject.get("ExpirationDate").getAsLong();
                    mAuthorizationCode = jsonCredentialObject.get("AuthorizationCode").getAsString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveAuthentication() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Writes only when all three values are present and the expiry is non-zero. For
                // example, setAccessToken("abc") while mExpirationTime is still 0 writes nothing
                // until setExpirationTime supplies a non-zero time.
                if (getAccessToken() != null && getExpirationDate() != null && getAuthorizationCode() != null) {
                    JsonObject jsonCredentialObject = new JsonObject();
                    jsonCredentialObject.addProperty("AccessToken", getAccessToken());
                    jsonCredentialObject.addProperty("ExpirationDate", getExpirationTime());
                    jsonCredentialObject.addProperty("AuthorizationCode", getAuthorizationCode());

                    String jsonCredential = jsonCredentialObject.toString();
                    ContextExtsKt.getSessionPrefs(mApplicationContext).setNestToken(jsonCredential);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveAuthentication(String accessToken) {
        mAccessToken = accessToken;
        mExpirationTime = (new Date()).getTime() + YEAR_IN_MILLIS;
        saveAuthentication();
    }

    private void deleteAuthentication(final WeakReference<OnDeleteAuthenticationListener> listener) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Clears the stored string first, then the fields, all on the pool thread, so
                // isAuthenticated() can still return true until the listener is called.
                ContextExtsKt.getSessionPrefs(mApplicationContext).setNestToken(null);
                mAccessToken = null;
                mExpirationTime = 0;
                mAuthorizationCode = null;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the clear; a null reference or an already
                // collected listener is skipped.
                if (listener != null) {
                    OnDeleteAuthenticationListener onDeleteAuthenticationListener = listener.get();
                    if (onDeleteAuthenticationListener != null) {
                        onDeleteAuthenticationListener.onDeleteAuthentication();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String getOAuthAccessToken() {
        // This is the app's own OAuth header from OAuthManager, not the Nest access token.
        return mOauthManager.getAuthorizationHeader();
    }

    public Observable<JsonObject> authenticate(String authCode) {
        // Sends the Nest authorization code to the app's API with the arguments 'nest' and
        // 'oauth2'; nothing here stores a result, so the caller must pass any token to
        // setAccessToken and setExpirationTime.
        return PelvovikServiceFactory.createApiService(mApplicationContext, PartnerService.class)
                .authenticate(getOAuthAccessToken(), "nest", "oauth2", authCode);
    }

    public Observable<JsonObject> deauthenticate() {
        // Sends both the app's OAuth header and the stored Nest access token; local credentials
        // stay until deleteCredentials is called.
        return PelvovikServiceFactory.createServiceForUrl(getDeauthenticationURL(), PartnerService.class)
                .deauthenticateFromNest(getOAuthAccessToken(), getAccessToken());
    }

    public Observable<JsonObject> deleteNestTokenFromServer() {
        return PelvovikServiceFactory.createApiService(mApplicationContext, PartnerService.class)
                .deletePartnerTokenFromServer(getOAuthAccessToken(), "nest");
    }

    public void deleteCredentials(WeakReference<OnDeleteAuthenticationListener> weakOnDeleteAuthenticationListener) {
        deleteAuthentication(weakOnDeleteAuthenticationListener);
    }

    public void deleteCredentials() {
        deleteAuthentication(null);
    }

    public Observable<JsonObject> getCameraList(String identifier) {
        // Overload of the field getter; it asks the Nest developer API host (redirected by
        // nestHost if configured) using the identifier passed in, not the stored access token.
        return PelvovikServiceFactory.createServiceForUrl(nestURL("https://developer-api.nest.com"), PartnerService.class)
                .getCameraListFromNest(identifier);
    }

    public Observable<JsonObject> updateCameraStreaming(String identifier, String cameraId, boolean streaming) {
        JsonObject object = new JsonObject();
        object.addProperty("is_streaming", streaming ? "true" : "false");
        return PelvovikServiceFactory.createServiceForUrl(nestURL("https://developer-api.nest.com"), PartnerService.class)
                .updateCameraStreaming(cameraId, identifier, streaming);
    }

    public interface OnDeleteAuthenticationListener {
        void onDeleteAuthentication();
    }
}
