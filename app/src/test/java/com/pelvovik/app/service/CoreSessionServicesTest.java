/*
 * Runs the real application's Session, UserManager, DeviceIntentService, GcmListenerService and
 * NotificationReceiver against the server of the CloudStandIn rule. Each test signs up a different
 * email through UserManager, which is expected to leave a credential the session then uses.
 * Because jobs finish inside their calls, results are checked as soon as a call returns. Only
 * main-thread posts, such as local broadcasts, need the main looper idled.
 */
package com.pelvovik.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.application.PelvovikApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvovik.app.controller.CallActivity;
import com.pelvovik.app.controller.VideoPlayerActivity;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.device.DeviceRecord;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.notification.GcmListenerService;
import com.pelvovik.app.notification.NotificationReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session and the device list service against the cloud stand-in, with the app's schedulers
 * run in place so each job finishes inside the call that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSessionServicesTest {

    @ClassRule
    public static final CloudStandIn cloud = new CloudStandIn();

    /**
     * A per-test rule, unlike the class-wide server rule.
     */
    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private PelvovikApplication app;
    private Session session;

    @Before
    public void setUp() {
        app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        // The session comes from the application's component, so the test works on the
        // application's own session.
        session = app.applicationComponent.getSession();
    }

    private void signUp(String email) {
        // lastOrDefault waits for sign-up to finish and also accepts a stream that ends without
        // any item.
        new UserManager(app, session).signUp(email, "Passw0rd!", "Ann", "Lee", null)
                .toBlocking().lastOrDefault(null);
    }

    @Test
    public void sessionRoutesByTheCredentialStoredAtSignUp() {
        List<String> calls = new ArrayList<>();
        // The listeners are held only through WeakReferences, so these local variables keep them
        // reachable until the assertion below.
        Session.OnSessionInactiveListener inactive = () -> calls.add("inactive");
        Session.OnNewSessionListener started = () -> calls.add("new");
        Session.OnSessionActiveListener active = () -> calls.add("active");
        session.setOnSessionInactiveListener(new WeakReference<>(inactive));
        session.setOnNewSessionListener(new WeakReference<>(started));
        session.setOnSessionActiveListener(new WeakReference<>(active));

        // With no credential stored, the first validate() is expected to report the session
        // inactive.
        assertFalse(session.isValid());
        session.validate();

        signUp("ann@example.com");
        assertTrue(session.isValid());
        assertNotNull(session.getBearerToken());
        // validate() runs twice after sign-up, and the list expects new once, then active once, in
        // that order.
        session.validate();
        session.validate();

        // Exactly three callbacks in this order; any extra or repeated call makes the lists
        // unequal.
        assertEquals(List.of("inactive", "new", "active"), calls);
        // The user-links reply of validate() stored the cloud's user id beside the credential.
        assertFalse(session.getUserId() == null || session.getUserId().isEmpty());
    }

    @Test
    public void deviceIntentServiceStoresAndBroadcastsTheAccountsDevices() {
        signUp("bob@example.com");
        List<DeviceRecord> broadcast = new ArrayList<>();
        // Registered before the service runs; the receiver fails on an error extra and collects
        // the devices unwrapped from the Parceler extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                assertFalse(intent.hasExtra("request_error"));
                broadcast.addAll(Parcels.<List<DeviceRecord>>unwrap((Parcelable) intent.getParcelableExtra("devices")));
            }
        }, new IntentFilter("pelvovik.intent.action.REQUEST_DEVICES"));

        // Robolectric builds and creates the service, and onHandleIntent is then called directly
        // on the test thread instead of through startService.
        DeviceIntentService service = Robolectric.buildService(DeviceIntentService.class).create().get();
        service.onHandleIntent(new Intent(app, DeviceIntentService.class));
        // Idling the main looper delivers the local broadcast sent during handling.
        shadowOf(Looper.getMainLooper()).idle();

        // A TreeSet sorts the names, so the comparison does not depend on the order the DAO
        // returns rows in.
        TreeSet<String> stored = new TreeSet<>();
        for (DeviceRecord record : service.deviceDao.getAll()) {
            stored.add(record.getName());
        }
        assertEquals("[Back Door, Front Door]", stored.toString());
        assertEquals(2, broadcast.size());
        for (DeviceRecord record : broadcast) {
            // Every broadcast device must carry its info; the name serves as the failure message.
            assertNotNull(record.getName(), record.getInfo());
        }

        // A ring of the first doorbell is posted on one of the channels the service made for it.
        Bundle ring = new Bundle();
        // The extras mimic a push payload: the event type, the device, a call id and an aps JSON
        // string holding the alert body.
        ring.putString("event", "device:sensor:button");
        ring.putString("deviceId", broadcast.get(0).getUniqueIdentifier());
        ring.putString("callId", "call-1");
        ring.putString("aps", "{\"alert\":{\"body\":\"Someone is at the door\"}}");
        // onMessageReceived is called directly, which skips the action and message_type checks of
        // the base class's onHandleIntent.
        Robolectric.buildService(GcmListenerService.class).create().get().onMessageReceived("sender", ring);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The channel of the posted notification must belong to the group named by the ringing
        // device's id.
        assertEquals(broadcast.get(0).getUniqueIdentifier(),
                notifications.getNotificationChannel(posted.get(0).getChannelId()).getGroup());
    }
    @Test
    public void tappedRingOpensTheCallWhileFreshAndItsRecordingOnceOld() {
        signUp("cid@example.com");
        DeviceManager devices = new DeviceManager(app, session.getOAuthManager());
        // The first entry of the account's activity data is the ring that gets tapped.
        JsonObject ring = devices.getDeviceActivity(session.getUserId()).toBlocking().first()
                .getAsJsonArray("data").get(0).getAsJsonObject();
        String subscriptionId = null;
        for (JsonElement item : devices.getDevices().toBlocking().first()) {
            JsonElement device = item.getAsJsonObject().get("device");
            // The device field may be a nested object with an id or a plain id string, so both
            // forms are read; if several subscriptions match the ring's device, the last one wins.
            String deviceId = device.isJsonObject() ? device.getAsJsonObject().get("id").getAsString() : device.getAsString();
            if (deviceId.equals(ring.get("device").getAsString())) {
                subscriptionId = item.getAsJsonObject().get("id").getAsString();
            }
        }
        Intent tap = new Intent(app, NotificationReceiver.class)
                .putExtra("device_id", ring.get("device").getAsString())
                .putExtra("call_id", ring.get("callId").getAsString())
                .putExtra("subscription_id", subscriptionId);

        // A delivery one minute ago is expected to count as fresh and open CallActivity with the
        // ring's call id.
        tap.putExtra("delivery_time", System.currentTimeMillis() - 60_000);
        new NotificationReceiver().onReceive(app, tap);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the second tap's
        // intent is read on its own.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(ring.get("callId").getAsString(), call.getStringExtra("call_id"));

        // Ten minutes ago is expected to be too old, so the tap opens the recording in
        // VideoPlayerActivity, with a URL ending in the activity id.
        tap.putExtra("delivery_time", System.currentTimeMillis() - 600_000);
        new NotificationReceiver().onReceive(app, tap);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("media_url"), video.getStringExtra("media_url")
                .endsWith("/media/videos/" + ring.get("id").getAsString() + ".mp4"));
    }
}
