/*
 * Robolectric tests of the signed-out screens and their follow-ons: the launcher's routing to the
 * chooser, a lost credential, permissions, password reset across a trip to another app, repeated
 * sign-up, the purchase link and analytics entries. The static helpers (dialog reset, settle, tap,
 * closeDialog, browserInstalled, mintLogged) keep package access, and each test drives the screens
 * by tapping and then letting the main looper run what the tap posted. Started screens are read as
 * intents with StartTest.next and built by hand, since Robolectric does not launch them itself.
 */
package com.pelvovik.app.controller;

import static com.pelvovik.app.controller.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.controller.dialogs.BlurredDialog;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.util.extension.ContextExtsKt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * From the launcher by touch to the signed-out chooser, log-in,
 * sign-up and permissions screens, against the cloud stand-in with the app's schedulers in place.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private final PelvovikApplication app = (PelvovikApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The flag is static, so it survives from one test to the next in the same process; it is
        // cleared before each test.
        noDialogLeftOpen();
    }

    /** BlurredDialog keeps one "showing" flag for the process: a dialog another test left open would silence these. */
    static void noDialogLeftOpen() throws Exception {
        // getDeclaredField reaches the private field, and setBoolean takes null as its receiver
        // because the field is static.
        Field showing = BlurredDialog.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
    }

    /** Runs what the tap posted, animations included (and the bindings' re-enable of clicks). */
    static void settle() {
        // Moves the paused main looper's clock on by one second and runs everything due by then;
        // anything posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(View view) {
        view.performClick();
        settle();
    }

    /** The message of the app's open dialog; its button is tapped so the dialog closes as a person closes it. */
    static String closeDialog(Activity activity, int button) {
        // A dialog must be open: with none, findFragmentByTag gives null and this line fails.
        View dialog = activity.getFragmentManager().findFragmentByTag(BlurredDialog.tag).getView();
        // The text is read before the tap, because closing the dialog takes its view away.
        String message = ((TextView) dialog.findViewById(R.id.message_text_view)).getText().toString();
        tap(dialog.findViewById(button));
        return message;
    }

    /** A browser, so that the app's web links resolve. */
    static void browserInstalled() throws Exception {
        // Registers a browser activity whose filter takes VIEW intents for https data in the
        // default category, so such intents resolve to it.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    private AuthenticationActivity chooser() {
        // Starts from the package's launch intent, as the home screen would; with no account the
        // launcher's next screen must be the chooser.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        return Robolectric.buildActivity(AuthenticationActivity.class, next(launcher, AuthenticationActivity.class)).setup().get();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void returningToTheForegroundWithoutACredentialLeadsToSignIn() {
        // With an account, the launcher starts nothing, as the null check below confirms.
        Accounts.signUp("ann@example.com", "Ann", "Lee");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        main.pause().stop();
        // The credential is wiped while the screen is stopped; commit() writes it synchronously,
        // so the prefs are clear before start() runs.
        ContextExtsKt.getSessionPrefs(app).getPrefs().edit().clear().commit();
        main.start().resume();
        settle();

        next(main.get(), AuthenticationActivity.class);
    }

    @Test
    public void permissionsScreenClosesOnceAllThreeAreGranted() {
        Session session = Accounts.signUp("ann@example.com", "Ann", "Lee");
        // Marking the session as new sends the launcher to PermissionsActivity, which next() then
        // checks.
        session.setNewSession(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class,
                next(main, PermissionsActivity.class)).setup().get();
        ShadowApplication system = shadowOf(app);

        int[] buttons = {R.id.button_grant_location, R.id.button_grant_microphone, R.id.button_grant_storage};
        // Each pass taps a button, grants what it asked for in the shadow system, and hands the
        // result back by hand, because Robolectric does not answer permission requests itself. For
        // i = 0 and 1 the screen must stay open; only at i = 2, the third grant, must it be
        // finishing.
        for (int i = 0; i < buttons.length; i++) {
            Button button = permissions.findViewById(buttons[i]);
            tap(button);
            ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
            system.grantPermissions(request.requestedPermissions);
            // One result per request, marked as granted.
            permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(app.getString(R.string.generic_access_granted_button), button.getText().toString());
            assertEquals(i == buttons.length - 1, permissions.isFinishing());
        }
        // The shadow application now reports the microphone permission granted.
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void forgotPasswordThenResetSendsTheResetRequest() {
        AuthenticationActivity chooser = chooser();
        tap(chooser.findViewById(R.id.log_in_button));
        // The controller is kept so that lifecycle steps can be driven by hand later.
        ActivityController<LogInActivity> screen = Robolectric.buildActivity(LogInActivity.class, next(chooser, LogInActivity.class)).setup();
        LogInActivity logIn = screen.get();
        settle();

        tap(logIn.findViewById(R.id.text_forgot_password));
        View reset = logIn.findViewById(R.id.button_password_reset);
        // Checks that the revealed button is on screen and laid out with a height, not merely
        // visible.
        assertTrue(reset.isShown() && reset.getHeight() > 0);
        type(logIn, R.id.edit_email, "ann@example.com");

        // The answer arrives while the person is in another app: on return the screen is usable.
        TestScheduler network = new TestScheduler();
        // The IO scheduler is swapped for a TestScheduler, so the reset request waits until
        // triggerActions runs it.
        RxJavaHooks.setOnIOScheduler(scheduler -> network);
        tap(reset);
        // Instance state is saved between pause and stop, as the system does when the person
        // leaves.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // The answer is delivered while the screen is stopped.
        network.triggerActions();
        // A stopped activity returns through restart before start.
        screen.restart().start().resume();
        settle();
        assertEquals(View.GONE, logIn.findViewById(R.id.activity_indicator).getVisibility());
        assertTrue(reset.isClickable() && logIn.findViewById(R.id.edit_email).isFocusable());

        // A later answer, with the screen in front, shows its dialog.
        tap(reset);
        // This time the request is answered while the screen is resumed.
        network.triggerActions();
        settle();
        assertEquals(app.getString(R.string.password_reset_email_sent), closeDialog(logIn, R.id.dismiss_button));
        // The reset request must also show up as an analytics entry within a started session.
        assertTrue(mintLogged("event user-requestedPassword"));
    }

    @Test
    public void signUpLeadsToTheTabsAndASecondSignUpWithTheSameEmailBackToItsFirstPage() {
        AuthenticationActivity chooser = chooser();
        tap(chooser.findViewById(R.id.register_button));
        // The intent is kept so that the second sign-up screen starts from the same one.
        Intent signUpIntent = next(chooser, SignUpActivity.class);

        SignUpActivity first = fillSignUp(signUpIntent);
        next(first, MainActivity.class);
        // The stand-in keeps the account: its password signs in.
        new UserManager(app, app.applicationComponent.getSession())
                .signIn("new@example.com", "Passw0rd!", null).toBlocking().first();

        // The same email again, on a fresh screen.
        SignUpActivity second = fillSignUp(signUpIntent);
        assertEquals(app.getString(R.string.account_with_email_exists), closeDialog(second, R.id.dismiss_button));
        // After the duplicate-email answer, the pager is back on its first page, index 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) second.findViewById(R.id.mViewPager)).getCurrentItem());
        assertFalse(second.isFinishing());
    }

    /** Walks the three pages of sign-up with the same account each time. */
    private SignUpActivity fillSignUp(Intent intent) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        settle();
        type(signUp, R.id.mEmailEditText, "new@example.com");
        type(signUp, R.id.mEmailConfirmationEditText, "new@example.com");
        // Each Advance tap is settled, so the pager has reached the next page before its fields
        // are typed into.
        tap(signUp.findViewById(R.id.mAdvanceButton));
        type(signUp, R.id.mPasswordEditText, "Passw0rd!");
        type(signUp, R.id.mPasswordConfirmationEditText, "Passw0rd!");
        tap(signUp.findViewById(R.id.mAdvanceButton));
        type(signUp, R.id.mFirstNameEditText, "Nia");
        type(signUp, R.id.mLastNameEditText, "Roe");
        tap(signUp.findViewById(R.id.mAdvanceButton));
        return signUp;
    }

    @Test
    public void buyLinkOpensThePurchasePage() throws Exception {
        browserInstalled();
        AuthenticationActivity chooser = chooser();
        tap(chooser.findViewById(R.id.buy_link_button));

        // The tap started a VIEW intent, and its data must be exactly the purchase_link string
        // parsed as a Uri.
        Intent page = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(app.getString(R.string.purchase_link)), page.getData());
    }

    @Test
    public void analyticsEventsBelongToTheSessionTheAppStarted() {
        // Building the chooser through the launcher starts the app's analytics session before the
        // tap.
        tap(chooser().findViewById(R.id.register_button));

        assertTrue(mintLogged("session start com.pelvovik.app"));
        assertTrue(mintLogged("event navigation-signUp"));
    }

    /** Whether Mint wrote the entry within a started session (its stand-in writes "no session" otherwise). */
    static boolean mintLogged(String entry) {
        // ShadowLog keeps every entry written under the tag "Mint" during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mint")) {
            // The whole message must match, with the entry quoted so its spaces and dots are
            // literal; for example, "session of 3: event navigation-signUp" matches "event
            // navigation-signUp", while a "no session" line never does.
            if (item.msg.matches("session of \\d+: " + Pattern.quote(entry))) {
                return true;
            }
        }
        // No matching entry, including the case where nothing was logged under the tag.
        return false;
    }
}
