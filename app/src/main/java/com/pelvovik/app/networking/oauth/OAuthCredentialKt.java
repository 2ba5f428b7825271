/*
 * Builds an OAuthCredential from JSON text, falling back to a credential made from two empty
 * strings when the text is null or JSONObject cannot parse it.
 */
package com.pelvovik.app.networking.oauth;

import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthCredentialKt {
  public static final OAuthCredential parseCredential(String json) {
    OAuthCredential oAuthParameters = null;
    if (json != null) {
      try {
        oAuthParameters = new OAuthCredential(new JSONObject(json));
      } catch (JSONException e) {
        oAuthParameters = new OAuthCredential("", "");
      }
    } else {
      oAuthParameters = new OAuthCredential("", "");
    }

    return oAuthParameters;
  }
}
