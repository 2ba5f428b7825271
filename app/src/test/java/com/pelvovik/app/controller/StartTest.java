package com.pelvovik.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.service.OAuthService;
import com.pelvovik.app.service.PelvovikServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher with no account routes to the sign-in chooser; signing in through
 * LogInActivity against the cloud stand-in leads to the three tabs. The app's schedulers run in
 * place, so each request finishes inside the tap that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    /** The intent the activity started last, checked against the screen expected next. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void launcherWithoutAccountLeadsToSignInAndThenToTheTabs() {
        // An account on the cloud, made without touching the app's session.
        Map<String, String> account = new HashMap<>();
        account.put("username", "ann@example.com");
        account.put("password", "Passw0rd!");
        account.put("firstName", "Ann");
        account.put("lastName", "Lee");
        PelvovikServiceFactory.createApiService(RuntimeEnvironment.getApplication(), OAuthService.class)
                .signUp("other-install", PelvovikServiceFactory.Utils.getRequestBody(account)).toBlocking().first();

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        AuthenticationActivity chooser = Robolectric.buildActivity(AuthenticationActivity.class,
                next(launcher, AuthenticationActivity.class)).setup().get();

        chooser.findViewById(R.id.log_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class,
                next(chooser, LogInActivity.class)).setup().get();

        ((EditText) logIn.findViewById(R.id.edit_email)).setText("ann@example.com");
        ((EditText) logIn.findViewById(R.id.edit_password)).setText("Passw0rd!");
        logIn.findViewById(R.id.button_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                next(logIn, MainActivity.class)).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
    }
}
