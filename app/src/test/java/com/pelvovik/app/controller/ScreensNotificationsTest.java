package com.pelvovik.app.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.GsonBuilder;
import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.device.DeviceRecord;
import com.pelvovik.app.model.device.DeviceRecordDeserializer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A doorbell's notification settings: a switch turned off on the screen is off on the
 * cloud stand-in, so the screen opened again shows it off.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensNotificationsTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private PelvovikApplication app;

    @Before
    public void setUp() throws Exception {
        app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        // The returned session is not kept; firstDevice reaches it again through the application
        // component.
        Accounts.signUp("ann@example.com", "Ann", "Lee");
    }

    /** The account's first doorbell, read from the device list as DeviceIntentService reads it. */
    private DeviceRecord firstDevice() {
        DeviceManager deviceManager = new DeviceManager(app, app.applicationComponent.getSession().getOAuthManager());
        // The device list arrives as JSON, and the registered DeviceRecordDeserializer lets Gson
        // build DeviceRecord objects from it; index 0 assumes the new account has at least one
        // doorbell, and an empty list would throw here.
        return new GsonBuilder().registerTypeAdapter(DeviceRecord.class, new DeviceRecordDeserializer()).create()
                .fromJson(deviceManager.getDevices().toBlocking().first(), DeviceRecord[].class)[0];
    }

    private NotificationsActivity open(DeviceRecord device) {
        // The device goes in wrapped by Parceler, and motion policy is passed as enabled.
        Intent intent = new Intent(app, NotificationsActivity.class)
                .putExtra(NotificationsActivity.Companion.getDeviceExtraKey(), Parcels.wrap(device))
                .putExtra(NotificationsActivity.Companion.getMotionPolicyEnabledExtraKey(), true);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out; the screen is never destroyed here.
        return Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
    }

    @Test
    public void switchTurnedOffStaysOffOnTheCloud() {
        // Read once, before any change, and reused for both screens.
        DeviceRecord device = firstDevice();

        NotificationsActivity first = open(device);
        // A fresh account starts with the button-pressed notification on.
        assertTrue(((SwitchCompat) first.findViewById(R.id.buttonPressedSwitch)).isChecked());
        // The row's button is tapped rather than the switch itself.
        first.findViewById(R.id.button_pressed_button).performClick();
        // Runs the bindings' re-enable of clicks, which later tests rely on.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchCompat) first.findViewById(R.id.buttonPressedSwitch)).isChecked());

        NotificationsActivity again = open(device);
        assertFalse(((SwitchCompat) again.findViewById(R.id.buttonPressedSwitch)).isChecked());
        // The motion switch, never touched, stays on, so turning one setting off left the other as
        // it was.
        assertTrue(((SwitchCompat) again.findViewById(R.id.motionDetectionSwitch)).isChecked());
    }
}
