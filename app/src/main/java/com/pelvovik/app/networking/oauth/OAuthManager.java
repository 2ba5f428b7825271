/*
 * Keeps OAuth session fields and turns the credential looked up through the application's session
 * preferences into an Authorization header value.
 */
package com.pelvovik.app.networking.oauth;

import android.app.Application;

import com.pelvovik.app.util.extension.ContextExtsKt;

import java.net.URI;

/** OAuthManager handles OAuth session */
public final class OAuthManager {
  private final Application application;
  public String accessToken;
  public URI authUri;
  public String clientId;
  public boolean isRefreshing;
  public String refreshToken;

  public OAuthManager(Application application) {
    this.application = application;
  }

  /**
   * Yields "Bearer " plus the looked-up token, or an empty string when either the accessToken
   * field or the looked-up token is null.
   */
  public final String getAuthorizationHeader() {
    if (accessToken != null) {
      String token = ContextExtsKt.getSessionPrefs(application).getCredential(accessToken).getAccessToken();
      if (token != null) {
        return "Bearer " + token;
      }
    }
    return "";
  }

}
