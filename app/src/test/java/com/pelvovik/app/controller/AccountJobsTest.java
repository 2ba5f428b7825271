/*
 * Exercises a signed-in person's account tab and the developer settings screen through
 * Robolectric, with the CloudStandIn and InPlaceSchedulers rules around each test. The @Before
 * step signs Ann up, builds MainActivity and taps the third tab, so every test starts on
 * AccountFragment's list. row() then fetches that list's tappable view by position. Screens the
 * rows start are built from the intent that next() returns. Each outcome is checked both on screen
 * and by calling the cloud's services directly. The @After step puts EndpointsManager back on
 * Staging because its holder is shared with later tests.
 */
package com.pelvovik.app.controller;

import static com.pelvovik.app.controller.SignInJobsTest.browserInstalled;
import static com.pelvovik.app.controller.SignInJobsTest.closeDialog;
import static com.pelvovik.app.controller.SignInJobsTest.mintLogged;
import static com.pelvovik.app.controller.SignInJobsTest.noDialogLeftOpen;
import static com.pelvovik.app.controller.SignInJobsTest.settle;
import static com.pelvovik.app.controller.SignInJobsTest.tap;
import static com.pelvovik.app.controller.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.controller.dialogs.ChangeEmailActivity;
import com.pelvovik.app.controller.dialogs.ChangePasswordActivity;
import com.pelvovik.app.helpers.EndpointsManager;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.service.OAuthService;
import com.pelvovik.app.service.PelvovikServiceFactory;
import com.pelvovik.app.service.UserService;
import com.pelvovik.app.util.extension.ContextExtsKt;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import retrofit2.adapter.rxjava.HttpException;

