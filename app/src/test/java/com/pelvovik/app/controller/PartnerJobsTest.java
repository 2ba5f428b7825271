/*
 * Tests the Account tab's partner rows (Nest, IFTTT, Kevo), and Nest's use in a doorbell's
 * settings and in a call, using FeedJobsTest's static helpers. setUp only signs up, and each test
 * calls launch(tab) itself, so tests that need a linked Nest can link it on the cloud with
 * linkNestEarlier() before the screen first loads. Web sign-in is driven by next() and browse():
 * they fetch pages over HTTP and hand the resulting URL to the web view's client, as a browser
 * would. Results are checked on the screen and on the cloud, through userLinks() and the Nest
 * endpoint.
 */
package com.pelvovik.app.controller;

import static com.pelvovik.app.controller.FeedJobsTest.page;
import static com.pelvovik.app.controller.FeedJobsTest.row;
import static com.pelvovik.app.controller.FeedJobsTest.runServices;
import static com.pelvovik.app.controller.FeedJobsTest.tab;
import static com.pelvovik.app.controller.FeedJobsTest.tap;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.controller.partners.IFTTTActivity;
import com.pelvovik.app.controller.partners.KevoMoreInfoActivity;
import com.pelvovik.app.controller.partners.NestPartnerAuthorizationActivity;
import com.pelvovik.app.controller.partners.NestPartnerDeviceConfigurationActivity;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.model.session.Session;

