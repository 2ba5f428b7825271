/*
 * Exercises the activity feed end to end under Robolectric. Each test signs up a fresh account,
 * launches MainActivity, drains the IntentServices it started, switches to tab 1 and reads the
 * feed's RecyclerView. The static helpers runServices, tab, tap, row, page and dialogMessage act
 * the way a user and the system would, and PartnerJobsTest imports them too. Each test asserts two
 * sides: what rows() reads off the screen, and what DeviceManager calls made directly against the
 * cloud return. setUp runs services after the launch and again inside tab(), so work started by
 * either has finished before the feed is looked up.
 */
package com.pelvovik.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The activity feed (tab 1) opened from the launcher against the cloud stand-in, whose new account
 * has four recordings: a ring 10 minutes and a motion 90 minutes ago, a ring 26 and a motion of
 * the other doorbell 30 hours ago. Services the app starts are run as Android would run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class FeedJobsTest {

    /**
     * The cloud server for the account; its baseUrl() is the root the media, share and download
     * URLs are checked against.
     */
    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    /**
     * Applied around each test like cloud; the tests block on observables with toBlocking() rather
     * than waiting for background work themselves.
     */
    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private PelvovikApplication app;
    private Session session;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Looked up once in setUp. getChildCount counts only laid-out children, so rows(), row() and
     * swipeLeft() see just the rows that fit the configured 2000dp height.
     */
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        session = Accounts.signUp("ann@example.com", "Ann", "Lee");
        // setup() takes the activity through create, start and resume, so its first loads are
        // already queued when runServices drains them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        runServices();
        tab(main, 1);
        // The feed is the page of DevicesActivityFragment, present only once tab 1 is selected.
        feed = page(main, DevicesActivityFragment.class).findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() {
        // Destroying the screen also clears the dialogs' one-at-a-time flag for the next test.
        controller.destroy();
    }

    /**
     * Runs the services the app started as Android does, each intent on a worker thread, and
     * delivers what they broadcast.
     */
    static void runServices() throws Exception {
        // Idling first runs posted work that may itself start a service, so that service is queued
        // before the loop checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is re-read after every service, so services started while another one ran are
        // also handled, until none are left.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // A separate variable is needed because the lambda below can only capture an
            // effectively final one, and started is reassigned by the loop.
            Intent intent = started;
            IntentService service = Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class), intent).create().get();
            // onHandleIntent is protected, so it is called by reflection; a FutureTask on a fresh
            // thread gives it a worker thread, as IntentService would.
            FutureTask<Object> work = new FutureTask<>(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
            new Thread(work).start();
            // Blocks until the intent is handled; an exception from the service is rethrown here
            // wrapped in an ExecutionException and fails the test.
            work.get();
            // A frame's time, for the screens to lay out what arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Taps a tab of the launcher's screen. */
    static void tab(MainActivity main, int index) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The TabLayout's first child is the strip that holds one view per tab, so index picks the
        // tab itself.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
        // Selecting a tab can start services to load its page, so they are run before the caller
        // looks at the page.
        runServices();
    }

    /** Taps a view, then lets the click's work and the bindings' re-enabling of clicks run. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose text (a button's or a label's) reads this. */
    static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            // contentEquals compares text with any CharSequence the view holds, such as a Spanned,
            // not only a String.
            if (label != null && text.contentEquals(label.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The view of the screen's page shown by this fragment. */
    public static View page(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of that type; its view is null if the fragment has not
            // created one.
            if (type.isInstance(page)) return page.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The feed as shown: "# header" rows, and "event / doorbell" rows. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            TextView header = row.findViewById(R.id.titleTextView);
            // A row counts as a day header when it has a titleTextView; any other row must have
            // both the event and the device name views, or the cast or getText throws.
            rows.add(header != null ? "# " + header.getText()
                    : ((TextView) row.findViewById(R.id.eventTextView)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.deviceNameTextView)).getText());
        }
        return rows;
    }

    /** The recordings the cloud stand-in holds for the account, newest first. */
    private JsonArray cloudActivities() {
        // Blocks for the first emission and returns its data array; the feed tests rely on it
        // being newest first, as in get(0).
        return new DeviceManager(app, session.getOAuthManager()).getDeviceActivity(session.getUserId())
                .toBlocking().first().getAsJsonArray("data");
    }

    /** Deletes a recording on the cloud, as the account's other phone would. */
    private void deleteElsewhere(JsonObject activity) {
        DeviceManager devices = new DeviceManager(app, session.getOAuthManager());
        for (JsonElement item : devices.getDevices().toBlocking().first()) {
            JsonObject subscription = item.getAsJsonObject();
            // JsonElement.equals compares values, so the subscription's device id matches the
            // activity's device field whether it came as a string or a number.
            if (subscription.getAsJsonObject("device").get("id").equals(activity.get("device"))) {
                // Deletes through the subscription that owns the recording's device; if no
                // subscription matches, nothing is deleted and no error is raised.
                devices.deleteDeviceActivities(subscription.get("id").getAsString(), activity.get("id").getAsString())
                        .toBlocking().first();
            }
        }
    }

    /** Swipes a row to the left with a finger, which opens its options over it. */
    private View swipeLeft(int position) {
        View row = feed.getChildAt(position);
        // The gesture runs along the row's vertical middle, starting 10 pixels inside its right
        // edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        long start = SystemClock.uptimeMillis();
        feed.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 16 ms apart, each a tenth of x further left, ending at 0; for a
            // 1000-pixel row x is 990, then 891, 792 and so on down to 0.
            feed.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16, MotionEvent.ACTION_MOVE, x - step * x / 10, y, 0));
        }
        feed.dispatchTouchEvent(MotionEvent.obtain(start, start + 176, MotionEvent.ACTION_UP, 0, y, 0));
        // A second of simulated time lets the swipe's animation finish and the options popup show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return popup().getContentView();
    }

    private PopupWindow popup() {
        // The last popup shown anywhere in the app; after it is dismissed, isShowing() is false
        // but it is still returned.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The message of the dialog the screen shows. */
    static String dialogMessage(Activity screen) {
        // Idling lets the dialog fragment's commit run; without it the lookup below finds nothing
        // and the method fails with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        BlurredDialog dialog = (BlurredDialog) screen.getFragmentManager().findFragmentByTag(BlurredDialog.tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.message_text_view)).getText().toString();
    }

    private static int status(String url) throws Exception {
        // HttpURLConnection follows redirects by default, so this is the status of the final page.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void feedGroupsRecordingsByDayAndSaysWhenThereAreNone() throws Exception {
        List<String> rows = rows();
        ZoneId zone = ZoneId.systemDefault();
        Instant now = Instant.now();
        // Counts the local calendar days the four recordings fall on. At 15:00 all four span two
        // days (today and yesterday); at 00:30 the 90-minute one falls yesterday and the 26- and
        // 30-hour ones the day before, giving three days.
        long days = Stream.of(600, 5400, 26 * 3600, 30 * 3600)
                .map(seconds -> now.minusSeconds(seconds).atZone(zone).toLocalDate()).distinct().count();
        // Each recording gets one row, plus one header row per day.
        assertEquals(4 + days, rows.size());
        assertTrue(rows.get(0).startsWith("# "));
        // Row 1 is the newest recording, the ring 10 minutes ago.
        assertEquals("Doorbell button pressed / Front Door", rows.get(1));
        assertEquals("Motion detected / Back Door", rows.get(rows.size() - 1));
        // The headers must all differ, so no day's header appears twice.
        assertEquals(days, rows.stream().filter(row -> row.startsWith("# ")).distinct().count());

        // The recordings are deleted on another phone; the feed opened again says there are none.
        for (JsonElement activity : cloudActivities()) deleteElsewhere(activity.getAsJsonObject());
        // Leaving the tab and coming back makes the feed load afresh from the cloud.
        tab(main, 0);
        tab(main, 1);
        assertEquals(0, feed.getAdapter().getItemCount());
        ViewGroup empty = main.findViewById(R.id.noActivityYetLayout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty-state layout's first child holds its message.
        assertEquals(main.getString(R.string.no_activity_yet), ((TextView) empty.getChildAt(0)).getText().toString());
    }

    @Test
    public void filterByADoorbellShowsOnlyItsRecordings() throws Exception {
        // The toolbar's right button opens the filter screen for a result.
        tap(main.findViewById(R.id.toolbar).findViewById(R.id.right_toolbar_image_button));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric only records the started activity, so the filter screen is built from the
        // recorded intent.
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, request).setup().get();
        tap(row(filters.findViewById(R.id.recyclerView), R.id.textView, "Back Door").findViewById(R.id.itemLayout));
        tap(filters.findViewById(R.id.right_toolbar_image_button));
        assertTrue(filters.isFinishing());
        // Hands the filter screen's result back to the launcher, as the system would once it
        // finishes.
        shadowOf(main).receiveResult(request, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        runServices();

        List<String> rows = rows();
        // Back Door has a single recording, so the feed shows one day header and one row.
        assertEquals(2, rows.size());
        assertEquals("Motion detected / Back Door", rows.get(1));
    }

    @Test
    public void tappedRecordingPlaysItsVideo() throws Exception {
        // Row 0 is a day header, so row 1 is the newest recording.
        tap(feed.getChildAt(1).findViewById(R.id.contentView));
        runServices();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("media_url");
        // The player is given the video file named after the newest recording's cloud id.
        assertEquals(cloud.baseUrl() + "media/videos/" + cloudActivities().get(0).getAsJsonObject().get("id").getAsString() + ".mp4", url);
        assertEquals(200, status(url));
    }

    @Test
    public void sharedRecordingGetsAPublicLink() throws Exception {
        tap(swipeLeft(1).findViewById(R.id.shareButton));
        runServices();

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String url = share.getStringExtra(Intent.EXTRA_TEXT);
        // The second argument makes a failure message show the URL that was actually shared.
        assertTrue(url, url.startsWith(cloud.baseUrl() + "public/videos/"));
        assertEquals(200, status(url));
    }

    @Test
    public void downloadSpinsUntilTheVideoIsSaved() throws Exception {
        tap(swipeLeft(1).findViewById(R.id.downloadButton));
        runServices();
        // Left and returned to, the feed is loaded afresh and the row still shows its download.
        tab(main, 0);
        tab(main, 1);
        // The spinner still shows in the freshly loaded row, so the download's state outlives the
        // adapter that started it.
        assertEquals(View.VISIBLE, feed.getChildAt(1).findViewById(R.id.activityIndicator).getVisibility());

        // The system's download manager fetches the video and reports it done.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The downloaders of earlier tests hear the request as well; the last one queued is this app's.
        long id = -1;
        Cursor queued = downloads.query(new DownloadManager.Query());
        while (queued.moveToNext()) id = Math.max(id, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The request must point at a video the cloud actually serves.
        assertEquals(200, status(shadowOf(request).getUri().toString()));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marks the download done and broadcasts its completion as the system's download manager
        // would, with the id the app is listening for.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertEquals(main.getString(R.string.video_download_success), dialogMessage(main));
        assertEquals(View.GONE, feed.getChildAt(1).findViewById(R.id.activityIndicator).getVisibility());
    }

    @Test
    public void downloadOfARecordingDeletedElsewhereSaysItFailed() throws Exception {
        deleteElsewhere(cloudActivities().get(0).getAsJsonObject());
        tap(swipeLeft(1).findViewById(R.id.downloadButton));
        // The spinner shows as soon as the button is tapped, before any service runs.
        assertEquals(View.VISIBLE, feed.getChildAt(1).findViewById(R.id.activityIndicator).getVisibility());
        runServices();

        // With the recording gone from the cloud, the request fails and a failure dialog replaces
        // the spinner.
        assertEquals(main.getString(R.string.video_download_requested_failed), dialogMessage(main));
        assertEquals(View.GONE, feed.getChildAt(1).findViewById(R.id.activityIndicator).getVisibility());
    }

    @Test
    public void deleteAfterAnUndoRemovesTheRecording() throws Exception {
        tap(swipeLeft(1).findViewById(R.id.deleteButton));
        // Delete asks for confirmation in a popup; Undo closes it without touching the cloud.
        tap(popup().getContentView().findViewById(R.id.undoActivityItemButton));
        assertFalse(popup().isShowing());
        assertEquals(4, cloudActivities().size());

        tap(swipeLeft(1).findViewById(R.id.deleteButton));
        // The popup's delete button confirms, and the services it starts remove the recording on
        // the cloud.
        tap(popup().getContentView().findViewById(R.id.deleteActivityItemButton));
        runServices();
        assertFalse(popup().isShowing());
        assertEquals(3, cloudActivities().size());
        // With the 10-minute ring gone, the 90-minute Front Door motion is now the newest row.
        assertEquals("Motion detected / Front Door", rows().get(1));
    }
}