/**
 * The account tab of a signed-in person, and the developer
 * settings opened from their own launcher entry, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A JUnit rule, so it is set up before and torn down after each test; the sign-ups and direct
     * service calls below go to it.
     */
    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    /**
     * JUnit builds a new instance per test, so this is the application of the running test, cast
     * so its own type is available.
     */
    private final PelvovikApplication app = (PelvovikApplication) RuntimeEnvironment.getApplication();
    private Session session;
    /**
     * Built with setup(), so the activity is created, started, resumed and visible before any tap.
     */
    private MainActivity main;

    @Before
    public void signedInOnTheAccountTab() throws Exception {
        // Called before this test builds any screen, so whatever it checks concerns state left
        // over from earlier tests.
        noDialogLeftOpen();
        // The session exists before MainActivity is built, so the activity starts signed in.
        session = Accounts.signUp("ann@example.com", "Ann", "Lee");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A TabLayout's first child is its strip of tab views; child 2 of that strip is the third
        // tab, the account tab.
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
    }

    @After
    public void backOnStaging() {
        // The environment's holder outlives a test: the next one finds it built for staging.
        EndpointsManager.getInstance(app).setEnvironment(EndpointsManager.Environment.Staging);
    }

    /** The account list's row at the position, scrolled into view; position < 0 counts from the end. */
    private View row(int position) {
        // Every fragment of the support manager is scanned, and the first AccountFragment found is
        // used.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof AccountFragment) {
                RecyclerView list = page.getView().findViewById(R.id.recyclerView);
                // A negative position counts from the end: with 8 items, -1 gives 7 (the last row)
                // and -4 gives 4.
                int at = position < 0 ? list.getAdapter().getItemCount() + position : position;
                // The row is scrolled to and the looper settled first, because
                // findViewHolderForAdapterPosition has no holder for a row that is not laid out.
                list.scrollToPosition(at);
                settle();
                View row = list.findViewHolderForAdapterPosition(at).itemView;
                // A row holds either a titleButton or a plain button; titleButton wins when both
                // exist. The returned view is the one that takes the tap.
                return row.findViewById(row.findViewById(R.id.titleButton) != null ? R.id.titleButton : R.id.button);
            }
        }
        // Reached only when no AccountFragment is attached, for example when the tab tap in
        // @Before did not select it.
        throw new AssertionError("no account tab");
    }

    @Test
    public void signOutEndsTheTokenOnTheCloudAndLeadsToSignIn() {
        // Read before the sign-out so that the same header can be replayed against the cloud
        // afterwards.
        String header = session.getOAuthManager().getAuthorizationHeader();
        // AsyncTasks now run at once on the test thread, so the sign-out's background work is done
        // before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The fourth row is taken as the sign-out row; reordering the account list breaks this and
        // every other position-based tap here.
        tap(row(3));
        closeDialog(main, R.id.accept_button);
        settle();

        // The intent MainActivity started is built into a new MainActivity, which in turn must
        // start AuthenticationActivity.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next(main, MainActivity.class)).setup().get();
        next(restarted, AuthenticationActivity.class);
        try {
            // With the old header, success reaches fail(), a 401 passes, and any other status
            // fails the assertEquals.
            PelvovikServiceFactory.createApiService(app, UserService.class).userLinks(header).toBlocking().first();
            fail("the cloud still takes the signed-out token");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void changedEmailIsTheAccountNameOnTheCloud() {
        // The second row leads to ChangeEmailActivity.
        tap(row(1));
        Intent intent = next(main, ChangeEmailActivity.class);
        ActivityController<ChangeEmailActivity> screen = Robolectric.buildActivity(ChangeEmailActivity.class, intent).setup();
        // The person looks at another app first: back on the screen, its answer still shows.
        screen.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        ChangeEmailActivity change = screen.get();
        ((EditText) change.findViewById(R.id.new_email_edit_text)).setText("ann.lee@example.com");
        ((EditText) change.findViewById(R.id.confirm_new_email_edit_text)).setText("ann.lee@example.com");
        // The trailing image button submits both fields.
        tap(change.findViewById(R.id.trailing_image_button));

        assertEquals(app.getString(R.string.update_email_success), closeDialog(change, R.id.dismiss_button));
        // The screen's result is checked as its caller would get it: RESULT_OK with the new
        // address under EXTRA_EMAIL.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("ann.lee@example.com", shadowOf(change).getResultIntent().getStringExtra(ChangeEmailActivity.EXTRA_EMAIL));
        // A fresh UserManager over the same session reads the account back from the cloud; its
        // username must be the new address.
        JsonObject me = new UserManager(app, session).getUserLinks().toBlocking().first();
        assertEquals("ann.lee@example.com", me.get("username").getAsString());
    }

    @Test
    public void changedPasswordSignsIn() {
        // The third row leads to ChangePasswordActivity.
        tap(row(2));
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                next(main, ChangePasswordActivity.class)).setup();
        // The same lifecycle round trip as in the email test, done before anything is typed.
        screen.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        ChangePasswordActivity change = screen.get();
        ((EditText) change.findViewById(R.id.old_password_edit_text)).setText("Passw0rd!");
        ((EditText) change.findViewById(R.id.new_password_edit_text)).setText("N3w-Passw0rd");
        ((EditText) change.findViewById(R.id.confirm_new_password_edit_text)).setText("N3w-Passw0rd");
        tap(change.findViewById(R.id.app_right_button));

        assertEquals(app.getString(R.string.dialog_success_update_password_body), closeDialog(change, R.id.dismiss_button));
        // Dismissing the success dialog must also close the screen.
        assertTrue(change.isFinishing());
        assertTrue(mintLogged("event user-updatedPassword"));
        // The sign-in throws if the cloud refuses the new password, so no assertion is needed.
        new UserManager(app, session).signIn("ann@example.com", "N3w-Passw0rd", null).toBlocking().first();
    }

    @Test
    public void helpRowsOpenTheirPages() throws Exception {
        browserInstalled();
        // The URLs follow the rows' order: FAQ, support, then legal.
        int[] urls = {R.string.faq_url, R.string.support_url, R.string.legal_url};
        for (int i = 0; i < urls.length; i++) {
            // i - 4 yields -4, -3 and -2, the fourth-, third- and second-to-last rows; the last
            // row is the demo row.
            tap(row(i - 4));
            // getNextStartedActivity removes the intent it returns, so each turn of the loop sees
            // only its own tap's intent.
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse(app.getString(urls[i])), page.getData());
        }
    }

    @Test
    public void demoRowPlaysTheSetupVideo() {
        tap(row(-1));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                next(main, VideoPlayerActivity.class)).setup().get();

        // Both sides are compared as strings; the expected URI is built from the raw video
        // resource the same way the app's extension builds it.
        assertEquals(ContextExtsKt.getResourceUri(app, R.raw.pelvovik_onboard_final).toString(),
                shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void environmentSwitchStaysOnStagingWhenItsSignOutFailsAndClosesWhenItSucceeds() {
        // Restricted to this app's package, so only its own launcher entries are listed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent developer = null;
        // Of the launcher entries, the one whose label equals the settings title is picked, and
        // the last match wins; with none, developer stays null.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (app.getString(R.string.settings_activity_title).equals(entry.loadLabel(app.getPackageManager()).toString())) {
                developer = new Intent(launcher).setClassName(app, entry.activityInfo.name);
            }
        }
        // The package's main launch entry is MainActivity, so the developer settings come from a
        // second launcher entry.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // The environment's holder outlives a test's application: a new one is built for this one.
        EndpointsManager.getInstance(app).setEnvironment(EndpointsManager.Environment.Staging);
        DeveloperSettingsActivity settings = Robolectric.buildActivity(DeveloperSettingsActivity.class, developer).setup().get();
        // The token is withdrawn on the cloud, so the sign-out the switch starts fails.
        PelvovikServiceFactory.createApiService(app, OAuthService.class).logOut(session.getOAuthManager().getAuthorizationHeader(),
                ContextExtsKt.getAppId(app), PelvovikServiceFactory.Utils.getRequestBody(Collections.<String, String>emptyMap()))
                .toBlocking().subscribe();
        // Counts SESSION_STATE_INTENT broadcasts during the first switch.
        AtomicInteger signOuts = new AtomicInteger();
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A second sign-out would go on for ever: the test stops it here.
                assertEquals(1, signOuts.incrementAndGet());
            }
        };
        // Registered before the click so that the broadcast from the failing sign-out is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(counter, new IntentFilter(Session.SESSION_STATE_INTENT));
        RadioButton production = settings.findViewById(R.id.production_radio_button);
        try {
            production.performClick();
            settle();
        } finally {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(counter);
        }

        assertEquals(1, signOuts.get());
        // A failed switch leaves everything on staging: the staging radio stays checked,
        // production can be clicked again, and the holder reports Staging.
        assertTrue(((RadioButton) settings.findViewById(R.id.stage_radio_button)).isChecked());
        assertTrue(production.isClickable());
        assertEquals(EndpointsManager.Environment.Staging, EndpointsManager.getInstance(app).getEnvironment());
        assertEquals(app.getString(R.string.pelvovik_something_went_wrong), closeDialog(settings, R.id.dismiss_button));

        // Signed in again, the switch succeeds and closes the screen, though no main screen lies below it.
        Accounts.signUp("ben@example.com", "Ben", "Ray");
        // With a fresh valid session, the same click now goes through.
        production.performClick();
        settle();
        assertEquals(EndpointsManager.Environment.Production, EndpointsManager.getInstance(app).getEnvironment());
        assertTrue(settings.isFinishing());
    }
}
