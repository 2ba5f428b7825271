/*
 * Builds Retrofit clients for the service interfaces. Each public create method picks a base URL,
 * taken from the endpoint settings or passed in by the caller. It builds an OkHttpClient that pins
 * certificates only when the endpoint settings report production, then hands both to
 * buildRetrofit, which adds a Gson converter with three custom deserializers and an RxJava call
 * adapter. Nothing is cached, so every call makes a new client, connection pool and Gson.
 */
package com.pelvovik.app.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvovik.app.helpers.EndpointsManager;
import com.pelvovik.app.model.device.DeviceInfo;
import com.pelvovik.app.model.device.DeviceInfoDeserializer;
import com.pelvovik.app.model.device.DeviceRecordActivity;
import com.pelvovik.app.model.device.DeviceRecordActivityDeserializer;
import com.pelvovik.app.model.device.NotificationSettings;
import com.pelvovik.app.model.device.NotificationSettingsDeserializer;

import java.util.Map;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PelvovikServiceFactory {

    public static <S> S createService(Context context, Class<S> serviceClass) {
        // check for production mode. If so, enable cert pinning
        OkHttpClient client = buildClient(EndpointsManager.getInstance(context).isProduction());
        return buildRetrofit(EndpointsManager.getInstance(context).getAuth(), client).create(serviceClass);
    }

    public static <S> S createApiService(Context context, Class<S> serviceClass) {
        // check for production mode. If so, enable cert pinning
        OkHttpClient client = buildClient(EndpointsManager.getInstance(context).isProduction());
        // Reads the "api" key of the endpoints JSON as the base URL. getAsJsonObject throws if
        // endpoints is not an object, and a missing key makes get return null, so getAsString
        // throws NullPointerException.
        return buildRetrofit(EndpointsManager.getInstance(context).endpoints.getAsJsonObject().get("api").getAsString(), client).create(serviceClass);
    }

    public static <S> S createNotificationsService(Context context, Class<S> serviceClass) {
        // check for production mode. If so, enable cert pinning
        OkHttpClient client = buildClient(EndpointsManager.getInstance(context).isProduction());
        return buildRetrofit(EndpointsManager.getInstance(context).endpoints.getAsJsonObject().get("notifications").getAsString(), client).create(serviceClass);
    }

    public static <S> S createServiceForUrl(String baseUrl, Class<S> serviceClass) {
        // Pinning is always off here, whatever the endpoint settings say.
        OkHttpClient client = buildClient(false);
        return buildRetrofit(baseUrl, client).create(serviceClass);
    }

    private static Retrofit buildRetrofit(String endpoint, OkHttpClient httpClient) {
        // Responses typed as DeviceRecordActivity, NotificationSettings or DeviceInfo go through
        // these deserializers, for example getDeviceInfo and getDeviceNotificationSettings in
        // DeviceService. Other types, such as DeviceSettings, use Gson's default field mapping.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DeviceRecordActivity.class, new DeviceRecordActivityDeserializer())
                .registerTypeAdapter(NotificationSettings.class, new NotificationSettingsDeserializer())
                .registerTypeAdapter(DeviceInfo.class, new DeviceInfoDeserializer())
                .create();

        // baseUrl throws IllegalArgumentException if the URL is malformed or its path does not end
        // in a slash. RxJavaCallAdapterFactory.create runs each call on the thread that
        // subscribes.
        return new Retrofit.Builder().baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build();
    }

    private static OkHttpClient buildClient(boolean withCertificatePinning) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        if (withCertificatePinning) {
            // Seven pins are registered for one wildcard host pattern. OkHttp accepts a matching
            // host when any certificate in its chain matches any one of them, and hosts outside
            // the pattern are not pinned.
            httpClientBuilder.certificatePinner(new CertificatePinner.Builder()
                    .add("*.device-cloud.example", "sha256/BIywyxeO0tFNPHp/cjwEwysngzSywJul6F3x7cSf6bU=")
                    .add("*.device-cloud.example", "sha256/5kJvNEMw0KjrCAu7eXY5HZdvyCS13BbA0VJG1RSP91w=")
                    .add("*.device-cloud.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
                    .add("*.device-cloud.example", "sha256/mne/2iFpLNDPqgNiiSd0KRnZyJj8Juy5LYIlvLAvaCU=")
                    .add("*.device-cloud.example", "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
                    .add("*.device-cloud.example", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                    .add("*.device-cloud.example", "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
                    .build());
        }
        return httpClientBuilder.build();
    }

    public static class Utils {
        public static RequestBody getRequestBody(Map<String, ?> params) {
            // Serialises the map as one compact JSON object, so {"name": "Front door"} is sent as
            // {"name":"Front door"} and an empty map as {}.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        }
    }
}
