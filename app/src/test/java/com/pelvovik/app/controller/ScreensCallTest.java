package com.pelvovik.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.controller.dialogs.BlurredDialog;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The live call: CallActivity asks the cloud stand-in for the call, plays the stream it
 * returns on the native stand-in, and hangs up; a doorbell that can't take the call ends it with
 * a message instead of a spinner that never stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensCallTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private PelvovikApplication app;
    private DeviceManager deviceManager;
    private ActivityController<CallActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        Session session = Accounts.signUp("ann@example.com", "Ann", "Lee");
        deviceManager = new DeviceManager(app, session.getOAuthManager());
    }

    @After
    public void tearDown() {
        // Destroying the screen also clears the dialogs' one-at-a-time flag for the next test.
        controller.destroy();
    }

    /** The id of the account's doorbell with this name, as the device list gives it. */
    private String deviceId(String name) {
        for (JsonElement item : deviceManager.getDevices().toBlocking().first()) {
            JsonObject device = item.getAsJsonObject().getAsJsonObject("device");
            if (device.get("name").getAsString().equals(name)) return device.get("id").getAsString();
        }
        throw new AssertionError("no device " + name);
    }

    private CallActivity call(String deviceName) {
        Intent intent = new Intent(app, CallActivity.class)
                .putExtra("device_id", deviceId(deviceName))
                .putExtra("call_id", "call-1")
                .putExtra("call_trigger", 1)
                .putExtra("show_partners", true);
        controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void callToAnOnlineDoorbellPlaysAndHangsUp() {
        CallActivity activity = call("Front Door");

        assertEquals(View.GONE, activity.findViewById(R.id.activityIndicator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partnersButton).getVisibility());

        activity.findViewById(R.id.portHangUpButton).performClick();
        // Runs the bindings' re-enable of clicks, which later tests rely on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callToAnOfflineDoorbellEndsWithAMessage() {
        CallActivity activity = call("Back Door");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.activityIndicator).getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentByTag(BlurredDialog.tag));
        assertFalse(activity.isFinishing());
    }
}
