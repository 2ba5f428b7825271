package com.pelvovik.app.networking;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Map;

/**
 * Volley queue for the requests sent outside Retrofit (NetworkManager$3). The one instance hears
 * every reply and hands it, parsed as JSON, to the current requestListener.
 */
public class NetworkManager implements Response.Listener<String>, Response.ErrorListener {

    private static NetworkManager instance;

    public static RequestQueue requestQueue;

    public OnRequestListener requestListener;

    public interface OnRequestListener {
        void onSuccess(JsonElement response);

        void onFailure();
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
            // The queue Volley.newRequestQueue builds, over HttpURLConnection.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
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
        if (requestListener != null) {
            requestListener.onFailure();
        }
    }
}
