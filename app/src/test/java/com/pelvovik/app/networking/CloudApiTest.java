/*
 * Drives the app's Retrofit services, DeviceManager, NestPartnerService and NetworkManager against
 * the server of the CloudStandIn class rule. Each test signs up its own random email so that tests
 * do not collide. The sign-up and log-in helpers post form bodies built by PelvovikServiceFactory
 * and block on the first emission. httpError accepts an HttpException thrown directly or wrapped
 * as the cause of another runtime exception. The Nest test walks the authorization page by hand,
 * as a browser would, to get a token for the camera calls.
 */
package com.pelvovik.app.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.model.device.DeviceInfo;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.device.DeviceSettings;
import com.pelvovik.app.model.device.Subscription;
import com.pelvovik.app.model.device.SubscriptionDeserializer;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.networking.oauth.OAuthCredential;
import com.pelvovik.app.networking.oauth.OAuthManager;
import com.pelvovik.app.service.OAuthService;
import com.pelvovik.app.service.PelvovikServiceFactory;
import com.pelvovik.app.util.extension.ContextExtsKt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.adapter.rxjava.HttpException;

/** The networking layer against the cloud stand-in that the staging asset points at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudApiTest {

    /**
     * A class rule, so one server serves every test in the class and keeps accounts between them.
     */
    @ClassRule
    public static final CloudStandIn cloud = new CloudStandIn();

    private Application app;
    private OAuthService oAuthService;
    private String email;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        oAuthService = PelvovikServiceFactory.createApiService(app, OAuthService.class);
        // A fresh email per test, since a second sign-up for the same address is refused with 409.
        email = UUID.randomUUID() + "@example.com";
    }

    private JsonObject signUp() {
        Map<String, String> body = new HashMap<>();
        body.put("firstName", "Ann");
        body.put("lastName", "Lee");
        body.put("username", email);
        body.put("password", "Passw0rd!");
        body.put("appId", "app-1");
        // The app id goes both as the first call argument and inside the body; the reply is read
        // as the created user, whose id field the tests use.
        return oAuthService.signUp("app-1", PelvovikServiceFactory.Utils.getRequestBody(body)).toBlocking().first();
    }

    private OAuthCredential logIn(String password) {
        Map<String, String> body = new HashMap<>();
        body.put("username", email);
        body.put("password", password);
        body.put("appId", "app-1");
        return oAuthService.logIn("app-1", PelvovikServiceFactory.Utils.getRequestBody(body)).toBlocking().first();
    }

    /**
     * Runs the call and returns its HttpException, looking one level into the cause; any other
     * exception is rethrown, and a call that succeeds fails the test.
     */
    private static HttpException httpError(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            if (e instanceof HttpException) return (HttpException) e;
            if (e.getCause() instanceof HttpException) return (HttpException) e.getCause();
            throw e;
        }
        throw new AssertionError("the call succeeded");
    }

    private static int httpCode(Runnable call) {
        return httpError(call).code();
    }

    @Test
    public void logInReturnsCredentialAndWrongPasswordIsRefused() {
        // The user id from sign-up must equal the one the log-in credential carries.
        String userId = signUp().get("id").getAsString();

        OAuthCredential credential = logIn("Passw0rd!");
        assertFalse(credential.getAccessToken().isEmpty());
        assertEquals("bearer", credential.getTokenType());
        assertEquals(userId, credential.getUserId());

        // A wrong password is expected to be refused with 401.
        assertEquals(401, httpCode(() -> logIn("Passw0rd?")));
    }

    @Test
    public void secondSignUpForOneEmailIsRefusedWith409() {
        signUp();
        assertEquals(409, httpCode(this::signUp));
    }

    /** Signs up, stores the credential under the key Session reads it by, and returns the manager's OAuthManager. */
    private OAuthManager signedIn() {
        signUp();
        OAuthManager oAuthManager = new OAuthManager(app);
        // The credential from a fresh log-in is stored under the same value the manager's
        // accessToken field holds, so the two must stay equal.
        oAuthManager.accessToken = "127.0.0.1";
        ContextExtsKt.getSessionPrefs(app).setCredential(oAuthManager.accessToken, logIn("Passw0rd!"));
        return oAuthManager;
    }

    /**
     * getDevices yields raw JSON, so the array is parsed here with the app's
     * SubscriptionDeserializer registered.
     */
    private static Subscription[] subscriptions(DeviceManager deviceManager) {
        return new GsonBuilder().registerTypeAdapter(Subscription.class, new SubscriptionDeserializer()).create()
                .fromJson(deviceManager.getDevices().toBlocking().first(), Subscription[].class);
    }

    @Test
    public void deviceManagerReadsDevicesInfoAndSettings() {
        DeviceManager deviceManager = new DeviceManager(app, signedIn());

        Subscription[] subscriptions = subscriptions(deviceManager);
        // Every new account is expected to see the same two devices: the first online with a good
        // link, motion on and medium LED, the second offline.
        assertEquals(2, subscriptions.length);
        assertEquals("Front Door", subscriptions[0].getDevice().getName());
        assertEquals("owner", subscriptions[0].getAcl());
        assertEquals("Ann", subscriptions[0].getOwner().getFirstName());

        String subscriptionId = subscriptions[0].getUniqueIdentifier();
        DeviceInfo info = deviceManager.getDeviceInfo(subscriptionId).toBlocking().first();
        assertTrue(info.isDeviceOnline());
        assertEquals(DeviceInfo.Status.Good, info.getStatus());
        assertFalse(info.getSerialNumber().isEmpty());
        assertFalse(deviceManager.getDeviceInfo(subscriptions[1].getUniqueIdentifier()).toBlocking().first().isDeviceOnline());

        DeviceSettings settings = deviceManager.getDeviceSettings(subscriptionId).toBlocking().first();
        assertTrue(settings.isMotionPolicyEnabled());
        assertEquals(DeviceSettings.LedBrightness.LedBrightnessMedium, settings.getLedBrightness());
    }

    @Test
    public void settingsPatchThroughDeviceManagerIsReadBack() {
        DeviceManager deviceManager = new DeviceManager(app, signedIn());
        String subscriptionId = subscriptions(deviceManager)[0].getUniqueIdentifier();

        Map<String, Object> patch = new HashMap<>();
        // An intensity of 100 is expected to read back as LedBrightnessHigh, and the disabled key
        // turns the motion policy off.
        patch.put("led_intensity", 100);
        patch.put("motion_policy", DeviceSettings.kMotionPolicyDisabledKey);
        deviceManager.updateDeviceSettings(subscriptionId, PelvovikServiceFactory.Utils.getRequestBody(patch)).toBlocking().first();

        DeviceSettings settings = deviceManager.getDeviceSettings(subscriptionId).toBlocking().first();
        assertEquals(DeviceSettings.LedBrightness.LedBrightnessHigh, settings.getLedBrightness());
        assertFalse(settings.isMotionPolicyEnabled());
    }

    @Test
    public void nestCamerasAreReachedThroughTheAssetsNestHost() throws Exception {
        NestPartnerService nest = new NestPartnerService(app, new OAuthManager(app));
        // Redirects are not followed, so the Location header of the accept step can be read.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        String page;
        try (Response response = browser.newCall(new Request.Builder().url(nest.getAuthorizationURL()).build()).execute()) {
            page = response.body().string();
        }
        // The greedy leading .* with (?s) spans lines and backtracks to the last href on the page,
        // which replaces the whole body; if there is no href, the page stays unchanged.
        String accept = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        String location;
        // The link starts with a slash, which substring(1) drops because baseUrl() is expected to
        // end with one.
        try (Response response = browser.newCall(new Request.Builder().url(cloud.baseUrl() + accept.substring(1)).build()).execute()) {
            location = response.header("Location");
        }
        // Takes the access_token parameter out of the redirect target; as before, if nothing
        // matches, the whole text is kept.
        String nestToken = location.replaceAll(".*access_token=([^&]+).*", "$1");

        JsonObject cameras = nest.getCameraList(nestToken).toBlocking().first().getAsJsonObject("devices").getAsJsonObject("cameras");
        assertEquals(2, cameras.size());
        // An unknown token is expected to be refused with 401.
        assertEquals(401, httpCode(() -> nest.getCameraList("c.unknown").toBlocking().first()));

        // Turning streaming on is redirected (307); the change is sent again to the Location
        // through NetworkManager's Volley queue, whose listener hears the camera's new state.
        String cameraId = cameras.keySet().iterator().next();
        // Blocking turns the 307 into an HttpException whose response still carries the Location
        // header used below.
        HttpException redirect = httpError(() -> nest.updateCameraStreaming(nestToken, cameraId, true).toBlocking().first());
        assertEquals(307, redirect.code());
        NetworkManager manager = NetworkManager.getInstance(app);
        // A one-element array, so the anonymous listener can store a result that the test thread
        // reads.
        JsonElement[] heard = new JsonElement[1];
        // requestListener is a field on the shared NetworkManager instance, so this replaces any
        // listener set before.
        manager.requestListener = new NetworkManager.OnRequestListener() {
            @Override
            public void onSuccess(JsonElement response) {
                heard[0] = response;
            }

            @Override
            public void onFailure() {
                fail("the redirected change failed");
            }
        };
        // The change is sent again to the Location of the 307, with the manager passed as both the
        // success and the error listener.
        NetworkManager.requestQueue.add(new NetworkManager.JsonStringRequest(redirect.response().headers().get("Location"), "{\"is_streaming\":true}", manager, manager));
        // Polls for up to ten seconds, idling the main looper every 20 ms so that Volley's
        // delivery, posted to the main thread, can reach the listener; if time runs out, heard[0]
        // stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 10000; heard[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(heard[0].getAsJsonObject().get("is_streaming").getAsBoolean());
        // Reading the list again shows the server kept the change, instead of only echoing it in
        // the reply.
        assertTrue(nest.getCameraList(nestToken).toBlocking().first().getAsJsonObject("devices").getAsJsonObject("cameras")
                .getAsJsonObject(cameraId).get("is_streaming").getAsBoolean());
    }
}