import java.net.HttpURLConnection;
import java.net.URL;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The partners of the Account tab (Nest, IFTTT, Kevo) and Nest's use in a doorbell's settings and
 * in a call, opened from the launcher against the cloud stand-in, which also stands in for Nest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PartnerJobsTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private PelvovikApplication app;
    private Session session;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        // The app keeps its Nest credential through AsyncTasks; they run in place too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        session = Accounts.signUp("ann@example.com", "Ann", "Lee");
    }

    @After
    public void tearDown() {
        // controller is assigned in launch(), which each test calls.
        controller.destroy();
    }

    /**
     * Builds and resumes the launcher, runs what it started, then selects the tab and runs what
     * that started.
     */
    private void launch(int tab) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        runServices();
        tab(main, tab);
    }

    private View nestRow() {
        return row(page(main, AccountFragment.class).findViewById(R.id.recyclerView), R.id.button, "Nest");
    }

    private View accountButton(String text) {
        // Returns the button itself, which is what taps must reach, rather than the whole row.
        return row(page(main, AccountFragment.class).findViewById(R.id.recyclerView), R.id.button, text).findViewById(R.id.button);
    }

    private String nestRowSubtitle() {
        // Idling first lets any pending refresh of the row, for example after a resume, reach the
        // subtitle.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) nestRow().findViewById(R.id.subtitleTextView)).getText().toString();
    }

    /** What a browser does with a page of the stand-in: it follows the redirect, or the page's one link. */
    private static String next(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are switched off so a 3xx response's Location can be returned rather than
        // followed.
        page.setInstanceFollowRedirects(false);
        if (page.getResponseCode() / 100 == 3) return new URL(new URL(url), page.getHeaderField("Location")).toString();
        String html = new String(page.getInputStream().readAllBytes(), UTF_8);
        // With DOTALL, the greedy leading .* makes this capture the last href in the page, which
        // is the only one on the pages used here.
        return new URL(new URL(url), html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1")).toString();
    }

    private static String text(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), UTF_8);
    }

    /** Follows the web view's page one step, letting the screen's client see the URL first. */
    private static void browse(WebView web) throws Exception {
        String url = next(shadowOf(web).getLastLoadedUrl());
        // Loads the URL only when the client does not take it over, so a callback URL the screen
        // handles is never loaded.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Links Nest to the account on the cloud, as done earlier; returns the Nest token. */
    private String linkNestEarlier() throws Exception {
        NestPartnerService nest = new NestPartnerService(app, session.getOAuthManager());
        // Two steps from the authorization URL lead to a redirect whose Location carries the
        // token.
        String location = next(next(nest.getAuthorizationURL()));
        // Takes the token's value up to the next & or the end; for ...access_token=abc&state=1 it
        // returns abc.
        String token = location.replaceAll(".*access_token=([^&]+).*", "$1");
        // Registers the token with the cloud, blocking until it answers, so the link exists before
        // launch().
        nest.authenticate(token).toBlocking().first();
        return token;
    }

    private JsonObject userLinks() {
        return new com.pelvovik.app.model.user.UserManager(app, session).getUserLinks().toBlocking().first();
    }

    @Test
    public void nestLinksThroughItsSignInPageEvenWhenLeftMidway() throws Exception {
        launch(2);
        // Before linking, the row offers to connect.
        assertEquals("Connect", nestRowSubtitle());
        tap(accountButton("Nest"));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<NestPartnerAuthorizationActivity> signIn =
                Robolectric.buildActivity(NestPartnerAuthorizationActivity.class, request).setup();
        signIn.recreate(); // the phone is turned: the recreated screen shows Nest's page again
        WebView web = signIn.get().findViewById(R.id.web_view);

        browse(web); // "Accept" on Nest's page: redirected back with a code
        signIn.pause().stop().restart().resume(); // the person looks at another app and comes back
        browse(web); // the code is exchanged for a token
        // After exchanging the code for a token, the sign-in screen finishes by itself.
        assertTrue(signIn.get().isFinishing());
        // Passes the sign-in result back to the launcher, which then refreshes the Nest row.
        shadowOf(main).receiveResult(request, shadowOf(signIn.get()).getResultCode(), shadowOf(signIn.get()).getResultIntent());

        assertEquals("Unlink", nestRowSubtitle());
        assertEquals("nest", userLinks().getAsJsonArray("userLinks").get(0).getAsJsonObject().get("partnerName").getAsString());
    }

    @Test
    public void linkedNestIsUnlinked() throws Exception {
        String token = linkNestEarlier();
        launch(2);
        assertEquals("Unlink", nestRowSubtitle());

        // On a linked account the same button unlinks at once, with no confirmation step.
        tap(accountButton("Nest"));
        assertEquals("Connect", nestRowSubtitle());
        assertEquals(0, userLinks().getAsJsonArray("userLinks").size());
        // The old token is rejected by the cloud's Nest endpoint after unlinking.
        assertEquals(401, ((HttpURLConnection) new URL(cloud.baseUrl() + "nest/?auth=" + token).openConnection()).getResponseCode());
    }

    @Test
    public void nestUnlinkedOnAnotherPhoneShowsConnectOnReturn() throws Exception {
        linkNestEarlier();
        launch(2);
        assertEquals("Unlink", nestRowSubtitle());

        // Removes the token on the cloud directly, outside the app's screen.
        new NestPartnerService(app, session.getOAuthManager()).deleteNestTokenFromServer().toBlocking().first();
        // Leaving the app and coming back must make the row reload its link state.
        controller.pause().stop().restart().resume();
        assertEquals("Connect", nestRowSubtitle());
    }

    @Test
    public void doorbellsNestSettingsOpenItsConfigurationPage() throws Exception {
        linkNestEarlier();
        launch(0);
        RecyclerView devices = page(main, MyDevicesFragment.class).findViewById(R.id.recyclerView);
        tap(row(devices, R.id.deviceNameTextView, "Front Door").findViewById(R.id.settingsButton));
        DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the settings screen's posted loads finish before its buttons are tapped.
        shadowOf(Looper.getMainLooper()).idle();

        tap(settings.findViewById(R.id.nestButton));
        NestPartnerDeviceConfigurationActivity configuration = Robolectric.buildActivity(
                NestPartnerDeviceConfigurationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The configuration page is fetched from the URL the web view was given and checked for
        // the doorbell's name.
        String page = text(shadowOf((WebView) configuration.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(page, page.contains("Front Door works with Nest."));
    }

    @Test
    public void nestCamerasInACallTurnStreamingOn() throws Exception {
        String token = linkNestEarlier();
        launch(0);
        RecyclerView devices = page(main, MyDevicesFragment.class).findViewById(R.id.recyclerView);
        tap(row(devices, R.id.deviceNameTextView, "Front Door").findViewById(R.id.watchLiveButton));
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        tap(call.get().findViewById(R.id.partnersButton));
        tap(row(call.get().findViewById(R.id.partners_recycler_view), R.id.partner_name_text_view, "Nest"));
        RecyclerView cameras = call.get().findViewById(R.id.cameras_recycler_view);
        // The linked Nest account lists two cameras.
        assertEquals(2, cameras.getAdapter().getItemCount());
        tap(row(cameras, R.id.camera_name_text_view, "Driveway camera (Home)"));
        String streaming = "\"is_streaming\":true";
        // Polls Nest's state for up to 10 seconds, idling the main looper every 20 ms so the call
        // screen's posted work can run, until the camera reports it is streaming.
        for (long end = System.currentTimeMillis() + 10000; !text(cloud.baseUrl() + "nest/?auth=" + token).contains(streaming)
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop so a timeout fails the test.
        assertTrue(text(cloud.baseUrl() + "nest/?auth=" + token).contains(streaming));
        // The call screen is destroyed here; tearDown only destroys the launcher.
        call.destroy();
    }

    @Test
    public void iftttPageKeepsItsLinksInside() throws Exception {
        launch(2);
        tap(accountButton(main.getString(R.string.configure_ifttt)));
        IFTTTActivity ifttt = Robolectric.buildActivity(IFTTTActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        WebView web = ifttt.findViewById(R.id.web_view_ifttt);
        assertEquals(main.getString(R.string.ifttt_url), shadowOf(web).getLastLoadedUrl());

        // The client takes over the IFTTT link and loads it in the same web view rather than
        // leaving the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ifttt.com/pelvovik"));
        assertEquals("https://ifttt.com/pelvovik", shadowOf(web).getLastLoadedUrl());
        // The top bar's right icon closes the page.
        tap(ifttt.findViewById(R.id.button_right_icon));
        assertTrue(ifttt.isFinishing());
    }

    @Test
    public void kevoRowExplainsKevo() throws Exception {
        launch(2);
        tap(accountButton(main.getString(R.string.kevo_nokey_button)));
        KevoMoreInfoActivity kevo = Robolectric.buildActivity(KevoMoreInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The Kevo screen's title tag reads the Kevo title string.
        assertEquals(main.getString(R.string.kevo_title), ((TextView) kevo.findViewById(R.id.text_right_tag)).getText().toString());

        tap(kevo.findViewById(R.id.button_right_icon));
        assertTrue(kevo.isFinishing());
    }
}
