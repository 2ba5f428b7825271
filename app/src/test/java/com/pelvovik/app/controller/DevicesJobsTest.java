/*
 * Tests a person's doorbells through the UI: the device list on MainActivity's first tab, the
 * settings overview a row's gear opens, the editors the overview's rows start, and deletion from
 * the account tab. Every test grants three permissions and signs Ann up. launch() builds
 * MainActivity and runs the DeviceIntentService it started. overview() taps a row's gear, open()
 * moves from the overview into an editor, and back() hands the editor's result to the overview.
 * Each outcome is read twice: from the cloud through DeviceManager via subscription() and
 * stored(), and from the overview's or list's labels.
 */
package com.pelvovik.app.controller;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static com.pelvovik.app.controller.FeedJobsTest.page;
import static com.pelvovik.app.controller.StartTest.next;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.model.device.DeviceInfo;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.device.DeviceSettings;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.service.DeleteDeviceIntentService;
import com.pelvovik.app.service.DeviceIntentService;
import com.pelvovik.app.service.DeviceService;
import com.pelvovik.app.service.DeviceStatusService;
import com.pelvovik.app.service.PelvovikServiceFactory;
import com.pelvovik.app.service.SharingService;
import com.pelvovik.app.util.extension.ContextExtsKt;

import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A person's doorbells and their settings, from the launcher by touch
 * against the cloud stand-in, with the app's schedulers run in place. Each job checks what the
 * stand-in stored and what the device list or the settings overview shows afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest {

    /**
     * A JUnit rule set up before and torn down after each test; Accounts.signUp and every
     * DeviceManager call below go to it.
     */
    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    /**
     * One instance per test, since JUnit builds a new test object each time; used for services,
     * preferences, permissions and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * shareWithPat replaces this session, so devices(), subscription() and stored() then act as
     * Pat.
     */
    private Session session;

    @Before
    public void signUp() {
        // Granted before any screen is built, so the screens' permission checks see them as
        // granted.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        session = Accounts.signUp("ann@example.com", "Ann", "Lee");
    }

    private static void idle() {
        // Runs every main-looper task due within the next second of simulated time, including
        // posts delayed by up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap, after which the main looper runs what it posted (the bindings take taps again only then). */
    private static void tap(View view) {
        view.performClick();
        // Without idling, work the click posted would still be pending when the next view is
        // tapped or read.
        idle();
    }

    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Runs the services of the given type the app has started, as Android would. */
    private <T extends IntentService> void runStarted(Class<T> type) {
        // getNextStartedService removes each intent it returns, so the queue is drained. Started
        // services of any other type are consumed here and never run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // create() then handleIntent() runs the service's work synchronously on the test
                // thread.
                Robolectric.buildIntentService(type, intent).create().handleIntent();
            }
        }
        // Idles afterwards so that what the service posted back to the main looper is delivered
        // before the caller reads the screen.
        idle();
    }

    /** The launcher, signed in, with the device list its first tab asked DeviceIntentService for. */
    private ActivityController<MainActivity> launch() {
        // The package's launch intent, which AccountJobsTest checks resolves to MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The list fills only once the DeviceIntentService that MainActivity started has run.
        runStarted(DeviceIntentService.class);
        return main;
    }

    /** The row of a list (device list or account tab), scrolled into view, whose text view shows the name, or null. */
    private static View row(View page, int textId, String name) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Each position is scrolled to and idled first, because an off-screen row has no view
        // holder. Rows lacking the text view are skipped, and the first exact match is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(textId);
            if (text != null && name.equals(text.getText().toString())) return row;
        }
        // Null rather than a failure, so the deletion test can assert that a row is gone.
        return null;
    }

    private static View deviceRow(MainActivity main, String name) {
        View row = row(page(main, MyDevicesFragment.class), R.id.deviceNameTextView, name);
        assertNotNull("no row for " + name, row);
        return row;
    }

    /** The settings overview the gear of the named doorbell's row opens. */
    private ActivityController<DeviceSettingsActivity> overview(String name) {
        MainActivity main = launch().get();
        tap(deviceRow(main, name).findViewById(R.id.settingsButton));
        return Robolectric.buildActivity(DeviceSettingsActivity.class, next(main, DeviceSettingsActivity.class)).setup();
    }

    /** Taps an overview row, opens the editor it starts (the overview stops meanwhile) and taps the given views there. */
    private <T extends Activity> ActivityController<T> open(ActivityController<DeviceSettingsActivity> overview, int rowId, Class<T> type, int... taps) {
        // The order follows Android: the row tap starts the editor, the overview pauses and stops
        // while the editor covers it, then the editor is set up and the given taps run in order.
        tap(overview.get(), rowId);
        Intent request = next(overview.get(), type);
        overview.pause().stop();
        ActivityController<T> editor = Robolectric.buildActivity(type, request).setup();
        for (int id : taps) tap(editor.get(), id);
        return editor;
    }

    /** Returns from the closed editor to the overview with its result; gives the overview's label text. */
    private static String back(ActivityController<DeviceSettingsActivity> overview, Activity editor, int labelId) {
        // The editor must have finished by itself; then the overview restarts, gets
        // onActivityResult with the editor's result and resumes, the order Android delivers them
        // in.
        assertTrue(editor.isFinishing());
        overview.restart();
        shadowOf(overview.get()).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        overview.resume();
        idle();
        return text(overview.get(), labelId);
    }

    private DeviceManager devices() {
        // Built anew on each call from the current session, so it follows the switch to Pat.
        return new DeviceManager(app, session.getOAuthManager());
    }

    /** The subscription id of the signed-in person's doorbell with that name on the stand-in, or null. */
    private String subscription(String name) {
        // Each item is a subscription whose nested device object carries the name. The first
        // subscription whose device name matches gives its id.
        for (JsonElement item : devices().getDevices().toBlocking().first()) {
            JsonObject subscription = item.getAsJsonObject();
            if (subscription.getAsJsonObject("device").get("name").getAsString().equals(name)) return subscription.get("id").getAsString();
        }
        return null;
    }

    private DeviceSettings stored(String name) {
        return devices().getDeviceSettings(subscription(name)).toBlocking().first();
    }

    /** Ann's "Front Door", renamed "Ann's Door", is shared with Pat under the acl; Pat, with two doorbells of their own, signs in. */
    private void shareWithPat(String acl) {
        // The rename runs as Ann before the session switches. It keeps the shared doorbell apart
        // from Pat's own "Front Door", since row() and subscription() take the first name match.
        String auth = session.getOAuthManager().getAuthorizationHeader();
        String id = subscription("Front Door");
        PelvovikServiceFactory.createApiService(app, DeviceService.class).updateName(auth, id, "Ann's Door").toBlocking().first();
        PelvovikServiceFactory.createApiService(app, SharingService.class).inviteContact(auth, id, "pat@example.com", acl).toBlocking().first();
        // From here on the session, and so every later cloud read, is Pat's.
        session = Accounts.signUp("pat@example.com", "Pat", "Kim");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListShowsEveryPartOfEachRowAndTheBadgeOpensTheStatus() {
        MainActivity main = launch().get();
        for (String name : new String[]{"Front Door", "Back Door"}) {
            ViewGroup row = (ViewGroup) deviceRow(main, name);
            // Every doorbell row must show a check-in line.
            assertTrue(((TextView) row.findViewById(R.id.deviceStatusTextView)).getText().toString().startsWith("Last check-in: "));
            for (int id : new int[]{R.id.avatarImageView, R.id.deviceNameTextView, R.id.deviceStatusTextView, R.id.settingsButton, R.id.watchLiveButton}) {
                View view = row.findViewById(id);
                // Each view's bounds are mapped into the row's coordinates: a view 10 px from the
                // row's top and 40 px high gives top 10 and bottom 50, which passes in an 80 px
                // row.
                Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
                row.offsetDescendantRectToMyCoords(view, bounds);
                assertTrue(name + " " + app.getResources().getResourceEntryName(id) + " " + bounds,
                        bounds.height() > 0 && bounds.top >= 0 && bounds.bottom <= row.getHeight());
            }
        }
        // Front Door's badge is present but invisible; Back Door's is visible because its doorbell
        // is offline.
        assertEquals(View.INVISIBLE, deviceRow(main, "Front Door").findViewById(R.id.connectionStatusLayout).getVisibility());

        // The badge of the doorbell the stand-in has offline opens its status.
        View badge = deviceRow(main, "Back Door").findViewById(R.id.connectionStatusLayout);
        assertEquals(View.VISIBLE, badge.getVisibility());
        tap(badge);
        DeviceStatusActivity status = Robolectric.buildActivity(DeviceStatusActivity.class, next(main, DeviceStatusActivity.class)).setup().get();
        // The status screen's labels are filled only after the DeviceStatusService it started has
        // run.
        runStarted(DeviceStatusService.class);
        assertEquals("Back Door", text(status, R.id.title_text_view));
        DeviceInfo info = devices().getDeviceInfo(subscription("Back Door")).toBlocking().first();
        assertEquals(app.getString(info.getStatus().getLocalizedNameId()), text(status, R.id.mWifiConnectionStatusTextView));
        assertEquals(app.getString(R.string.offline), text(status, R.id.mOnlineStatusTextView));
    }

    @Test
    public void overviewLetsTheOwnerEditAndAReadOnlyShareOnlyLook() {
        // The acl string is passed as it stands; the test name calls it a read-only share.
        shareWithPat("device:read");
        DeviceSettingsActivity own = overview("Front Door").get();
        assertEquals("Doorbell name", text(own, R.id.deviceNameButton));
        assertEquals("Speaker volume", text(own, R.id.speakerVolumeButton));
        assertEquals("Notifications", text(own, R.id.notificationsButton));
        assertEquals("Front Door", text(own, R.id.deviceNameTextView));
        assertEquals(app.getString(R.string.image_quality_720p_better), text(own, R.id.imageQualityTextView));
        assertTrue(own.findViewById(R.id.deviceNameButton).isEnabled());
        assertTrue(own.findViewById(R.id.ledButton).isEnabled());
        assertEquals(View.VISIBLE, own.findViewById(R.id.sharingButton).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.sharingSettingsReadOnlyView).getVisibility());

        DeviceSettingsActivity shared = overview("Ann's Door").get();
        // Read as Pat, so a share also reports the stored profile, and the label matches it.
        assertEquals(DeviceSettings.VideoProfile.VideoProfile720pBetter, stored("Ann's Door").getVideoProfile());
        assertEquals(app.getString(R.string.image_quality_720p_better), text(shared, R.id.imageQualityTextView));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.sharingSettingsReadOnlyView).getVisibility());
        assertTrue(text(shared, R.id.sharingSettingsReadOnlyTextView).contains("Ann Lee"));
        assertEquals(View.GONE, shared.findViewById(R.id.sharingButton).getVisibility());
        // All seven editable rows of a share are disabled.
        for (int id : new int[]{R.id.deviceNameButton, R.id.ledButton, R.id.indoorChimeButton, R.id.outdoorChimeButton,
                R.id.motionDetectionButton, R.id.imageQualityButton, R.id.speakerVolumeButton}) {
            assertFalse(shared.findViewById(id).isEnabled());
        }
        // The tap still reaches the row, and it must start no activity.
        tap(shared, R.id.ledButton);
        assertNull(shadowOf(shared).getNextStartedActivity());
    }

    @Test
    public void renameRefusesATooShortNameKeepsWhatIsTypedAndStoresTheNewName() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        ActivityController<RenamePelvoVikActivity> rename = open(overview, R.id.deviceNameButton, RenamePelvoVikActivity.class);
        EditText field = rename.get().findViewById(R.id.deviceNameEditText);
        assertEquals("Front Door", field.getText().toString());

        // Three characters, one below the lower bound of 4 that the message is formatted with.
        field.setText("Abc");
        tap(rename.get(), R.id.right_toolbar_image_button);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.content_layout).getRootView();
        assertEquals(app.getString(R.string.invalid_device_name, 4, 20), ((TextView) dialog.findViewById(R.id.message_text_view)).getText().toString());
        tap(dialog.findViewById(R.id.dismiss_button));
        // The refused name left the stored name unchanged.
        assertNotNull(subscription("Front Door"));

        // A return to the app keeps what the person typed.
        field.setText("Porch Door");
        // A stop and restart must keep the typed text in the field.
        rename.pause().stop().restart().resume();
        assertEquals("Porch Door", field.getText().toString());
        tap(rename.get(), R.id.right_toolbar_image_button);
        assertNotNull(subscription("Porch Door"));
        assertEquals("Porch Door", back(overview, rename.get(), R.id.deviceNameTextView));
    }

    @Test
    public void deviceInformationCountsTenDaysAsDays() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        tap(overview.get(), R.id.informationButton);
        Intent request = next(overview.get(), DeviceInfoActivity.class);
        DeviceInfo stored = devices().getDeviceInfo(subscription("Front Door")).toBlocking().first();
        // The Joda clock is fixed 10 days and 1 hour ahead of now, so the last check-in, read just
        // before, counts as 10 days ago.
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + Duration.ofDays(10).plusHours(1).toMillis());
        try {
            DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, request).setup().get();
            assertEquals("10 days ago", text(info, R.id.lastCheckInTextView));
            assertEquals(String.valueOf(stored.getFirmwareVersion()), text(info, R.id.firmwareVersionTextView));
            assertEquals(stored.getSerialNumber(), text(info, R.id.serialNumberTextView));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void imageQualityIsStoredAndLabelled() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        // Picks 480p, then leaves with the left toolbar button, which must close the editor for
        // back() to pass.
        Activity quality = open(overview, R.id.imageQualityButton, ImageQualityActivity.class,
                R.id.videoProfile480pButton, R.id.left_toolbar_image_button).get();
        assertEquals(DeviceSettings.VideoProfile.VideoProfile480p, stored("Front Door").getVideoProfile());
        assertEquals(app.getString(R.string.image_quality_480p), back(overview, quality, R.id.imageQualityTextView));
    }

    @Test
    public void ledBrightnessAndOffAreStoredAndShown() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        // Choosing high brightness is stored at once, before the editor closes.
        Activity led = open(overview, R.id.ledButton, LEDSettingsActivity.class, R.id.high_brightness_color_button).get();
        assertEquals(DeviceSettings.LedBrightness.LedBrightnessHigh, stored("Front Door").getLedBrightness());
        tap(led, R.id.toggle_switch_led);
        tap(led, R.id.button_toolbar_left);
        // Switching the LED off clears the enabled flag on the cloud, and the overview then shows
        // "Off" in place of the colour bubble.
        assertFalse(stored("Front Door").isLedBrightNessEnabled());
        assertEquals("Off", back(overview, led, R.id.ledStatusTextView));
        assertEquals(View.VISIBLE, overview.get().findViewById(R.id.ledStatusTextView).getVisibility());
        assertEquals(View.GONE, overview.get().findViewById(R.id.ledView).getVisibility());
    }

    @Test
    public void pickedLedColourIsStoredAndShown() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        Activity led = open(overview, R.id.ledButton, LEDSettingsActivity.class, R.id.led_indicator_button).get();
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, next(led, ColorPickerActivity.class)).setup().get();
        idle();
        View gradient = picker.findViewById(R.id.gradientView);
        // A single synthetic ACTION_UP at 80 % of the gradient's width and 20 % of its height
        // picks the colour.
        gradient.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, gradient.getWidth() * 0.8f, gradient.getHeight() * 0.2f, 0));
        tap(picker, R.id.right_toolbar_image_button);
        assertTrue(picker.isFinishing());
        DeviceSettings stored = stored("Front Door");
        // The colour the picker put into its own intent's extra must be the one stored on the
        // cloud.
        assertEquals(picker.getIntent().getStringExtra(ColorPickerActivity.colorExtraKey), stored.getColorHex());
        assertFalse("#00AAFF".equals(stored.getColorHex()));

        // The picker's result is handed to the LED editor by hand, since only the overview's
        // return goes through back().
        shadowOf(led).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tap(led, R.id.button_toolbar_left);
        back(overview, led, R.id.ledStatusTextView);
        View bubble = overview.get().findViewById(R.id.ledView);
        // The overview's bubble is painted with the stored colour.
        assertEquals(stored.getColor(), ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void motionDetectionOffIsStoredAndShown() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        Activity motion = open(overview, R.id.motionDetectionButton, MotionDetectionActivity.class,
                R.id.toggle_switch_motion_detection, R.id.button_toolbar_left).get();
        assertFalse(stored("Front Door").isMotionPolicyEnabled());
        assertEquals("Off", back(overview, motion, R.id.motionDetectionTextView));
    }

    @Test
    public void indoorChimeOffIsStoredAndShown() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        Activity chime = open(overview, R.id.indoorChimeButton, IndoorChimeActivity.class,
                R.id.toggle_switch_indoor_chime, R.id.button_toolbar_left).get();
        assertFalse(stored("Front Door").isIndoorChimeEnabled());
        assertEquals("Off", back(overview, chime, R.id.indoorChimeTextView));
    }

    @Test
    public void outdoorChimeVolumeAndOffAreStoredAndItsLabelFollows() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        // Before any change the outdoor chime reads "On".
        assertEquals("On", text(overview.get(), R.id.outdoorChimeTextView));
        // Taps low volume first, then switches the chime off, then leaves; both the level and the
        // switch are stored.
        Activity chime = open(overview, R.id.outdoorChimeButton, OutdoorChimeActivity.class,
                R.id.low_volume_button, R.id.toggle_switch_outdoor_chime, R.id.button_toolbar_left).get();
        assertEquals(DeviceSettings.OutdoorChimeLevel.OutdoorChimeLow, stored("Front Door").getOutdoorChimeLevel());
        assertFalse(stored("Front Door").isOutdoorChimeEnabled());
        assertEquals("Off", back(overview, chime, R.id.outdoorChimeTextView));
    }

    @Test
    public void speakerVolumeIsKeptOnThePhoneAndShown() {
        ActivityController<DeviceSettingsActivity> overview = overview("Front Door");
        Activity volume = open(overview, R.id.speakerVolumeButton, SpeakerVolumeActivity.class,
                R.id.speakerVolumeLowLayout, R.id.left_toolbar_image_button).get();
        // Speaker volume is read from the default preferences on the phone, not from the cloud, as
        // its ordinal.
        assertEquals(DeviceSettings.SpeakerVolume.SpeakerVolumeLow.getOrdinal(), ContextExtsKt.getDefaultPrefs(app).getSpeakerVolume());
        assertEquals("Low", back(overview, volume, R.id.speakerVolumeTextView));
    }

    @Test
    public void leavingASharedDoorbellAndDeletingAnOwnedOneDropThemFromTheAccountTab() {
        // Shared under this acl, Ann's renamed doorbell is in Pat's account tab as well.
        shareWithPat("device:basic");
        ActivityController<MainActivity> main = launch();
        ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        // The shared doorbell is left first and the owned one deleted second, each in the same
        // flow.
        for (String name : new String[]{"Ann's Door", "Front Door"}) {
            tap(row(page(main.get(), AccountFragment.class), R.id.titleButton, name).findViewById(R.id.titleButton));
            Intent request = next(main.get(), DeleteDeviceActivity.class);
            // MainActivity is paused and stopped while the delete screen covers it, and it is
            // restarted after.
            main.pause().stop();
            DeleteDeviceActivity delete = Robolectric.buildActivity(DeleteDeviceActivity.class, request).setup().get();
            idle();
            tap(delete, R.id.button_delete_device);
            // The confirmation dialog's accept button starts the deletion service.
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.accept_button));
            runStarted(DeleteDeviceIntentService.class);
            assertTrue(name, delete.isFinishing());
            assertNull(subscription(name));

            main.restart().resume();
            idle();
            // After the restart the account tab must no longer list the name.
            assertNull(name, row(page(main.get(), AccountFragment.class), R.id.titleButton, name));
        }
    }
}
