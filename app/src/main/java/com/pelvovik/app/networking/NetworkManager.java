/*
 * Sends JSON requests through one Volley queue and turns each reply into a callback. getInstance
 * must run first, because it builds the disk-cached queue and starts it. The class implements
 * Volley's listener and error listener, which a JsonStringRequest takes. Body text reaches
 * onResponse and is parsed with Gson. Malformed JSON, an unknown charset and any Volley error all
 * end in onFailure.
 */
package com.pelvovik.app.networking;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley queue for the requests sent outside Retrofit (JsonStringRequest). The one instance hears
 * every reply and hands it, parsed as JSON, to the current requestListener.
 */
public class NetworkManager implements Response.Listener<String>, Response.ErrorListener {

    private static NetworkManager instance;

    /**
     * Null until the first getInstance call, so a request added before then fails with a
     * NullPointerException.
     */
    public static RequestQueue requestQueue;

    /**
     * One field shared by every request in flight: a reply goes to whichever listener is set when
     * it is delivered.
     */
    public OnRequestListener requestListener;

    public interface OnRequestListener {
        void onSuccess(JsonElement response);

        void onFailure();
    }

    /** JSON request whose headers are filled in by NetworkManager; an empty body is read as "{}". */
    public static class JsonStringRequest extends JsonRequest<String> {

        public JsonStringRequest(String url, String requestBody, Response.Listener listener, Response.ErrorListener errorListener) {
            super(url, requestBody, listener, errorListener);
        }

        @Override
        protected final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
            try {
                // An empty body becomes "{}", so a reply with no content still reaches onSuccess
                // as an empty JSON object.
                return Response.success(networkResponse.data.length > 0 ? new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)) : "{}", HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (UnsupportedEncodingException e) {
                // Thrown when the Content-Type names a charset the runtime lacks; Volley hands the
                // ParseError to onErrorResponse.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public final Map<String, String> getHeaders() throws AuthFailureError {
            final HashMap<String, String> hashMap = new HashMap<>();
            NetworkManager.addHeaders(hashMap);
            return hashMap;
        }
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
            // The queue Volley.newRequestQueue builds, over HttpURLConnection.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // Starts Volley's cache and network dispatcher threads; without this, queued requests
            // are never sent.
            requestQueue.start();
        }
        return instance;
    }

    /**
     * The headers of every request: replies are asked for as JSON.
     */
    static void addHeaders(Map<String, String> headers) {
        headers.put("Accept", "application/json");
    }

    @Override
    public void onResponse(String response) {
        if (requestListener != null) {
            JsonElement json;
            try {
                // Gson throws JsonParseException on text that is not JSON; the return below keeps
                // onSuccess from also firing.
                json = new JsonParser().parse(response);
            } catch (JsonParseException e) {
                requestListener.onFailure();
                return;
            }
            requestListener.onSuccess(json);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no listener set, errors are dropped without notice.
        if (requestListener != null) {
            requestListener.onFailure();
        }
    }
}
