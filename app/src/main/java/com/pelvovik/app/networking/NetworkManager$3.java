package com.pelvovik.app.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** JSON request whose headers are filled in by NetworkManager; an empty body is read as "{}". */
public class NetworkManager$3 extends JsonRequest<String> {
  final /* synthetic */ NetworkManager manager;

  public NetworkManager$3(NetworkManager manager1, String str, String str2, Response.Listener listener, Response.ErrorListener errorListener) {
    super(str, str2, listener, errorListener);
    manager = manager1;
  }

  @Override
  protected final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
    try {
      // An empty body becomes "{}" so listeners always get JSON text; other bodies are decoded
      // with the charset named in the response headers.
      return Response.success(networkResponse.data.length > 0 ? new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)) : "{}", HttpHeaderParser.parseCacheHeaders(networkResponse));
    } catch (UnsupportedEncodingException e) {
      // An unknown charset is delivered as a ParseError instead of being thrown.
      return Response.error(new ParseError(e));
    }
  }

  @Override
  public final Map<String, String> getHeaders() throws AuthFailureError {
    // A fresh map is built on every call and filled by NetworkManager.
    final HashMap<String, String> hashMap = new HashMap<>();
    NetworkManager.addHeaders(hashMap);
    return hashMap;
  }
}
