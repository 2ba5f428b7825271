package com.pelvovik.app.controller;

import static com.pelvovik.app.controller.FeedJobsTest.dialogMessage;
import static com.pelvovik.app.controller.FeedJobsTest.page;
import static com.pelvovik.app.controller.FeedJobsTest.row;
import static com.pelvovik.app.controller.FeedJobsTest.runServices;
import static com.pelvovik.app.controller.FeedJobsTest.tab;
import static com.pelvovik.app.controller.FeedJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.controller.dialogs.BlurredDialog;
import com.pelvovik.app.service.AppInstallService;
import com.pelvovik.app.service.OAuthService;
import com.pelvovik.app.service.PelvovikServiceFactory;
import com.pelvovik.app.util.extension.ContextExtsKt;
import com.pelvovik.library.StreamConfiguration;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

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

import retrofit2.adapter.rxjava.HttpException;

/**
 * The live call and push notifications, from the launcher against the cloud stand-in and the
 * native stream stand-in, with Play services' GCM stand-in delivering pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CallPushJobsTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private PelvovikApplication app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        // Sign-out clears the session in an AsyncTask; it runs in place too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Accounts.signUp("ann@example.com", "Ann", "Lee");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        runServices();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** The intent of the Watch live button of a doorbell in the device list. */
    private Intent watchLive(String doorbell) throws Exception {
        tab(main, 0);
        tap(row(page(main, MyDevicesFragment.class).findViewById(R.id.recyclerView), R.id.deviceNameTextView, doorbell)
                .findViewById(R.id.watchLiveButton));
        return shadowOf(main).getNextStartedActivity();
    }

    private static String hexKey(StreamConfiguration configuration, String name) throws Exception {
        Field key = StreamConfiguration.class.getDeclaredField(name);
        key.setAccessible(true);
        return (String) key.get(configuration);
    }

    @Test
    public void callWithAKeyWhoseFirstByteIsBelow0x10Plays() throws Exception {
        Intent watch = watchLive("Front Door");
        // The cloud draws the three SRTP keys at random: about one call in six has one whose first
        // byte is below 0x10. Every call until then must play as well.
        for (int calls = 1; ; calls++) {
            ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, watch).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, call.get().findViewById(R.id.activityIndicator).getVisibility());
            boolean low = false;
            for (String name : new String[]{"incomingAudioKey", "incomingVideoKey", "audioKey"}) {
                String key = hexKey(call.get().getConfiguration(), name);
                assertEquals(key, 60, key.length());
                low |= key.charAt(0) == '0';
            }
            tap(call.get().findViewById(R.id.portHangUpButton));
            call.destroy();
            if (low) break;
            assertTrue("no key below 0x10 in 200 calls", calls < 200);
        }
    }

    @Test
    public void doorbellGoingOfflineDuringACallEndsItWithAMessage() throws Exception {
        Intent watch = watchLive("Front Door");
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, watch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, call.get().findViewById(R.id.activityIndicator).getVisibility());

        // The cloud pushes the doorbell's status through Play services.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("event", "device:status:down")
                .putExtra("deviceId", watch.getStringExtra("device_id")));
        runServices();

        assertEquals(app.getString(R.string.pelvovik_something_went_wrong), dialogMessage(call.get()));
        // The call was hung up: the cloud has no call with the doorbell left to end.
        try {
            call.get().deviceManager.hangUp(watch.getStringExtra("device_id"),
                    PelvovikServiceFactory.Utils.getRequestBody(Map.of("callId", watch.getStringExtra("call_id")))).toBlocking().first();
            fail("the call still runs on the cloud");
        } catch (HttpException gone) {
            assertEquals(404, gone.code());
        }
        call.destroy();
    }

    @Test
    public void pushTokenIsSentAtSignInAndRemovedAtSignOut() throws Exception {
        // The session had Play services' token sent to the cloud, which took it (noted only on a 2xx).
        assertTrue(ContextExtsKt.getSessionPrefs(app).getPrefs().getBoolean("token_sent", false));
        String appId = ContextExtsKt.getAppId(app);

        tab(main, 2);
        tap(row(page(main, AccountFragment.class).findViewById(R.id.recyclerView), R.id.button,
                app.getString(R.string.settings_account_log_out)).findViewById(R.id.button));
        BlurredDialog dialog = (BlurredDialog) main.getFragmentManager().findFragmentByTag(BlurredDialog.tag);
        tap(dialog.getDialog().findViewById(R.id.accept_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.applicationComponent.getSession().isValid());

        // Signed in on another phone, the account has no install with this app id left.
        String token = PelvovikServiceFactory.createApiService(app, OAuthService.class).logIn("other-install",
                PelvovikServiceFactory.Utils.getRequestBody(Map.of("username", "ann@example.com", "password", "Passw0rd!")))
                .toBlocking().first().getAccessToken();
        try {
            PelvovikServiceFactory.createApiService(app, AppInstallService.class).deleteNotificationToken("Bearer " + token,
                    PelvovikServiceFactory.Utils.getRequestBody(Map.of("appId", appId))).toBlocking().first();
            fail("the cloud still holds this install's push token");
        } catch (HttpException gone) {
            assertEquals(404, gone.code());
        }
    }
}
